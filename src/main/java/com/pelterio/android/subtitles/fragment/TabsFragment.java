package com.pelterio.android.subtitles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.adapter.TabsAdapter;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * Tabs fragment: a pager holding the local and the network video lists, opened on the last page
 * the user saw.
 */
public class TabsFragment extends Fragment {

    // Shared manager
    private AndroidManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.manager = AndroidManager.getInstance();
        this.manager.getLogger().debug("Displaying tabs fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        // The pages are added by the activity's fragment manager, not the child one, since
        // MainActivity looks them up there by their "android:switcher:<pager id>:<position>" tag.
        ViewPager viewPager = rootView.findViewById(R.id.mainViewPager);
        TabsAdapter adapter = new TabsAdapter(this.getActivity(), this.getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Open the last page displayed; a stored position out of range keeps the first page
        int position = this.manager.getSettingsManager().loadCurrentPagePosition(this.getActivity());
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position, false);
        }

        // The tabs follow the pager, their titles come from the adapter
        TabLayout tabLayout = rootView.findViewById(R.id.mainTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Added after the first page is set, so only the user's page changes are reported
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FragmentActivity activity = TabsFragment.this.getActivity();
                // A change reported while the fragment is detached is ignored.
                if (activity != null) {
                    TabsFragment.this.manager.getSettingsManager().saveCurrentPagePosition(activity, position);
                    // The actions depend on the page displayed (download is for local videos)
                    ((MainActivity) activity).checkActionRights();
                }
            }
        });

        return rootView;
    }
}
