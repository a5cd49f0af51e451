/*
 * Abstract view holder for one camera row that fills in the name, status, bell icon and preview
 * image, and acts as its own LifecycleOwner. Its lifecycle moves with the view's window attach and
 * detach, and bindCamera moves it to RESUMED when it is already started. bindCamera records the
 * camera and server, subscribes to that camera's notification status and asks the preview loader
 * for an image. The loader answers through onStarted, onFailed and onLoaded, and showCameraPreview
 * discards any answer whose key no longer matches the row's current tag or key, so a recycled row
 * ignores loads started for an earlier camera.
 */
package com.zentarix.client.ui.cameras;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import cache.CachedBitmap;

import com.zentarix.client.R;
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.DrawableUtilsKt;
import com.zentarix.client.utility.ServerListCache;
import com.zentarix.client.utility.cameras.CameraNotifications;
import com.zentarix.client.utility.kt.AppUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import app.api.UserRepository;
import app.camera.CameraId;
import app.devices.Camera2;
import app.preview.ImageLoadCallback;
import app.preview.ImageLoadCallback.PreviewSource;
import app.preview.PreviewLoaders;

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;

import kotlin.Pair;

import logging.Logger;

import locator.ServiceLocator;

import user.model.UserSlice;

import kotlin.text.StringsKt;

public abstract class CameraPreviewHolder extends CameraViewHolderBase implements ImageLoadCallback, LifecycleOwner {

    private final static Logger logger = ServiceLocator.get(Logger.class);
    public final TextView bellIcon;
    public final TextView nameView;
    public final CheckBox selectCheckBox;
    /**
     * Key of the camera whose preview was last requested; the load callbacks compare against it.
     */
    protected CameraId currentKey;
    private Camera camera;
    /**
     * Stays null until the first bindCamera, which keeps updateBellIcon from doing anything before
     * then.
     */
    private Boolean useBells;
    private Server server;
    /**
     * Rotation of the bound camera, kept so the load callbacks can apply it later.
     */
    private int rotation;
    private final ServerListCache rosterHolder;
    private final UserRepository userRepository;
    private final NotificationSettingsStatusInteractor notificationSettingsInteractor;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Status stream for the currently bound camera; it is replaced, and its observers removed, on
     * each bind.
     */
    private LiveData<NotificationSettings> notificationsLiveData = null;

    public CameraPreviewHolder(View view, CamerasProvider mapModel, ServerListCache rosterHolder, UserRepository userRepository, NotificationSettingsStatusInteractor notificationSettingsInteractor) {
        super(view, mapModel);
        bellIcon = view.findViewById(R.id.bell_icon);

        nameView = view.findViewById(R.id.camera_name);
        selectCheckBox = view.findViewById(R.id.select_checkbox);

        this.rosterHolder = rosterHolder;
        this.userRepository = userRepository;
        this.notificationSettingsInteractor = notificationSettingsInteractor;

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            }
        });

        // not yet attached
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
    }

    private LifecycleOwner findLifecycleOwner(Context context) {
        // Walks down the chain of wrapped contexts until it reaches a LifecycleOwner. For example,
        // a themed wrapper around an activity unwraps to that activity.
        while ((context != null) && !(context instanceof LifecycleOwner)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                break;
            }
        }

        // Reached when the chain ends or holds a context that is neither a wrapper nor an owner.
        if (!(context instanceof LifecycleOwner)) {
            throw new IllegalStateException(getClass().getSimpleName() + " should be called in the context of a LifecycleOwner");
        }

        return (LifecycleOwner) context;
    }

    private boolean isStatusLineEmpty(@Nullable Camera camera) {
        String statusLine = AppUtils.getCapitalizedCameraStatus(camera, camerasProvider, view.getContext());
        // True only when there is no status text and the camera is missing or not a fake one,
        // which is the same case in which setStatusText falls back to a time stamp.
        return (statusLine == null || StringsKt.isBlank(statusLine))
                && (camera == null || !camerasProvider.getCameraMap().isFakeCamera(camera));
    }

    private void updateBellIcon(final NotificationSettings notificationSettings) {
        // Status updates that arrive before bindCamera has stored all three values are ignored.
        if (server == null || camera == null || useBells == null) {
            return;
        }
        final Camera2 cameraRecord = camerasProvider.getCachedCamera(CameraId.format(server.getId(), camera.getId()));
        final UserSlice user = userRepository.getApi5User();

        // check if we should show bell icon
        if (isStatusLineEmpty(camera)) {
            boolean isNotificationEnabled = (cameraRecord != null) && (user != null)
                    && CameraNotifications.isNotificationAllowed(cameraRecord, notificationSettings, user);

            if (useBells && isNotificationEnabled) {
                bellIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bell, 0);
            } else {
                bellIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private void showCameraPreview(String tag, Bitmap bitmap, int cameraRotation, long preview_time) {
        // A tag that no longer matches means the row was rebound or made offline, so a late result
        // is dropped.
        if (tag == null || !tag.equals(previewImage.getTag())) {
            return;
        }

        final Pair<Server, Camera> cameraPair = camerasProvider.getCameraMap().get(tag);
        // The camera may have left the map since the request; then nothing changes.
        if (cameraPair == null) {
            return;
        }
        Camera camera = cameraPair.getSecond();

        if (bitmap == null || bitmap.isRecycled()) {
            // The stub only replaces a load that is still showing its spinner, which onStarted
            // turns on for cache loads, so a failure after an image is already shown leaves that
            // image in place.
            if (progressBar.getVisibility() == View.VISIBLE) {
                // looks like we've faced with a bad or missing preview image - put nice stub
                progressBar.setVisibility(View.GONE);

                previewImage.setRotation(0);
                previewImage.setScaleType(ImageView.ScaleType.CENTER);
                DrawableUtilsKt.setTintedImage(previewImage, R.drawable.ic_preview_missing);

                updateStatus(camera, preview_time);
            }

        } else {
            progressBar.setVisibility(View.GONE);

            previewImage.setVisibility(View.VISIBLE);
            previewImage.setRotation(cameraRotation);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setImageBitmap(bitmap);

            // Unpaid cameras, or a camera missing from the pair, get the unpaid overlay on top of
            // the preview.
            if (camera == null || !camera.isPaid()) {
                placeholderIcon.setVisibility(View.VISIBLE);
                placeholderIcon.setImageResource(R.drawable.ic_camera_unpaid);
            }

            updateStatus(camera, preview_time);
        }
    }

    @Override
    public void onStarted(PreviewSource source, String key) {
        // A cache load for the current tag clears the old image and shows the spinner, so a later
        // failure for it puts up the missing-preview stub.
        if (source == PreviewSource.CACHE && key == previewImage.getTag()) {
            previewImage.setImageDrawable(null);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailed(PreviewSource source, String key) {
        // Callbacks for any key other than the one last requested are stale and ignored.
        if (currentKey == null || !key.equals(currentKey.toString())) {
            return;
        }

        switch (source) {
            case CACHE:
                // A cache miss passes -1, so a blank status stays empty instead of showing a time.
                showCameraPreview(key, null, rotation, -1L);
                break;
            case NETWORK:
                // A network failure passes the current time, so a blank status shows the time of
                // the failed attempt.
                showCameraPreview(key, null, rotation, System.currentTimeMillis());
                break;
            default:
                // Only the two known sources are handled; any other source throws.
                throw new IllegalArgumentException("Unknown source type");
        }
    }

    @Override
    public void onLoaded(CachedBitmap bitmapEntity, String key, PreviewSource source) {
        if (currentKey == null || !key.equals(currentKey.toString())) {
            return;
        }
        // The cached entry's timestamp becomes the last-update time shown in the status.
        showCameraPreview(key, bitmapEntity.getBitmap(), rotation, bitmapEntity.getTimestamp());
    }


    public void bindCamera(
            final Camera cameraDTO,
            final Server serverDTO,
            final boolean useBells,
            final PreviewLoaders apiRequestQueue,
            @Nullable String titleToHighlight
    ) {

        // Stored before any load starts, so callbacks later use this camera's rotation.
        rotation = cameraDTO == null ? 0 : cameraDTO.getRotationAngle();

        final LifecycleOwner lifecycleOwner = findLifecycleOwner(view.getContext());
        if (notificationsLiveData != null) {
            // Observers from the previous binding are removed so a recycled row stops updating the
            // bell for its old camera.
            notificationsLiveData.removeObservers(lifecycleOwner);
        }

        if (cameraDTO != null && serverDTO != null) {
            // The id has the form built by CameraId.format from the server id and camera id.
            // Observers are registered on the host owner found from the context, not on this
            // holder's own lifecycle.
            notificationsLiveData = FlowLiveDataConversions.asLiveData(notificationSettingsInteractor.getNotificationsStatusUpdates(CameraId.format(serverDTO.getId(), cameraDTO.getId())));
            notificationsLiveData.observe(lifecycleOwner, status -> updateBellIcon(status));
        }

        camera = cameraDTO;
        this.useBells = useBells;
        server = serverDTO;

        final String statusText = AppUtils.getCapitalizedCameraStatus(camera, camerasProvider, view.getContext());
        // Passing -1 means a blank status shows as empty until a preview callback supplies a time.
        setStatusText(statusText, camera, -1);

        bellIcon.setVisibility(isStatusLineEmpty(camera) ? View.VISIBLE : View.GONE);

        final boolean isFake = (cameraDTO != null) && camerasProvider.getCameraMap().isFakeCamera(cameraDTO);

        if (cameraDTO == null || isFake) {
            // A fake camera with id 4 gets the placeholder name plus " #4"; a negative id or a
            // missing camera gets no suffix.
            String postfix = cameraDTO == null || cameraDTO.getId() < 0 ? "" : " #" + cameraDTO.getId();
            nameView.setText(view.getResources().getString(R.string.nc_plank_camera_name) + postfix);
        } else {

            final String cameraFullId = CameraId.format(serverDTO.getId(), cameraDTO.getId());
            Pair<Server, Camera> cameraPair = camerasProvider.getCameraMap().get(cameraFullId);

            // The camera in the current map is preferred over the passed-in one, so the name shown
            // is the map's.
            final Camera camera;
            if (cameraPair != null) {
                camera = cameraPair.getSecond();
            } else {
                camera = cameraDTO;
            }

            final String name = camera.getName();

            if (!TextUtils.isEmpty(titleToHighlight)) {
                nameView.setText(AppUtilsKt.highlightIgnoreCase(name, titleToHighlight));
            } else {
                nameView.setText(name);
            }
        }

        // The unpaid overlay is reset here, because showCameraPreview only ever turns it on.
        placeholderIcon.setVisibility(View.GONE);

        if (cameraDTO != null && cameraDTO.isOnline()) {
            currentKey = CameraId.create(serverDTO.getId(), cameraDTO.getId());
            String cameraKey = currentKey.toString();
            previewImage.setTag(cameraKey);
            logger.log("blinking cameras - loadCameraPreview: " + cameraKey);
            // The roster's last update time is passed to the loader along with the key.
            apiRequestQueue.loadCameraPreviewWithAge(cameraKey, this, rosterHolder.getLastUpdateTime());
        } else {
            progressBar.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            // Clearing the tag makes showCameraPreview reject any late result for an earlier
            // binding, even though currentKey keeps its old value.
            previewImage.setTag(null);

            previewImage.setRotation(0);
            previewImage.setScaleType(ImageView.ScaleType.CENTER);
            DrawableUtilsKt.setTintedImage(previewImage, R.drawable.ic_preview_offline);
        }

        // A row bound while already attached is promoted to RESUMED. Detaching moves it back to
        // CREATED.
        if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        }
    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
