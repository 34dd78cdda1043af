/*
 * Describes the accepted options as a string of characters, each one a flag that takes no value;
 * isValueOption returns false for every character.
 */
package org.taltara.util.commandline;

import org.taltara.util.Utils;

public class OptionSpecification {

	String elementaryOptionsString;

	public OptionSpecification (String elementaryOptionsString) {
		this.elementaryOptionsString = elementaryOptionsString;
	}

	public boolean isElementaryOption (char optionCharacter) {
		return Utils.contains(this.elementaryOptionsString, optionCharacter);
	}

	public boolean isValueOption (char optionCharacter) {
		return false;
	}

}
