package com.tm.xmlrpc;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import junit.framework.TestCase;

public class CallManagerTest extends TestCase {

  /** The handler under test; "secret" is hidden by the guard. */
  public static class Sample implements GuardHandler {
    public int add(int a, int b) { return a + b; }
    public Vector echo(Vector v) { return v; }
    public String secret() { return "hidden"; }
    public String nothing() { return null; }
    public void ping() { }
    public int fail(int code) throws XMLRPCException { throw new XMLRPCException(code, "failed on purpose"); }
    public int crash() { throw new IllegalStateException("crashed"); }
    public boolean methodIsExposed(String methodName) { return !methodName.equals("secret"); }
  }

  private CallManager manager = new CallManager();
  private HttpServer server;
  private String auth;

  protected void setUp() throws Exception {
    manager.addHandler("sample", new Sample());
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/RPC2", ex -> {
      auth = ex.getRequestHeaders().getFirst("Authorization");
      byte[] out = manager.processCall(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
  }

  protected void tearDown() {
    server.stop(0);
  }

  private Response call(Transport xport, String method, Object[] params) {
    Call call = new Call(xport);
    call.setMethodName(method);
    for (int i = 0; i < params.length; i++) {
      call.addParameter(new Parameter("", params[i]));
    }
    return call.sendCall();
  }

  // sends the call straight to processCall, reading the answer as a client does
  private Response process(String method, Object[] params) {
    Call call = new Call();
    call.setMethodName(method);
    for (int i = 0; i < params.length; i++) {
      call.addParameter(new Parameter("", params[i]));
    }
    return new Response(manager.processCall(call.toString()));
  }

  /**
   * Job: a Call sent through HTTPTransport with Basic credentials reaches the handler and
   * its result comes back with every value type intact.
   */
  public void testRoundTripOverHttp() throws Exception {
    Transport xport = new HTTPTransport("http://localhost:" + server.getAddress().getPort() + "/RPC2", "user", "pw");
    Hashtable struct = new Hashtable();
    struct.put("text", "two\nlines & <tags> äö");
    struct.put("when", new Date(86400000L));
    struct.put("list", new Vector(Arrays.asList(new Object[] { new Integer(-7), new Double(1.5), Boolean.TRUE, "" })));
    byte[] bytes = { 0, 1, -2, 127 };
    Vector sent = new Vector(Arrays.asList(new Object[] { struct, bytes }));

    Response r = call(xport, "sample.echo", new Object[] { sent });
    assertFalse(r.getFaultString(), r.isFault());
    Vector back = (Vector) r.getResult();
    assertEquals(struct, back.elementAt(0));
    assertTrue(Arrays.equals(bytes, (byte[]) back.elementAt(1)));
    assertEquals("basic dXNlcjpwdw==", auth);

    assertEquals(new Integer(5), call(xport, "sample.add", new Object[] { new Integer(2), new Integer(3) }).getResult());
  }

  /**
   * The answer is read as UTF-8, as it is written, whatever the platform charset
   * (the tests run with US-ASCII).
   */
  public void testAnswerReadAsUtf8() throws Exception {
    Transport xport = new HTTPTransport("http://localhost:" + server.getAddress().getPort() + "/RPC2");
    Vector names = new Vector(Arrays.asList(new Object[] { "J\u00fcrgen \u00c5s \u20ac" }));
    assertEquals(names, call(xport, "sample.echo", new Object[] { names }).getResult());
  }

  /**
   * Job: the client reads a result and a fault written by another server; a server that
   * cannot be reached or no transport at all give a transport fault.
   */
  public void testClientReadsResultAndFault() throws Exception {
    Response r = new Response("<?xml version=\"1.0\"?>\n<methodResponse>\n  <params>\n    <param>\n"
      + "      <value><array><data><value><i4>7</i4></value><value>plain</value></data></array></value>\n"
      + "    </param>\n  </params>\n</methodResponse>\n");
    assertFalse(r.isFault());
    assertEquals(new Vector(Arrays.asList(new Object[] { new Integer(7), "plain" })), r.getResult());

    r = new Response("<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
      + "<member><name>faultCode</name><value><int>4</int></value></member>"
      + "<member><name>faultString</name><value><string>Too many &lt;params&gt;</string></value></member>"
      + "</struct></value></fault></methodResponse>\n");
    assertTrue(r.isFault());
    assertEquals(4, r.getFaultCode());
    assertEquals("Too many <params>", r.getFaultString());
    assertNull(r.getResult());

    ServerSocket closed = new ServerSocket(0);
    closed.close();
    assertEquals(-32300, call(new HTTPTransport("http://localhost:" + closed.getLocalPort() + "/"), "sample.add", new Object[0]).getFaultCode());
    assertEquals(-32300, call(null, "sample.add", new Object[0]).getFaultCode());
  }

  /**
   * Unknown handler, name without a prefix, unknown or guarded method, wrong parameter
   * count, XMLRPCException, other exceptions and a malformed call give the CallManager's faults.
   */
  public void testFaults() {
    Object[] none = new Object[0];
    assertEquals(-32601, process("nosuch.add", none).getFaultCode());
    assertEquals(-32601, process("add", none).getFaultCode());
    assertEquals(-32601, process("sample.nosuch", none).getFaultCode());
    assertEquals(-32601, process("sample.secret", none).getFaultCode());
    assertEquals(-32602, process("sample.add", new Object[] { new Integer(1) }).getFaultCode());
    Response r = process("sample.fail", new Object[] { new Integer(42) });
    assertEquals(42, r.getFaultCode());
    assertEquals("failed on purpose", r.getFaultString());
    assertEquals(-32500, process("sample.crash", none).getFaultCode());
    assertEquals(-32603, process("sample.add", new Object[] { "x", new Integer(1) }).getFaultCode());
    assertEquals(-32300, new Response(manager.processCall("not xml")).getFaultCode());
  }

  /**
   * system.listMethods names the registered methods, without Object's or guarded ones.
   */
  public void testListMethods() {
    Vector names = (Vector) process("system.listMethods", new Object[0]).getResult();
    assertTrue(names.contains("sample.add"));
    assertTrue(names.contains("system.listMethods"));
    assertFalse(names.contains("sample.secret"));
    assertFalse(names.contains("sample.toString"));
  }

  /**
   * A call that takes no parameters may leave out its params element.
   */
  public void testCallWithoutParams() {
    Response r = new Response(manager.processCall("<?xml version=\"1.0\"?><methodCall><methodName>system.listMethods</methodName></methodCall>"));
    assertFalse(r.getFaultString(), r.isFault());
    assertTrue(((Vector) r.getResult()).contains("sample.add"));
  }

  /**
   * Null and void results are faults by default, else written in the chosen encoding.
   */
  public void testNullAndVoidEncodings() {
    String call = "<?xml version=\"1.0\"?><methodCall><methodName>sample.nothing</methodName><params></params></methodCall>";
    String voidCall = call.replace("nothing", "ping");
    assertEquals(-32099, new Response(manager.processCall(call)).getFaultCode());
    assertEquals(-32099, new Response(manager.processCall(voidCall)).getFaultCode());

    manager.setNullResponseEncoding(CallManager.USE_NIL);
    assertTrue(manager.processCall(call).indexOf("<param><value><nil/></value></param>") > 0);
    assertEquals(-32099, new Response(manager.processCall(voidCall)).getFaultCode());
    manager.setVoidResponseEncoding(CallManager.USE_NULL);
    assertTrue(manager.processCall(voidCall).indexOf("<param><value><null/></value></param>") > 0);
    manager.setNullResponseEncoding(CallManager.USE_EMPTY_VALUE);
    assertTrue(manager.processCall(call).indexOf("<param><value/></param>") > 0);
  }
}
