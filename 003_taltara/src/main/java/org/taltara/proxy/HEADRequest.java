package org.taltara.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Hashtable;

/**
 * Represents HTTP HEAD requests.
 */
public class HEADRequest extends HttpRequest {
	
	/**
	 * HEADRequest constructor.
	 * @param requestLine The RequestLine of the HTTP Request.
	 * @param headerString A String containing all HTTP Header Fields of the HEAD in a real HTTP request stream
	 * 					   directly succeeded and preceded by a CRLF.
	 */
	HEADRequest (RequestLine requestLine, String headerString) {
		this.requestLine = requestLine;
		headers = new Hashtable();
		this.parseHeaderString(headerString);
		cookies = new Hashtable();
		this.parseCookies();
	}
	
	
	public void callRequestHandleMethodFor(Switch proxy) throws SwitchException, IOException {
		proxy.handleHEADRequest();
	}
	
	public void setSpecificRequestProperties(HttpURLConnection con) {
		try {
			con.setRequestMethod("HEAD");
		} catch (ProtocolException e) {}
	} 
	
}
