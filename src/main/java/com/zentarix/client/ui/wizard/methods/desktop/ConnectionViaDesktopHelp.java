/*
 * Shows the help screen for adding a camera through the desktop method. onCreate sets the layout
 * and title and records the screen, and setUpViews applies the app font to every text block and
 * fills the help items from string resources. The link button ends the wizard with a false success
 * flag. The first item holds the link text inside a clickable span; a tap opens the downloads page
 * in a browser, using the build-time override URL when one is set and otherwise the URL for the
 * user's locale.
 */
package com.zentarix.client.ui.wizard.methods.desktop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.zentarix.client.BuildConfig;
import com.zentarix.client.ui.AppFonts;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.utility.DownloadUrls;
import com.zentarix.client.utility.ResourceText;

public final class ConnectionViaDesktopHelp extends WizardActivity {
    private CharSequence buildHelpText() {
        // The same literal is inserted into the resource and then searched for below, so the span
        // lands exactly on the inserted text.
        String str = ResourceText.formatString(this, R.string.wizard_desktop_method_help_item_1_1, "http://dl.example");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ConnectionViaDesktopHelp.this.openDownloadsUrl();
            }
        };
        // The resource must contain the inserted text; otherwise indexOf yields -1 and setSpan
        // rejects the negative start.
        int indexOf = str.indexOf("http://dl.example");
        SpannableString spannableString = new SpannableString(str);
        // The span covers only the link characters: if the text starts at index 12, the span is
        // [12, 12 + length), with the end exclusive.
        spannableString.setSpan(clickableSpan, indexOf, "http://dl.example".length() + indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Открыть ссылку на страницу загрузок в браузере
     */
    private void openDownloadsUrl() {
        // The locale URL is computed first and is then discarded when an override exists.
        String url = DownloadUrls.getDownloadsUrl(this, (String) getUserLocale().getValue());
        // Any non-null build override replaces the locale URL completely, and its toString form is
        // opened.
        if (BuildConfig.OVERRIDE_DOWNLOADS_URL != null) {
            url = BuildConfig.OVERRIDE_DOWNLOADS_URL.toString();
            log.debug("Downloads url fixed to: " + url);
        } else {
            log.debug("Downloads url: " + url);
        }

        // ACTION_VIEW on the parsed URI lets the system choose the app that opens the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void setUpViews() {
        LinearLayout list = findViewById(R.id.text_block_list);
        // Every child of the list is cast to TextView, so a child of another type would throw
        // ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView view = (TextView) list.getChildAt(i);
            view.setTypeface(AppFonts.getTypeface(this));
        }
        AppFonts.applyFont(this, R.id.link_button);
        findViewById(R.id.link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is the same success flag Step4CameraAttaching passes, so
                // leaving through this button ends the wizard as not successful.
                WizardNavigator.finishWizard(
                        ConnectionViaDesktopHelp.this, false, getCallerScreen(),
                        getWizardState(), getResultExtras());
            }
        });

        TextView textView1 = findViewById(R.id.text_item_1_1);
        textView1.setText(buildHelpText());
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text still
        // shows but the link does not react.
        textView1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textView1Component = findViewById(R.id.wizard_desktop_method_help_item_1_view);
        textView1Component.setText(ResourceText.getText(R.string.wizard_desktop_method_help_item_1, this));

        TextView textView2Component = findViewById(R.id.wizard_desktop_method_help_item_2_view);
        textView2Component.setText(ResourceText.getText(R.string.wizard_desktop_method_help_item_2, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        // The layout has to be set before the title and before any findViewById lookup in
        // setUpViews.
        setContentView(R.layout.wizard2_desktop_method_help);
        setStepTitle(R.string.vCameras_menuConnectCamera);
        getScreenTracker().trackScreen(this, "Добавить камеру - Добавить веб-камеру");
    }
}
