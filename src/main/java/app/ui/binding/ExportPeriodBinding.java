/*
 * Binds the export period form: start and end labels, a date field and a time field for each end,
 * the text inputs inside those fields, and an export button. Each date or time entry is held as a
 * ReadOnlyTextInputLayout plus its TextInputEditText, and both are exposed as separate fields.
 * bind resolves all eleven children in a fixed order and throws on the first absent one, naming
 * it. inflate builds the tree and passes the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.views.ReadOnlyTextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class ExportPeriodBinding {
    private final ConstraintLayout root;

    /**
     * The field layouts and their edit texts are looked up independently by their own ids; bind
     * does not check that each text sits inside the matching layout.
     */
    public final ReadOnlyTextInputLayout endDateField;

    public final TextInputEditText endDateText;

    public final TextView endLabel;

    public final ReadOnlyTextInputLayout endTimeField;

    public final TextInputEditText endTimeText;

    /**
     * Named exportButton here but resolved from the id ViewIds2.exportBtn, so renaming one does
     * not rename the other.
     */
    public final Button exportButton;

    public final ReadOnlyTextInputLayout startDateField;

    public final TextInputEditText startDateText;

    public final TextView startLabel;

    public final ReadOnlyTextInputLayout startTimeField;

    public final TextInputEditText startTimeText;

    private ExportPeriodBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final ReadOnlyTextInputLayout endDateField,
            @NonNull final TextInputEditText endDateText,
            @NonNull final TextView endLabel,
            @NonNull final ReadOnlyTextInputLayout endTimeField,
            @NonNull final TextInputEditText endTimeText,
            @NonNull final Button exportButton,
            @NonNull final ReadOnlyTextInputLayout startDateField,
            @NonNull final TextInputEditText startDateText,
            @NonNull final TextView startLabel,
            @NonNull final ReadOnlyTextInputLayout startTimeField,
            @NonNull final TextInputEditText startTimeText
            ) {
        this.root = rootView;
        this.endDateField = endDateField;
        this.endDateText = endDateText;
        this.endLabel = endLabel;
        this.endTimeField = endTimeField;
        this.endTimeText = endTimeText;
        this.exportButton = exportButton;
        this.startDateField = startDateField;
        this.startDateText = startDateText;
        this.startLabel = startLabel;
        this.startTimeField = startTimeField;
        this.startTimeText = startTimeText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ExportPeriodBinding bind(@NonNull final View rootView) {
        // Lookups run end date field, end date text, end label, end time field, end time text and
        // export button, then the start group in the same pattern. id is updated before each one
        // so a failure reports the exact view; for example, a missing start label yields its
        // resource name even though the eight earlier views resolved.
        int id = ViewIds2.endDateField;
        ReadOnlyTextInputLayout endDateField = ViewBindings.findChildViewById(rootView, id);
        if (endDateField != null) {
            id = ViewIds2.endDateText;
            TextInputEditText endDateText = ViewBindings.findChildViewById(rootView, id);
            if (endDateText != null) {
                id = ViewIds2.endLabel;
                TextView endLabel = ViewBindings.findChildViewById(rootView, id);
                if (endLabel != null) {
                    id = ViewIds2.endTimeField;
                    ReadOnlyTextInputLayout endTimeField = ViewBindings.findChildViewById(rootView, id);
                    if (endTimeField != null) {
                        id = ViewIds2.endTimeText;
                        TextInputEditText endTimeText = ViewBindings.findChildViewById(rootView, id);
                        if (endTimeText != null) {
                            id = ViewIds2.exportBtn;
                            Button exportButton = ViewBindings.findChildViewById(rootView, id);
                            if (exportButton != null) {
                                id = ViewIds2.startDateField;
                                ReadOnlyTextInputLayout startDateField = ViewBindings.findChildViewById(rootView, id);
                                if (startDateField != null) {
                                    id = ViewIds2.startDateText;
                                    TextInputEditText startDateText = ViewBindings.findChildViewById(rootView, id);
                                    if (startDateText != null) {
                                        id = ViewIds2.startLabel;
                                        TextView startLabel = ViewBindings.findChildViewById(rootView, id);
                                        if (startLabel != null) {
                                            id = ViewIds2.startTimeField;
                                            ReadOnlyTextInputLayout startTimeField = ViewBindings.findChildViewById(rootView, id);
                                            if (startTimeField != null) {
                                                id = ViewIds2.startTimeText;
                                                TextInputEditText startTimeText = ViewBindings.findChildViewById(rootView, id);
                                                if (startTimeText != null) {
                                                    // The root must be a ConstraintLayout. The cast
                                                    // happens only after all eleven lookups succeed, so
                                                    // a wrong root type surfaces as ClassCastException
                                                    // rather than as the missing-view message.
                                                    return new ExportPeriodBinding((ConstraintLayout) rootView, endDateField, endDateText, endLabel, endTimeField, endTimeText, exportButton, startDateField, startDateText, startLabel, startTimeField, startTimeText);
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
        // getResourceName converts the failing numeric id into its full resource name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ExportPeriodBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToParent is withheld from the inflater so the root is returned with parent-derived
        // layout parameters. The manual addView then attaches it, which requires parent to be
        // non-null when attachToParent is true.
        View root = layoutInflater.inflate(StringIds.exportPeriodLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
