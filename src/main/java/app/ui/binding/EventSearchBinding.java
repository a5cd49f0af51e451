/*
 * Collects the fourteen views of a search form: text input layouts with their edit texts, grouped
 * as start, end and types, plus their labels and a search button. bind looks each one up by id in
 * a fixed order and calls the constructor only when every lookup succeeded, so a built holder
 * never has a null field. The first absent view stops the chain and is named in a
 * NullPointerException. FlipperToolbarBinding reaches this class through its normal_state child
 * view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.views.ReadOnlyTextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class EventSearchBinding {
    private final ConstraintLayout rootView;

    /**
     * Each ReadOnlyTextInputLayout and its TextInputEditText are separate required ids, and bind
     * checks the layout before its text.
     */
    public final ReadOnlyTextInputLayout endDateLayout;

    public final TextInputEditText endDateText;

    public final TextView endLabel;

    public final ReadOnlyTextInputLayout endTimeLayout;

    public final TextInputEditText endTimeText;

    public final Button searchButton;

    public final ReadOnlyTextInputLayout startDateLayout;

    public final TextInputEditText startDateText;

    public final TextView startLabel;

    public final ReadOnlyTextInputLayout startTimeLayout;

    public final TextInputEditText startTimeText;

    public final ReadOnlyTextInputLayout typesLayout;

    public final TextView typesLabel;

    public final TextInputEditText typesText;

    /**
     * All fifteen arguments are positional and several share a type, so swapping two of the same
     * type, such as endDateText and startDateText, compiles but binds the wrong view. The order
     * here must match the call in bind.
     */
    private EventSearchBinding(ConstraintLayout rootView, ReadOnlyTextInputLayout endDateLayout,
            TextInputEditText endDateText, TextView endLabel,
            ReadOnlyTextInputLayout endTimeLayout, TextInputEditText endTimeText, Button searchButton,
            ReadOnlyTextInputLayout startDateLayout, TextInputEditText startDateText,
            TextView startLabel, ReadOnlyTextInputLayout startTimeLayout,
            TextInputEditText startTimeText, ReadOnlyTextInputLayout typesLayout,
            TextView typesLabel, TextInputEditText typesText) {
        this.rootView = rootView;
        this.endDateLayout = endDateLayout;
        this.endDateText = endDateText;
        this.endLabel = endLabel;
        this.endTimeLayout = endTimeLayout;
        this.endTimeText = endTimeText;
        this.searchButton = searchButton;
        this.startDateLayout = startDateLayout;
        this.startDateText = startDateText;
        this.startLabel = startLabel;
        this.startTimeLayout = startTimeLayout;
        this.startTimeText = startTimeText;
        this.typesLayout = typesLayout;
        this.typesLabel = typesLabel;
        this.typesText = typesText;
    }

    /**
     * Lookups run through the end fields first, then the search button, then the start fields,
     * then the types fields. The message names the first absent id in that order; for example,
     * with both end_label and types_text missing, it names end_label. Adding a required view means
     * adding a new nested check plus a new constructor argument.
     */
    public static EventSearchBinding bind(View rootView) {
        int id;
        // The label lets any failed check leave the whole nested chain at once, dropping to the
        // code after the block with id still set.
        missingId: {
            id = ViewIds2.end_date_layout;
            ReadOnlyTextInputLayout endDateLayout = ViewBindings.findChildViewById(rootView, id);
            if (endDateLayout != null) {
                id = ViewIds2.end_date_text;
                TextInputEditText endDateText = ViewBindings.findChildViewById(rootView, id);
                if (endDateText != null) {
                    id = ViewIds2.end_label;
                    TextView endLabel = ViewBindings.findChildViewById(rootView, id);
                    if (endLabel != null) {
                        id = ViewIds2.end_time_layout;
                        ReadOnlyTextInputLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
                        if (endTimeLayout != null) {
                            id = ViewIds2.end_time_text;
                            TextInputEditText endTimeText = ViewBindings.findChildViewById(rootView, id);
                            if (endTimeText != null) {
                                id = ViewIds2.search_button;
                                Button searchButton = ViewBindings.findChildViewById(rootView, id);
                                if (searchButton != null) {
                                    id = ViewIds2.start_date_layout;
                                    ReadOnlyTextInputLayout startDateLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (startDateLayout != null) {
                                        id = ViewIds2.start_date_text;
                                        TextInputEditText startDateText = ViewBindings.findChildViewById(rootView, id);
                                        if (startDateText != null) {
                                            id = ViewIds2.start_label;
                                            TextView startLabel = ViewBindings.findChildViewById(rootView, id);
                                            if (startLabel != null) {
                                                id = ViewIds2.start_time_layout;
                                                ReadOnlyTextInputLayout startTimeLayout = ViewBindings.findChildViewById(rootView, id);
                                                if (startTimeLayout != null) {
                                                    id = ViewIds2.start_time_text;
                                                    TextInputEditText startTimeText = ViewBindings.findChildViewById(rootView, id);
                                                    if (startTimeText != null) {
                                                        id = ViewIds2.types_layout;
                                                        ReadOnlyTextInputLayout typesLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (typesLayout != null) {
                                                            id = ViewIds2.types_label;
                                                            TextView typesLabel = ViewBindings.findChildViewById(rootView, id);
                                                            if (typesLabel != null) {
                                                                id = ViewIds2.types_text;
                                                                TextInputEditText typesText = ViewBindings.findChildViewById(rootView, id);
                                                                if (typesText != null) {
                                                                    // The root cast requires a ConstraintLayout;
                                                                    // FlipperToolbarBinding passes its normal_state view
                                                                    // here, so that view must be one as well.
                                                                    return new EventSearchBinding((ConstraintLayout) rootView, endDateLayout, endDateText, endLabel, endTimeLayout, endTimeText, searchButton, startDateLayout, startDateText, startLabel, startTimeLayout, startTimeText, typesLayout, typesLabel, typesText);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a failed check, with id still holding the view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
