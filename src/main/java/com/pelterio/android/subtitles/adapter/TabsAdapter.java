package com.pelterio.android.subtitles.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.fragment.LocalVideoListFragment;
import com.pelterio.android.subtitles.fragment.NetworkVideoListFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * Adapter for tabs of this activity, tabs are generated automatically.
 */
public class TabsAdapter extends FragmentPagerAdapter
{

    /** Generic android context */
    private final Context context;

    /* Constants */
    /** Index for "Local" video tab */
    public static final int TAB_INDEX_LOCAL = 0;
    /** Index for "Network" video tab */
    private static final int TAB_INDEX_NETWORK = 1;

    /** Android manager instance */
    private final AndroidManager manager;

    /**
     * Default constructor
     * @param context generic android context
     * @param fm the fragment manager to use
     */
    public TabsAdapter(Context context, FragmentManager fm)
    {
        super(fm);
        this.context = context;
        this.manager = AndroidManager.getInstance();
    }

    /**
     * {@inheritDoc}
     * This fragment pager adapter will do the mapping like this: <br>(0 to the video local list fragment <br>(1 to the video network list fragment
     */
    @Override
    public Fragment getItem(int position)
    {
        // Positions other than the two tab indices only log a warning and return null.
        Fragment fragment = null;

        if(position == TAB_INDEX_LOCAL)
        {
            // A new fragment is created on each call; FragmentPagerAdapter asks for one only when
            // none exists yet for that position.
            fragment = new LocalVideoListFragment();
        }
        else if(TAB_INDEX_NETWORK == position)
        {
            fragment = new NetworkVideoListFragment();
        }
        else
        {
            this.manager.getLogger().warn("There should be only two tabs:" + position);
        }
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        //Make the mapping from positions to tabs' name here, catching invalid cases:
        CharSequence title = null;
        if(position == TAB_INDEX_LOCAL)
        {
            title =  this.context.getResources().getString(R.string.video_list_pager_title_local);
        }
        else if(TAB_INDEX_NETWORK == position)
        {
            title =  this.context.getResources().getString(R.string.video_list_pager_title_network);
        }
        else
        {
            this.manager.getLogger().warn("There should be only two tabs titles:" + position);
        }
        return title;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount()
    {
        // This must match the number of indices that getItem and getPageTitle map, or the pager
        // gets null fragments and titles.
        return 2;
    }
}
