/*
 * Placeholder fragment showing an empty layout; on each resume it asks the host activity to
 * recheck which actions are allowed.
 */
package com.pelterio.android.subtitles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * Empty fragment
 */
public class EmptyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidManager.getInstance().getLogger().debug("Displaying empty fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null while detached; otherwise the host must be a MainActivity or the cast throws.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).checkActionRights();
        }
    }
}
