/*
 * A checked exception that the PolicyReference constructor rethrows as
 * P3PDocumentNotConstructableException, keeping only the message.
 */
package org.taltara.p3p.document;

public class UnparsableExpiryElementException extends Exception
{

	public UnparsableExpiryElementException() {}

	public UnparsableExpiryElementException(String s) {
		super(s);
	}
}
