/*
 * Checked exception for a command-line word that is not an accepted option.
 */
package org.taltara.util.commandline;

public class InvalidOptionException extends Exception {

	public InvalidOptionException () {
		super();
	}

	public InvalidOptionException (String message) {
		super(message);
	}

}
