/*
 * JUnit 3 tests that pin down the behaviour of Utils: wildcardMatch with backslash escapes,
 * basicWildcardMatch without them, whitespace normalization, dropping leading array elements and
 * character lookup. Each test calls the static methods with fixed inputs and asserts the result.
 */
package org.taltara.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class UtilsTest extends TestCase {


  public UtilsTest (String name) {
    super(name);
  }



  /**
   * In wildcardMatch an unescaped star matches any run of characters, including none, while a
   * backslash turns a following star or backslash into a literal. The pattern must cover the whole
   * text, so a text that is longer or shorter than the pattern fails.
   */
  public void testWildcardMatch () throws InvalidEscapeSyntaxException {
    Assert.assertTrue("wildcardMatch failed for the same string",
		      Utils.wildcardMatch("ein Test-String", sSimpleString));

    Assert.assertTrue("wildcardMatch returned true for different strings",
		      !Utils.wildcardMatch("ein Test-String", 
					   "ein anderer Test-String" ));

    Assert.assertTrue("wildcardMatch returned true for longer pattern",
		      !Utils.wildcardMatch("ein Test-String", 
					   sSimpleString + ", aber laenger"));
    
    Assert.assertTrue("wildcardMatch returned true for shorter pattern",
		      !Utils.wildcardMatch("ein Test-String", "ein Test"));
    
    Assert.assertTrue("wildcardMatch failed matching \"*\" against "
		      + "\"\".",
		      Utils.wildcardMatch("", "*"));

    Assert.assertTrue("wildcardMatch failed matching \"*Test\" against "
		      + "\"Test\".",
		      Utils.wildcardMatch("Test", "*Test"));

    Assert.assertTrue("wildcardMatch failed matching \"Test*\" against "
		      + "\"Test\".",
		      Utils.wildcardMatch("Test", "Test*"));

    // The stars absorb "Dies ist ", " kleiner " and "-String" around the literal pieces "ein" and
    // "Test".
    Assert.assertTrue("wildcardMatch failed for some stars in the string",
		      Utils.wildcardMatch("Dies ist ein kleiner Test-String",
					  "*ein*Test*"));

    Assert.assertTrue("wildcardMatch true for non-matching strings with "
		      + "wildcard",
		      !Utils.wildcardMatch("Dies ist ein kleiner Test-String",
					   "*ein*anderer Test-String"));

    Assert.assertTrue("wildcardMatch failed for strings with wildcards.",
		      Utils.wildcardMatch("ein Test", "*ein Test*"));

    // An unescaped star also matches a literal star in the text, because it matches any
    // characters.
    Assert.assertTrue("wildcardMatch failed: * not matched by "
		      + "wildcard.",
		      Utils.wildcardMatch("A Test with a * as a literal.",
					  "A Test with a * as a literal."));

    Assert.assertTrue("wildcardMatch failed: * not matched by "
		      + "\\*.",
		      Utils.wildcardMatch("A Test with a * as a literal.",
					  "A Test with a \\* as a literal."));

    // The Java literal puts two backslashes in the pattern, an escape pair that matches the single
    // backslash in the text.
    Assert.assertTrue("wildcardMatch failed: \\ not matched by "
		      + "\\\\.",
		      Utils.wildcardMatch("A Test with a \\ as a literal.",
					  "A Test with a \\\\ as a literal."));

    // Here the text holds two backslashes while the escaped star requires a literal star, so the
    // match fails.
    Assert.assertTrue("wildcardMatch failed: \\ was matched by "
		      + "\\*.",
		      !Utils.wildcardMatch("A Test with a \\\\ as a literal.",
					   "A Test with a \\* as a literal."));

    Assert.assertTrue("wildcardMatch failed: ** was not matched by "
		      + "\\*\\*.",
		      Utils.wildcardMatch("A Test with a ** as a literal.",
					  "A Test with a \\*\\* as a literal."));

  } 


  /**
   * A backslash must be followed by a star or a backslash.
   */
  public void testInvalidEscape () {
    // The call must throw InvalidEscapeSyntaxException. fail is reached only if the call returns
    // normally, and the assertion error it raises is not caught by this handler.
    try {
      Utils.wildcardMatch("a\\b", "a\\b");
      fail("\\b accepted as escape");
    } catch (InvalidEscapeSyntaxException e) {
    }
  }


  /**
   * basicWildcardMatch treats the star as a wildcard but gives the backslash no special meaning,
   * so a backslash in the pattern matches only a backslash in the text.
   */
  public void testBasicWildcardMatch () throws InvalidEscapeSyntaxException {
    Assert.assertTrue("basicWildcardMatch failed for the same string",
		      Utils.basicWildcardMatch("ein Test-String", sSimpleString));

    Assert.assertTrue("basicWildcardMatch returned true for different strings",
		      !Utils.basicWildcardMatch("ein Test-String", 
						"ein anderer Test-String" ));

    Assert.assertTrue("basicWildcardMatch returned true for longer pattern",
		      !Utils.basicWildcardMatch("ein Test-String", 
						sSimpleString + ", aber laenger"));
    
    Assert.assertTrue("basicWildcardMatch returned true for shorter pattern",
		      !Utils.basicWildcardMatch("ein Test-String", "ein Test"));
    
    Assert.assertTrue("basicWildcardMatch failed matching \"*\" against "
		      + "\"\".",
		      Utils.basicWildcardMatch("", "*"));

    Assert.assertTrue("basicWildcardMatch failed matching \"*Test\" against "
		      + "\"Test\".",
		      Utils.basicWildcardMatch("Test", "*Test"));

    Assert.assertTrue("basicWildcardMatch failed matching \"Test*\" against "
		      + "\"Test\".",
		      Utils.basicWildcardMatch("Test", "Test*"));

    Assert.assertTrue("basicWildcardMatch failed for some stars in the string",
		      Utils.basicWildcardMatch("Dies ist ein kleiner Test-String",
					       "*ein*Test*"));

    Assert.assertTrue("basicWildcardMatch true for non-matching strings with "
		      + "wildcard",
		      !Utils.basicWildcardMatch("Dies ist ein kleiner Test-String",
						"*ein*anderer Test-String"));

    Assert.assertTrue("basicWildcardMatch failed for strings with wildcards.",
		      Utils.basicWildcardMatch("ein Test", "*ein Test*"));

    Assert.assertTrue("basicWildcardMatch failed: * not matched by "
		      + "wildcard.",
		      Utils.basicWildcardMatch("A Test with a * as a literal.",
					       "A Test with a * as a literal."));

    // The pattern needs a backslash before the star's position and the text has none there, so
    // this fails.
    Assert.assertTrue("basicWildcardMatch failed: '*' was matched by "
		      + "\"\\*\".",
		      !Utils.basicWildcardMatch("A Test with a * as a literal.",
						"A Test with a \\* as a literal."));

    Assert.assertTrue("basicWildcardMatch failed: '\\' was matched by "
		      + "\"\\\\\".",
		      !Utils.basicWildcardMatch("A Test with a \\ as a literal.",
						"A Test with a \\\\ as a literal."));

    // The backslash in the pattern matches the first backslash of the text, and the star absorbs
    // the second.
    Assert.assertTrue("basicWildcardMatch failed: \\ was not matched by "
		      + "\\*.",
		      Utils.basicWildcardMatch("A Test with a \\\\ as a literal.",
					       "A Test with a \\* as a literal."));

    // Each backslash in the pattern needs a backslash in the text, which holds only stars.
    Assert.assertTrue("basicWildcardMatch failed: ** was matched by "
		      + "\\*\\*.",
		      !Utils.basicWildcardMatch("A Test with a ** as a literal.",
						"A Test with a \\*\\* as a literal."));

  } 


  /**
   * Leading and trailing whitespace is dropped, and each inner run of spaces, tabs and line breaks
   * becomes one space.
   */
  public void testWhitespaceNormalize () {
    assertEquals("Whitespace normalization failed for whitespace-less "
		 + "string.",
		 "WithoutWhitespaces.",
		 Utils.whitespaceNormalize("WithoutWhitespaces."));
    assertEquals("Whitespace normalization failed for simple example.",
		 "Simple whitespace-normalized text.",
		 Utils.whitespaceNormalize("\n  Simple whitespace-normalized   \t\n\r   text.     \n\n   "));
  }


  /**
   * removeFirst(array, n) returns the elements after the first n. An n of zero keeps them all, and
   * an n past the length, here 7 for 3 elements, yields an empty array.
   */
  public void testArrayUtils () { 
    
    String [] testArray = {"Peter", "Paul", "Mary"};


    List testList = new ArrayList();
    testList.add("Mary");

    assertEquals("Removing the two first elements from an Array failed.",
		 testList,
		 Arrays.asList(Utils.removeFirst(testArray, 2)));

    assertEquals("Removing 0 elements from an Array failed.", 
		 Arrays.asList(testArray),
		 Arrays.asList(Utils.removeFirst(testArray, 0)));

    assertEquals("Removing more elements from an Array than there are "
		 + "failed.", new ArrayList(), 
		 Arrays.asList(Utils.removeFirst(testArray, 7)));
  }


  /**
   * contains reports whether the character occurs anywhere in the string; an empty string contains
   * no character.
   */
  public void testContains ()
  {
    final String string =  "Ein kleiner Test";
    final char lookForChar = 'r';
    final char lookForNotContained = 'x';
	 
    assertTrue("Utils.contains() does not work.",
	       Utils.contains(string, lookForChar));
    assertTrue("Utils.contains() does not work for not contained.",
	       ! Utils.contains(string, lookForNotContained));
    assertTrue("Utils.contains() does not work for empty String.",
	       ! Utils.contains("", 'e'));
  }



  /**
   * Builds a suite from every public method whose name starts with "test", for the text runner in
   * main.
   */
  public static Test suite() 
  { return new TestSuite(UtilsTest.class);
  }


  public static void main (String [] args) {
    TestRunner.run(suite());
  }

  protected void setUp () {
  }


  protected void tearDown () {
  }


  /**
   * Equals the text in the first wildcard assertions, so those compare a string with an identical
   * pattern.
   */
  private static final String sSimpleString = "ein Test-String";

}
