package org.taltara.p3p.document;

/**
 * Representation of a PCDATA section within a P3P policy's element. 
 */
public class Pcdata implements ContainableWithinAP3pElement {

	/**
	 * hasBeenMatchedFlag (invariant: initially <code>false</code>, in accordance 
	 * with {@link org.taltara.util.connective.Matchable})
	 */
	private boolean hasBeenMatchedFlag = false;

	/** string this object represents */
	private String string;

	/** 
	 * Constructor for PCDATA
	 * @param string  the text of the PCDATA instance
	 */
	Pcdata(String string) {
		// Stored as given. P3pElementsAndPcdatas only creates instances with normalized, non-empty
		// text.
		this.string = string;
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.util.connective.Matchable#setHasBeenMatched()
	 */
	public void setHasBeenMatched() {
		hasBeenMatchedFlag = true;
	}

	/**
	 * Gets <code>String</code> representing the PC data that <code>this</code>
	 * object represents.
	 * @return  the text contained in this PCDATA instance
	 */
	public String getString() {
		return string;
	}

	/**
	 * returns the P3P PCDATA element string
	 * @return  string containing P3P PCDATA
	 */
	public String toString() {
		// The text is shown in quotes so leading or trailing spaces stay visible in log output.
		return "#PCDATA: \"" + string + "\"";
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#resetExactMatchingInfo()
	 */
	public void resetExactMatchingInfo() {
		setHasNotBeenMatched();
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#hasBeenMatchedExactly()
	 */
	public boolean hasBeenMatchedExactly() {
		// A PCDATA has no children, so being matched and being matched exactly are the same thing.
		return hasBeenMatched();
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#hasBeenMatched()
	 */
	public boolean hasBeenMatched() {
		return hasBeenMatchedFlag;
	}

	/**
	 * Resets the matched flag.
	 */
	private void setHasNotBeenMatched() {
		this.hasBeenMatchedFlag = false;
	}

}
