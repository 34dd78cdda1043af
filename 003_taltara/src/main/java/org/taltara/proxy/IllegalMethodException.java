package org.taltara.proxy;

/**
 * This class represents an Exception which is thrown if a HTTP method of a HTTP request is not supported by the
 * HTTP protocol, i.e. it is no RFC-compliant HTTP method. 
 */
public class IllegalMethodException extends Exception {
	
	/**
	 * Creates a simple IllegalMethodException instance.
	 */
	public IllegalMethodException() {
		super();			
	}
	
	/**
	 * Creates a IllegalMethodException instance with an attached message.
	 * @param s The String containing the message to be attached.
	 */
	public IllegalMethodException(String s) {
		super(s);
	}
	
}
