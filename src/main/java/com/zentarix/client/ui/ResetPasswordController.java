/*
 * Password reset screen: the user types an email, and the request button validates it and sends a
 * restore-password call. A dialog then reports the outcome. The email is kept in a field because
 * the call listener reads it later to format its messages. Only the success dialog closes the
 * activity when dismissed, while error dialogs leave the form open for another try. The request
 * button is enabled only while the input is non-empty, and the logger hook is called on create,
 * start, stop and destroy.
 */
package com.zentarix.client.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.getoco.cloudclient.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.ActivityUtils.ActivityHelper;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.client.widget.InputItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import logging.Logger;
import locator.ServiceLocator;

public class ResetPasswordController extends BaseActivity {
    private static final Logger lifecycleHook = ServiceLocator.get(Logger.class);
    /**
     * The last email read from the input. It is set on each button press and read afterwards by
     * the listener's messages.
     */
    private String email;
    private InputItem emailInput;
    private Button requestButton;

    private void requestPasswordReset(String email) {
        // The call is only built here; it runs when the progress builder executes it below.
        NetworkCall<Void> call = ApiHolder.get(this).getApi4Service().restorePassword(email);
        CallStatusListener<Void> statusListener = new CallStatusListener<Void>() {
            @Override // com.zentarix.sdk.network.networkcall.CallStatusListener
            public void onChanged(NetworkCall<Void> networkCall, CallStatusListener.CallStatus callStatus, Void value, NetworkError error) {
                // Statuses other than SUCCEEDED and FAILED are ignored, so no dialog appears while
                // the call is in progress.
                if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                    showMessageDialog("", String.format(getString(R.string.vResetPassword_txtPasswordWasSent), ResetPasswordController.this.email), true);
                } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
                    // A NotFoundError gets the not-registered message with the email, and every
                    // other failure gets the generic reset error.
                    if (error instanceof NotFoundError) {
                        showMessageDialog(getString(R.string.errTitleNotRegistered), ResourceText.format(ResetPasswordController.this, R.string.errMsgNotRegistered, ResetPasswordController.this.email), false);
                        return;
                    }
                    showMessageDialog(getString(R.string.errTitleResettingPassword), ResetPasswordController.this.getString(R.string.errMsgResettingPassword), false);
                }
            }
        };
        StickyProgressDialog.CallEnqueueBuilder<Void> callRunner = progressCallBuilder();
        callRunner.setListener(statusListener);
        callRunner.execute(call);
    }

    private void validateAndRequest() {
        // The text is stored in the field before validation, so the listener's messages show the
        // same text that was sent.
        this.email = this.emailInput.getText().toString();
        // Validity is checked first, so the empty-email message only appears when isValidEmail
        // rejects the empty string. Any other rejected text gets the invalid-email message.
        if (ActivityUtils.isValidEmail(this.email)) {
            requestPasswordReset(this.email);
        } else if (this.email.equals("")) {
            showMessageDialog(getString(R.string.errTitleEmptyEmail), getString(R.string.errMsgEmptyEmail), false);
        } else {
            showMessageDialog(getString(R.string.errTitleInvalidEmail), getString(R.string.errMsgInvalidEmail), false);
        }
    }

    private void showMessageDialog(String title, String message, final boolean isFinish) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog is not cancelable, so only the OK button dismisses it and decides whether the
        // activity finishes.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.vError_btnOk), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface parentDialog, int which) {
                parentDialog.cancel();
                // True only for the success dialog, which ends the screen once the user
                // acknowledges it.
                if (isFinish) {
                    ResetPasswordController.this.finish();
                }
            }
        });
        dialog.create().show();
    }

    private void setupViews() {
        ActivityHelper.configureWindow(this);
        ActivityHelper.configureToolbar(this);
        configureToolbar(true, false);
        setTitle(R.string.vResetPassword_txtTitle);
        this.emailInput = (InputItem) findViewById(R.id.edtLogin);
        this.requestButton = (Button) findViewById(R.id.btnRequest);
        this.requestButton.setTypeface(AppFonts.getButtonTypeface(this));
        this.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ResetPasswordController.this.validateAndRequest();
            }
        });
        this.emailInput.addTextWatcher(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the input's current text rather than s and enables the button only when it
                // is non-empty. Whitespace alone still enables it.
                ResetPasswordController.this.requestButton.setEnabled(!ResetPasswordController.this.emailInput.getText().toString().equals(""));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super and without a custom transition.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHook.track(null);
        setContentView(R.layout.reset_password);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_button_only_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHook.track(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The toolbar home item behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHook.track(null);
    }

    @Override
    protected void onStop() {
        lifecycleHook.track(null);
        super.onStop();
    }

    protected boolean isDrawerAllowed() {
        return false;
    }

    protected boolean isToolbarVisible() {
        return false;
    }
}
