/*
 * Binds the event list item layout, a FrameLayout holding camera and event labels, an icon, an
 * image with a placeholder and a menu button. inflate builds StringIds.event_item and passes the
 * root to bind. bind looks up all eight children by id in a fixed order and returns the binding
 * only if every one exists; otherwise it throws naming the first missing id. The layout shares ids
 * such as img_image and menu_button with the event card, but here img_image is read as a plain
 * ImageView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

public final class EventItemBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView cameraGroupName;

    @NonNull
    public final TextView cameraName;

    @NonNull
    public final ImageView eventIcon;

    @NonNull
    public final ImageView imgImage;

    /**
     * A separate ImageView from imgImage. bind requires both ids, so the layout must keep both
     * present even if only one is shown at a time.
     */
    @NonNull
    public final ImageView imgPlaceholder;

    @NonNull
    public final Button menuButton;

    @NonNull
    public final TextView txtDateTime;

    @NonNull
    public final TextView txtEvent;

    private EventItemBinding(@NonNull FrameLayout rootView, @NonNull TextView cameraGroupName, @NonNull TextView cameraName, @NonNull ImageView eventIcon, @NonNull ImageView imgImage, @NonNull ImageView imgPlaceholder, @NonNull Button menuButton, @NonNull TextView txtDateTime, @NonNull TextView txtEvent) {
        this.rootView = rootView;
        this.cameraGroupName = cameraGroupName;
        this.cameraName = cameraName;
        this.eventIcon = eventIcon;
        this.imgImage = imgImage;
        this.imgPlaceholder = imgPlaceholder;
        this.menuButton = menuButton;
        this.txtDateTime = txtDateTime;
        this.txtEvent = txtEvent;
    }

    @NonNull
    public static EventItemBinding bind(@NonNull View rootView) {
        // i tracks the id being looked up so the throw below can name it. For example, when
        // camera_group_name and camera_name resolve but event_icon does not, the message names
        // event_icon.
        int i = ViewIds2.camera_group_name;
        TextView cameraGroupName = ViewBindings.findChildViewById(rootView, i);
        if (cameraGroupName != null) {
            i = ViewIds2.camera_name;
            TextView cameraName = ViewBindings.findChildViewById(rootView, i);
            if (cameraName != null) {
                i = ViewIds2.event_icon;
                ImageView eventIcon = ViewBindings.findChildViewById(rootView, i);
                if (eventIcon != null) {
                    i = ViewIds2.img_image;
                    ImageView imgImage = ViewBindings.findChildViewById(rootView, i);
                    if (imgImage != null) {
                        i = ViewIds2.img_placeholder;
                        ImageView imgPlaceholder = ViewBindings.findChildViewById(rootView, i);
                        if (imgPlaceholder != null) {
                            i = ViewIds2.menu_button;
                            Button menuButton = ViewBindings.findChildViewById(rootView, i);
                            if (menuButton != null) {
                                i = ViewIds2.txt_date_time;
                                TextView dateTimeText = ViewBindings.findChildViewById(rootView, i);
                                if (dateTimeText != null) {
                                    i = ViewIds2.txt_event;
                                    TextView eventText = ViewBindings.findChildViewById(rootView, i);
                                    if (eventText != null) {
                                        // The root is cast to FrameLayout only after all eight
                                        // lookups succeed, so a root of another type fails with
                                        // ClassCastException rather than the missing-view message.
                                        return new EventItemBinding((FrameLayout) rootView, cameraGroupName, cameraName, eventIcon, imgImage, imgPlaceholder, menuButton, dateTimeText, eventText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EventItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null. The root is added to parent before
        // bind runs, so a failing bind still leaves the root attached.
        View root = inflater.inflate(StringIds.event_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
