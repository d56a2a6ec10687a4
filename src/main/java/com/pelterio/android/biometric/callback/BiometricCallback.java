package com.pelterio.android.biometric.callback;

/**
 * Callback class to validate a biometric authentication.
 */
public interface BiometricCallback {

    void onAuthenticationSuccessful();

    void onAuthenticationError(int errorCode, CharSequence errString);

    /**
     * Called when the user presses back or a cancel button.
     */
    void onAuthenticationCancelled();

}
