package com.pelterio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.pelterio.android.model.list.GroupedItems;

/**
 * Adapter used in the application.
 * Allow to display data grouped by category.
 */
public abstract class AbstractGroupListAdapter<K, L> extends BaseAdapter {
    /**
     * Context given by the caller is kept as is, unlike the dialog which switches to the
     * application context.
     */
    private final Context context;
    private final LayoutInflater layoutInflater;
    private GroupedItems<K, L> displayedData;

    /**
     * Null means no row is selected.
     */
    private Integer selectedPosition;

    /**
     * Constructor
     */
    public AbstractGroupListAdapter(Context context) {
        this.context = context;
        // Starts with an empty group set so counts and view types are valid before the first
        // updateData call.
        this.displayedData = new GroupedItems<>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Used to get the current position in the listview
     */
    public Integer getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Used to select the current position in the listview
     */
    public void setSelectedPosition(Integer position) {
        this.selectedPosition = position;
    }

    @Override
    public int getViewTypeCount() {
        // View types come from the grouped data, so group headers and items can use different row
        // layouts.
        return this.displayedData.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.displayedData.getItemViewType(position);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return this.displayedData.getCount();
    }

    @Override
    public Object getItem(int position) {
        return this.displayedData.getItem(position);
    }

    @Override
    public abstract long getItemId(int position);

    /**
     * Method to update data on the adapter.
     * It is useful when we filter data.
     *
     * @param itemList : data to display
     */
    public void updateData(GroupedItems<K, L> itemList) {
        this.displayedData = itemList;
        // The previous index may point at another row or past the end of the new data, so it is
        // cleared.
        this.selectedPosition = null;
        notifyDataSetChanged();
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public GroupedItems<K, L> getDisplayedData() {
        return displayedData;
    }
}
