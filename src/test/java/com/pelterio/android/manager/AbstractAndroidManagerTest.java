/*
 * Drives the shared Android manager singleton against a Robolectric activity and reads back,
 * through the shadow application, the intent each call starts. The tests check the data, type,
 * action, flags or component of those intents. They also cover the fallbacks taken when an app is
 * absent or no activity answers, the battery optimisation check and its settings request, and the
 * helpers that build the device name and read theme colours. install() registers a package with
 * the shadow package manager, which changes the branch the social openers take.
 */
package com.pelterio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AbstractAndroidManagerTest {

    /**
     * The singleton is shared with other test classes; these tests only call its methods and set
     * no state on it.
     */
    private final AbstractAndroidManager manager = AndroidManager.getInstance();
    private AppCompatActivity activity;
    private ShadowApplication application;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.GMT_Blue);
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    private Uri nextStarted() {
        // Takes and removes the next started intent, so successive calls walk the starts in order;
        // if nothing was started it returns null and getData throws.
        return application.getNextStartedActivity().getData();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Once the package is installed here, the package manager reports it, and that switches
        // the social openers from the web page to the app.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void opensPagesVideosCallsAndMaps() {
        assertTrue(manager.openURL(activity, "https://example.org/a"));
        assertEquals("https://example.org/a", nextStarted().toString());
        manager.openIMDB(activity, "tt0133093");
        // An id becomes a title URI in the app's own scheme, and a search puts the text into a
        // find query as given, space included.
        assertEquals("imdb:///title/tt0133093", nextStarted().toString());
        manager.searchIMDB(activity, "the matrix");
        assertEquals("imdb:///find?q=the matrix", nextStarted().toString());

        File video = new File("/sdcard/Movies/a.mkv");
        assertTrue(manager.openVideo(activity, video));
        Intent intent = application.getNextStartedActivity();
        assertEquals(Uri.fromFile(video), intent.getData());
        assertEquals("video/*", intent.getType());

        assertTrue(manager.callPhoneNumber(activity, "0123456789"));
        intent = application.getNextStartedActivity();
        // ACTION_CALL with a tel URI dials at once rather than only showing the dialer.
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:0123456789", intent.getDataString());
        assertTrue(manager.localizeAddress(activity, "10 Main St"));
        // The address is form-encoded, spaces as plus signs, into a geo query at position 0,0.
        assertEquals("geo:0,0?q=10+Main+St", nextStarted().toString());
    }

    @Test
    public void opensAppsOrTheirStoreAndSocialPagesOrTheirSite() {
        manager.openApplication(activity, activity.getPackageName());
        // For its own package the launch intent resolves to MainActivity; for a package that is
        // not installed, the store page for that id opens instead.
        assertEquals(MainActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        manager.openApplication(activity, "org.example.absent");
        assertEquals("market://details?id=org.example.absent", nextStarted().toString());

        manager.openFacebook(activity, "https://www.facebook.com/page");
        // Without the apps installed, both open plain web pages, and the handle is appended to the
        // site's address.
        assertEquals("https://www.facebook.com/page", nextStarted().toString());
        manager.openTwitter(activity, "handle");
        assertEquals("https://twitter.com/handle", nextStarted().toString());
        install("com.facebook.katana");
        install("com.twitter.android");
        manager.openFacebook(activity, "https://www.facebook.com/page");
        // With the app installed, the page address is wrapped in the app's own scheme, and the
        // Twitter intent also carries FLAG_ACTIVITY_NEW_TASK.
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/page", nextStarted().toString());
        manager.openTwitter(activity, "handle");
        Intent intent = application.getNextStartedActivity();
        assertEquals("twitter://user?screen_name=handle", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fallsBackToTheWebWhenNoAppAnswers() {
        // From here on, startActivity throws when no activity resolves the intent, so openURL
        // reports false.
        application.checkActivities(true);
        assertFalse(manager.openURL(activity, "https://example.org/nobody"));
        // No IMDb app: the title opens in the browser
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imdb.com/title/tt0133093"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Only the web page resolves; the app-scheme intent still has no taker.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        manager.openIMDB(activity, "tt0133093");
        // The manager fell back to the web title page, and the null check that follows shows that
        // the failed app intent was not recorded as a start.
        assertEquals(page.getData(), nextStarted());
        assertEquals(null, application.getNextStartedActivity());
    }

    @Test
    public void checksAndOpensBatteryOptimisation() {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), false);
        // Not ignoring optimisations means the app is optimised, so the check reads true; flipping
        // the flag makes it false.
        assertTrue(manager.isBatteryOptimized(activity));
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertFalse(manager.isBatteryOptimized(activity));
        assertTrue(manager.openBatteryOptimizationSettings(activity));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, started.intent.getAction());
        // The settings screen is started for a result with the manager's own request code, which
        // onActivityResult can match.
        assertEquals(AbstractAndroidManager.RESULT_CODE_BATTERY_OPTIMIZATION, started.requestCode);
    }

    @Test
    public void namesTheDeviceAndReadsThemeColours() {
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setModel("maker X2 pro");
        // The model already begins with the manufacturer, so the name is not repeated: it is
        // capitalised and its spaces become underscores, so "maker X2 pro" gives "Maker_X2_pro",
        // while "Phone 5" gets the prefix and gives "Maker_Phone_5".
        assertEquals("Maker_X2_pro", manager.getDeviceName());
        ShadowBuild.setModel("Phone 5");
        assertEquals("Maker_Phone_5", manager.getDeviceName());
        assertEquals(Integer.valueOf(activity.getColor(R.color.colorBlue)), manager.getColorFromTheme(activity, R.attr.colorPrimary));
        // An attribute that is not a colour yields 0, not null.
        assertEquals(Integer.valueOf(0), manager.getColorFromTheme(activity, R.attr.fastScrollEnabled));
    }
}
