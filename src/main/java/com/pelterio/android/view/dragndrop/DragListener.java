/*
 * Callbacks that a row-dragging list view calls as a drag starts, moves and stops.
 */
package com.pelterio.android.view.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onDrag(int x, int y, ListView listView);
    void onStartDrag(View item);
    void onStopDrag(View item);
}
