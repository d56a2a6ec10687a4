package com.pelterio.android.subtitles.activity;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import com.pelterio.android.subtitles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainActivityStartsWithTheAppNameInItsToolbar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
    }
}
