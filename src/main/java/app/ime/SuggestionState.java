/*
 * Value object for a saved state of two ids, an index and a string array; the array is cloned on
 * the way in and out, so callers cannot change stored contents through the constructor, getItems
 * or setItems.
 */
package app.ime;

import java.util.Arrays;
import java.util.Objects;

/**
 * Holder class for a saved state: two ids, an index and its items.
 */

public final class SuggestionState {

	private Integer firstId, secondId;
	private int index;
	String[] items;

	public SuggestionState(Integer firstId, Integer secondId, int index, String[] items) {
		this.firstId = firstId;
		this.secondId = secondId;
		this.index = index;
		this.items = items.clone();
	}

	public String[] getItems() {
		return items.clone();
	}

	public Integer getFirstId() {
		return firstId;
	}

	public Integer getSecondId() { return secondId; }

	public int getIndex() { return index; }

	public void setItems(String[] items) {
		this.items = items.clone();
	}

	@Override
	public boolean equals(Object o) {
		if( o == null )
			return false;
		if( o.getClass() != SuggestionState.class )
			return false;
		SuggestionState other = (SuggestionState) o;
		// Equality and hashCode use the ids and items but not index, so two states differing only
		// in index are equal and hash alike.
		boolean idCheck = Objects.equals(other.getFirstId(), getFirstId()) && Objects.equals(other.getSecondId(), getSecondId());
		return idCheck && Arrays.equals(other.items, getItems());
	}

	@Override
	public int hashCode() {
		return Objects.hash(firstId, secondId, Arrays.hashCode(items));
	}

	/**
	 * Copy constructor; getItems returns a clone, so the copy owns its own array.
	 */
	public SuggestionState(SuggestionState ss) {
		this.firstId = ss.getFirstId();
		this.secondId = ss.getSecondId();
		this.index = ss.getIndex();
		this.items = ss.getItems();
	}
}
