package org.taltara.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Sends requests through the proxy as started by <code>ManualSwitchTest</code> to a web server on
 * localhost that answers with the method, path and body it received (404 for /missing, chunked for
 * /chunked). Requests and answers are written and read as ISO-8859-1, a character for each byte.
 */
public class ProxyTest extends TestCase {

	private static int serverPort;

	private static int proxyPort;

	public ProxyTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		if (proxyPort != 0) return;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				answer.write((exchange.getRequestMethod() + " " + path + " ").getBytes());
				answer.write(exchange.getRequestBody().readAllBytes());
				// a length of 0 makes the answer chunked
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200,
						path.equals("/chunked") ? 0 : answer.size());
				answer.writeTo(exchange.getResponseBody());
				exchange.close();
			}
		});
		server.start();
		serverPort = server.getAddress().getPort();
		proxyPort = startProxy(new ManualSwitchTest());
	}

	/** starts a proxy with the given function on a free port and returns the port */
	private static int startProxy(final ProxyFunction function) throws Exception {
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		Thread proxy = new Thread() {
			public void run() {
				new Proxy(port, function).go();
			}
		};
		proxy.setDaemon(true);
		proxy.start();
		Thread.sleep(500);
		return port;
	}

	/** sends a request line, headers and body to the proxy and returns all it answers */
	private String throughProxy(String method, String path, String body) throws IOException {
		String request = method + " http://localhost:" + serverPort + path + " HTTP/1.1\r\n"
				+ "Host: localhost:" + serverPort + "\r\n";
		if (body != null) request += "Content-Length: " + body.length() + "\r\n\r\n" + body;
		else request += "\r\n";
		return send(proxyPort, request);
	}

	private String send(int port, String request) throws IOException {
		Socket socket = new Socket("localhost", port);
		socket.setSoTimeout(5000);
		OutputStream out = socket.getOutputStream();
		out.write(request.getBytes("ISO-8859-1"));
		out.flush();
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) answer.write(buffer, 0, n);
		socket.close();
		return answer.toString("ISO-8859-1");
	}

	public void testGetIsForwarded() throws IOException {
		String answer = throughProxy("GET", "/index.html", null);
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
		assertTrue("no Via header: " + answer, answer.indexOf("Via: HTTP/1.1org.taltara.proxy") > 0);
		assertTrue(answer, answer.endsWith("GET /index.html "));
	}

	/** the proxy used to close the client's socket while reading the body */
	public void testPostBodyIsForwardedAndAnswered() throws IOException {
		String answer = throughProxy("POST", "/form", "a=1&b=22");
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
		assertTrue(answer, answer.endsWith("POST /form a=1&b=22"));
	}

	/** a body that is not ASCII hung the proxy (characters were counted against the bytes) or was changed */
	public void testBodyPassesByteForByte() throws IOException {
		String body = new String("gr\u00fc\u00dfe ".getBytes("UTF-8"), "ISO-8859-1") + "\u00ff\u00fe\u0000\u0001";
		String answer = throughProxy("POST", "/form", body);
		assertTrue(answer, answer.endsWith("POST /form " + body));
	}

	/** the header of a chunked answer, whose body comes de-chunked, was passed on */
	public void testChunkedAnswerIsPassedPlain() throws IOException {
		String answer = throughProxy("GET", "/chunked", null);
		assertTrue(answer, answer.toLowerCase().indexOf("transfer-encoding") < 0);
		assertTrue(answer, answer.endsWith("\nGET /chunked "));
	}

	/** PUT did not allow output on its connection, so its body was refused */
	public void testPutBodyIsForwarded() throws IOException {
		String answer = throughProxy("PUT", "/file.txt", "content");
		assertTrue(answer, answer.endsWith("PUT /file.txt content"));
	}

	/** an error answer used to be replaced by a notification page */
	public void testErrorAnswerIsPassedBack() throws IOException {
		String answer = throughProxy("GET", "/missing", null);
		assertTrue(answer, answer.startsWith("HTTP/1.1 404"));
		assertTrue(answer, answer.endsWith("GET /missing "));
	}

	public void testToggleAndUnknownMethodAreAnsweredWithNotifications() throws IOException {
		String toggle = send(proxyPort, "GET http://-proxy.on/off- HTTP/1.1\r\n\r\n");
		assertTrue(toggle, toggle.indexOf("while processing request to toggle mode") > 0);
		String unknown = throughProxy("FETCH", "/", null);
		assertTrue(unknown, unknown.indexOf("while processing request with illegal syntax") > 0);
		// after the toggle, requests are still forwarded
		assertTrue(throughProxy("GET", "/again", null).endsWith("GET /again "));
	}

	/** a client that sent nothing used to hold up every other one */
	public void testSilentClientStallsNoOther() throws IOException {
		Socket silent = new Socket("localhost", proxyPort);
		try {
			assertTrue(throughProxy("GET", "/other", null).endsWith("GET /other "));
		} finally {
			silent.close();
		}
	}

	/** an exception while one request was handled used to stop the whole proxy */
	public void testFailedRequestStopsNoOther() throws Exception {
		int port = startProxy(new ManualSwitchTest() {
			public void processRequest(HttpRequest httpRequest, Socket requestSocket) {
				if (httpRequest.getURL().getPath().equals("/fail")) throw new RuntimeException("IOException occured.");
				super.processRequest(httpRequest, requestSocket);
			}
		});
		String request = "GET http://localhost:" + serverPort + "/fail HTTP/1.1\r\n\r\n";
		Socket failing = new Socket("localhost", port);
		failing.getOutputStream().write(request.getBytes());
		try {
			String answer = send(port, request.replace("/fail", "/after"));
			assertTrue(answer, answer.endsWith("GET /after "));
		} finally {
			failing.close();
		}
	}
}
