package com.pelterio.android.view.dragndrop;

/**
 * Interface that needs to implemented for notification about when the user
 * has stopped dragging particular item with the DragNDropListView
 *
 */
public interface DropListener {
	/**
	 * This method is called when user has stopped dragging particular item
	 * 
	 * @param from The position the item was dragged from.
	 * @param to The position the item was dropped at.
	 */
    void onDrop(int from, int to);
}
