/*
 * Tests for the command-line package: the word cursor's remainder, membership checks in an option
 * specification, and parsing of a full command line into flags and arguments, including the
 * rejection of an unknown option.
 */
package org.taltara.util.commandline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CommandLineUtilsTest extends TestCase {


	public CommandLineUtilsTest (String name) {
		super(name);
	}



	/**
	 * A fresh iterator sits at index 0, so the remainder is the whole command line, including the
	 * words that look like options.
	 */
	public void testCommandLineIterator () {
		String [] optionsAndArgs = {"-d", "-f", "testfile.txt", "argument"};
		CommandLineIterator iterator = new CommandLineIterator(optionsAndArgs);

		Assert.assertEquals("CommanLineIterator::getRemainder does not work.", 
				    Arrays.asList(optionsAndArgs),
				    iterator.getRemainder());
	}

	public void testOptionSpecifivation () {
		OptionSpecification option = new OptionSpecification("abc");

		Assert.assertTrue("Elementary option lost",
				  option.isElementaryOption('b'));
		Assert.assertTrue("Elementary option error",
				  !option.isElementaryOption('d'));
		// c is a declared flag, and no character is treated as taking a value.
		Assert.assertTrue("Value option error",
				  !option.isValueOption('c'));
	}

	public void testOptionsAndArguments () throws InvalidOptionException {
		OptionSpecification optionSpecification = new OptionSpecification("dfgh");
		String [] commandLine = {"-d", "-f", "-g", "argument"};
 
		OptionsAndArguments optionsAndArguments = new OptionsAndArguments(commandLine, optionSpecification);

		List argumentList = new ArrayList();
		argumentList.add("argument");
		// Parsing consumes -d, -f and -g and stops at the first word without a leading dash, which
		// leaves one argument.
		Assert.assertEquals("Arguments not retrieved correctly.",
				    argumentList,
				    optionsAndArguments.getArguments());
		try {
			// -x is not in "dfgh", so the constructor throws before -g is read. The catch does not
			// swallow the error from Assert.fail, so the test fails if parsing succeeds.
			String [] commandLineWithInvalidOption = {"-d", "-x", "-g", "argument"};
			Assert.assertTrue(new OptionsAndArguments(commandLineWithInvalidOption, optionSpecification) != null);
			Assert.fail("InvalidOptionException not thrown.");
		} catch (InvalidOptionException e) {
		}
	}



	public static Test suite() {
		return new TestSuite(CommandLineUtilsTest.class);
	}

	public static void main (String[] args) {
		TestRunner.run(suite());
	}

	protected void setUp () {
	}

	protected void tearDown () {
	}

}
