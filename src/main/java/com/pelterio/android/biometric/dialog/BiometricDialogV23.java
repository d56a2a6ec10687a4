/*
 * Shows a bottom sheet for fingerprint checks on API 23 and later. The constructor inflates the
 * layout and wires the cancel button, and onStart resets the image tint, hides the message and
 * sets the title. The three onFingerprintReader methods then recolor the image and show a status
 * message. The dialog reports only cancellation to the BiometricCallback, from the cancel button
 * and the back key; its caller pushes success and errors into it through the public methods.
 */
package com.pelterio.android.biometric.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelterio.android.R;
import com.pelterio.android.biometric.callback.BiometricCallback;

/**
 * Class dedicated to show the dialog of the fingerprint validation.
 */
public class BiometricDialogV23 extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Receives onAuthenticationCancelled from both the cancel button and the back key.
     */
    private BiometricCallback biometricCallback;
    private Context context;
    private int appTitleId;

    /**
     * Constructor
     */
    public BiometricDialogV23(Context context, int theme, int appTitleId, BiometricCallback biometricCallback) {
        super(context, theme);

        // Touches outside the sheet do not close it, leaving the back key and the cancel button as
        // the ways a user closes it here.
        this.setCanceledOnTouchOutside(false);
        // Only the application context is kept; onStart and the status methods use it for their
        // color lookups.
        this.context = context.getApplicationContext();
        this.biometricCallback = biometricCallback;

        //Inflate layout
        View view = getLayoutInflater().inflate(R.layout.dialog_fingerprint, null);
        Button cancelButton = view.findViewById(R.id.fingerprintCancelButton);

        this.setContentView(view);
        cancelButton.setOnClickListener(this);

        // Kept for onStart, which writes it into the title view each time the dialog starts.
        this.appTitleId = appTitleId;
    }

    @Override
    protected void onStart() {
        // Runs on every show, so a status left by an earlier attempt is cleared: the tint goes
        // back to the default color and the message is hidden.
        super.onStart();

        int color = ContextCompat.getColor(context, R.color.colorBiometricDefault);
        AppCompatImageView imageView = this.findViewById(R.id.fingerprintImage);

        imageView.setColorFilter(color);

        TextView textViewMessage = this.findViewById(R.id.fingerprintMessages);
        textViewMessage.setVisibility(View.GONE);

        TextView textViewTitle = this.findViewById(R.id.fingerprintAppTitle);
        textViewTitle.setText(this.appTitleId);
    }

    /**
     * Used to display a failure of the fingerprint reader
     */
    public void onFingerprintReaderFailure(){
        int color = ContextCompat.getColor(context, R.color.colorBiometricFailure);
        TextView textViewMessage = this.findViewById(R.id.fingerprintMessages);
        textViewMessage.setText(R.string.fingerprint_message_error);
        textViewMessage.setTextColor(color);
        textViewMessage.setVisibility(View.VISIBLE);

        AppCompatImageView imageView = this.findViewById(R.id.fingerprintImage);
        imageView.setColorFilter(color);
    }

    /**
     * Override the method to cancel the dialog.
     */
    @Override
    public void onBackPressed() {
        // The callback is told before super cancels the dialog.
        biometricCallback.onAuthenticationCancelled();
        super.onBackPressed();
    }

    /**
     * Used to display an error with the fingerprint reader
     */
    public void onFingerprintReaderError(Integer errorCode){
        int color = ContextCompat.getColor(context, R.color.colorBiometricFailure);
        TextView textViewMessage = this.findViewById(R.id.fingerprintMessages);

        // A null code, or any code other than FINGERPRINT_ERROR_LOCKOUT, gets the generic error
        // text; only the lockout constant picks the too-many-attempts message.
        if(errorCode != null && errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
            textViewMessage.setText(R.string.fingerprint_message_error_too_many_attemps);
        } else {
            textViewMessage.setText(R.string.fingerprint_message_error);
        }

        textViewMessage.setTextColor(color);
        textViewMessage.setVisibility(View.VISIBLE);

        AppCompatImageView imageView = this.findViewById(R.id.fingerprintImage);
        imageView.setColorFilter(color);
    }

    /**
     * Used to display a success of the fingerprint reader
     */
    public void onFingerprintReaderSuccess(){
        int color = ContextCompat.getColor(context, R.color.colorBiometricSuccess);
        TextView textViewMessage = this.findViewById(R.id.fingerprintMessages);
        textViewMessage.setText(R.string.fingerprint_message_ok);
        textViewMessage.setTextColor(color);
        textViewMessage.setVisibility(View.VISIBLE);

        AppCompatImageView imageView = this.findViewById(R.id.fingerprintImage);
        // MULTIPLY blends the success color with the image, whereas the other methods use the
        // single-argument setColorFilter, which applies SRC_ATOP.
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View v) {
        // Only notifies the callback; the dialog itself is not dismissed here.
        biometricCallback.onAuthenticationCancelled();
    }

}
