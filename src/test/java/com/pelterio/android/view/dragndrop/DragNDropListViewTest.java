/*
 * Sends made-up touch sequences to a three-row DragNDropListView and records what its drop, remove
 * and item-click listeners report. gesture sends down, move and end events along one x position,
 * either near the right edge where the drag handle is or near the left edge. It then advances the
 * main looper by one second so that posted work runs.
 */
package com.pelterio.android.view.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragNDropListViewTest {

    private final List<String> reported = new ArrayList<>();
    private DragNDropListView list;

    @Before
    public void showThreeRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragNDropListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        // Setting the content view and then idling the main looper lays the list out, so the rows
        // have sizes and getChildAt can find them.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.setDropListener((from, to) -> reported.add("drop " + from + " to " + to));
        list.setRemoveListener(which -> reported.add("remove " + which));
        list.setOnItemClickListener((parent, view, position, id) -> reported.add("click " + position));
    }

    /** Presses on row `from` (on its drag handle, the right quarter, or not), moves and ends with `end` at y. */
    private void gesture(boolean handle, int from, int end, int y) {
        // Five pixels in from the right edge falls inside the handle quarter; five pixels from the
        // left falls outside it.
        int x = handle ? list.getWidth() - 5 : 5;
        int startY = rowCentre(from);
        // The arguments are down time, event time, action, x, y and meta state; all three events
        // share down time 0, ten units apart.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, startY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, end, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int rowCentre(int row) {
        View child = list.getChildAt(row);
        // The midpoint of the row's top and bottom in list coordinates. getChildAt counts visible
        // rows, which match adapter positions while the list is not scrolled.
        return (child.getTop() + child.getBottom()) / 2;
    }

    @Test
    public void aRowDraggedByItsHandleIsDroppedOnAnotherRowOrRemovedOffTheRows() {
        // Releasing over row 2's centre reports a drop from 0 to 2; releasing five pixels above
        // the list's bottom, below the rows, reports a removal.
        gesture(true, 0, MotionEvent.ACTION_UP, rowCentre(2));
        gesture(true, 1, MotionEvent.ACTION_UP, list.getHeight() - 5);
        assertEquals(List.of("drop 0 to 2", "remove 1"), reported);
    }

    @Test
    public void aCancelledDragRemovesNothingAndATapOutsideTheHandleStaysAClick() {
        // A cancel ends the drag with no report, even over the removal area. A press outside the
        // handle, released on the same row, reports a plain click.
        gesture(true, 1, MotionEvent.ACTION_CANCEL, list.getHeight() - 5);
        gesture(false, 2, MotionEvent.ACTION_UP, rowCentre(2));
        assertEquals(List.of("click 2"), reported);
    }
}
