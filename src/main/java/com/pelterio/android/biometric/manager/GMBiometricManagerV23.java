package com.pelterio.android.biometric.manager;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.pelterio.android.biometric.callback.BiometricCallback;
import com.pelterio.android.biometric.dialog.BiometricDialogV23;

/**
 * Fingerprint prompt for the versions before Pie: a bottom sheet dialog while the fingerprint
 * reader listens. The prompt fields are set by the subclass before each display.
 */
public class GMBiometricManagerV23 {

    protected Context context;

    /**
     * Texts of the Pie prompt; the V23 dialog shows the application title only.
     */
    protected String title;
    protected String subtitle;
    protected String description;
    protected String negativeButtonText;

    /**
     * Style of the dialog, and string resource id of the application title shown in it.
     */
    protected int theme;
    protected int appTitleId;

    /**
     * The dialog of the last display, dismissed when the user cancels or is authenticated.
     */
    private BiometricDialogV23 biometricDialogV23;

    /**
     * Shows the fingerprint dialog and starts the fingerprint reader. A success is shown, the dialog
     * dismissed and the callback told; a failed attempt is only shown, so the user can try again;
     * an error is shown and reported. Cancelling from the dialog (button or back) stops the reader,
     * dismisses the dialog and reports the cancellation.
     */
    public void displayBiometricPromptV23(final BiometricCallback biometricCallback) {
        final CancellationSignal cancellationSignal = new CancellationSignal();

        // The dialog only reports its cancellation, it does not stop the reader nor close itself
        this.biometricDialogV23 = new BiometricDialogV23(this.context, this.theme, this.appTitleId, new BiometricCallback() {
            @Override
            public void onAuthenticationSuccessful() {
                biometricCallback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                biometricCallback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationCancelled() {
                cancellationSignal.cancel();
                dismissDialog();
                biometricCallback.onAuthenticationCancelled();
            }
        });
        this.biometricDialogV23.show();

        FingerprintManagerCompat.from(this.context).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        updateStatusSuccess();
                        dismissDialog();
                        biometricCallback.onAuthenticationSuccessful();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        // The reader keeps listening after a fingerprint that does not match
                        updateStatusFailure();
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        super.onAuthenticationError(errMsgId, errString);
                        // Cancelling the signal ends with an error too, which is not reported again
                        if (!cancellationSignal.isCanceled()) {
                            updateStatusError(errMsgId);
                            biometricCallback.onAuthenticationError(errMsgId, errString);
                        }
                    }
                }, null);
    }

    private void dismissDialog() {
        if (this.biometricDialogV23 != null) {
            this.biometricDialogV23.dismiss();
        }
    }

    private void updateStatusSuccess() {
        if (this.biometricDialogV23 != null) {
            this.biometricDialogV23.onFingerprintReaderSuccess();
        }
    }

    private void updateStatusFailure() {
        if (this.biometricDialogV23 != null) {
            this.biometricDialogV23.onFingerprintReaderFailure();
        }
    }

    private void updateStatusError(int errorCode) {
        if (this.biometricDialogV23 != null) {
            this.biometricDialogV23.onFingerprintReaderError(errorCode);
        }
    }
}
