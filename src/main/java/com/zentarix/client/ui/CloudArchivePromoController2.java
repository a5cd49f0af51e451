/*
 * Shows a promotional screen for a camera's cloud archive. onCreate closes the activity when the
 * camera from the base camera context is not present in the camera repository; otherwise it sets
 * the layout and calls setupViews. setupViews titles the toolbar with the camera name, fills the
 * description and button text, and adds one inflated row per string in the tips array. The button
 * records an analytics event, but only when an access token exists, and then always opens the
 * tariff page for this camera's server and id.
 */
package com.zentarix.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.weblinks.WebLinkBuilder;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.DailyTips;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;

/**
 * Экран промо облачного архива
 */
public final class CloudArchivePromoController2 extends ToolbarActivity {

    /**
     * Открывает экран промо облачного архива
     */
    public static void launch(Context context) {
        // The intent carries no extras, so the camera shown is whatever createBaseCameraContext
        // resolves inside the new activity.
        context.startActivity(new Intent(context, CloudArchivePromoController2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means setupViews never runs for a missing camera, so its
        // findViewById calls are never made without a layout.
        if (!createBaseCameraContext().isCameraPresent(getCameraRepository())) {
            finish();
        } else {
            setContentView(StringIds.activityCloudArchivePromo);
            setupViews();
        }
    }

    private void setupViews() {
        setupToolbar();
        setTitle(createBaseCameraContext().getCamera().getName());

        final TextView descriptionView = findViewById(ViewIds2.promoDescription);
        descriptionView.setText(LocalizedStrings.getFormattedString(this, ResourceIds.cloudPromoDescription));

        final Button connectButton = findViewById(ViewIds2.connectButton);
        connectButton.setText(DailyTips.getLocalizedTip(this));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network SDK instance is created on every click, and the token is read from it.
                final RawAccessToken accessToken = ZentarixNetworkSdkKt.createZentarixNetworkSdk(CloudArchivePromoController2.this).getAccessToken();
                if (accessToken != null) {
                    // The event label is "Cloud Promo " followed by the daily tip value, and the
                    // token's owner id goes in as the last argument.
                    getAccountManager().trackEvent("Android", "Connect cloud archive Go To Tariffs Page Button Pressed", "Cloud Promo " + DailyTips.getDailyTip(CloudArchivePromoController2.this), accessToken.getOwnerId());
                }
                // The tariff request uses the server id and camera id of the current camera, plus
                // the app version and account manager.
                AppUtils.openTariffOrPrompt(CloudArchivePromoController2.this, createBaseCameraContext().getServerId(), createBaseCameraContext().getCameraIdOnly(),
                        WebLinkBuilder.AnalyticsEvent.CameraAddCloudRecording, true, getAppVersionHolder().get(), getAccountManager());
            }
        });

        final ViewGroup tipsLayout = findViewById(ViewIds2.tipsLayout);
        final String[] tips = LocalizedStrings.getStringArray(this, LayoutIds.cloudPromoTips);
        final LayoutInflater inflater = LayoutInflater.from(tipsLayout.getContext());
        // Rows are added in array order; an empty array leaves the tips layout without rows.
        for(String item: tips) {
            // Inflating with the parent but attachToRoot false gives the row layout params from
            // tipsLayout, while addView below attaches it exactly once.
            final View tipItem = inflater.inflate(StringIds.itemCloudPromoTip, tipsLayout, false);
            final TextView textView = tipItem.findViewById(ViewIds2.tipText);
            textView.setText(item);
            tipsLayout.addView(tipItem);
        }
    }
}
