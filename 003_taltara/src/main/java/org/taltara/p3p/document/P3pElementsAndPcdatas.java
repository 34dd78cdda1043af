package org.taltara.p3p.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Element;
import org.taltara.p3p.util.P3PLogger;
import org.taltara.util.Utils;

/**
 * Set of P3P elements and PC data, that are contained within a P3P element. This class
 * manages the respective set.
 */
public class P3pElementsAndPcdatas implements org.taltara.util.connective.Matchable {
	/**
	 * holds the P3P elements and PC data contained within this P3P element
	 */
	private List p3pElementsAndPcdatas;

	/**
	 * Constructor, taking contained P3P elements and PC data from the transfered P3P
	 * element
	 * @param p3pElement  the P3P element from which contained P3P elements and PC data 
	 *            are taken
	 */
	public P3pElementsAndPcdatas(P3pElement p3pElement) throws InvalidPolicyException {
		p3pElementsAndPcdatas = createListOfTheP3pElementsAndPcdatas(p3pElement);
	}

	/**
	 * P3pElementsAndPcdata constructor not using a P3P element that contains other P3P
	 * elements or PC data.
	 */
	P3pElementsAndPcdatas() {
		// Empty set, for use without a containing P3P element.
		p3pElementsAndPcdatas = new ArrayList();
	}

	/**
	 * Gets all the element stored within (only for iteration access).
	 * @return  an iterator over the P3P elements and PC data contained within 
	 *            this element
	 */
	public Iterator iterator() {
		return p3pElementsAndPcdatas.iterator();
	}

	/**
	 * Resets information whether matched <em>exactly</em> (using
	 * <em>Non-Or exact</em> matching), so the information may be generated again
	 * for another exact match run.
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#hasBeenMatchedExactly()
	 */
	public void resetExactMatchingInfo() {
		for (Iterator i = iterator(); i.hasNext();) {
			ContainableWithinAP3pElement containableWithinAP3pElement = (ContainableWithinAP3pElement) i
					.next();
			containableWithinAP3pElement.resetExactMatchingInfo();
		}
	}

	/**
	 * Returns whether too, denoted by a <tt>==and-exact</tt> expression, all the
	 * P3P expressions within this element have been matched. (see
	 * {@link ContainableWithinAP3pElement#hasBeenMatchedExactly})
	 * @return <tt>true</tt>, if this element has been matched with
	 *             <em>Non-Or exact</em> matching. <tt>false</tt>, otherwise.
	 */
	public boolean hasBeenMatchedExactly() {
		// Starts true, so an empty set counts as matched exactly. After one entry fails, later
		// entries are still logged, but && no longer calls their hasBeenMatchedExactly.
		boolean exactlyMatched = true;
		for (Iterator i = iterator(); i.hasNext();) {
			ContainableWithinAP3pElement containableWithinAP3pElement = (ContainableWithinAP3pElement) i
					.next();
			if (P3PLogger.isDebugEnabled()) {
				P3PLogger.debug("Testing " + containableWithinAP3pElement
						+ ", if it has been matched.\n");
			}
			exactlyMatched = exactlyMatched
					&& containableWithinAP3pElement.hasBeenMatchedExactly();
		}
		return exactlyMatched;
	}

	/**
	 * creates a list of the P3P elements and P3P expressions within the given
	 * <code>element</code>
	 * @param element              the element from which P3P elements and PC data 
	 *                              shall be copied
	 * @return list containing the P3PElements and PC data within the given 
	 *         <code>element</code>
	 */
	private static List createListOfTheP3pElementsAndPcdatas(P3pElement element)
			throws InvalidPolicyException {
		// Walked by index so the inner loop can advance i past merged text and comments.
		List jdomMixedContent = element.getElement().getMixedContent();
		List contained = new ArrayList(jdomMixedContent.size());
		for (int i = 0; i < jdomMixedContent.size(); i++) {
			if (jdomMixedContent.get(i) instanceof Element) // P3P elements
				// newly created:
				contained.add(P3pElement.createForElementAndFather((Element) jdomMixedContent
						.get(i), element, element.getPolicy()));
			else
				// PCDATAs, copied
				if (jdomMixedContent.get(i) instanceof String) {
					// Text nodes that follow each other are concatenated across interleaved
					// comments, so "a", a comment, then "b" yield one PCDATA "ab".
					String pcdata = (String) jdomMixedContent.get(i);
					/* While instances of other classes than String or Element are skipped,
					 * aggregate (and remove) Strings and (also) skip comments: */
					while (i + 1 < jdomMixedContent.size()
							&& (jdomMixedContent.get(i + 1) instanceof String || jdomMixedContent
									.get(i + 1) instanceof Comment)) {
						i++;
						if (jdomMixedContent.get(i) instanceof String) {
							pcdata += jdomMixedContent.get(i);
						}
					}
					// Having jumped over the comments, normalize the whitespace 
					pcdata = Utils.whitespaceNormalize(pcdata);
					// Whitespace-only text normalizes to "" and is dropped, so layout between
					// elements adds no entries. Content that is neither Element nor String (other
					// than comments merged above) is skipped.
					if (!pcdata.equals("")) {
						contained.add(new Pcdata(pcdata));
					}
				}

		}
		return contained;
	}

}
