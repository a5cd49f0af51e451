/*
 * Gives typed access to the twenty-one child views of the event card layout: camera and event
 * labels, clip playback buttons, two progress indicators, a media container and ConstraintLayout
 * helpers. inflate builds StringIds.event_card and passes the root to bind, which resolves every
 * child by id in one nested chain. The card is returned only when all of them exist; otherwise
 * bind throws with the name of the first id it failed to find. Callers then read the public final
 * fields directly and use getRoot for the MaterialCardView that contains them.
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
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.events.SpriteAnimationView;

public final class EventCardBinding {
    /**
     * Kept private and exposed only through getRoot. It is the same view passed to bind, cast to
     * MaterialCardView.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView cameraGroupName;

    @NonNull
    public final TextView cameraName;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final ImageView eventIcon;

    /**
     * Typed as SpriteAnimationView, unlike the plain ImageView read from the same id in
     * EventItemBinding. The view at img_image in this layout must be of that class, or the lookup
     * line in bind throws ClassCastException.
     */
    @NonNull
    public final SpriteAnimationView imgImage;

    /**
     * One of two progress indicators on the card: this one is circular, while progress further
     * down is linear. They have different types, so they cannot be mixed up in the constructor
     * call.
     */
    @NonNull
    public final CircularProgressIndicator loader;

    /**
     * A FrameLayout container. bind only checks that it exists, and nothing in this class puts
     * content into it.
     */
    @NonNull
    public final FrameLayout mediaPlayer;

    @NonNull
    public final Button menuButton;

    /**
     * Flow is a ConstraintLayout helper that arranges the views it references. This field and
     * onTapOverlay are the card's two Flow helpers, told apart only by id, so swapping them in the
     * constructor call would still compile.
     */
    @NonNull
    public final Flow onCompleteOverlay;

    @NonNull
    public final Flow onTapOverlay;

    @NonNull
    public final Button playButton;

    @NonNull
    public final Button playClipAgain;

    @NonNull
    public final Button playFullRecord;

    /**
     * A second Button alongside playFullRecord, bound from play_full_record2. bind's local for it
     * is named playFullRecordAlt.
     */
    @NonNull
    public final Button playFullRecord2;

    @NonNull
    public final LinearProgressIndicator progress;

    @NonNull
    public final Button shareButton;

    @NonNull
    public final Button stopClipPlaying;

    /**
     * Barrier and Guideline are ConstraintLayout positioning helpers, yet they are bound like any
     * other child. Removing either from the layout makes bind throw.
     */
    @NonNull
    public final Barrier textEndBarrier;

    @NonNull
    public final Guideline textEndGuideline;

    @NonNull
    public final TextView txtDateTime;

    @NonNull
    public final TextView txtEvent;

    /**
     * Parameters are positional, and seven of them are Buttons and five are TextViews. An argument
     * swapped in bind still compiles and silently assigns the wrong view, so the call in bind must
     * keep this exact order.
     */
    private EventCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView cameraGroupName, @NonNull TextView cameraName, @NonNull TextView errorTextView, @NonNull ImageView eventIcon, @NonNull SpriteAnimationView imgImage, @NonNull CircularProgressIndicator loader, @NonNull FrameLayout mediaPlayer, @NonNull Button menuButton, @NonNull Flow onCompleteOverlay, @NonNull Flow onTapOverlay, @NonNull Button playButton, @NonNull Button playClipAgain, @NonNull Button playFullRecord, @NonNull Button playFullRecord2, @NonNull LinearProgressIndicator progress, @NonNull Button shareButton, @NonNull Button stopClipPlaying, @NonNull Barrier textEndBarrier, @NonNull Guideline textEndGuideline, @NonNull TextView txtDateTime, @NonNull TextView txtEvent) {
        this.rootView = rootView;
        this.cameraGroupName = cameraGroupName;
        this.cameraName = cameraName;
        this.errorTextView = errorTextView;
        this.eventIcon = eventIcon;
        this.imgImage = imgImage;
        this.loader = loader;
        this.mediaPlayer = mediaPlayer;
        this.menuButton = menuButton;
        this.onCompleteOverlay = onCompleteOverlay;
        this.onTapOverlay = onTapOverlay;
        this.playButton = playButton;
        this.playClipAgain = playClipAgain;
        this.playFullRecord = playFullRecord;
        this.playFullRecord2 = playFullRecord2;
        this.progress = progress;
        this.shareButton = shareButton;
        this.stopClipPlaying = stopClipPlaying;
        this.textEndBarrier = textEndBarrier;
        this.textEndGuideline = textEndGuideline;
        this.txtDateTime = txtDateTime;
        this.txtEvent = txtEvent;
    }

    @NonNull
    public static EventCardBinding bind(@NonNull View rootView) {
        // Each step stores the id it is about to search for in i, and only descends to the next
        // lookup when the view is found. A miss falls out of every enclosing if to the throw at
        // the end, with i still holding that id.
        int i = ViewIds2.camera_group_name;
        TextView cameraGroupName = ViewBindings.findChildViewById(rootView, i);
        if (cameraGroupName != null) {
            i = ViewIds2.camera_name;
            TextView cameraName = ViewBindings.findChildViewById(rootView, i);
            if (cameraName != null) {
                i = ViewIds2.error_text_view;
                TextView errorText = ViewBindings.findChildViewById(rootView, i);
                if (errorText != null) {
                    i = ViewIds2.event_icon;
                    ImageView eventIcon = ViewBindings.findChildViewById(rootView, i);
                    if (eventIcon != null) {
                        i = ViewIds2.img_image;
                        // findChildViewById is generic, so the cast to the declared local type
                        // happens at this assignment. A view of another class under img_image
                        // throws ClassCastException here rather than reaching the missing-view
                        // message.
                        SpriteAnimationView spriteAnimation = ViewBindings.findChildViewById(rootView, i);
                        if (spriteAnimation != null) {
                            i = ViewIds2.loader;
                            CircularProgressIndicator loader = ViewBindings.findChildViewById(rootView, i);
                            if (loader != null) {
                                i = ViewIds2.media_player;
                                FrameLayout mediaPlayer = ViewBindings.findChildViewById(rootView, i);
                                if (mediaPlayer != null) {
                                    i = ViewIds2.menu_button;
                                    Button menuButton = ViewBindings.findChildViewById(rootView, i);
                                    if (menuButton != null) {
                                        i = ViewIds2.on_complete_overlay;
                                        Flow onCompleteOverlay = ViewBindings.findChildViewById(rootView, i);
                                        if (onCompleteOverlay != null) {
                                            i = ViewIds2.on_tap_overlay;
                                            Flow onTapOverlay = ViewBindings.findChildViewById(rootView, i);
                                            if (onTapOverlay != null) {
                                                i = ViewIds2.play_button;
                                                Button playButton = ViewBindings.findChildViewById(rootView, i);
                                                if (playButton != null) {
                                                    i = ViewIds2.play_clip_again;
                                                    Button playClipAgain = ViewBindings.findChildViewById(rootView, i);
                                                    if (playClipAgain != null) {
                                                        i = ViewIds2.play_full_record;
                                                        Button playFullRecord = ViewBindings.findChildViewById(rootView, i);
                                                        if (playFullRecord != null) {
                                                            i = ViewIds2.play_full_record2;
                                                            Button playFullRecordAlt = ViewBindings.findChildViewById(rootView, i);
                                                            if (playFullRecordAlt != null) {
                                                                i = ViewIds2.progress;
                                                                LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, i);
                                                                if (progress != null) {
                                                                    i = ViewIds2.share_button;
                                                                    Button shareButton = ViewBindings.findChildViewById(rootView, i);
                                                                    if (shareButton != null) {
                                                                        i = ViewIds2.stop_clip_playing;
                                                                        Button stopClipPlaying = ViewBindings.findChildViewById(rootView, i);
                                                                        if (stopClipPlaying != null) {
                                                                            i = ViewIds2.text_end_barrier;
                                                                            Barrier textEndBarrier = ViewBindings.findChildViewById(rootView, i);
                                                                            if (textEndBarrier != null) {
                                                                                i = ViewIds2.text_end_guideline;
                                                                                Guideline textEndGuideline = ViewBindings.findChildViewById(rootView, i);
                                                                                if (textEndGuideline != null) {
                                                                                    i = ViewIds2.txt_date_time;
                                                                                    TextView dateTimeText = ViewBindings.findChildViewById(rootView, i);
                                                                                    if (dateTimeText != null) {
                                                                                        i = ViewIds2.txt_event;
                                                                                        TextView eventText = ViewBindings.findChildViewById(rootView, i);
                                                                                        if (eventText != null) {
                                                                                            // Arguments follow the constructor's parameter
                                                                                            // order. Locals named differently from their fields
                                                                                            // map as follows: errorText to errorTextView,
                                                                                            // spriteAnimation to imgImage, playFullRecordAlt to
                                                                                            // playFullRecord2, dateTimeText to txtDateTime and
                                                                                            // eventText to txtEvent. The root is cast only here,
                                                                                            // after all lookups succeed.
                                                                                            return new EventCardBinding((MaterialCardView) rootView, cameraGroupName, cameraName, errorText, eventIcon, spriteAnimation, loader, mediaPlayer, menuButton, onCompleteOverlay, onTapOverlay, playButton, playClipAgain, playFullRecord, playFullRecordAlt, progress, shareButton, stopClipPlaying, textEndBarrier, textEndGuideline, dateTimeText, eventText);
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
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first missing child. For example, if every view through share_button is
        // found but stop_clip_playing is absent, i equals stop_clip_playing's id and the exception
        // text ends with the full resource name that getResourceName returns for it.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EventCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed so the inflated root gets layout params for that container, yet
        // attachToRoot is false so only the explicit addView below attaches it. With
        // attachToParent true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(StringIds.event_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached. A missing child therefore throws even
        // after the root has already been added to parent.
        return bind(root);
    }

    @NonNull
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
