package org.taltara.proxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The request line contains the HTTP-method, the URL of the requested resource,
 * and the HTTP-version.
 */
public class RequestLine {

	String method; // e.g. GET, PUT, DELETE, ...
	String version; // e.g. HTTP/1.0, HTTP/1.1, ...
	URL uri; // the requested resource

	/**
	 * in contrast to a normal URL, these control-requests have form
	 * http://-proxy.on/off-
	 */
	boolean controlRequest = false;
	
	public RequestLine(String requestLine) throws MalformedURLException {
	    
		parseLine(requestLine);
	}// construct

	/**
	 * Parses the given request line.
	 * 
	 * @param requestLine
	 *            the request line to be parsed
	 * @throws MalformedURLException
	 *             If the request-URI is not a legal URL
	 */
	private void parseLine(String requestLine) throws MalformedURLException{

		StringTokenizer tokenizer = new StringTokenizer(requestLine, " ");
		method = tokenizer.nextToken();

		String uriString = tokenizer.nextToken();
		uri = new URL(uriString);
		if (uriString.equals("http://-proxy.on/off-/")
				|| uriString.equals("http://-proxy.on/off-"))
			controlRequest = true;

		version = tokenizer.nextToken();
	}// parseLine
	
	// Getter

	public String getMethod() {
		
		return method;
	}
	
	public URL getURL() {
		
		return uri;
	}

	public String getVersion() {
		
		return version;
	}
	
	public boolean isToggle() {
	    
		return controlRequest;
	}
	
	public boolean equals(RequestLine requestLine) {
		
		if((this.method.equals(requestLine.getMethod()))&&
				(this.uri.equals(requestLine.getURL())))
	    		return true;
	    else
	    	return false;
	}
}
