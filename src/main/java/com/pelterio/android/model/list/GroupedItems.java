package com.pelterio.android.model.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A class to group items into group for a list. The group is an element where
 * the children are the items in the group. To show items by several groups.
 * 
 * @param <K>
 *            The group objects.
 * @param <L>
 *            The children objects.
 * 
 */
public class GroupedItems<K, L> {
	/** View types	*/
	public final static Integer ITEM_TYPE_EMPTY  	= 0;
	public final static Integer ITEM_TYPE_GROUP  	= 1;
	public final static Integer ITEM_TYPE_ITEM  	= 2;
	/**
	 * View types 0, 1 and 2 are contiguous and match this count of 3, since adapter view types
	 * must lie between 0 and the count minus one.
	 */
	private static final int NB_ITEMS = 3;

	/** Do not display the group			*/
	private boolean hideGroup = false;

	/** The groups	*/
	private final List<ItemsGroup<K, L>> groups;

	/** Create the grouped items container	*/
	public GroupedItems() {
		super();
		groups = new ArrayList<ItemsGroup<K, L>>();
	}

	/** Is the group hidden or not									*/
	public boolean isHideGroup() {
		return hideGroup;
	}

	/** Set the group hidden or not									*/
	public void setHideGroup(boolean hideGroup) {
		this.hideGroup = hideGroup;
	}

	/**
	 * Add a group (without items to display)
	 * 
	 * @param group The group to add
	 */
	public void addGroup(K group) {
		groups.add(new ItemsGroup<K, L>(group));
	}

	/***
	 * Add a group with items 
	 * @param group The group
	 * @param childItems The children
	 */
	public void addGroup(K group, List<L> childItems) {
		ItemsGroup<K, L> childItemsGroup = new ItemsGroup<K, L>(group);
		// The given list is stored as is, not copied, so later changes to it show in the grouping.
		childItemsGroup.setItems(childItems);
		groups.add(childItemsGroup);
	}

	/** Get all items (even in groups) 	*/
	public List<L> getAllItems() {
		List<L> allItems = new ArrayList<L>();
		for (ItemsGroup<K, L> group : groups) {
			allItems.addAll(group.getItems());
		}
		return allItems;
	}

	/** Get the groups	*/
	public List<ItemsGroup<K, L>> getGroups() {
		return groups;
	}

	/**
	 * Add items to group
	 * 
	 * @param group The group
	 * @param items The items
	 */
	public void addItemsToGroup(K group, List<L> items) {
		for (ItemsGroup<K, L> childItemsGroup : groups) {
			// Groups are matched with equals. Only the first match has its items replaced, not
			// appended, and an unknown group is ignored.
			if (childItemsGroup.getGroup().equals(group)) {
				childItemsGroup.setItems(items);
				break;
			}
		}
	}

	/**
	 * Count all item to display. Including group when possible
	 * 
	 * @return The number of items to display
	 */
	public int getCount() {
		// With group A holding 2 items and group B empty, the rows are A header, A1, A2, B header
		// and B's empty label, giving 5. With hideGroup set, the count is 2.
		int count = 0;
		if (hideGroup) {
			for (ItemsGroup<K, L> group : groups) {
				if (group.getItems().isEmpty()) {
					continue;
				}
				count += group.getItems().size();
			}
		} else {
			for (ItemsGroup<K, L> group : groups) {
				if (group.getItems().isEmpty()) {
					// Add one for the group header and one for an empty label
					// item
					count += 2;
				} else {
					// Add one for the group header
					count++;
					count += group.getItems().size();
				}
			}
		}
		return count;
	}

	/**
	 * Get the view type of the item at position
	 * 
	 * @param position Position of the item
	 * @return Get the type as int {@link GroupedItems#ITEM_TYPE_EMPTY}, {@link GroupedItems#ITEM_TYPE_GROUP}, {@link GroupedItems#ITEM_TYPE_ITEM}.
	 */
	public int getItemViewType(int position) {
		// Each group spans its item count plus one header row, or 2 rows when empty. A position
		// past the last row stays ITEM_TYPE_EMPTY.
		int itemViewType = ITEM_TYPE_EMPTY;
		if (!hideGroup) {
			for (ItemsGroup<K, L> group : groups) {
				if (group.getItems().isEmpty()) {
					// In an empty group, row 0 is the header and row 1 is the empty label, which
					// keeps ITEM_TYPE_EMPTY. In the example above, position 3 is GROUP and
					// position 4 is EMPTY.
					if (position < 2) {
						if (position == 0) {
							itemViewType = ITEM_TYPE_GROUP;
						}
						break;
					} else {
						position -= 2;
					}
				} else {
					if (position < group.getItems().size() + 1) {
						if (position == 0) {
							itemViewType = ITEM_TYPE_GROUP;
							break;
						}
						itemViewType = ITEM_TYPE_ITEM;
						break;
					} else {
						position -= group.getItems().size() + 1;
					}
				}
			}
		} else {
			// With groups hidden, every position is reported as an item, even one past the end.
			itemViewType = ITEM_TYPE_ITEM;
		}
		return itemViewType;
	}

	/**
	 * Count the number of items in all groups
	 * 
	 * @return The number of items without count groups
	 */
	public int countItems() {
		int count = 0;
		for (ItemsGroup<K, L> group : groups) {
			if (group.getItems().isEmpty()) {
				continue;
			}
			count += group.getItems().size();
		}
		return count;
	}

	/**
	 * Sort items
	 * 
	 * @param comparator The comparator
	 */
	public void sortItems(Comparator<L> comparator) {
		for (ItemsGroup<K, L> group : groups) {
			group.sortItems(comparator);
		}
	}

	/**
	 * Get the object at a position. Null if not in list
	 * 
	 * @param position Position
	 * @return Object at the position, null if not exist
	 */
	public Object getItem(int position) {
		// This returns the group object for header rows and the item for item rows. Empty-label
		// rows and positions past the end give null. In the example, position 2 gives A's second
		// item.
		Object object = null;
		if (hideGroup) {
			for (ItemsGroup<K, L> group : groups) {
				if (group.getItems().isEmpty()) {
					continue;
				}
				if (position < group.getItems().size()) {
					object = group.getItems().get(position);
					break;
				} else {
					position -= group.getItems().size();
				}
			}
		} else {
			for (ItemsGroup<K, L> group : groups) {
				if (group.getItems().isEmpty()) {
					if (position < 2) {
						if (position == 0) {
							object = group.getGroup();
						}
						break;
					} else {
						position -= 2;
					}
				} else {
					if (position < group.getItems().size() + 1) {
						if (position == 0) {
							object = group.getGroup();
							break;
						} else {
							object = group.getItems().get(position - 1);
							break;
						}
					} else {
						position -= group.getItems().size() + 1;
					}
				}
			}
		}
		return object;
	}

	/**
	 * Return the number of view type. Always three:
	 * <ul>
	 * <li>Group item</li>
	 * <li>Child item</li>
	 * <li>No item</li>
	 * </ul>
	 */
	public int getViewTypeCount() {
		return NB_ITEMS;
	}
}
