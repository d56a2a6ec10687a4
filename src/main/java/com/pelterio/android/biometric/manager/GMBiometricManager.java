/*
 * Chooses and runs a biometric check and answers whether the device can do one. authenticate
 * copies a BiometricBuilder's texts, theme and title id into fields inherited from
 * GMBiometricManagerV23. It then shows the system BiometricPrompt on API 28 and later, or the
 * inherited fingerprint dialog on older versions. isBiometricFullyAvailable combines the version,
 * permission, hardware, enrollment and secure lock screen checks, each of which logs its result
 * through the AbstractAndroidManager's logger.
 */
package com.pelterio.android.biometric.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.pelterio.android.R;
import com.pelterio.android.biometric.callback.BiometricCallback;
import com.pelterio.android.biometric.callback.BiometricCallbackV28;
import com.pelterio.android.manager.AbstractAndroidManager;

/**
 * File to manage biometrics
 */
public class GMBiometricManager extends GMBiometricManagerV23 {

    /**
     * Used only for its logger in this class.
     */
    private final AbstractAndroidManager manager;
    /**
     * Starts false; nothing in this class changes it except setIsAuthenticatedWithFingerprints.
     */
    private Boolean isAuthenticatedWithFingerprints = false;

    /**
     * Constructor
     */
    public GMBiometricManager(AbstractAndroidManager manager) {
        this.manager = manager;
    }

    public Boolean getIsAuthenticatedWithFingerprints() {
        return isAuthenticatedWithFingerprints;
    }

    public void setIsAuthenticatedWithFingerprints(Boolean isAuthenticatedWithFingerprints) {
        this.isAuthenticatedWithFingerprints = isAuthenticatedWithFingerprints;
    }

    /**
     * Builder used to create a new biometric process.
     */
    public static class BiometricBuilder {
        private Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;
        private int theme;
        private int appTitleId;

        /**
         * Every text is read from string resources at construction, and no setters are shown, so
         * only theme and appTitleId vary per builder. The outer class reads these private fields
         * directly, which a nested class allows.
         */
        public BiometricBuilder(Context context, int theme, int appTitleId) {
            this.context = context;
            this.title = context.getString(R.string.biometric_title);
            this.subtitle = context.getString(R.string.biometric_subtitle);
            this.description = context.getString(R.string.biometric_description);
            this.negativeButtonText = context.getString(R.string.biometric_negative_button_text);
            this.theme = theme;
            this.appTitleId = appTitleId;
        }
    }

    /**
     * Authentication method to validate a user with biometric.
     */
    public void authenticate(BiometricBuilder builder, BiometricCallback biometricCallback) {
        // displayBiometricPrompt reads these fields rather than the builder, so they are set
        // before the dialog is shown.
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
        this.theme = builder.theme;
        this.appTitleId = builder.appTitleId;

        displayBiometricDialog(biometricCallback);
    }

    private void displayBiometricDialog(BiometricCallback biometricCallback) {
        // The choice rests only on the SDK version, not on hardware or permissions;
        // isBiometricFullyAvailable is not consulted here.
        if (isBiometricPromptEnabled()) {
            manager.getLogger().debug("We display the biometric prompt");
            displayBiometricPrompt(biometricCallback);
        } else {
            manager.getLogger().debug("We display the fingerprint prompt");
            displayBiometricPromptV23(biometricCallback);
        }
    }

    // Methods for Pie sdk
    // ==================================================================================================================

    /**
     * Method to display the biometric prompt.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void displayBiometricPrompt(BiometricCallback biometricCallback) {
        // The negative button and the authentication result are both delivered on the main
        // executor of the stored context.
        BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButton(negativeButtonText, context.getMainExecutor(), (dialogInterface, i) ->
                        biometricCallback.onAuthenticationCancelled())
                .build();

        // The CancellationSignal is created inline and not kept, so nothing in this class can
        // cancel the prompt once it starts. Results reach the caller's callback through the
        // BiometricCallbackV28 wrapper.
        biometricPrompt.authenticate(
                new CancellationSignal(),
                context.getMainExecutor(),
                new BiometricCallbackV28(biometricCallback));
    }

    public boolean isBiometricPromptEnabled() {
        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        manager.getLogger().debug("Biometric - Is biometric prompt enabled: " + result);
        return result;
    }

    /**
     * Method to know if the fingerprint reader is available.
     */
    public Boolean isBiometricFullyAvailable(Context context) {

        // On API 28 or later the first clause holds without arePermissionGranted, but
        // isHardwareDetected and hasEnrolledFingerprints still require USE_FINGERPRINT. For
        // example, SDK 28 with the permission denied still returns false. Below API 23 the first
        // clause is false and the && short-circuits, so the compat branches are never reached from
        // here.
        return (isBiometricPromptEnabled() || (isSdkVersionSupported() && arePermissionGranted(context))) &&
                isHardwareDetected(context) &&
                hasEnrolledFingerprints(context) &&
                isScreenLockActivated(context);
    }

    /**
     * Method to check if the sdk version is higher or equal to 23
     */
    public boolean isSdkVersionSupported() {
        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        manager.getLogger().debug("Biometric - Is fingerprint prompt enabled: " + result);
        return result;
    }

    /**
     * Method to check if hardware is detected.
     * It will use the compat method for sdk < 23
     */
    public boolean isHardwareDetected(Context context) {
        boolean result;
        // From API 23 the platform manager is used only when USE_FINGERPRINT is granted and the
        // service exists; a missing service or permission yields false rather than a null
        // dereference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            result = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED
                    && fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            // Below API 23 the compat manager is asked directly, with no permission check.
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            result = fingerprintManagerCompat.isHardwareDetected();
        }
        manager.getLogger().debug("Biometric - Is hardware supported: " + result);
        return result;
    }

    /**
     * Method to know if fingerprint is registered on the device.
     * It will use the compat method for sdk < 23.
     */
    public boolean hasEnrolledFingerprints(Context context) {
        boolean result;
        // Same version split as isHardwareDetected, with the same permission and null guard on API
        // 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            result = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED
                    && fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } else {
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            result = fingerprintManagerCompat.hasEnrolledFingerprints();
        }
        manager.getLogger().debug("Biometric - Is fingerprint available: " + result);
        return result;
    }

    /**
     * Method to check if permissions are granted to the app to use the fingerprint reader.
     */
    public boolean arePermissionGranted(Context context) {
        // Stays false below API 23, where the runtime permission check is not made.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED;
        }
        manager.getLogger().debug("Biometric - Are permissions granted: " + result);
        return result;
    }

    /**
     * Method to know if a secure screen lock is activated.
     */
    public Boolean isScreenLockActivated(Context context) {
        Boolean result = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // isKeyguardSecure needs API 16; on older versions, or without a KeyguardManager, the
        // result stays false.
        if (keyguardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = keyguardManager.isKeyguardSecure();
        }
        manager.getLogger().debug("Biometric - Is lock screen activated: " + result);
        return result;
    }

}
