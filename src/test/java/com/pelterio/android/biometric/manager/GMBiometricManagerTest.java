/*
 * Drives the app's biometric manager inside a themed Robolectric activity. setUp switches on
 * fingerprint hardware, enrolment, permission and a secure keyguard, and the first test then
 * clears them one at a time to check availability. The two authentication tests send the
 * callback's answers into the events list as strings and compare the whole list at the end, so the
 * order of outcomes matters as much as the outcomes. Where the shadows offer no call, such as
 * pressing the prompt's negative button or raising a reader error, private fields are reached
 * through ReflectionHelpers.
 */
package com.pelterio.android.biometric.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelterio.android.R;
import com.pelterio.android.biometric.callback.BiometricCallback;
import com.pelterio.android.subtitles.manager.AndroidManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Robolectric's fingerprint, keyguard and biometric prompt shadows stand in for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GMBiometricManagerTest {

    /**
     * Comes from the AndroidManager singleton, so every test gets the same instance and passes its
     * own activity through the builder or the availability calls.
     */
    private final GMBiometricManager biometric = AndroidManager.getInstance().getBiometricManager();
    /**
     * Filled in call order by the callback below; a result that must not be reported shows up as a
     * missing entry.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns the outcomes into "success", "error " followed by the code, and "cancel"; a finger
     * that does not match adds nothing here.
     */
    private final BiometricCallback callback = new BiometricCallback() {
        @Override public void onAuthenticationSuccessful() { events.add("success"); }
        @Override public void onAuthenticationError(int errorCode, CharSequence errString) { events.add("error " + errorCode); }
        @Override public void onAuthenticationCancelled() { events.add("cancel"); }
    };
    private AppCompatActivity activity;
    /**
     * Kept so tests can change enrolment and feed match results to the manager's pending request.
     */
    private ShadowFingerprintManager fingerprints;
    /**
     * The real service; its shadow decides whether a secure lock is set.
     */
    private KeyguardManager keyguard;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() because the activity creates its content there, and the
        // fingerprint dialog's colours come from this theme.
        controller.get().setTheme(com.pelterio.android.subtitles.R.style.GMT_Blue);
        activity = controller.setup().get();
        // With the permission, the feature flag, hardware, enrolment and a secure lock all true,
        // every availability check starts out true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        keyguard = activity.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
    }

    /**
     * Runs the tasks queued on the main looper, where results and dismissals may be posted;
     * outcomes are idled before the next session or assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a session with the test theme and app_name as title; with the prompt enabled, the
     * shadow records it as the current system prompt.
     */
    private void authenticate() {
        biometric.authenticate(new GMBiometricManager.BiometricBuilder(activity, com.pelterio.android.subtitles.R.style.GMT_Blue,
                com.pelterio.android.subtitles.R.string.app_name), callback);
    }

    @Test
    public void availabilityNeedsHardwareEnrolmentPermissionAndASecureLock() {
        assertTrue(biometric.isBiometricPromptEnabled() && biometric.isSdkVersionSupported());
        assertTrue(biometric.arePermissionGranted(activity));
        assertTrue(biometric.isBiometricFullyAvailable(activity));
        shadowOf(keyguard).setIsKeyguardSecure(false);
        assertFalse(biometric.isBiometricFullyAvailable(activity));
        shadowOf(keyguard).setIsKeyguardSecure(true);
        fingerprints.setHasEnrolledFingerprints(false);
        assertFalse(biometric.isBiometricFullyAvailable(activity));
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        // Once the permission is denied, the hardware check reports false as well, not only the
        // permission check.
        assertFalse(biometric.isHardwareDetected(activity) || biometric.arePermissionGranted(activity));
        assertFalse(biometric.isBiometricFullyAvailable(activity));
    }

    @Test
    public void theSystemPromptReportsSuccessErrorAndCancel() {
        authenticate();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(activity.getString(R.string.biometric_negative_button_text), prompt.getNegativeButtonText().toString());
        // The failed match before the success adds no event, so "success" comes first in the list.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        authenticate();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        idle();
        authenticate();
        // A user-cancel error is expected as "cancel" rather than "error", so the manager reports
        // it through onAuthenticationCancelled.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "back");
        idle();
        // The prompt's negative button (the shadow has no call to press it)
        authenticate();
        Object button = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        // The listener runs on the prompt's own executor, as a real button press would deliver it.
        ReflectionHelpers.<Executor>getField(button, "executor").execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
        idle();
        // One session ended each way: success, lockout error, the user-cancel error and the
        // negative button, the last two both as cancel.
        assertEquals("[success, error " + BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT + ", cancel, cancel]", events.toString());
    }

    @Test
    public void theFingerprintDialogReportsSuccessErrorAndCancel() {
        // The builder passed to authenticate supplies the title the dialog shows below.
        authenticate();
        biometric.displayBiometricPromptV23(callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.pelterio.android.subtitles.R.string.app_name),
                ((TextView) dialog.findViewById(R.id.fingerprintAppTitle)).getText().toString());
        TextView message = dialog.findViewById(R.id.fingerprintMessages);
        // The message line stays hidden until the reader reports a result.
        assertEquals(View.GONE, message.getVisibility());
        // A finger that does not match is shown; the reader goes on listening
        fingerprints.authenticationFails();
        assertEquals(activity.getString(R.string.fingerprint_message_error), message.getText().toString());
        assertTrue(dialog.isShowing() && events.isEmpty());
        fingerprints.authenticationSucceeds();
        idle();
        // A match first shows the success message, then the dialog closes once the looper has run.
        assertEquals(activity.getString(R.string.fingerprint_message_ok), message.getText().toString());
        assertFalse(dialog.isShowing());

        // The shadow has no call for a reader error: its pending callback is handed one
        biometric.displayBiometricPromptV23(callback);
        dialog = ShadowDialog.getLatestDialog();
        // The static field where the shadow keeps the callback of the last request to the reader.
        ReflectionHelpers.<FingerprintManager.AuthenticationCallback>getStaticField(ShadowFingerprintManager.class, "pendingCallback")
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "too many");
        assertEquals(activity.getString(R.string.fingerprint_message_error_too_many_attemps),
                ((TextView) dialog.findViewById(R.id.fingerprintMessages)).getText().toString());
        dialog.dismiss();

        biometric.displayBiometricPromptV23(callback);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel is drawn in the theme's colour, not the framework's white, on the white sheet
        assertEquals(0xFF1976D2, ((TextView) dialog.findViewById(R.id.fingerprintCancelButton)).getCurrentTextColor());
        // Cancel is clicked only after the previous dialog was dismissed, so this session is the
        // only one still listening.
        dialog.findViewById(R.id.fingerprintCancelButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancelling stopped the reader: no request is left to answer
        assertEquals(null, ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));
        // A success, a lockout error and one cancel; the non-matching finger added no entry.
        assertEquals("[success, error " + FingerprintManager.FINGERPRINT_ERROR_LOCKOUT + ", cancel]", events.toString());
    }
}
