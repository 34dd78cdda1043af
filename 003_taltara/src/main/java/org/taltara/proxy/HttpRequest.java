package org.taltara.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Represents all kinds of HTTP requests and creates them.
 */
public abstract class HttpRequest {
	
	/** The RequestLine of this HTTP request. */
	RequestLine requestLine;
	/** A Hashtable storing the Header Fields of this HTTP request. */
	Hashtable headers;
	/** A Hashtable with all the Cookies (Cookie instances) of this HTTP request. */
	Hashtable cookies;
	/** CRLF represented as a String, retrieved from System.getProperty("line.separator"). */
	static String CRLF = System.getProperty("line.separator");

	/**
	 * Creates a new HttpRequest instance from a given HTTP InputStream.
	 * @param in The HTTP InputStream from whicht to create a HttpRequest.
	 * @return Returns a HTTP request of the corresponding kind to the current stream.
	 * @throws MalformedURLException Thrown if an URL from the HTTP request was malformed..
	 * @throws IOException Thrown if an IO exception occured while reading the HTTP request stream.
	 * @throws IllegalMethodException Thrown if the HTTP request stream contains a method in its RequestLine which is no RFC-compliant
	 * 								  HTTP method.
	 */
	public static HttpRequest createHttpRequest(InputStream in) throws MalformedURLException, IOException, IllegalMethodException {
				
		BufferedReader read = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		RequestLine requestLine = new RequestLine(read.readLine());
		String headerString = getHeaderString(read);
		String method = requestLine.getMethod();
		
		if (method.equals("OPTIONS"))
			return new OPTIONSRequest (requestLine, headerString, read);
		else if (method.equals("GET"))
			return new GETRequest (requestLine, headerString);
		else if (method.equals("HEAD"))
			return new HEADRequest (requestLine, headerString);
		else if (method.equals("POST"))
			return new POSTRequest (requestLine, headerString, read);
		else if (method.equals("PUT"))
			return new PUTRequest (requestLine, headerString, read);
		else if (method.equals("DELETE"))
			return new DELETERequest (requestLine, headerString);
		else if (method.equals("TRACE"))
			return new TRACERequest (requestLine, headerString);
		else if (method.equals("CONNECT"))
			return new GETRequest (requestLine, headerString);		// CONNECT is handled like a GET request
		else throw new IllegalMethodException("Illegal method: " + method);
	}
	
	/**
	 * Converts the part of the InputStream concerning the header to a String.
	 * @param br The BufferedReader corresponding to the current InputStream used in the creatHttpRequest method.
	 * @return Returns a String containing the header information read from the stream.
	 * @throws IOException Thrown if an IO exception occured while reading the HTTP request stream.
	 */
	private static String getHeaderString(BufferedReader br) throws IOException {
		StringBuffer headerString = new StringBuffer();
		String s;
		while((s = br.readLine()) != null) {
			if(s.length() == 0 ) return headerString.toString();
			headerString.append(s + CRLF);
		}
		return headerString.toString();
	}
		
	/**
	 * Creates Header Field Name::Header Field Value entries in headers from the headerString.
	 * @param headerString A String containing all HTTP Header Fields of an HttpRequest 
	 * 					   directly succeeded and preceded by a CRLF. 
	 */
	void parseHeaderString(String headerString) {
		StringTokenizer st = new StringTokenizer(headerString, CRLF);
		int i;
		while(st.hasMoreTokens()) {
			String s = st.nextToken();
			if((i = s.indexOf(": ")) > 0){				
				String key = s.substring(0,i);
				String val = s.substring(i + 2);
				headers.put(key.toLowerCase(), val);
			}
		}
	}

	/**
	 * Creates Cookie::Cookie entries in cookies from headers.
	 */
	void parseCookies() {
		String s = this.getHeader("Cookie");
		if(s==null) return;
		StringTokenizer st = new StringTokenizer(s, "; ");
		int i;
		while(st.hasMoreTokens()) {
			s = st.nextToken();
			if((i = s.indexOf("=")) > 0){				
				String key = s.substring(0,i);
				String val = s.substring(i + 1);
				cookies.put(key, new Cookie(key, val, requestLine.getURL()));
			}
		}
	}
	
	abstract void setSpecificRequestProperties(HttpURLConnection con);

	/**
	 * Method part of the Visitor design pattern so that we can pass a class instance of this type to another class
	 * without losing information about the actual class we handle here currently.
	 * @see org.taltara.proxy.Switch
	 * @param proxy A certainly Switch to process and return the calling HttpRequest. Type is Switch instead of ProxyFunction since
	 * 				the kind of the concrete Switch usually is known and should be passed by the calling object.
	 * @throws SwitchException Thrown if if something goes wrong with the given Switch.
	 * @throws IOException Thrown if an IO exception occured.
	 */
	abstract void callRequestHandleMethodFor(Switch proxy) throws SwitchException, IOException;

	/**
	 * Determines wheather Toggles are demanded by this HTTP request or not.
	 * @return Returns true if Toggles are demanded, otherwise false is returned.
	 */
	public boolean isToggle() {
		return requestLine.isToggle();
	}
	
	/**
	 * Returns the method used in this HTTP request.
	 * @return Returns the method used in this HTTP request.
	 */
	public String getMethod() {
		return requestLine.getMethod();
	}
	
	/**
	 * Returns the URL resource used in this HTTP request as an URL.
	 * @return Returns the URL resource used in this HTTP request as an URL.
	 */
	public URL getURL() {
		return requestLine.getURL();
	}
	
	/**
	 * Returns the host used in this HTTP request (i.e. the part of the URL concerning the host).
	 * @return Returns the host used in this HTTP request.
	 */
	public String getHost() {
		return requestLine.getURL().getHost();
	}

	/**
	 * Returns the HTTP version used in this HTTP request.
	 * @return Returns the HTTP version used in this HTTP request.
	 */
	public String getVersion() {
		return requestLine.getVersion();
	}
	
	/**
	 * Returns the headers of this HTTP request.
	 * @return Returns a Hashtable storing the headers of this HTTP request.
	 */
	public Hashtable getHeaders() {
		return headers;
	}

	/**
	 * Returns the cookies of this HTTP request.
	 * @return Returns a Hashtable storing the cookies of this HTTP request.
	 */
	public Hashtable getCookies() {
		return cookies;
	}

	/**
	 * Returns the RequestLine of this HTTP request.
	 * @return Returns the RequestLine of this HTTP request.
	 */
	public RequestLine getRequestLine() {
		return requestLine;
	}

	/**
	 * Returns the value of a HTTP Header Field.
	 * @param name The Name of the Header Field.
	 * @return If a Header Field with Name name is stored the corresponding value gets returned, otherwise null
	 * 		   is returned.
	 */
	public String getHeader(String name) {
		return (String) headers.get(name.toLowerCase());
	}
		
	/**
	 * Determines if the same requested URL with same parameters wad demanded.
	 * @param otherReq The HttpRequest we compare with.
	 * @return Returns true if the requestLines AND the cookies of both requests are equal, otherwise false
	 *         is returned.
	 */
	public boolean equals(HttpRequest otherReq) {
		
		if(!this.requestLine.equals(otherReq.getRequestLine()))	return false;
		if(cookies.size() != otherReq.getCookies().size()) return false;
		Enumeration myEnum = cookies.elements();

	 	while(myEnum.hasMoreElements()) {
			boolean notFound = true;
			Cookie c = (Cookie) myEnum.nextElement();
			Enumeration e = otherReq.getCookies().elements();
			while(e.hasMoreElements()) {

				if(c.equals((Cookie) e.nextElement())) {
					notFound = false;
					break;
				}
			}
			if(notFound) return false;
	 	}
	 	
	 	return true;
	 	// Lets assume the Headers do not influense the result of a request...

	}

}
