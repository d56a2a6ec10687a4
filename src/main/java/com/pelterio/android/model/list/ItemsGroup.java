package com.pelterio.android.model.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Items group as generic
 * 
 * @param <K> The group object
 * @param <L> The item objects
 *
 */
public class ItemsGroup<K, L> {

	/** Group		*/
	private K group;

	/** Items 		*/
	private List<L> items;

	/**
	 * Default constructor 
	 * @param group The group
	 */
	public ItemsGroup(K group) {
		super();
		this.group = group;
		// The list starts empty, so getItems returns a list unless setItems was given null.
		this.items = new ArrayList<L>();
	}

	/** The group */
	public K getGroup() {
		return group;
	}

	/** Set the group */
	public void setGroup(K group) {
		this.group = group;
	}

	/** Get the items 				*/
	public List<L> getItems() {
		return items;
	}

	/** Set all the item			*/
	public void setItems(List<L> items) {
		this.items = items;
	}

	/** Sort items by comparator	*/
	public void sortItems(Comparator<L> comparator) {
		// The stored list is sorted in place, so a list passed to setItems is reordered for its
		// caller too and must be modifiable.
		Collections.sort(items, comparator);
	}
}
