/*
 * Help screen showing where the barcode is on the device, using text and a scheme image from a
 * BarcodeStrings chosen by launch mode. Each factory method puts a HelpMode into the "launch_mode"
 * extra. onCreate reads that extra back to pick the strings and set the toolbar, and bindViews
 * fills the message and the image from the same instance.
 */
package com.zentarix.client.ui.wizard.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getoco.cloudclient.R;
import com.zentarix.client.databinding.WhereIsBarcodeBinding;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeStrings;

import org.koin.core.qualifier.StringQualifier;
import org.koin.java.KoinJavaComponent;

public final class WhereIsBarcode extends WizardActivity
{
    public static Intent createSerialInfoIntent(final Activity activity)
    {
        final Intent intent = new Intent(activity, WhereIsBarcode.class);

        intent.putExtra("launch_mode", HelpMode.SCAN_SERIAL_PROMPT);

        return intent;
    }

    public static Intent createFullInfoIntent(final Activity activity)
    {
        final Intent intent = new Intent(activity, WhereIsBarcode.class);

        intent.putExtra("launch_mode", HelpMode.SCAN_FULL_INFO_PROMPT);

        return intent;
    }

    private BarcodeStrings barcodeStrings;
    private WhereIsBarcodeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        log.debug(null);

        binding = WhereIsBarcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Intent intent = getIntent();
        final HelpMode mode = (HelpMode)intent.getSerializableExtra("launch_mode");
        // Only SCAN_SERIAL_PROMPT uses the unqualified Koin binding. SCAN_FULL_INFO_PROMPT, or a
        // missing extra that reads back as null, uses the "QrCodeFormatDisplaying" binding.
        if (mode == HelpMode.SCAN_SERIAL_PROMPT) {
            barcodeStrings = KoinJavaComponent.get(BarcodeStrings.class);
        } else {
            barcodeStrings = KoinJavaComponent.get(BarcodeStrings.class, new StringQualifier("QrCodeFormatDisplaying"));
        }
        initToolbar(barcodeStrings.getText(this, R.string.wizard_sn_method_where_is_barcode_title), true);
    }

    @Override
    protected void bindViews() {
        prepareToolbar();
        binding.messageText.setText(barcodeStrings.getText(this, R.string.wizard_sn_method_where_is_barcode_message));
        binding.schemeImage.setImageResource(barcodeStrings.getImageRes(this, R.array.barcode_format_scheme_barcode_on_camera));
    }

    /**
     * The enum is private, so callers set the mode through the factory methods; an enum can be
     * stored in an Intent as a Serializable.
     */
    private enum HelpMode
    {
        SCAN_SERIAL_PROMPT,
        SCAN_FULL_INFO_PROMPT,
    }
}
