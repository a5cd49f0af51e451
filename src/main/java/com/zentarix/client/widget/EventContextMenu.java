/*
 * Builds a popup menu of actions for one camera event and forwards the chosen action to a
 * CameraEventListener. Each item's visibility comes from a predicate over the event's address,
 * image URL, clip URL and type, the current user's clip feature flag, and the cameraDeleted and
 * withShareItem flags fixed at construction. show creates an instance and displays it at an
 * anchor, while shouldShow creates one only to ask whether any item would be offered. Clicks go
 * through onMenuItemSelected, which maps menu ids to actions that each recheck their URL or
 * address before calling the listener.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.zentarix.client.BoolIds;
import com.zentarix.client.PluralsIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.sdk.network.data.v4.User;

import locator.ServiceLocator;
import logging.Logger;
import app.api.UserRepository;

public class EventContextMenu {

    /**
     * Both dependencies are looked up from ServiceLocator whenever an instance is created,
     * including the instances shouldShow builds only to run the predicates.
     */
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final UserRepository userProvider = ServiceLocator.get(UserRepository.class);
    private final Context context;
    private final CameraEvent event;
    private final boolean cameraDeleted;
    private final boolean withShareItem;
    private final CameraEventListener listener;
    /**
     * Null until showAt runs and again after dismiss; showAt replaces it on every call.
     */
    private PopupMenu popupMenu;

    /**
     * Private, so instances come only from show and shouldShow; all inputs are fixed for the
     * instance's lifetime.
     */
    private EventContextMenu(
            Context context,
            CameraEvent event,
            boolean cameraDeleted,
            boolean withShareItem,
            CameraEventListener eventMenuListener
    ) {
        this.context = context;
        this.event = event;
        this.cameraDeleted = cameraDeleted;
        this.withShareItem = withShareItem;
        this.listener = eventMenuListener;
    }

    /**
     * Needs a non-null address and the listener's agreement for that address and event type; this
     * predicate controls openEventItem, not openCameraItem.
     */
    private boolean canShowCameraItem() {
        String cameraId = event.getAddress();
        return (cameraId != null) && listener.shouldHandleEvent(cameraId, event.getType());
    }

    /**
     * Type codes 1 and 2 never get a preview even when an image URL is present.
     */
    private boolean canShowPreviewItem() {
        return event.getImageUrl() != null && !isArchiveType(event.getType());
    }

    /**
     * Passes only with a signed-in user who has the clips feature, a clip URL that is non-null and
     * not blank (for example "   " fails isBlank), a type other than 1 or 2, and a camera that is
     * not deleted. The null test comes before isBlank so isBlank is only called with a string.
     */
    private boolean canShowDownloadItem() {
        User currentUser = userProvider.getUserOrNull();
        if ((currentUser == null)
                || !currentUser.isEventClipsFeatureAvailable()
                || (event.getUrl() == null)
                || kotlin.text.StringsKt.isBlank(event.getUrl())
                || isArchiveType(event.getType())) {
            return false;
        }
        return !cameraDeleted;
    }

    /**
     * Looser than download: a blank URL, a deleted camera or type 1 or 2 still pass, as long as
     * the caller asked for the item.
     */
    private boolean canShowShareItem() {
        return withShareItem && (event.getUrl() != null);
    }

    /**
     * Drives openCameraItem; because canShowAnyItem ORs it in, any event whose camera is not
     * deleted makes shouldShow return true.
     */
    private boolean isCameraAvailable() {
        return !cameraDeleted;
    }

    /**
     * Types 1 and 2 hide both the preview and download items.
     */
    private boolean isArchiveType(int type) {
        return (type == 2)
                || (type == 1);
    }

    /**
     * Returns true for the five known ids so the popup treats the click as handled; any other id
     * returns false. Mapping: share preview goes to onCameraArchiveTime, share clip to
     * onPlaybackTime, download clip to onCameraTime, each with the event time.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds2.openEventItem) {
            openEvent();
            return true;
        }
        if (itemId == ViewIds2.sharePreviewItem) {
            sharePreview();
            return true;
        }
        if (itemId == ViewIds2.shareClipItem) {
            shareClip();
            return true;
        }
        if (itemId == ViewIds2.downloadClipItem) {
            downloadClip();
            return true;
        }
        if (itemId == ViewIds2.openCameraItem) {
            openCamera();
            return true;
        }
        return false;
    }

    /**
     * openCameraItem's visibility does not check the address, so a null address is caught here: a
     * warning is logged and the listener is not called.
     */
    private void openCamera() {
        String cameraId = event.getAddress();
        if (cameraId == null) {
            this.logger.warn("cameraIds null, this should not happen");
            return;
        }
        listener.onCameraSelected(cameraId);
    }

    /**
     * Passes the whole event without further checks.
     */
    private void openEvent() {
        listener.onCameraEvent(event);
    }

    /**
     * The preview item is hidden when the image URL is null, so this null branch only logs and
     * returns.
     */
    private void sharePreview() {
        String previewUrl = event.getImageUrl();
        if (previewUrl == null) {
            this.logger.warn("previewUrl is null, this should not happen");
            return;
        }
        listener.onCameraArchiveTime(previewUrl, event.getTime());
    }

    /**
     * Same null guard as downloadClip, but routes to onPlaybackTime instead of onCameraTime.
     */
    private void shareClip() {
        String clipUrl = event.getUrl();
        if (clipUrl == null) {
            this.logger.warn("clipUrl is null, this should not happen");
            return;
        }
        listener.onPlaybackTime(clipUrl, event.getTime());
    }

    private void downloadClip() {
        String clipUrl = event.getUrl();
        if (clipUrl == null) {
            this.logger.warn("clipUrl is null, this should not happen");
            return;
        }
        listener.onCameraTime(clipUrl, event.getTime());
    }

    /**
     * Returning the shown instance lets the caller dismiss the popup later.
     */
    public static EventContextMenu show(
            final Context context,
            final CameraEvent event,
            final boolean cameraDeleted,
            final boolean withShareItem,
            final CameraEventListener eventMenuListener,
            View anchorView
    ) {
        EventContextMenu eventContextMenu = new EventContextMenu(
                context,
                event,
                cameraDeleted,
                withShareItem,
                eventMenuListener);
        eventContextMenu.showAt(anchorView);
        return eventContextMenu;
    }

    /**
     * Short-circuits in this order and stops at the first predicate that is true.
     */
    public boolean canShowAnyItem() {
        return canShowCameraItem()
                || canShowPreviewItem()
                || canShowDownloadItem()
                || canShowShareItem()
                || isCameraAvailable();
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void dismiss() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * Any popup already open from this instance is dismissed first, so repeated calls never stack
     * menus. The menu is themed through a wrapper context and anchored with Gravity.END; icons are
     * forced visible before being inset from resources.
     */
    public void showAt(View anchor) {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this.context, PluralsIds.popupMenuTheme);
        popupMenu = new PopupMenu(themeWrapper, anchor, Gravity.END);
        popupMenu.inflate(BoolIds.eventContextMenu);
        popupMenu.setForceShowIcon(true);
        MenuIconExtensionsKt.insetMenuIconsFromResources(popupMenu, context.getResources());

        // Visibility is set after inflation and before show; findItem returns null for an id
        // absent from the inflated menu, so each of the five ids must exist in that resource.
        final Menu menu = popupMenu.getMenu();

        menu.findItem(ViewIds2.openEventItem).setVisible(canShowCameraItem());
        menu.findItem(ViewIds2.sharePreviewItem).setVisible(canShowPreviewItem());
        menu.findItem(ViewIds2.shareClipItem).setVisible(canShowShareItem());
        menu.findItem(ViewIds2.downloadClipItem).setVisible(canShowDownloadItem());
        menu.findItem(ViewIds2.openCameraItem).setVisible(isCameraAvailable());
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        popupMenu.show();
    }

    /**
     * Builds an instance without showing anything and reports whether at least one item would be
     * visible.
     */
    public static boolean shouldShow(
            final Context context,
            final CameraEvent event,
            final boolean cameraDeleted,
            final boolean withShareItem,
            final CameraEventListener eventMenuListener
    ) {
        final EventContextMenu eventContextMenu = new EventContextMenu(
                context,
                event,
                cameraDeleted,
                withShareItem,
                eventMenuListener);
        return eventContextMenu.canShowAnyItem();
    }
}
