package com.tm.xmlrpc.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tm.xmlrpc.Call;
import com.tm.xmlrpc.CallManager;
import com.tm.xmlrpc.HTTPTransport;
import com.tm.xmlrpc.Parameter;
import com.tm.xmlrpc.Response;
import com.tm.xmlrpc.Transport;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A short example: serves a <code>CallManager</code> over HTTP on localhost
 * with the JDK's HTTP server and calls it through <code>Call</code> and
 * <code>HTTPTransport</code>. Without arguments it calls
 * <code>sample.add</code>, <code>sample.greet</code> and
 * <code>system.listMethods</code>; with arguments it calls the method named
 * first, passing the others (whole numbers as ints, the rest as strings).
 */
public class Example
{
  /**
   * The handler registered under the prefix "sample".
   */
  public static class Sample
  {
    public int add(int a, int b)
    {
      return a + b;
    }

    public String greet(String name)
    {
      return "Hello, " + name + "!";
    }
  }


  public static void main(String[] args)
    throws Exception
  {
    final CallManager manager = new CallManager();
    manager.addHandler("sample", new Sample());

    // each request body goes to the CallManager, its answer back to the client
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/RPC2", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        byte[] answer = manager.processCall(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
      }
    });
    server.start();

    String url = "http://localhost:" + server.getAddress().getPort() + "/RPC2";
    System.out.println("Serving XML-RPC at " + url);

    try {
      Transport transport = new HTTPTransport(url);
      if (args.length == 0) {
        call(transport, "sample.add", new Object[] { new Integer(2), new Integer(3) });
        call(transport, "sample.greet", new Object[] { "world" });
        call(transport, "system.listMethods", new Object[0]);
      }
      else {
        Object[] params = new Object[args.length - 1];
        for (int i=1; i<args.length; i++) {
          params[i-1] = args[i].matches("-?[0-9]+") ? Integer.valueOf(args[i]) : args[i];
        }
        call(transport, args[0], params);
      }
    }
    finally {
      server.stop(0);
    }
  }


  // sends one call and prints its result or fault
  private static void call(Transport transport, String methodName, Object[] params)
  {
    Call call = new Call(transport);
    call.setMethodName(methodName);
    for (int i=0; i<params.length; i++) {
      call.addParameter(new Parameter("", params[i]));
    }

    Response response = call.sendCall();
    if (response.isFault()) {
      System.out.println(methodName + " -> fault " + response.getFaultCode() + ": " 
        + response.getFaultString());
    }
    else {
      System.out.println(methodName + " -> " + response.getResult());
    }
  }

}
