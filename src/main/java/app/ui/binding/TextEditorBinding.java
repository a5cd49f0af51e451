/*
 * Binds a FrameLayout root with a single EditText child to typed fields. bind throws with the
 * resource name if the editor ID is absent. inflate builds the layout from StringIds.textEditor,
 * optionally adds it to a parent, and then runs bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class TextEditorBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final EditText editor;

    private TextEditorBinding(@NonNull FrameLayout rootView,
        @NonNull EditText editor) {
        this.root = rootView;
        this.editor = editor;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With only one lookup, any missing-view error always names ViewIds2.editor.
     */
    @NonNull
    public static TextEditorBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.editor;
            EditText editor = ViewBindings.findChildViewById(rootView, id);
            if (editor == null) {
                break missingId;
            }

            // The FrameLayout cast runs after the editor is found, so a root of the wrong type
            // throws a ClassCastException and not the missing-view message.
            return new TextEditorBinding((FrameLayout) rootView, editor);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TextEditorBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and uses parent only for layout params. When attachToParent
        // is true, parent must be non-null for the addView below.
        View root = inflater.inflate(StringIds.textEditor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
