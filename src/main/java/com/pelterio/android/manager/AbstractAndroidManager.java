package com.pelterio.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelterio.android.R;
import com.pelterio.android.biometric.manager.GMBiometricManager;
import com.pelterio.android.manager.logger.GMAndroidLogger;

import pelterio.common.manager.string.GMStringManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An abstract representation of the manager that provides several methods that are Android specific
 */
public abstract class AbstractAndroidManager
{
    /**
     * The result code for the battery optimization
     */
    public static final int RESULT_CODE_BATTERY_OPTIMIZATION = 13000;

    /**
     * Each helper is created once per manager and then shared. The date and file managers keep a
     * back-reference to this manager to reach its logger and date manager.
     */
    private final GMAndroidDateManager dateManager;
    private final GMAndroidFileManager fileManager;
    private final GMAndroidZipManager zipManager;
    private final GMBiometricManager biometricManager;
    private final GMStringManager stringManager;
    private final GMAndroidLogger logger;

    /**
     * The default constructor of the abstract manager
     */
    public AbstractAndroidManager()
    {
        super();

        // `this` is handed out before the remaining fields are assigned. The helpers' constructors
        // must therefore only store the reference; a getter called from one of them would return
        // null for any helper not built yet.
        this.dateManager = new GMAndroidDateManager(this);
        this.fileManager = new GMAndroidFileManager(this);
        this.zipManager = new GMAndroidZipManager(this);
        this.biometricManager = new GMBiometricManager(this);
        this.stringManager = new GMStringManager();
        this.logger = GMAndroidLogger.getInstance();
    }

    /**
     * Gets the date manager
     *
     * @return The date manager
     */
    public GMAndroidDateManager getDateManager()
    {
        return this.dateManager;
    }

    /**
     * Gets the file manager
     *
     * @return The file manager
     */
    public GMAndroidFileManager getFileManager()
    {
        return this.fileManager;
    }

    /**
     * Gets the zip manager
     *
     * @return The zip manager
     */
    public GMAndroidZipManager getZipManager()
    {
        return this.zipManager;
    }

    /**
     * Gets the biometric manager
     *
     * @return The biometric manager
     */
    public GMBiometricManager getBiometricManager()
    {
        return this.biometricManager;
    }

    /**
     * Gets the string manager
     *
     * @return The string manager
     */
    public GMStringManager getStringManager()
    {
        return this.stringManager;
    }

    /**
     * Gets the logger
     *
     * @return The logger
     */
    public GMAndroidLogger getLogger()
    {
        return this.logger;
    }

    /**
     * Checks whether we are in debug mode or not
     *
     * @return <code>true</code> if we are in debug more else <code>false</code>
     */
    public abstract boolean isDebugMode();

    /**
     * Gets the application version
     *
     * @param context The application context
     * @return The application version
     */
    public String getApplicationVersion(Context context)
    {
        // The builder stays empty if the package lookup fails, so the caller gets "" instead of an
        // exception. Example: app name "Demo", versionName "1.4" and versionCode 14 give "Demo
        // v1.4 r14".
        final StringBuilder result = new StringBuilder();

        try
        {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            result.append(context.getText(R.string.app_name));
            result.append(" v");
            result.append(packageInfo.versionName);
            result.append(" r");
            result.append(packageInfo.versionCode);

            this.getLogger().debug("The application version is " + result.toString());
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // This should not happen
            this.getLogger().error("Can not get the application version !", nnfe);
        }

        return result.toString();
    }

    /**
     * Gets the device name, model and manufacturer included
     *
     * @return The device name
     */
    public String getDeviceName()
    {
        // Spaces always become underscores. A model that begins with the exact, case-sensitive
        // manufacturer string is used alone so the maker is not repeated. For example, "Maker"
        // with "Maker X2" gives "Maker_X2" rather than "Maker_Maker_X2".
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        if (model.startsWith(manufacturer))
        {
            return this.getStringManager().setFirstLetterAsCapital(model).replaceAll(" ", "_");
        }
        else
        {
            return (this.getStringManager().setFirstLetterAsCapital(manufacturer) + "_" + model).replaceAll(" ", "_");
        }
    }

    /**
     * Opens a web page in a browser
     *
     * @param context The context
     * @param url     The url to open
     * @return <code>true</code> if we could open the browser otherwise <code>false</code>
      */
    public Boolean openURL(Context context, String url)
    {
        // Any exception from startActivity, such as no activity handling the URI, is logged and
        // reported as false instead of being thrown.
        Boolean result = true;

        try
        {
            this.getLogger().debug("We open the url " + url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (final Exception exception)
        {
            result = false;
            this.getLogger().error("Can not open the url " + url + " in the browser !", exception);
        }

        return result;
    }

    /**
     * Opens a video file in a video player
     *
     * @param context   The context
     * @param videoFile The path of the video file to open
     * @return <code>true</code> if we could open the video otherwise <code>false</code>
     */
    public Boolean openVideo(Context context, File videoFile)
    {
        Boolean result = true;

        try
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
            context.startActivity(intent);
        }
        catch (final Exception exception)
        {
            result = false;
            this.getLogger().error("Can not open the video at " + videoFile + " !", exception);

        }

        return result;
    }

    /**
     * Opens an IMDB page
     *
     * @param context The context
     * @param id      The id of the movie
     */
    public void openIMDB(Context context, String id)
    {
        // The app's own URI scheme is tried first. When nothing handles it, the same title opens
        // on the website through openURL, whose result is ignored.
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("imdb:///title/" + id)));
        }
        catch (final Exception exception)
        {
            this.getLogger().warn("Can not open the imdb app for the video " + id + " !", exception);
            this.openURL(context, "http://www.imdb.com/title/" + id);
        }
    }

    /**
     * Perform an IMDB search
     *
     * @param context The context
     * @param id      The id of the movie
     */
    public void searchIMDB(Context context, String id)
    {
        // Only the web fallback encodes the id; the app URI receives it as given.
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("imdb:///find?q=" + id)));
        }
        catch (final Exception exception)
        {
            this.getLogger().warn("Can not open the search imdb app for the video " + id + " !", exception);
            this.openURL(context, "http://www.imdb.com/find?q=" + Uri.encode(id));
        }
    }

    /**
     * Checks if the battery optimization is enable for the application or not
     *
     * @param context The context
     * @return <code>true</code> if the battery optimization is enable for the application otherwise <code>false</code>
     */
    @SuppressLint("ObsoleteSdkInt")
    public Boolean isBatteryOptimized(Context context)
    {
        // Below API 23 there is no per-app battery optimization, so the answer stays false. true
        // means the app is not on the ignore list.
        Boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final String packageName = context.getPackageName();
            @SuppressLint("ServiceCast") final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            assert powerManager != null;
            result = !powerManager.isIgnoringBatteryOptimizations(packageName);
        }

        this.getLogger().debug("The application battery optimization is: " + result);
        return result;
    }

    /**
     * Opens the battery optimization settings
     *
     * @return <code>true</code> if we could open the settings otherwise return <code>false</code>
     */
    public Boolean openBatteryOptimizationSettings(AppCompatActivity appCompatActivity)
    {
        // Below API 23 nothing is opened and true is still returned. The outcome of the settings
        // screen arrives in the activity's onActivityResult with RESULT_CODE_BATTERY_OPTIMIZATION.
        Boolean result = true;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                appCompatActivity.startActivityForResult(intent, RESULT_CODE_BATTERY_OPTIMIZATION);
            }
        }
        catch (Exception exception)
        {
            result = false;
            this.getLogger().error("Can not open the battery optimization settings!", exception);
        }

        return result;
    }

    /**
     * Executes a phone call
     *
     * @param context     The context
     * @param phoneNumber The phone number to call
     * @return <code>true</code> if we could execute the phone call otherwise return <code>false</code>
     */
    public Boolean callPhoneNumber(Context context, final String phoneNumber)
    {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission. Without it a
        // SecurityException is raised and reported as false. Other runtime exceptions are not
        // caught.
        Boolean result = true;

        try
        {
            final Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        }
        catch (final android.content.ActivityNotFoundException anfe)
        {
            result = false;
            this.getLogger().error("The phone number '" + phoneNumber + "' could not be called", anfe);
        }
        catch (final SecurityException se)
        {
            result = false;
            this.getLogger().error("The phone number '" + phoneNumber + "' could not be called as we do not have permission", se);
        }

        return result;
    }

    /**
     * Executes an address search on a map application
     *
     * @param context The context
     * @param address The address to search
     * @return <code>true</code> if we could search the address otherwise return <code>false</code>
     */
    public Boolean localizeAddress(Context context, final String address)
    {
        Boolean result = true;
        try
        {
            // "geo:0,0?q=" asks the map app to search the text instead of centring on coordinates.
            // URLEncoder turns "10 Main St" into "10+Main+St". An ActivityNotFoundException is not
            // caught and reaches the caller.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:0,0?q=%s", URLEncoder.encode(address, "UTF-8"))));
            context.startActivity(intent);
        }
        catch (final UnsupportedEncodingException unsupportedEncodingException)
        {
            // UTF-8 is always supported, so this branch exists only because URLEncoder declares
            // the checked exception.
            result = false;
            this.getLogger().error("The address '" + address + "' could not be localize", unsupportedEncodingException);
        }

        return result;
    }

    /**
     * Opens an application, or its store page if it is not installed
     *
     * @param context     The context
     * @param packageName The name of the package to open
     */
    public void openApplication(Context context, String packageName)
    {
        // A null launch intent means the package is absent or has no launcher activity. The store
        // scheme is then tried, and if no store app handles it, the store web page. A failure of
        // that last start propagates.
        final PackageManager manager = context.getPackageManager();
        final Intent appIntent = manager.getLaunchIntentForPackage(packageName);
        if (appIntent != null)
        {
            context.startActivity(appIntent);
        }
        else
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
            catch (android.content.ActivityNotFoundException exception)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * Open a facebook page
     *
     * @param context     The context
     * @param pageAddress The address of the page to open
     */
    public void openFacebook(Context context, String pageAddress)
    {
        // getPackageInfo throws when the package is not installed, which selects the web fallback;
        // on that path pageAddress must be a full URL. Any exception from the final startActivity
        // propagates.
        Intent intent;

        try
        {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + pageAddress));
        }
        catch (Exception exception)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageAddress));
        }

        context.startActivity(intent);
    }

    /**
     * Open a twitter page
     *
     * @param context    The context
     * @param pageHandle The page to open
     */
    public void openTwitter(Context context, String pageHandle)
    {
        // This uses the same installed-package test as openFacebook, and the web fallback builds
        // its URL from the handle. The new-task flag is set only on the app intent. Exceptions
        // from startActivity propagate.
        Intent intent;

        try
        {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + pageHandle));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception exception)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + pageHandle));
        }

        context.startActivity(intent);
    }

    /**
     * Gets a color from the theme
     *
     * @param context    The context
     * @param colorAttId The color attribute id
     * @return The color
     */
    public Integer getColorFromTheme(@NonNull Context context, Integer colorAttId)
    {
        // 0 is returned when the attribute cannot be resolved in the current theme. Passing true
        // to resolveAttribute follows references, so data holds the final value.
        Integer result = 0;

        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(colorAttId, value, true))
        {
            result = value.data;
        }

        return result;
    }
}
