/*
 * Gathers typed references to the twenty-five child views of a scrollable time interval editor so
 * callers reach them without id lookups. inflate builds the layout from
 * StringIds.timeIntervalEditor, adds it to a parent only when asked, and passes it to bind. bind
 * resolves the ids one by one in a fixed order and stops at the first one that is absent,
 * reporting it by resource name; when all are present it casts the root to ScrollView and fills
 * the private constructor. The holder keeps no other state, and each final field points into the
 * bound hierarchy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.zentarix.client.simpleui.views.ReadOnlyTextInputLayout;
import com.zentarix.client.simpleui.views.TimeFrameView;
import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the time interval editor layout.
 */
public final class TimeIntervalEditorBinding {
    /**
     * The bound root, stored with its ScrollView type; only getRoot exposes it.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Filled from the id ViewIds2.addInterval; like several fields here, its name adds a suffix
     * the id lacks, so search the layout by the id.
     */
    @NonNull
    public final Button addIntervalButton;

    @NonNull
    public final Button applyIntervalButton;

    @NonNull
    public final Button backEditingButton;

    /**
     * A ConstraintLayout Flow helper; it is a View subclass, so the lookup finds it like any other
     * child.
     */
    @NonNull
    public final Flow bottomButtons;

    @NonNull
    public final TextView chooseModeLabel;

    /**
     * The three radio buttons and radioGroup are bound as separate fields; the binding itself
     * holds no link between them.
     */
    @NonNull
    public final RadioButton continuousRadioButton;

    @NonNull
    public final Button copyToOtherDaysButton;

    @NonNull
    public final RadioButton disabledRadioButton;

    /**
     * Filled from the id ViewIds2.divider1, not from an id named divider.
     */
    @NonNull
    public final View divider;

    /**
     * Filled from ViewIds2.errorImg; successImage likewise comes from successImg.
     */
    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final TextView messageBody;

    @NonNull
    public final TextView messageTitle;

    /**
     * Typed as LinearLayout, so the view with this id must be a LinearLayout or the cast in bind
     * fails.
     */
    @NonNull
    public final LinearLayout messagesFlow;

    /**
     * The lookup accepts only a CircularProgressIndicator or a subclass of it.
     */
    @NonNull
    public final CircularProgressIndicator progressView;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RadioButton recordEventsRadioButton;

    @NonNull
    public final ImageView successImage;

    /**
     * The edit text and its ReadOnlyTextInputLayout use separate ids and separate fields; the
     * start pair below follows the same pattern.
     */
    @NonNull
    public final TextInputEditText timeConstraintEnd;

    @NonNull
    public final ReadOnlyTextInputLayout timeConstraintEndLayout;

    @NonNull
    public final TextInputEditText timeConstraintStart;

    @NonNull
    public final ReadOnlyTextInputLayout timeConstraintStartLayout;

    /**
     * Plain View type, so a view of any class with this id passes the lookup.
     */
    @NonNull
    public final View timeConstraintsSeparator;

    /**
     * Project view class; the binding only stores it and calls nothing on it.
     */
    @NonNull
    public final TimeFrameView timeFrame;

    @NonNull
    public final TextView timeRangeLabel;

    @NonNull
    public final Button tryAgainButton;

    /**
     * Private, so bind is the only way to build an instance. Parameter names follow the ids while
     * fields carry the longer names, and the body maps each one across. Five Buttons, three
     * RadioButtons and several other repeated types sit side by side, so a swapped argument
     * compiles and silently binds the wrong view.
     */
    private TimeIntervalEditorBinding(
            @NonNull ScrollView rootView,
            @NonNull Button addInterval,
            @NonNull Button applyInterval,
            @NonNull Button backEditing,
            @NonNull Flow bottomButtons,
            @NonNull TextView chooseModeLabel,
            @NonNull RadioButton continuousRadioBtn,
            @NonNull Button copyToOtherDays,
            @NonNull RadioButton disabledRadioBtn,
            @NonNull View divider1,
            @NonNull ImageView errorImg,
            @NonNull TextView messageBody,
            @NonNull TextView messageTitle,
            @NonNull LinearLayout messagesFlow,
            @NonNull CircularProgressIndicator progressView,
            @NonNull RadioGroup radioGroup,
            @NonNull RadioButton recordEventsRadioBtn,
            @NonNull ImageView successImg,
            @NonNull TextInputEditText timeConstraintEnd,
            @NonNull ReadOnlyTextInputLayout timeConstraintEndLayout,
            @NonNull TextInputEditText timeConstraintStart,
            @NonNull ReadOnlyTextInputLayout timeConstraintStartLayout,
            @NonNull View timeConstraintsSeparator,
            @NonNull TimeFrameView timeFrame,
            @NonNull TextView timeRangeLabel,
            @NonNull Button tryAgain) {
        this.rootView = rootView;
        this.addIntervalButton = addInterval;
        this.applyIntervalButton = applyInterval;
        this.backEditingButton = backEditing;
        this.bottomButtons = bottomButtons;
        this.chooseModeLabel = chooseModeLabel;
        this.continuousRadioButton = continuousRadioBtn;
        this.copyToOtherDaysButton = copyToOtherDays;
        this.disabledRadioButton = disabledRadioBtn;
        // The one place where the id-based name divider1 becomes the field divider.
        this.divider = divider1;
        this.errorImage = errorImg;
        this.messageBody = messageBody;
        this.messageTitle = messageTitle;
        this.messagesFlow = messagesFlow;
        this.progressView = progressView;
        this.radioGroup = radioGroup;
        this.recordEventsRadioButton = recordEventsRadioBtn;
        this.successImage = successImg;
        this.timeConstraintEnd = timeConstraintEnd;
        this.timeConstraintEndLayout = timeConstraintEndLayout;
        this.timeConstraintStart = timeConstraintStart;
        this.timeConstraintStartLayout = timeConstraintStartLayout;
        this.timeConstraintsSeparator = timeConstraintsSeparator;
        this.timeFrame = timeFrame;
        this.timeRangeLabel = timeRangeLabel;
        this.tryAgainButton = tryAgain;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it.
     * <p>
     * If {@code attachToRoot} is {@code true}, the inflated layout will be attached
     * to {@code root} as a child.
     *
     * @param inflater The layout inflater
     * @param root The view group to attach to if {@code attachToRoot} is {@code true}
     * @param attachToRoot Whether to attach inflated layout to {@code root}
     */
    @NonNull
    public static TimeIntervalEditorBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        // root goes to the inflater with attach false so the inflated ScrollView gets layout
        // params generated by root and the call returns that ScrollView itself; adding it to root
        // happens below only if requested.
        View view = inflater.inflate(com.zentarix.client.StringIds.timeIntervalEditor, root, false);
        if (attachToRoot) {
            // A true attachToRoot needs a non-null root, because addView is called on it directly.
            root.addView(view);
        }
        // Bind runs after the view is attached, so a missing child throws while the view already
        // sits in root.
        return bind(view);
    }

    /**
     * Bind the binding ({@link TimeIntervalEditorBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static TimeIntervalEditorBinding bind(@NonNull View rootView) {
        // Reassigned before every lookup so the error path can report which id failed.
        int id;
        // Only a failed lookup leaves this block; full success returns from inside it.
        missingId: {
            id = com.zentarix.client.ViewIds2.addInterval;
            // The generic lookup result is cast to Button on assignment; an id found on a view of
            // another class throws ClassCastException instead of the error below.
            Button addIntervalButton = ViewBindings.findChildViewById(rootView, id);
            if (addIntervalButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.applyInterval;
            Button applyIntervalButton = ViewBindings.findChildViewById(rootView, id);
            if (applyIntervalButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.backEditing;
            Button backEditingButton = ViewBindings.findChildViewById(rootView, id);
            if (backEditingButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.bottomButtons;
            Flow bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.chooseModeLabel;
            TextView chooseModeLabel = ViewBindings.findChildViewById(rootView, id);
            if (chooseModeLabel == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.continuousRadioBtn;
            RadioButton continuousRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (continuousRadioButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.copyToOtherDays;
            Button copyToOtherDaysButton = ViewBindings.findChildViewById(rootView, id);
            if (copyToOtherDaysButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.disabledRadioBtn;
            RadioButton disabledRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (disabledRadioButton == null) {
                break missingId;
            }
            // The id divider1 fills the local and field named divider.
            id = com.zentarix.client.ViewIds2.divider1;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.errorImg;
            ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
            if (errorImage == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.messageBody;
            TextView messageBody = ViewBindings.findChildViewById(rootView, id);
            if (messageBody == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.messageTitle;
            // Example: a layout that has messageBody but lacks messageTitle passes the first
            // eleven lookups, leaves id set to messageTitle and breaks, so the error names
            // messageTitle even if later ids such as tryAgain are missing too.
            TextView messageTitle = ViewBindings.findChildViewById(rootView, id);
            if (messageTitle == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.messagesFlow;
            LinearLayout messagesFlow = ViewBindings.findChildViewById(rootView, id);
            if (messagesFlow == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.progressView;
            CircularProgressIndicator progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.radioGroup;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.recordEventsRadioBtn;
            RadioButton recordEventsRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (recordEventsRadioButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.successImg;
            ImageView successImage = ViewBindings.findChildViewById(rootView, id);
            if (successImage == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeConstraintEnd;
            TextInputEditText timeConstraintEnd = ViewBindings.findChildViewById(rootView, id);
            if (timeConstraintEnd == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeConstraintEndLayout;
            ReadOnlyTextInputLayout timeConstraintEndLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeConstraintEndLayout == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeConstraintStart;
            TextInputEditText timeConstraintStart = ViewBindings.findChildViewById(rootView, id);
            if (timeConstraintStart == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeConstraintStartLayout;
            ReadOnlyTextInputLayout timeConstraintStartLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeConstraintStartLayout == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeConstraintsSeparator;
            View timeConstraintsSeparator = ViewBindings.findChildViewById(rootView, id);
            if (timeConstraintsSeparator == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeFrame;
            TimeFrameView timeFrame = ViewBindings.findChildViewById(rootView, id);
            if (timeFrame == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.timeRangeLabel;
            TextView timeRangeLabel = ViewBindings.findChildViewById(rootView, id);
            if (timeRangeLabel == null) {
                break missingId;
            }
            // Last lookup; reaching the return below means all twenty-five ids were found.
            id = com.zentarix.client.ViewIds2.tryAgain;
            Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
            if (tryAgainButton == null) {
                break missingId;
            }
            // The root cast to ScrollView comes after the lookups, so a wrong root type fails only
            // once every child exists; arguments must follow the constructor's parameter order
            // exactly.
            return new TimeIntervalEditorBinding((ScrollView) rootView, addIntervalButton,
                    applyIntervalButton, backEditingButton, bottomButtons, chooseModeLabel,
                    continuousRadioButton, copyToOtherDaysButton, disabledRadioButton, divider,
                    errorImage, messageBody, messageTitle, messagesFlow, progressView, radioGroup,
                    recordEventsRadioButton, successImage, timeConstraintEnd, timeConstraintEndLayout,
                    timeConstraintStart, timeConstraintStartLayout, timeConstraintsSeparator,
                    timeFrame, timeRangeLabel, tryAgainButton);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
