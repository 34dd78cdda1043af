/*
 * Wraps an IteratorImplementation over a list and forwards cursor, emptiness, printing and overlap
 * queries to it. Subclasses fetch items through nextUncasted and cast them to their own element
 * type, while reset rewinds to the first item.
 */
package org.taltara.util;

import java.util.List;
import java.util.NoSuchElementException;

public abstract class AbstractIterator {


	private IteratorImplementation iterator;



	protected AbstractIterator (List list) {
		this.iterator = new IteratorImplementation(list);
	}



	public boolean hasNext () {
		return this.iterator.hasNext();
	}

	public void reset () {
		this.iterator.reset();
	}

	public String toString () {
		return this.iterator.toString();
	}

	public boolean containsOneEqualToOneOfThese (AbstractIterator aOtherIterator) {
		return this.iterator.containsOneEqualToOneOfThese(aOtherIterator.iterator);
	}

	protected Object nextUncasted () throws NoSuchElementException {
		return this.iterator.next();
	}

	public boolean isEmpty () {
		return this.iterator.isEmpty();
	}

}
