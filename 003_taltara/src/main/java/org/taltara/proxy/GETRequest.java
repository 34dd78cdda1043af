package org.taltara.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * Represents HTTP GET requests.
 */
public class GETRequest extends HttpRequest {
	
	/**
	 * GETRequest constructor.
	 * @param requestLine The RequestLine of the HTTP Request.
	 * @param headerString A String containing all HTTP Header Fields of the GET in a real HTTP request stream
	 * 					   directly succeeded and preceded by a CRLF.
	 */
	GETRequest (RequestLine requestLine, String headerString) {
		this.requestLine = requestLine;
		headers = new Hashtable();
		this.parseHeaderString(headerString);
		cookies = new Hashtable();
		this.parseCookies();
	}
	
	
	public void callRequestHandleMethodFor(Switch proxy) throws SwitchException, IOException {
		proxy.handleGETRequest();
	}
	
	public void setSpecificRequestProperties(HttpURLConnection con)
	{}
	 
}
