/*
 * Pairs an ordered word set with a mutable count; the constructor stores a shallow copy of the
 * set, but getWords returns that copy itself, so changes made through it persist.
 */
package app.ime;

import java.util.LinkedHashSet;

/**
 * Holder class for a set and a count.
 */

public class WordSetHolder {

	private LinkedHashSet words;
	private Integer count;

	public WordSetHolder(LinkedHashSet words, int count) {
		this.words = (LinkedHashSet) words.clone();
		this.count = count;
	}

	public LinkedHashSet getWords() {
		return words;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
