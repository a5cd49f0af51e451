/*
 * Help screen activity with three entries: the FAQ opens in the in-app web view, the legal entry
 * starts LegalController, and the contact entry starts the feedback screen. The FAQ address comes
 * from DownloadUrls for the cloud currently held by the cloud info holder. The back key closes the
 * screen with a slide animation, and the logger hook is called on create, start and stop.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.getoco.cloudclient.R;
import com.zentarix.client.utility.ActivityUtils.ActivityHelper;
import com.zentarix.client.utility.DownloadUrls;
import com.zentarix.sdk.network.data.v5.CloudInfo;

import logging.Logger;
import locator.ServiceLocator;

public class HelpController extends BaseActivity {
    private final Logger lifecycleHook = ServiceLocator.get(Logger.class);

    /** The id of the cloud signed in to: the server whose pages are opened. */
    private String cloudId() {
        CloudInfo cloud = getCloudInfoHolder().get();
        // Returns null when no cloud info is held, and that null is passed to DownloadUrls
        // unchanged.
        return cloud != null ? cloud.getId() : null;
    }

    private void closeScreen() {
        finish();
        // This runs right after finish so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void setupViews() {
        ActivityHelper.configureWindow(this);
        ActivityHelper.configureToolbar(this);
        configureToolbar(false, false);
        setTitle(R.string.vSlidingMenu_helpItem);
        findViewById(R.id.itemFaq).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                openFaq(view);
            }
        });
        findViewById(R.id.itemLegal).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(HelpController.this, LegalController.class);
                HelpController.this.startActivity(intent);
            }
        });
        findViewById(R.id.itemContactUs).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                FeedbackController.Companion.start(HelpController.this);
            }
        });
    }

    private void openFaq(View view) {
        String url = DownloadUrls.getFaqUrl(this, cloudId());
        WebViewController.openUrl(this, url, R.string.vHelp_txtFaq);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so closing always goes through closeScreen and gets the slide
        // transition.
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleHook.track(null);
        // The layout must be set before setupViews, which looks up its item views with
        // findViewById.
        setContentView(R.layout.help);
        setupViews();
        getScreenTracker().trackScreen(this, "Помощь");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_button_only_menu, menu);
        // Adds the back-only menu. This class has no onOptionsItemSelected, so those items are
        // handled by the superclass.
        return super.onCreateOptionsMenu(menu);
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
