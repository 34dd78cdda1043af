/*
 * Walks a list by index without copying it, and uses -1 in recentPosition to mean that nothing is
 * left, so an empty list starts out exhausted.
 */
package org.taltara.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorImplementation implements Iterator {


	private List items;

	/**
	 * Index of the item next will return, or -1 once the list is empty or fully read; for two
	 * items it goes 0, 1, then -1.
	 */
	private int recentPosition = -1;



	public IteratorImplementation (List items) {
		this.items = items;
		this.reset();
	}



	public boolean hasNext () {
		return this.recentPosition != -1;
	}

	/**
	 * Prints every item whatever the cursor position, so items a and b give "[a, b]".
	 */
	public String toString () {
		int i;
		String result = "[";
		boolean first = true;

		for (i = 0; i < this.items.size(); i++) {
			if (!first) {
				result += ", ";
			} else {
				first = false;
			}
			result += this.items.get(i).toString();
		}
		
		result += "]";
		return result;
	}

	/**
	 * True if any item of the argument equals any item of this list, checking each pair with
	 * equals; an empty list on either side gives false.
	 */
	public boolean containsOneEqualToOneOfThese (IteratorImplementation iterator) {
		int i, j;

		for (i = 0; i < iterator.items.size(); i++) {
			for (j = 0; j < this.items.size(); j++) {
				if (iterator.items.get(i).equals(this.items.get(j))) {
					return true;
				}
			}
		}
		return false;
	}

	public Object next () throws NoSuchElementException {
		Object result;

		if (!this.hasNext()) {
			throw new NoSuchElementException(
				"No more contained item available.");
		}
		result = this.items.get(this.recentPosition);

		// After the last item the cursor is set to -1 rather than stepping past the end, which is
		// what makes hasNext false.
		if (this.recentPosition < this.items.size() - 1) {
			this.recentPosition++;
		} else {
			this.recentPosition = -1;
		}
		return result;
	}

	public void remove () throws UnsupportedOperationException {
		throw new UnsupportedOperationException(
			"Method remove not supported by IteratorImplementation." );
	}

	public boolean isEmpty () {
		if (this.items.size() == 0) {
			return true;
		}
		return false;
	}



	public void reset () {
		this.recentPosition = this.items.size() > 0 ? 0 : -1;
	}

}
