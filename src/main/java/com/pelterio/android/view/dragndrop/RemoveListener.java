package com.pelterio.android.view.dragndrop;

/**
 * Interface that needs to implemented for notification about when user has
 * request removal of particular item from the DragNDropListView
 * 
 *
 */
public interface RemoveListener {
	/**
	 * This method is called when user wants particular item to be removed from
	 * the DragNDropListView
	 * 
	 * @param which The position of the item.
	 */
    void onRemove(int which);
}
