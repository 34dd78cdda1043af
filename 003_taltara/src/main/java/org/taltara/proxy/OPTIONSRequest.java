package org.taltara.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Hashtable;

/**
 * Represents HTTP OPTIONS requests.
 */
public class OPTIONSRequest extends HttpRequestWithNonEmptyBody {
	
	/**
	 * OPTIONSRequest constructor.
	 * @param requestLine The RequestLine of the HTTP Request.
	 * @param headerString A String containing all HTTP Header Fields of the OPTIONS in a real HTTP request stream
	 * 					   directly succeeded and preceded by a CRLF.
	 * @param br The BufferedReader corresponding to the current InputStream used in the createHttpRequest.
	 */
	OPTIONSRequest (RequestLine requestLine, String headerString, BufferedReader br) {
		this.requestLine = requestLine;
		headers = new Hashtable();
		this.parseHeaderString(headerString);
		cookies = new Hashtable();
		this.parseCookies();
		this.storeMessageBody(br);
	}
	
	public void callRequestHandleMethodFor(Switch proxy)throws SwitchException, IOException {
		proxy.handleOPTIONSRequest();
	}
	
	public boolean isMaxForwarded() {
		String maxForwards = this.getHeader("Max-Forwards");
		if(maxForwards == null || !maxForwards.matches("[0-9]{1,9}"))
			return false;
		else 
			if(Integer.parseInt(maxForwards) == 0)
				return true;
			else
				return false;
	}

	public void decrementMaxForwards(HttpURLConnection con) {
		String maxForwardsString = this.getHeader("Max-Forwards");
		if(maxForwardsString != null && maxForwardsString.matches("[0-9]{1,9}")) {
			int maxForwards = Integer.parseInt(maxForwardsString);
			if(maxForwards > 0) {
				maxForwards--;
				con.setRequestProperty("Max-Forwards", Integer.toString(maxForwards));
			}
		}
	}
	
	public void setSpecificRequestProperties(HttpURLConnection con) {
		this.decrementMaxForwards(con);
		if(!isEmpty()) con.setDoOutput(true);
		try {
			con.setRequestMethod("OPTIONS");
		} catch (ProtocolException e) {}
	} 
	
}
