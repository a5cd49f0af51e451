/*
 * Shows the barcode that was just scanned inside a rounded frame, together with the decoded code
 * and a title that depends on the attachment method. The code and the preview bitmap are read from
 * the shared wizard data and then cleared from it, so later screens do not see a stale scan. The
 * continue button passes the code on through WizardNavigator. The edit button marks manual input
 * as requested, sets AttachmentCodeManualInput as the return screen and closes this screen.
 */
package com.zentarix.client.ui.wizard.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.databinding.ScannedBarcodePreviewBinding;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.methods.qr.Step1TurnOnCamera;
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;

public final class ScannedBarcodePreview extends WizardActivity
{
    private ScannedBarcodePreviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        log.debug(null);

        binding = ScannedBarcodePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setToolbarTitle(R.string.wizard_sn_method_scanned_barcode_preview_title);
    }

    @Override
    protected void bindViews() {
        Step1TurnOnCamera.setPaginatorProgress(this, 2, 7);

        // The code is kept in a local before the wizard data is cleared at the end of bindViews,
        // so the continue listener still has the value.
        final String serialNumber = getWizardData().getScannedCode();

        // This must run before the clear below, which also drops the preview bitmap this method
        // reads.
        showFramedBarcode();

        binding.codeText.setText(serialNumber);
        binding.editButton.setOnClickListener(this::onManualInputClicked);
        binding.continueButton.setOnClickListener(v -> onSerialCopyClicked(serialNumber, v));

        final AttachmentMethod method = getWizardData().getAttachmentMethod();
        // Only MAC_ADDRESS and SERIAL_NUMBER set a title; any other method keeps the title from
        // the layout.
        switch (method.getId()) {
            case MAC_ADDRESS: // shown mac address in scanned code
                binding.codeTitle.setText(R.string.wizard_entered_mac_title);
                break;
            case SERIAL_NUMBER: // shown serial number in scanned code
                binding.codeTitle.setText(R.string.wizard_entered_serial_title);
                break;
        }

        // clear the scanned code and barcode preview once they are shown
        getWizardData().setScannedCode(null, null);
    }

    private void showFramedBarcode() {
        Bitmap barcode = getWizardData().getScannedBarcodePreview();
        int outerRadiusDp = 4;
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, outerRadiusDp, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int strokeWidth = 2;
        int strokeColor = ContextCompat.getColor(this, R.color.colorSecondaryText);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // The bitmap grows by margin plus stroke on each side. With 2 dp at density 2.0 the margin
        // is 4 px and outerMargin is 6, so a 200x100 barcode becomes a 212x112 bitmap.
        int outerMargin = margin + strokeWidth;
        Bitmap bitmapWithFrame = Bitmap.createBitmap(barcode.getWidth() + outerMargin * 2, barcode.getHeight() + outerMargin * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithFrame);
        RectF rect = new RectF(0, 0, bitmapWithFrame.getWidth(), bitmapWithFrame.getHeight());
        // The rounded border runs along the edge of the enlarged bitmap, and the barcode is drawn
        // inset by outerMargin inside it.
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawBitmap(barcode, outerMargin, outerMargin, paint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapWithFrame);
        drawable.setBounds(0, 0, bitmapWithFrame.getWidth(), bitmapWithFrame.getHeight());
        binding.barcodeImage.setImageDrawable(drawable);
    }

    private void onManualInputClicked(final View _unused)
    {
        getWizardData().setManualInputRequested(true);
        getWizardData().setReturnScreen(AttachmentCodeManualInput.class);

        // No screen is opened here; finishing returns to the previous screen, and the flags set
        // above stay in the wizard data.
        finish();
    }

    private void onSerialCopyClicked(final String serialNumber, final View _unused)
    {
        WizardNavigator.proceedWithScannedCode(this, serialNumber, getWizardData());
    }

}
