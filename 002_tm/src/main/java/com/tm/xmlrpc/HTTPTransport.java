package com.tm.xmlrpc;

import com.tm.tmutils.Base64;
import com.tm.tmutils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The standard transport supported by most XML-RPC server implementations.
 */
public class HTTPTransport
  implements Transport
{
  private static Logger _log = new Logger(HTTPTransport.class);
  private URL _url = null;
  private String _username = null;
  private String _password = null;
  private int _port = 80;
  private PrintWriter _dumpFile = null;

  /**
   * Creates a Transport with a preset URL. The URL specified is used when
   * connecting to the XML-RPC service.
   *
   * @param url The URL of the XML-RPC service.
   * @exception MalformedURLException if the URL is not valid.
   */
  public HTTPTransport(String url)
    throws MalformedURLException
  {
    _url = new URL(url);
  }


  /**
   * Creates a Transport with a preset URL and specifying credentials to
   * use. This method will use HTTP Basic Authentication. Use this method 
   * when creating a Transport if the XML-RPC service is authenticated.
   *
   * @param url The URL of the XML-RPC service.
   * @param username The username to use when connecting to the service.
   * @param password The password to use when connecting to the service.
   * @exception MalformedURLException if the URL is not valid.
   */
  public HTTPTransport(String url, String username, String password)
    throws MalformedURLException
  {
    _url = new URL(url);
    _username = username;
    _password = password;
  }


  /**
   * Sends a string message to the XML-RPC service and returns the
   * string message response.
   *
   * @param xmlCall The XML-RPC call, in string form.
   * @return The <code>String</code> version of the response.
   */
  public String sendString(String xmlCall)
  {
    try {
      URLConnection conn = _url.openConnection();
      if (_username != null && _password != null) {
        String auth = 
          new String(Base64.encode((_username+":"+_password).getBytes("UTF-8")), "UTF-8");
        conn.setRequestProperty("Authorization", "basic "+auth);
      }
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Content-Type", "text/xml");

      OutputStream out = conn.getOutputStream();
      out.write(xmlCall.getBytes("UTF-8"));
      out.flush();
      out.close();

      BufferedReader in = new BufferedReader(
        new InputStreamReader(conn.getInputStream(), "UTF-8"));
      String inputLine = null;
      StringBuffer buffer = new StringBuffer();
      while ((inputLine = in.readLine()) != null) {
        buffer.append(inputLine).append('\n');
      }
      in.close();

      return buffer.toString();
    }
    catch (Exception e) {
      Response r = new Response();
      r.setFault(-32300, e.toString());
      return r.toString();
    }
  }


  /**
   * Serializes the Call, sends the call to the XML-RPC service, and
   * parses its response to create a Response object.
   *
   * @param call The Call object to turn into XML-RPC.
   * @return A Response object as a response to the call that was sent.
   */
  public Response sendCall(Call call)
  {
    String str = sendString(call.toString());
    // terminate the response with a newline before parsing
    str = str+"\n";
    return new Response(str);
  }

}
