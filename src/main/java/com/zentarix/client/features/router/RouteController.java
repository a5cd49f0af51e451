/*
 * Activity that receives an incoming intent, forwards it to another screen and then finishes
 * itself. onCreate tries the routes in fixed order: a tariff-expiration extra, the camera-settings
 * action, a data URI, a notification launch, and finally a silent close. URIs in the app scheme
 * with host play-public-video, or https links matching one fixed host and path, go to
 * handlePublicVideoUri. That method parses camera_id, fetches public camera info and opens the
 * player either with that info or with an error. Notification launches open the player directly
 * for a doorbell; otherwise they reload the camera roster and show a retry dialog if the load
 * fails. createRouteIntent builds the extras that the notification route reads.
 */
package com.zentarix.client.features.router;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.camera.CameraId;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.client.services.firebase.fcm.CallingService;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.PlayerLaunchBuilder;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.CameraContextManager;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import logging.Logger;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import org.koin.java.KoinJavaComponent;
import tariff.TariffExpirationHandler;

import java.util.Objects;

public class RouteController extends BaseActivity {
    /**
     * Both dependencies are resolved from Koin when the activity object is constructed, so Koin
     * must already be started by then.
     */
    private final Logger logger = KoinJavaComponent.get(Logger.class);
    private final CamerasProvider cameraRoster = KoinJavaComponent.get(CamerasProvider.class);

    private void loadPublicCameraInfo(final String serverId, final int cameraId, final CameraInfoCallback callback) {
        // A new SDK instance is created for each request. Only SUCCEEDED and FAILED statuses reach
        // the callback, and any other status is ignored.
        ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi4Service().getPublicCameraInfo(serverId, cameraId).enqueue(new CallStatusListener<PublicCameraInfo>() {
            @Override
            public void onChanged(NetworkCall<PublicCameraInfo> networkCall, CallStatus callStatus, PublicCameraInfo t, NetworkError networkError) {
                if (callStatus == CallStatus.SUCCEEDED) {
                    // On success the result t is dereferenced without a null check.
                    getLogger(RouteController.this).debug("Received info: name " + t.getName());
                    callback.onCameraInfoLoaded(serverId, cameraId, t);
                } else if (callStatus == CallStatus.FAILED) {
                    getLogger(RouteController.this).error("Public camera request failed: " + networkError);
                    callback.onCameraInfoFailed();
                }
            }
        });
    }

    private void handleUri(final Uri uri) {
        final String scheme = uri.getScheme();
        // A relative URI has no scheme and cannot be routed, so the activity closes.
        if (scheme == null) {
            logger.error("Empty scheme: " + uri);
            finish();
            return;
        }
        // The scheme is compared ignoring case but the host exactly, so a URI in the app scheme
        // with an upper-case scheme and host play-public-video is accepted, while one with host
        // Play-Public-Video is rejected.
        if (scheme.equalsIgnoreCase("zentarix")) {
            if ("play-public-video".equals(uri.getHost())) {
                handlePublicVideoUri(uri);
            } else {
                logger.error("Unexpected uri: " + uri);
                finish();
            }
            return;
        }
        boolean validUrl = false;
        // Only scheme, host and path are compared with this reference URI. The query, which
        // carries camera_id, is not compared.
        final Uri playPublicVideoUri = Uri.withAppendedPath(Uri.parse("https://share.video.example/go"), "/play-public-video/");
        // Objects.equals lets a URI with a null host or path fail the match instead of throwing.
        if (Objects.equals(uri.getScheme(), playPublicVideoUri.getScheme()) &&
                Objects.equals(uri.getHost(), playPublicVideoUri.getHost()) &&
                Objects.equals(uri.getPath(), playPublicVideoUri.getPath())) {
            validUrl = true;
        }
        if (validUrl) {
            handlePublicVideoUri(uri);
        } else {
            logger.error("Unexpected uri: " + uri);
            finish();
        }
    }

    public static Intent createRouteIntent(final Context context, final CameraEvent event) {
        final Intent intent = new Intent(context, RouteController.class);
        // 11 comes from a doorbell; 15 and 16 only open the tariff expiration page.
        switch (event.getType()) {
            // A doorbell event breaks out of the switch and still gets cid and sid. Types 15 and
            // 16 return without them, and onCreate checks expiration_url_id before anything else.
            case 11: {
                intent.putExtra("kFromDoorbell", true);
                break;
            }
            case 15: {
                intent.putExtra("expiration_url_id", "camera-tariff-expiration-coming");
                return intent;
            }
            case 16: {
                intent.putExtra("expiration_url_id", "camera-tariff-expiration-complete");
                return intent;
            }
        }
        // The camera id is taken from the event's port and the server id from its host.
        intent.putExtra("cid", event.getPort());
        intent.putExtra("sid", event.getHost());
        intent.putExtra("startedFromNotification", true);
        return intent;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // Checked first, so this extra wins over any data URI or notification extras on the same
        // intent.
        if (intent.hasExtra("expiration_url_id")) {
            TariffExpirationHandler.open(this);
            finish();
            return;
        }
        if ("open_camera_settings_screen".equals(intent.getAction())) {
            if (intent.getStringExtra("camera_id") == null) {
                // overridePendingTransition(0, 0) suppresses the closing animation, so the
                // activity leaves without a visible transition.
                overridePendingTransition(0, 0);
                finish();
            } else {

                Intent startMainIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity, so the settings
                // screen lands directly on top of it.
                startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // As CameraSettingsController.open does, the camera is made current before its
                // screen opens (the screen reads the current camera first).
                getCameraContextFactory().setCameraById(intent.getStringExtra("camera_id"));
                Intent startSettingsScreen = new Intent(this, CameraSettingsController.class);
                // All original extras, camera_id included, are copied to the settings screen.
                startSettingsScreen.putExtras(intent.getExtras());

                // startActivities builds a back stack with settings on top of main, so Back from
                // settings returns to the main screen.
                startActivities(new Intent[]{startMainIntent, startSettingsScreen});
                finish();
            }
            return;
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            logger.debug("Got uri: " + uri);
            // The message layout stays visible while handleUri waits for the network lookup.
            setContentView(ResourceIds.layout_simple_message);
            handleUri(uri);
        } else if (intent.getBooleanExtra("startedFromNotification", false)) {
            logger.debug("started from notification");
            // -1 is the default for a missing extra, so a real camera id of -1 is also treated as
            // missing.
            final int camId = intent.getIntExtra("cid", -1);
            final String serverId = intent.getStringExtra("sid");

            logger.debug("camId = " + camId + " serverId = " + serverId);
            if (camId == -1 || serverId == null) {
                logger.debug("camId or serverId is null, aborting");
                final Intent startMainIntent = new Intent(this, MainActivity.class);
                // SINGLE_TOP reuses a MainActivity that is already on top instead of creating a
                // new one.
                startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(startMainIntent);
                finish();
                return;
            }
            if (intent.getBooleanExtra("kFromDoorbell", false)) {
                // The doorbell path skips the roster load and opens the player at once, then stops
                // CallingService after this activity has finished.
                new PlayerLaunchBuilder("Calling service", getCameraRepository(), getCameraContextFactory()).withCamera(serverId, camId).fromDoorbell(true).fromCallingService().start(this);
                finish();
                stopService(new Intent(this, CallingService.class));
                return;
            }
            setContentView(ResourceIds.layout_simple_message);
            subscribeToRoster(camId, serverId);
        } else {
            overridePendingTransition(0, 0);
            finish();
        }

    }

    private void subscribeToRoster(final int camId, final String serverId) {
        // The listener can be called once for each status change, and only SUCCEEDED and FAILED
        // act.
        cameraRoster.loadServers((networkCall, callStatus, listOfServers, networkError) -> {
            if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                final Intent startMainIntent = new Intent(RouteController.this, MainActivity.class);
                // MainActivity starts before the player so that the player sits above it in the
                // back stack.
                startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMainIntent);
                // The camera is looked up by the key CameraId.format(serverId, camId). If the
                // refreshed roster lacks it, only the main screen opens.
                if (cameraRoster.getApi4Camera(CameraId.format(serverId, camId)) != null) {
                    new PlayerLaunchBuilder("RouteController, started from push", cameraRoster, KoinJavaComponent.get(CameraContextManager.class))
                            .withCamera(serverId, camId)
                            .start(this);
                } else {
                    logger.warning("updated roster after push, but camera is not here");
                }
                finish();
            } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
                // The dialog cannot be dismissed by Back or an outside tap. Retry issues a fresh
                // loadServers through subscribeToRoster, and Cancel finishes the activity.
                new MaterialAlertDialogBuilder(this)
                        .setMessage(StringIds.error_cam_roster_download)
                        .setPositiveButton(StringIds.error_server_retry, (dialog, which) -> onRetryClicked(camId, serverId, dialog, which))
                        .setNegativeButton(StringIds.cancel, (dialog, which) -> onCancelClicked(dialog, which))
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Left empty, so this routing activity records no usage time.
     */
    @Override
    public void recordUsageTime() {
    }

    /**
     * Static accessor used by the anonymous callbacks to reach the logger.
     */
    static Logger getLogger(final RouteController controller) {
        return controller.logger;
    }

    private void onRetryClicked(final int camId, final String serverId, final DialogInterface dialog, final int which) {
        subscribeToRoster(camId, serverId);
    }

    private void onCancelClicked(final DialogInterface dialog, final int which) {
        finish();
    }

    private void handlePublicVideoUri(final Uri uri) {
        logger.debug("App scheme uri: " + uri.toString());
        // camera_id must be server:camera. For example, s1:42 gives serverId s1 and camId 42,
        // while s1:x throws NumberFormatException, a:b:c gives three parts, and s1: gives one part
        // because split drops trailing empty strings. :5 has a blank server. All four are
        // therefore malformed.
        final String param = uri.getQueryParameter("camera_id");
        boolean validUrl = false;
        int camId = 0;
        String serverId = null;
        if (param == null) {
            logger.debug("Required parameter: camera_id");
        } else {
            final String[] camIdAndServerIdPair = param.split(":");
            if (camIdAndServerIdPair.length == 2) {
                serverId = camIdAndServerIdPair[0];
                try {
                    camId = Integer.parseInt(camIdAndServerIdPair[1]);
                    if (serverId != null && !kotlin.text.StringsKt.isBlank(serverId)) {
                        validUrl = true;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            if (!validUrl) {
                logger.debug("Public camera, malformed uri: " + uri);
            }
        }
        // Both outcomes end with this activity finished and the player started, either with the
        // camera info or with the error URI.
        final CameraInfoCallback callback = new CameraInfoCallback() {
            @Override
            public void onCameraInfoLoaded(final String serverId, final int camId, final PublicCameraInfo info) {
                getLogger(RouteController.this).debug("RESTART PLAYER play public video: " + uri);
                startPlayer(serverId, camId, info);
            }

            private void startPlayer(final String serverId, final int camId, final PublicCameraInfo info) {
                getLogger(RouteController.this).debug("RESTART PLAYER Uri Public camera, start play: " + info.getName());
                // The activity finishes before the player starts, and the zero transition removes
                // the close animation.
                RouteController.this.finish();
                RouteController.this.overridePendingTransition(0, 0);
                new PlayerLaunchBuilder("RouteController - playCamera()", RouteController.this.getCameraRepository(), RouteController.this.getCameraContextFactory())
                        .withCamera(serverId, camId)
                        .withPublicCameraInfo(info)
                        .start(RouteController.this);
                getLogger(RouteController.this).debug("RESTART PLAYER Uri handled: " + uri);
            }

            @Override
            public void onCameraInfoFailed() {
                getLogger(RouteController.this).error("Public camera request failed, start player activity with error message");
                RouteController.this.overridePendingTransition(0, 0);
                RouteController.this.finish();
                new PlayerLaunchBuilder("RouteController - openPlayerWithError()", RouteController.this.getCameraRepository(), RouteController.this.getCameraContextFactory())
                        .withErrorUri(uri.toString())
                        .start(RouteController.this);
                getLogger(RouteController.this).debug("Uri handled: " + uri);
            }
        };
        // A malformed link goes straight to onCameraInfoFailed, so the user sees the player's
        // error screen instead of a silent close.
        if (validUrl) {
            logger.debug("Public camera, request additional info for " + param);
            loadPublicCameraInfo(serverId, camId, callback);
        } else {
            logger.debug("Public camera, malformed uri:  " + param);
            callback.onCameraInfoFailed();
        }
    }

    /**
     * Receives the result of a public camera lookup. handlePublicVideoUri also calls
     * onCameraInfoFailed directly when the link is malformed.
     */
    interface CameraInfoCallback {
        void onCameraInfoLoaded(final String serverId, final int camId, final PublicCameraInfo info);

        void onCameraInfoFailed();
    }
}
