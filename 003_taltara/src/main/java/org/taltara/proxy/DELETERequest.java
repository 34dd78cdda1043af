package org.taltara.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Hashtable;

/**
 * Represents HTTP DELETE requests.
 */
public class DELETERequest extends HttpRequest {
	
	/**
	 * DELETERequest constructor.
	 * @param requestLine The RequestLine of the HTTP Request.
	 * @param headerString A String containing all HTTP Header Fields of the DELETE in a real HTTP request stream
	 * 					   directly succeeded and preceded by a CRLF.
	 */
	DELETERequest (RequestLine requestLine, String headerString) {
		this.requestLine = requestLine;
		headers = new Hashtable();
		this.parseHeaderString(headerString);
		cookies = new Hashtable();
		this.parseCookies();
	}
	
	public void callRequestHandleMethodFor(Switch proxy) throws SwitchException, IOException {
		proxy.handleDELETERequest();
	}
	
	public void setSpecificRequestProperties(HttpURLConnection con) {
		try {
			con.setRequestMethod("DELETE");
		} catch (ProtocolException e) {}
	} 
	
}
