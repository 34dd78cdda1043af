/*
 * Splits a command line into leading options and trailing arguments. The constructor runs
 * parseOptions, which consumes words made of a dash plus one character for as long as the
 * specification accepts them, then keeps every remaining word as the argument list. Flags are
 * collected as characters in elementaryOptions and queried through hasElementaryOptionSet.
 */
package org.taltara.util.commandline;

import java.util.List;

import org.taltara.util.Utils;

public class OptionsAndArguments {

	private static final char OPTION_INTRO_CHAR = '-';

	/**
	 * Each accepted flag character is appended in order, so a repeated flag appears twice; the
	 * words "-d -f -g argument" leave "dfg".
	 */
	private String elementaryOptions = "";
	private List arguments;


	public OptionsAndArguments (String [] commandLine, OptionSpecification specification) throws InvalidOptionException {
		this(new CommandLineIterator(commandLine), specification);
	}

	public List getArguments () {
		return this.arguments;
	}

	public boolean hasElementaryOptionSet (char option) {
		return Utils.contains(this.elementaryOptions, option);
	}

	/**
	 * Parsing must run before getRemainder, because the remainder starts wherever parsing stopped.
	 */
	private OptionsAndArguments (CommandLineIterator commandLineIterator, OptionSpecification optionSpecification) throws InvalidOptionException {
		parseOptions(commandLineIterator, optionSpecification);
		this.arguments = commandLineIterator.getRemainder();
	}

	private void parseOptions (CommandLineIterator commandLineIterator, OptionSpecification optionSpecification) throws InvalidOptionException {

		// an empty word is not an option and ends option parsing like any other argument
		while ( commandLineIterator.hasMoreWords() && commandLineIterator.getWordAtIndex().length() > 0
			&& commandLineIterator.getWordAtIndex().charAt(0) == OPTION_INTRO_CHAR ) {

			// Only single-character options are accepted, so combined flags such as "-df" or a
			// lone "-" are rejected.
			if (commandLineIterator.getWordAtIndex().length() != 2) {
				throw new InvalidOptionException("Invalid option: " + commandLineIterator.getWordAtIndex());
			} else {

				char option = commandLineIterator.getWordAtIndex().charAt(1);

				if (optionSpecification.isElementaryOption(option)) {
					this.addOption(option);
					commandLineIterator.incrementIndex();
				} else if (optionSpecification.isValueOption(option)) {
					commandLineIterator.incrementIndex();
					if (!commandLineIterator.hasMoreWords()) {
						throw new InvalidOptionException("Value for option " + OPTION_INTRO_CHAR + option + " missing.");
					} else {
						String value = commandLineIterator.getWordAtIndex();
						this.addOption(option, value);
						commandLineIterator.incrementIndex();
					}
				} else {
					// A character the specification does not know, such as -x against "dfgh",
					// aborts the whole parse.
					throw new InvalidOptionException("Invalid option: " + OPTION_INTRO_CHAR + option);
				}

			}

		}

	}
  
	private void addOption (char elementaryOption) {
		this.elementaryOptions += elementaryOption;
	}

	private void addOption (char valueOption, String optionValue) {
		throw new RuntimeException("Options with values are currently not supported. Modify org.util.OptionsAndArguments accordingly.");
	}

}
