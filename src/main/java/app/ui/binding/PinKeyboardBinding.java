/*
 * Binds an inflated keypad layout with a LinearLayout root to eighteen typed fields: ten digit
 * buttons, delete, fingerprint and forgot-password buttons, two inner LinearLayouts and two
 * labels. bind checks seventeen child IDs in a fixed order and throws on the first one that is
 * absent, naming it by resource name. Two inflate overloads create the layout from
 * StringIds.pinKeyboard; the short one leaves the result without a parent. Every path ends in the
 * same bind, so each instance has all of its fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class PinKeyboardBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView appName;

    /**
     * The digit buttons are found under ViewIds2.btn0 to btn9, and each digitNButton field takes
     * the ID with the same digit, so digit0Button comes from btn0.
     */
    @NonNull
    public final Button digit0Button;

    @NonNull
    public final Button digit1Button;

    @NonNull
    public final Button digit2Button;

    @NonNull
    public final Button digit3Button;

    @NonNull
    public final Button digit4Button;

    @NonNull
    public final Button digit5Button;

    @NonNull
    public final Button digit6Button;

    @NonNull
    public final Button digit7Button;

    @NonNull
    public final Button digit8Button;

    @NonNull
    public final Button digit9Button;

    /**
     * Found under ViewIds2.buttonDelete; the field name reverses the word order of the ID.
     */
    @NonNull
    public final Button deleteButton;

    /**
     * Found under ViewIds2.buttonFingerprint, with the same reversed naming as deleteButton.
     */
    @NonNull
    public final Button fingerprintButton;

    /**
     * Bound as a LinearLayout; the lookup only needs the ID, so if the layout used another type
     * here the assignment would fail with a ClassCastException.
     */
    @NonNull
    public final LinearLayout digitsWrapper;

    @NonNull
    public final Button forgotPasswordButton;

    @NonNull
    public final LinearLayout keyboardTable;

    @NonNull
    public final TextView wrongPasswordLabel;

    private PinKeyboardBinding(@NonNull LinearLayout rootView,
        @NonNull TextView appName, @NonNull Button digit0Button,
        @NonNull Button digit1Button, @NonNull Button digit2Button,
        @NonNull Button digit3Button, @NonNull Button digit4Button,
        @NonNull Button digit5Button, @NonNull Button digit6Button,
        @NonNull Button digit7Button, @NonNull Button digit8Button,
        @NonNull Button digit9Button, @NonNull Button deleteButton,
        @NonNull Button fingerprintButton, @NonNull LinearLayout digitsWrapper,
        @NonNull Button forgotPasswordButton, @NonNull LinearLayout keyboardTable,
        @NonNull TextView wrongPasswordLabel) {
        this.root = rootView;
        this.appName = appName;
        this.digit0Button = digit0Button;
        this.digit1Button = digit1Button;
        this.digit2Button = digit2Button;
        this.digit3Button = digit3Button;
        this.digit4Button = digit4Button;
        this.digit5Button = digit5Button;
        this.digit6Button = digit6Button;
        this.digit7Button = digit7Button;
        this.digit8Button = digit8Button;
        this.digit9Button = digit9Button;
        this.deleteButton = deleteButton;
        this.fingerprintButton = fingerprintButton;
        this.digitsWrapper = digitsWrapper;
        this.forgotPasswordButton = forgotPasswordButton;
        this.keyboardTable = keyboardTable;
        this.wrongPasswordLabel = wrongPasswordLabel;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * The digits are checked in order from 0 to 9, after appName. If, for example, both btn3 and
     * btn7 are missing, the error names btn3, because the break happens before btn7 is looked up.
     */
    @NonNull
    public static PinKeyboardBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.appName;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            // The ID assigned to id on each step is what the error message reports, so every new
            // lookup has to set id before it calls findChildViewById.
            id = ViewIds2.btn0;
            Button digit0Button = ViewBindings.findChildViewById(rootView, id);
            if (digit0Button == null) {
                break missingId;
            }

            id = ViewIds2.btn1;
            Button digit1Button = ViewBindings.findChildViewById(rootView, id);
            if (digit1Button == null) {
                break missingId;
            }

            id = ViewIds2.btn2;
            Button digit2Button = ViewBindings.findChildViewById(rootView, id);
            if (digit2Button == null) {
                break missingId;
            }

            id = ViewIds2.btn3;
            Button digit3Button = ViewBindings.findChildViewById(rootView, id);
            if (digit3Button == null) {
                break missingId;
            }

            id = ViewIds2.btn4;
            Button digit4Button = ViewBindings.findChildViewById(rootView, id);
            if (digit4Button == null) {
                break missingId;
            }

            id = ViewIds2.btn5;
            Button digit5Button = ViewBindings.findChildViewById(rootView, id);
            if (digit5Button == null) {
                break missingId;
            }

            id = ViewIds2.btn6;
            Button digit6Button = ViewBindings.findChildViewById(rootView, id);
            if (digit6Button == null) {
                break missingId;
            }

            id = ViewIds2.btn7;
            Button digit7Button = ViewBindings.findChildViewById(rootView, id);
            if (digit7Button == null) {
                break missingId;
            }

            id = ViewIds2.btn8;
            Button digit8Button = ViewBindings.findChildViewById(rootView, id);
            if (digit8Button == null) {
                break missingId;
            }

            id = ViewIds2.btn9;
            Button digit9Button = ViewBindings.findChildViewById(rootView, id);
            if (digit9Button == null) {
                break missingId;
            }

            id = ViewIds2.buttonDelete;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = ViewIds2.buttonFingerprint;
            Button fingerprintButton = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintButton == null) {
                break missingId;
            }

            id = ViewIds2.digitsWrapper;
            LinearLayout digitsWrapper = ViewBindings.findChildViewById(rootView, id);
            if (digitsWrapper == null) {
                break missingId;
            }

            id = ViewIds2.forgotPasswordButton;
            Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordButton == null) {
                break missingId;
            }

            id = ViewIds2.keyboardTable;
            LinearLayout keyboardTable = ViewBindings.findChildViewById(rootView, id);
            if (keyboardTable == null) {
                break missingId;
            }

            id = ViewIds2.wrongPasswordLabel;
            TextView wrongPasswordLabel = ViewBindings.findChildViewById(rootView, id);
            if (wrongPasswordLabel == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all seventeen children are found, so a root of
            // the wrong type gives a ClassCastException and not the missing-view message.
            return new PinKeyboardBinding((LinearLayout) rootView, appName, digit0Button,
                    digit1Button, digit2Button, digit3Button, digit4Button, digit5Button,
                    digit6Button, digit7Button, digit8Button, digit9Button, deleteButton,
                    fingerprintButton, digitsWrapper, forgotPasswordButton, keyboardTable,
                    wrongPasswordLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Same as calling the three-argument overload with no parent and no attach: the returned root
     * has no parent, and the caller must add it somewhere before it can be shown.
     */
    @NonNull
    public static PinKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PinKeyboardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes attachToParent as false to the inflater in every case; when a parent is given it
        // only shapes the root's layout params, and the attach happens below.
        View root = inflater.inflate(StringIds.pinKeyboard, parent, false);
        // With attachToParent true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
