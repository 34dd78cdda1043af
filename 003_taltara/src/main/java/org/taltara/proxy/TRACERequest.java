package org.taltara.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Hashtable;

/*
 *  TRACE request
 */

public class TRACERequest extends HttpRequest {

	TRACERequest(RequestLine line, String headerLines) {
	    	    
		requestLine = line;
	    
		// take over valid headers
	    headers = new Hashtable();
	    parseHeaderString(headerLines);
	    // genereate cookies from headers
	    cookies = new Hashtable();
	    parseCookies();
	}
	
	/*
	 *  Implements abstract method callRequestHandleMethodFor()
	 *  Calls switchs handleTRACERequest method  
 	 */
	
	public void callRequestHandleMethodFor(Switch switcher) throws SwitchException, IOException {

		switcher.handleTRACERequest();
	}
	
	/*
	 *  If no MaxForward, or one that is no plain number of up to nine digits, return false
	 */
	
	public boolean isMaxForwarded() {

	   	String maxForwards = getHeader("Max-Forwards");
		   
	   	if (maxForwards == null || !maxForwards.matches("[0-9]{1,9}")) {
			return false;
	    } else if ((Integer.parseInt(maxForwards)) == 0) {
		   	return true;
		} else {
		   	return false;
		}
	}
    	   
	/*
	 * If MaxForward > 0, decrement it
	 * If it is unset or no plain number, do nothing
	 */
	
	public void decrementMaxForwards(HttpURLConnection con) {
	    
		int maxForwards;
	    String maxForwardsString = getHeader("Max-Forwards");
	    
	    if (maxForwardsString != null && maxForwardsString.matches("[0-9]{1,9}")
		        && (maxForwards = Integer.parseInt(maxForwardsString)) > 0) {

		    	con.setRequestProperty("Max-Forwards", Integer.toString(maxForwards - 1));
	    }
	}
	
	
	/*
	 *  Sets specific properties of a Http-Request; here: only HttpMethods
	 */
	
	public void setSpecificRequestProperties(HttpURLConnection con) {
		
		decrementMaxForwards(con);

		try {
			
			con.setRequestMethod("TRACE");
		} catch (ProtocolException e) {}
	}
	
}// Class TRACERequest
