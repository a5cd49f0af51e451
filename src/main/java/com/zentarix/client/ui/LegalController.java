/*
 * Legal screen activity listing a terms entry and a privacy entry, each opening its page in the
 * in-app web view with its own title string; the third-party entry is hidden. Page addresses are
 * built by DownloadUrls from the id of the cloud currently held. The back key and the toolbar home
 * item both close the screen with a slide animation, and the logger hook is called on create,
 * start and stop.
 */
package com.zentarix.client.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.getoco.cloudclient.R;
import com.zentarix.client.utility.ActivityUtils.ActivityHelper;
import com.zentarix.client.utility.DownloadUrls;
import com.zentarix.sdk.network.data.v5.CloudInfo;

import logging.Logger;
import locator.ServiceLocator;

public class LegalController extends BaseActivity {
    private final Logger lifecycleHook = ServiceLocator.get(Logger.class);

    /** The id of the cloud signed in to: the server whose pages are opened. */
    private String cloudId() {
        CloudInfo cloud = getCloudInfoHolder().get();
        // Returns null when no cloud info is held. Each click reads it again, so a change of cloud
        // is picked up on the next tap.
        return cloud != null ? cloud.getId() : null;
    }

    private void closeScreen() {
        finish();
        // This runs after finish so the slide animation is used instead of the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void setupViews() {
        ActivityHelper.configureWindow(this);
        ActivityHelper.configureToolbar(this);
        configureToolbar(true, false);
        setTitle(R.string.vHelp_txtLegal);
        findViewById(R.id.itemTerms).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                String url = DownloadUrls.getTermsUrl(LegalController.this, LegalController.this.cloudId());
                WebViewController.openUrl(LegalController.this, url, R.string.vHelp_txtTerms);
            }
        });
        findViewById(R.id.itemPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                String url = DownloadUrls.getPrivacyUrl(LegalController.this, LegalController.this.cloudId());
                WebViewController.openUrl(LegalController.this, url, R.string.vHelp_txtPrivacy);
            }
        });
        // GONE also removes the entry's space from the list, not just its content.
        findViewById(R.id.item3rdParty).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleHook.track(null);
        setContentView(R.layout.help_legal);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_button_only_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here. Other items go to the superclass, and
        // returning true marks home as consumed.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        closeScreen();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycleHook.track(null);
    }

    @Override
    protected void onStop() {
        this.lifecycleHook.track(null);
        super.onStop();
    }
}
