/*
 * Holds the command-line words as a list view of the array, with an index marking the next unread
 * word; the option parser advances it and keeps the rest as arguments.
 */
package org.taltara.util.commandline;

import java.util.Arrays;
import java.util.List;

class CommandLineIterator {

	List optionsAndArgs;
	int index;

	public CommandLineIterator (String [] arguments) {
		this(Arrays.asList(arguments));
	}

	private CommandLineIterator (List optionsAndArgs) {
		this.optionsAndArgs = optionsAndArgs;
		this.index = 0;
	}

	String getWordAtIndex () {
		return (String) this.optionsAndArgs.get(this.index);
	}

	void incrementIndex () {
		this.index += 1;
	}

	boolean hasMoreWords () {
		return this.index < this.optionsAndArgs.size();
	}

	/**
	 * A view from the index to the end, which is empty once every word has been consumed.
	 */
	List getRemainder () {
		return this.optionsAndArgs.subList(this.index, this.optionsAndArgs.size());
	}

}
