/*
 * Tells the user the entered serial number was not found, shows that code in the header and offers
 * ways forward: try again, the instruction, support feedback, or a store link inside the
 * connect-to-PC message. Try again goes through navigateBack, which first sets
 * AttachmentCodeManualInput as the return screen.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.FeedbackController;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.utility.DownloadUrls;
import com.zentarix.client.utility.ResourceText;

public class WiredCameraSerialNotFound extends WizardActivity {
    /**
     * The link is located by indexOf in the formatted message, so that message must contain
     * appLink verbatim. The span covers linkStart up to linkEnd; for example, a 10-character link
     * at position 25 spans 25 to 35.
     */
    private void showStoreLink() {
        TextView tv = (TextView)findViewById(R.id.connect_to_pc_message);
        final String appLink = getString(R.string.wizard_mac_wired_serial_not_found_connect_pc_link_to_store);
        CharSequence text = ResourceText.getFormattedText(this, R.string.wizard_mac_wired_serial_not_found_connect_pc_message, appLink);

        Spannable link = new SpannableString(text);
        int linkStart = text.toString().indexOf(appLink);
        int linkEnd = linkStart + appLink.length();

        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openStoreLink();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets only the link color and skips super, so ClickableSpan's default underline
                // is not applied.
                ds.setColor(ds.linkColor);
            }
        }, linkStart, linkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpan receive taps in a TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(link);
    }

    private void openStoreLink() {
        // The store-link setting's value is cast to String and turned into a full URL by
        // DownloadUrls, then opened with ACTION_VIEW.
        final String apps = (String) getStoreLinkSetting().getValue();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DownloadUrls.buildUrl(this, apps))));
    }

    @Override
    public void navigateBack() {
        // Set before delegating, so the return target is the manual input screen when
        // super.navigateBack runs.
        getWizardState().setReturnScreen(AttachmentCodeManualInput.class);
        super.navigateBack();
    }

    @Override
    protected void initViews() {
        showStoreLink();

        // The header formats the attachment code from the wizard state into the check-number
        // string.
        String serial = getWizardState().getAttachmentCode();
        String header = getString(R.string.wizard_mac_wired_serial_not_found_check_num_header, serial);
        ((TextView)findViewById(R.id.check_serial_header)).setText(header);

        findViewById(R.id.link_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WiredCameraSerialNotFound.this.navigateBack();
            }
        });

        findViewById(R.id.link_open_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardNavigator.openInstruction(WiredCameraSerialNotFound.this, getWizardState());
            }
        });

        findViewById(R.id.link_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardNavigator.openScreen(WiredCameraSerialNotFound.this, FeedbackController.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard2_serial_number_not_found);
        setScreenTitle(R.string.wizard_mac_wired_serial_not_found);
    }
}
