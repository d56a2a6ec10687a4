package com.pelterio.android.biometric.callback;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Callback of the Pie biometric prompt, forwarding its events to a BiometricCallback. A failed
 * attempt and a help message have no counterpart there: the system prompt shows them itself.
 */
@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricCallbackV28 extends BiometricPrompt.AuthenticationCallback {

    private final BiometricCallback biometricCallback;

    public BiometricCallbackV28(BiometricCallback biometricCallback) {
        this.biometricCallback = biometricCallback;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        biometricCallback.onAuthenticationSuccessful();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // The system prompt closed by the user (back or outside) is a cancellation, not an error
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
            biometricCallback.onAuthenticationCancelled();
        } else {
            biometricCallback.onAuthenticationError(errorCode, errString);
        }
    }

}
