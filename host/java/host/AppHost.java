package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.DetailsStubs;
import stubs.SubtitleStubs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's host: starts MainActivity as a user would, under Robolectric, saves a picture of the
 * screen to target/screen-main.png and prints the texts on screen. Run only with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Starts the smbd that the app's network share reaches, before the launch. */
    @BeforeClass
    public static void setUp() throws Exception {
        SambaServer.start();
    }

    @Test
    public void start() throws Exception {
        // The replacement servers, started here as the tests do: started in setUp, the app's HTTPS
        // calls fail inside Robolectric
        DetailsStubs.start();
        SubtitleStubs.start();
        // The storage permissions, as the user answers the dialog
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The network share entry, pointing at the smbd on this machine
        AndroidManager.getInstance().getSettingsManager().saveNetworkFolders(application,
                Collections.singletonList(SambaServer.share(SambaServer.PASSWORD)));
        // A Movies folder with a few videos and a subtitle, made in the app's storage and chosen
        // in the settings as the user's local folder
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        for (String name : new String[] {"Silent.Harbour.2015.mkv", "Paper.Moons.2018.avi",
                "Copper.Valley.S01E01.mkv", "Copper.Valley.S01E01.fr.srt", "Copper.Valley.S01E02.mkv"}) {
            Files.write(new File(movies, name).toPath(), name.getBytes("UTF-8"));
        }
        AndroidManager.getInstance().getSettingsManager().saveLocalFolders(application,
                Collections.singletonList(new AndroidFile(movies)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        showScreen(activity, "main");

        // The Network tab, as the user swipes to it
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        settle();
        showScreen(activity, "network");
    }

    /** Saves a picture of the screen to target/screen-NAME.png and prints its texts. */
    private static void showScreen(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        printTexts(decor);
    }

    /** Idles the main looper until no background task has run for three rounds, 30 s at most. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // The drawer is closed (hidden) at the start; its items are listed all the same
        if (view instanceof NavigationView) {
            Menu menu = ((NavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println("[drawer] " + menu.getItem(i).getTitle());
                }
            }
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println("[toolbar] " + ((Toolbar) view).getTitle());
            return;
        } else if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("[tab" + (tabs.getTabAt(i).isSelected() ? ", selected" : "") + "] " + tabs.getTabAt(i).getText());
            }
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
