/*
 * Binds a ConstraintLayout-rooted dialog layout with cancel and retry buttons, a
 * PushToTalkCallIndicator and a message text. inflate creates it from StringIds.pushToTalkDialog
 * and delegates to bind. bind resolves the four children by id and builds the binding, or throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.player.ptt.PushToTalkCallIndicator;
import androidx.viewbinding.ViewBindings;

public final class PushToTalkDialogBinding {
    private final ConstraintLayout rootView;

    public final Button cancelButton;

    public final PushToTalkCallIndicator callIndicator;

    public final TextView messageText;

    public final Button retryButton;

    /**
     * The constructor takes the two buttons before the indicator and message, which matches bind's
     * lookup order rather than the field declaration order.
     */
    private PushToTalkDialogBinding(ConstraintLayout rootView, Button cancelButton,
            Button retryButton, PushToTalkCallIndicator callIndicator, TextView messageText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.retryButton = retryButton;
        this.callIndicator = callIndicator;
        this.messageText = messageText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is false, the parent may be null; when it is true, a null parent throws
     * NullPointerException at addView.
     */
    public static PushToTalkDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.pushToTalkDialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run cancel, retry, indicator, message. With the retry button and the message both
     * absent, the exception names buttonRetry.
     */
    public static PushToTalkDialogBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.buttonCancel;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ViewIds2.buttonRetry;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = ViewIds2.callIndicator;
            PushToTalkCallIndicator callIndicator = ViewBindings.findChildViewById(rootView, id);
            if (callIndicator == null) {
                break missingId;
            }

            id = ViewIds2.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            return new PushToTalkDialogBinding((ConstraintLayout) rootView, cancelButton,
                retryButton, callIndicator, messageText);
        }
        // This line is reached only by a break, so id still holds the last id assigned, which is
        // the one whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
