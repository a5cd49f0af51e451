/*
 * Lets the user type a camera's serial number or MAC address by hand and submit it to the wizard.
 * onCreate inflates the layout and builds an InputConfig from the wizard state's attachment
 * method, and finishes the screen when there is none or it is unsupported. initViews reads that
 * config and the method type to pick input filters, a text watcher, hints and the scan button, so
 * it depends on the config already being loaded. The watchers and the focus listener apply one
 * validity rule per type and drive the submit button through setSubmitEnabled. A global layout
 * listener scrolls to reveal the button while the keyboard is up, and onResume restores a saved
 * code and applies a keyboard request, each only once.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.getoco.cloudclient.R;
import com.zentarix.client.databinding.AttachmentCodeManualInputBinding;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.barcode.WhereIsBarcode;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeStrings;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.methods.qr.Step1TurnOnCamera;
import com.zentarix.client.utility.MessageCatalog;
import com.zentarix.client.utility.view.ViewUtils;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;

import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

/**
 * Camera attachment code (MAC, Serial, ...) manual input screen
 */

public final class AttachmentCodeManualInput extends WizardActivity {

    private static final d.b.a.c.s.a LOG = i.a.f.a.a(d.b.a.c.s.a.class);
    /**
     * Checks that the whole MAC entry is hex: matches() covers the full text, so "0A1B" passes and
     * "0A1G" does not.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]+");
    /**
     * Twelve hex digits with no separators; this caps the MAC field, is the counter's denominator
     * and is the exact length the MAC check demands.
     */
    private static final int MAC_ADDRESS_HEX_LENGTH = 12;

    private AttachmentCodeManualInputBinding binding;

    /**
     * Filled by loadInputConfig in onCreate and null before that; initViews, the focus listener
     * and the serial watcher all read it.
     */
    private InputConfig inputConfig;

    /**
     * Supplies the scan button image and the scan-related texts set in initViews.
     */
    private final BarcodeStrings barcodeResources = i.a.f.a.a(BarcodeStrings.class);

    /**
     * Fires on every global layout pass of the root layout, including the resize when the keyboard
     * opens or closes, since the window uses SOFT_INPUT_ADJUST_RESIZE.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> scrollToInputIfNeeded();

    @Override
    protected void initViews() {
        Step1TurnOnCamera.setupStepsProgress(this, 1, 7);

        InputFilter[] inputFilters;
        TextWatcher textWatcher;
        // MAC input is capped at 12 characters taken only from hex digits in either case; any
        // other method gets a 256-character cap and a length-only watcher.
        if (getWizardState().getAttachmentMethod().getId() == AttachmentMethodType.MAC_ADDRESS) {
            inputFilters = new InputFilter[]{new InputFilter.LengthFilter(MAC_ADDRESS_HEX_LENGTH),
                    DigitsKeyListener.getInstance("0123456789ABCDEFabcdef")};
            textWatcher = new MacAddressWatcher();
        } else {
            inputFilters = new InputFilter[]{new InputFilter.LengthFilter(256)};
            textWatcher = new SerialLengthWatcher();
        }
        binding.input.setFilters(inputFilters);
        binding.input.addTextChangedListener(textWatcher);

        binding.submitButton.setOnClickListener(this::onSubmitClicked);

        binding.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The same hint resource fills both the label and the field's own hint.
        binding.hintLabel.setText(inputConfig.hintRes);
        binding.inputHint.setText(inputConfig.hintRes);

        binding.scanButton.setOnClickListener(this::showBarcodeHelp);
        // SERIAL_NUMBER and MAC_ADDRESS both set scanEnabled to true in loadInputConfig.
        binding.scanButton.setVisibility(inputConfig.scanEnabled ? View.VISIBLE : View.GONE);
        binding.scanButton.setImageResource(barcodeResources.getImageRes(this, R.array.barcode_format_ic_barcode));
        binding.scanTitle.setText(barcodeResources.getText(this, R.string.wizard_sn_method_scan_with_camera_title));

        binding.whereToFindLink.setText(barcodeResources.getText(this, R.string.wizard_sn_method_scan_barcode_where_to_find));
        binding.whereToFindLink.setOnClickListener(this::openWhereIsBarcode);

        binding.input.setOnFocusChangeListener(this::onInputFocusChanged);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.a(null);

        binding = AttachmentCodeManualInputBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Closing here, before setScreenTitle, keeps titleRes from being read off a null
        // inputConfig.
        if (!loadInputConfig()) {
            finish();
            return;
        }

        setScreenTitle(inputConfig.titleRes);
    }

    /**
     * Returns false when the wizard state has no attachment method or its type is neither
     * SERIAL_NUMBER nor MAC_ADDRESS. Serial numbers need at least 2 characters; MAC gets maxLength
     * 12 and leaves minLength at 0.
     */
    private boolean loadInputConfig() {
        final AttachmentMethod method = getWizardState().getAttachmentMethod();
        if (method == null) {
            return false;
        }

        final AttachmentMethodType type = method.getId();
        inputConfig = new InputConfig();

        switch (type) {
            case SERIAL_NUMBER:
                inputConfig.titleRes = R.string.wizard_sn_method_manaul_input_title;
                inputConfig.hintRes = R.string.wizard_sn_method_manaul_input_hint;
                inputConfig.scanEnabled = true;
                inputConfig.minLength = 2;
                break;

            case MAC_ADDRESS:
                inputConfig.titleRes = R.string.wizard_mac_method_manaul_input_title;
                inputConfig.hintRes = R.string.wizard_mac_method_manaul_input_hint;
                inputConfig.scanEnabled = true;
                inputConfig.maxLength = MAC_ADDRESS_HEX_LENGTH;
                break;

            default:
                LOG.a("Unexpected method: " + method);
                return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isActive comes from the superclass; when it is false, neither the input nor the keyboard
        // state is touched.
        if (!isActive) {
            return;
        }

        // update input value
        String input = getWizardState().getAttachmentCode();
        // A non-blank saved code is copied into the field with the cursor placed at its end; null
        // or blank values leave the field as it is.
        if (input != null && !StringsKt.isBlank(input)) {
            binding.input.setText(input);
            binding.input.setSelection(binding.input.getText().length());
        }
        // Clearing the value makes the restore happen once, so later resumes keep what the user
        // has typed since.
        getWizardState().setAttachmentCode(null); // clear saved input (if any)

        // show keyboard if requested
        if (getWizardState().isKeyboardRequested()) {
            // The keyboard request is consumed: focus plus an always-visible soft input are
            // applied and the flag is reset, so the next resume hides the keyboard instead.
            binding.input.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getWizardState().setKeyboardRequested(false);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * inputHasFocus is taken from keyboard visibility, not from the field's focus. Example: a
     * height of 800 with 40 of padding leaves 760; content of 1000 gives maxScrollY 240, so at
     * scrollY 240 nothing happens and at 100 revealSubmitButton is posted.
     */
    private void scrollToInputIfNeeded() {
        final boolean inputHasFocus = isKeyboardVisible(binding.input.getRootView());
        View v = binding.scrollView.getChildAt(0);

        int paddings = binding.scrollView.getPaddingBottom() + binding.scrollView.getPaddingTop();
        int viewportHeight = binding.scrollView.getHeight() - paddings;
        int contentHeight = v.getHeight();

        int maxScrollY = Math.max(0, contentHeight - viewportHeight);
        int scrollY = binding.scrollView.getScrollY();

        boolean atBottom = scrollY >= maxScrollY;
        if (atBottom) {
            return;
        }

        // Posted rather than run inside the layout callback, so the scroll runs after the current
        // layout pass.
        binding.scrollView.post(() -> revealSubmitButton(inputHasFocus));
    }

    private void openScanner() {
        WizardNavigator.openBarcodeScanner(this);
    }

    /**
     * Acts only when the keyboard was visible at layout time. It scrolls to the bottom and, if the
     * field itself is focused, shows submit without changing its enabled state.
     */
    private void revealSubmitButton(boolean focused) {
        if (focused) {
            binding.scrollView.fullScroll(View.FOCUS_DOWN);
            if (binding.input.isFocused()) {
                binding.submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the raw text for both supported methods; validation lives in the watchers and the
     * focus listener that enable the button. Any other type throws.
     */
    private void onSubmitClicked(View view) {
        String input = binding.input.getText().toString();

        final AttachmentMethodType id = getWizardState().getAttachmentMethod().getId();
        switch (id) {
            case SERIAL_NUMBER:
            case MAC_ADDRESS:
                WizardNavigator.submitAttachmentCode(this, input, getWizardState());
                break;

            default:
                throw new RuntimeException("Unexpected Attachment method: " + id);
        }
    }

    /**
     * The scanner needs the camera, so a rationale message is set first and openScanner is handed
     * to the permission requester as its follow-up.
     */
    private void showBarcodeHelp(View v) {
        setPermissionRationale(MessageCatalog.get(115));
        getPermissionRequester().requestCameraPermission(this, this::openScanner);
    }

    private void openWhereIsBarcode(View v) {
        startActivity(WhereIsBarcode.createIntent(this));
    }

    /**
     * Runs only when focus is gained. The counter always uses 12 as its denominator, and submit
     * follows the watchers' rule: MAC needs exactly 12 hex digits, other types need minLength
     * characters, so serial "A" stays disabled and "AB" enables.
     */
    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        // reset hint visibility state
        final AttachmentMethodType type = getWizardState().getAttachmentMethod().getId();
        binding.macHint.setVisibility(type == AttachmentMethodType.MAC_ADDRESS ? View.VISIBLE : View.GONE);
        binding.counter.setText(String.format(Locale.US, "%d/%d",
                ViewUtils.getLength(binding.input.getText()), MAC_ADDRESS_HEX_LENGTH));
        // Gaining focus makes submit visible and enables it only if the existing text is valid.
        final CharSequence text = binding.input.getText();
        final int length = ViewUtils.getLength(text);
        setSubmitEnabled(type == AttachmentMethodType.MAC_ADDRESS
                ? length == MAC_ADDRESS_HEX_LENGTH && HEX_PATTERN.matcher(text).matches()
                : length >= inputConfig.minLength);
    }

    /**
     * Always makes the button visible as well, so the first edit or focus gain reveals it even
     * when it is disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        binding.submitButton.setEnabled(enabled);
        binding.submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Enables submit once the text reaches inputConfig.minLength, which is 2 for serial numbers.
     */
    private class SerialLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSubmitEnabled(s.length() >= inputConfig.minLength);
        }
    }

    /**
     * Updates the "n/12" counter and enables submit only for exactly 12 hex digits: "0A1B2C3D4E5F"
     * shows 12/12 and enables, while "0A1B2C" shows 6/12 and disables.
     */
    private class MacAddressWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable counts as empty text, which gives a 0/12 counter and a disabled
            // button.
            String text = s == null ? "" : s.toString();
            int length = s == null ? 0 : s.length();
            binding.counter.setText(String.format(Locale.US, "%d/%d",
                    length, MAC_ADDRESS_HEX_LENGTH));
            setSubmitEnabled(length == MAC_ADDRESS_HEX_LENGTH && HEX_PATTERN.matcher(text).matches());
        }
    }

    /**
     * Ints left unset keep Java's default of 0, so a MAC config has minLength 0 and a serial
     * config has maxLength 0.
     */
    private static class InputConfig {
        int titleRes;
        int hintRes;
        boolean scanEnabled;
        int minLength;
        int maxLength;
    }
}
