package com.pelterio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used in the application.
 */
public abstract class AbstractListAdapter<K> extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private List<K> displayedData;

    /**
     * Null means no row is selected.
     */
    private Integer selectedPosition;

    /**
     * Constructor
     */
    public AbstractListAdapter(Context context) {
        this.context = context;
        // Starts empty so getCount returns zero before the first updateData call.
        this.displayedData = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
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
    public int getCount() {
        return this.displayedData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.displayedData.get(position);
    }

    @Override
    public abstract long getItemId(int position);

    /**
     * Method to update data on the adapter.
     * It is useful when we filter data.
     *
     * @param itemList : data to display
     */
    public void updateData(List<K> itemList) {
        // The given list is kept by reference, not copied; a null list makes getCount throw.
        this.displayedData = itemList;
        // Cleared because the previous index may not match a row of the new list.
        this.selectedPosition = null;
        notifyDataSetChanged();
    }

    public List<K> getDisplayedData() {
        return displayedData;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }
}
