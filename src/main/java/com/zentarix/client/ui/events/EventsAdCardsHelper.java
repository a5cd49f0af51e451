/*
 * Inserts placeholder promo cards into a list of camera events, fills in their text and buttons
 * from resource arrays, and turns event clips on or off for one camera or for all cameras.
 * insertAd adds an empty entity tagged with an AdCardType. inflateAd finds that card's layout data
 * through typed arrays indexed by the enum ordinal, and bindCard wires the two click listeners.
 * Clicks go through confirmEnableEventClips and applyEventClipsSetting to applyVideoPreview, which
 * runs a per-camera or global network call through the hosting BaseActivity's call helper. An
 * empty serverId together with cameraId 0 means all cameras everywhere in this class. A static
 * awaitingConfirm flag links the confirmation dialog's buttons to its dismiss listener.
 */
package com.zentarix.client.ui.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.common.model.CameraEventEntity;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.legacy.ObjectsRoster;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.EnableVideoPreviewForCameraRequest;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.UUID;

import app.analytics.AnalyticsTracker;
import kotlin.jvm.functions.Function0;
import locator.ServiceLocator;
import app.weblinks.WebLinkBuilder;
import dialog.AlertDialogBuilder;
import app.api.UserRepository;
import app.camera.CameraId;
import kotlin.Unit;
import kotlin.Pair;
import logging.Logger;

public class EventsAdCardsHelper {

    /**
     * Shared by the static helpers as well as the instance code.
     */
    private final static Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this helper; used only to defer dismissLocally.
     */
    private final Handler handler = new Handler();

    /**
     * Together with cameraId, an empty string and 0 select the all-cameras scope in both click
     * listeners.
     */
    private final String serverId;
    private final int cameraId;
    private final String appVersion;
    private final AnalyticsTracker analytics;
    /**
     * Invoked after every success path and used directly as the error callback, so the list is
     * refreshed whether or not a request worked.
     */
    private final Function0<Unit> rosterUpdateCallback;
    private final Function0<Unit> dismissCallback;
    private final UserRepository userRepository;
    private final CamerasProvider camerasProvider;

    /**
     * Delegates with serverId "" and cameraId 0, so a helper built this way always acts on all
     * cameras.
     */
    public EventsAdCardsHelper(String appVersion, CamerasProvider cameraProvider, UserRepository userRepository,
                               Function0<Unit> updateRosterCallback,
                               Function0<Unit> dismissCardListener,
                               AnalyticsTracker baseAnalytics) {
        this("", 0, cameraProvider, userRepository, appVersion, updateRosterCallback, dismissCardListener, baseAnalytics);
    }

    public EventsAdCardsHelper(String serverId, int cameraId, CamerasProvider cameraProvider, UserRepository userRepository, String appVersion,
                               Function0<Unit> updateRosterCallback,
                               Function0<Unit> dismissCardListener,
                               AnalyticsTracker baseAnalytics) {
        this.serverId = serverId;
        this.cameraId = cameraId;
        this.appVersion = appVersion;
        this.rosterUpdateCallback = updateRosterCallback;
        this.dismissCallback = dismissCardListener;
        this.analytics = baseAnalytics;
        this.camerasProvider = cameraProvider;
        this.userRepository = userRepository;
        logger.debug("EventsAdCardsHelper, camera: " + serverId + ":" + cameraId);
    }

    /**
     * CloudArchive is appended at data.count(), so a roster of 5 gets it at index 5; Events always
     * goes to index 0; any other type is ignored.
     */
    void insertAd(ObjectsRoster<CameraEventEntity> data, AdCardType type) {
        logger.debug(null);
        if (type == AdCardType.CloudArchive) {
            seedAd(data, type, data.count());
        } else if (type == AdCardType.Events) {
            seedAd(data, type, 0);
        }
    }

    /**
     * Accepts positions from 0 to count inclusive. If the entity already at that position carries
     * the same card type, nothing is inserted and false is returned, so repeated Events inserts at
     * 0 do not stack. At position == count there is no entity to compare, so currentAd is null.
     * Otherwise the result of data.insert is returned.
     */
    private boolean seedAd(ObjectsRoster<CameraEventEntity> data, AdCardType type, int position) {
        if (position >= 0 && position <= data.count()) {
            AdCardType currentAd = position < data.count() ? getAdType(data.get(position)) : null;
            if (currentAd == type) {
                logger.debug("EventObject: already have the same AD card on this position!");
                return false;
            } else {
                logger.debug("EventObject: seedAd " + type + " @ " + position);
                // A random UUID gives each placeholder its own id, so it does not collide with
                // real events or with other cards.
                CameraEventEntity entity = CameraEventEntity.createEmpty(UUID.randomUUID().toString());
                // This tag is what later marks the entity as a card; getAdType reads it back for
                // binding and for clicks.
                EventsAdapter.setTag(entity, type);
                return data.insert(entity, position);
            }
        } else {
            logger.warn("EventObject: cannot seed Ad " + type + " @ " + position + " because max position is " + data.count());
            return false;
        }
    }

    /**
     * A non-zero height fixes the item height at MATCH_PARENT width; a zero height leaves the
     * layout params unchanged and only sets hidden. Both typed arrays are recycled in finally
     * blocks, even when one of the size checks throws.
     */
    void inflateAd(Context context, EventsAdapter.EventMessageViewHolder addViewHolder, CameraEventEntity data, int height) {
        AdCardType type = (AdCardType) EventsAdapter.getTag(data);

        if (height != 0) {
            logger.debug("inflateAd - height: " + height);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
            addViewHolder.itemView.setLayoutParams(params);
        } else {
            // Stays set until resetHidden is called; isHidden exposes it to the caller.
            hidden = true;
        }

        int cardsArrayId = LayoutIds.eventsAdCards;
        TypedArray messages = null;
        try {
            messages = context.getResources().obtainTypedArray(cardsArrayId);
            // Cards are looked up by enum ordinal, so this outer array needs at least one entry
            // per AdCardType, in the same order as the enum (two today).
            if (messages.length() < AdCardType.values().length) {
                throw new RuntimeException("Not enough cards.");
            }

            TypedValue value = new TypedValue();
            // getValue reads the entry without resolving it, so resourceId is the id of the nested
            // per-card array, not its contents.
            messages.getValue(type.ordinal(), value);
            int layoutId = value.resourceId;
            TypedArray params = null;
            try {
                params = context.getResources().obtainTypedArray(layoutId);
                // Indexes 0 to 3 hold the title, body, positive-button label and close-button flag
                // that bindCard reads.
                if (params.length() < 4) {
                    throw new RuntimeException("Not enough params for card.");
                }

                bindCard(context, addViewHolder, params, data);
            } finally {
                if (params != null) {
                    params.recycle();
                }
            }
        } finally {
            if (messages != null) {
                messages.recycle();
            }
        }
    }

    /**
     * Shows the strings from indexes 0 to 2 and uses the boolean at index 3 to decide whether the
     * close button is visible.
     */
    private void bindCard(Context context, EventsAdapter.EventMessageViewHolder addViewHolder, TypedArray params, CameraEventEntity data) {
        String contentTitle = params.getString(0);
        String contentMessage = params.getString(1);
        String positiveButton = params.getString(2);
        // If the entry is missing or not a boolean, the default false hides the close button.
        boolean negativeButton = params.getBoolean(3, false);

        TextView content = addViewHolder.getTitleView();
        content.setText(contentTitle);
        content = addViewHolder.getBodyView();
        content.setText(contentMessage);

        Button button = addViewHolder.getPositiveButton();
        // The entity is stored as the view tag so the shared listener can get the card type back
        // through getAdType.
        button.setTag(data);
        button.setOnClickListener(buttonClickListener);
        button.setText(positiveButton);

        View negative = addViewHolder.getCloseButton();
        if (negativeButton) {
            negative.setVisibility(View.VISIBLE);
            negative.setTag(data);
            negative.setOnClickListener(viewClickListener);
        } else {
            negative.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null entity and for ordinary events whose tag is not an AdCardType, so
     * callers can treat null as "not a card".
     */
    static AdCardType getAdType(CameraEventEntity data) {
        if (data == null) {
            logger.error("cannot inflate AD: null event!");
            return null;
        }
        Object tag = EventsAdapter.getTag(data);
        if (!(tag instanceof AdCardType)) {
            return null;
        } else {
            return (AdCardType) tag;
        }
    }

    /**
     * Enabling always opens a confirmation dialog. A null server picks the all-cameras message,
     * and confirming with a null server enables clips for all cameras. Disabling skips the dialog
     * and calls server.getId() and camera.getId() directly, so both must be non-null on that path.
     */
    public static void confirmEnableEventClips(final Context context,
                                               final boolean value,
                                               final UserRepository appUserRepository,
                                               final CamerasProvider camerasProvider,
                                               @Nullable final Server server,
                                               @Nullable final Camera camera,
                                               final Runnable onSuccess,
                                               final Runnable onError,
                                               boolean onlyAll) {
        if (value) {
            // Set before the dialog opens, so a dismissal without pressing either button still
            // reaches runPendingAction and runs onError.
            awaitingConfirm = true;
            new AlertDialogBuilder(context)
                    .setTitle(ResourceIds.eventClipsDialogTitle)
                    .setMessage((server != null) ? ResourceIds.eventClipsCameraMessage : ResourceIds.eventClipsAllCamerasMessage)
                    .setPositiveButton(ResourceIds.enableButton, (dialog, which) -> onConfirmEnable(server, context, appUserRepository, camerasProvider, camera, onSuccess, onError, dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelEnable(onError, dialog, which))
                    .setOnDismissListener(dialog -> runPendingAction(onError, dialog))
                    .show();
        } else {
            disableEventClips(context, appUserRepository, camerasProvider, server.getId(), camera.getId(), server, camera, onSuccess, onError);
        }
    }

    /**
     * The positive button either opens the tariff page or prompt (CloudArchive) or starts enabling
     * event clips (Events).
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            AdCardType type = getAdType((CameraEventEntity) v.getTag());
            if (type == AdCardType.CloudArchive) {
                AppUtils.openTariffOrPrompt(context, serverId, cameraId, WebLinkBuilder.AnalyticsEvent.VideoRecordingProposalEvents, true, appVersion, analytics);
            } else if (type == AdCardType.Events) {
                // Success removes the card and then refreshes; an error only refreshes, so the
                // card stays in the list.
                Runnable onSuccess = () -> dismissAndRefresh();
                Runnable onError = rosterUpdateCallback::invoke;
                // In the all-cameras scope, onlyAll true sends applyEventClipsSetting back into
                // confirmEnableEventClips with a null server, which shows the all-cameras dialog.
                if (serverId.equals("") && cameraId == 0) {
                    logger.debug("Enable event clips for all");
                    setEventClipsEnabled(true, context, userRepository, camerasProvider, onSuccess, onError, true);
                } else {
                    logger.debug("Enable event clips for camera " + serverId + ":" + cameraId);
                    // The camera map is keyed by the formatted server and camera id; the entry
                    // must exist, because getFirst is called on the result without a check.
                    Pair<Server, Camera> server = camerasProvider.getCameraMap().get(CameraId.format(serverId, cameraId));
                    confirmEnableEventClips(context, true, userRepository, camerasProvider, server.getFirst(), server.getSecond(), onSuccess, onError, false);
                }
            }
        }

        private void dismissAndRefresh() {
            dismissCallback.invoke();
            rosterUpdateCallback.invoke();
        }
    };

    /**
     * The close button of an Events card: in the all-cameras scope it turns clips off through the
     * network; for a single camera it only removes the card.
     */
    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdCardType type = getAdType((CameraEventEntity) v.getTag());
            if (type == AdCardType.Events) {
                if (serverId.equals("") && cameraId == 0) {
                    Context context = v.getContext();
                    // Nulls are accepted here because serverId "" and cameraId 0 make
                    // applyVideoPreview take the global branch before it looks at server or
                    // camera.
                    disableEventClips(context, userRepository, camerasProvider, "", 0, null, null, () -> onClipsDisabled(), rosterUpdateCallback::invoke);
                } else {
                    // Posting makes the dismissal run on a later pass of the message loop, not
                    // inside this click dispatch.
                    handler.post(() -> dismissLocally());
                }
            }
        }

        private void onClipsDisabled() {
            dismissCallback.invoke();
            rosterUpdateCallback.invoke();
        }

        private void dismissLocally() {
            dismissCallback.invoke();
            rosterUpdateCallback.invoke();
        }
    }; // viewClickListener

    /**
     * Runs the callback only if neither dialog button has already cleared awaitingConfirm, then
     * clears the flag so it cannot run a second time.
     */
    private static void runPendingAction(Runnable runnable, DialogInterface dialog) {
        if (awaitingConfirm) {
            runnable.run();
            awaitingConfirm = false;
        }
    }

    /**
     * onlyAll false sends disabling straight to the network call with no confirmation dialog.
     */
    private static void disableEventClips(Context context, UserRepository appUserRepository, CamerasProvider camerasProvider, String serverId, int cameraId, Server server, Camera camera, Runnable onSuccess, Runnable onError) {
        applyEventClipsSetting(false, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera, onSuccess, onError, false);
    }

    /**
     * Clears the flag first so the dismiss listener does not also run onError. A non-null server
     * targets that camera and also needs a non-null camera; a null server targets all cameras.
     */
    private static void onConfirmEnable(@Nullable Server server,
                                        Context context,
                                        UserRepository appUserRepository,
                                        CamerasProvider camerasProvider,
                                        @Nullable Camera camera,
                                        Runnable onSuccess,
                                        Runnable onError,
                                        DialogInterface dialog,
                                        int which) {
        awaitingConfirm = false;
        if (server != null) {
            // onlyAll false here keeps applyEventClipsSetting from opening the confirmation dialog
            // again after the user has already confirmed.
            enableEventClips(context, appUserRepository, camerasProvider, server.getId(), camera.getId(), server, camera, onSuccess, onError, false);
        } else {
            enableEventClips(context, appUserRepository, camerasProvider, "", 0, null, null, onSuccess, onError, false);
        }
    }

    /**
     * Clears the flag before running the cancel callback, so the dismiss listener does not run it
     * a second time.
     */
    private static void onCancelEnable(Runnable onCanceled,
                                       DialogInterface dialog,
                                       int which) {
        awaitingConfirm = false;
        onCanceled.run();
    }

    /**
     * Static, so every helper instance and every dialog shares one flag; only one pending
     * confirmation at a time is tracked correctly.
     */
    private static boolean awaitingConfirm = false;

    /**
     * Volatile so that a read through isHidden sees the latest write even from another thread.
     */
    private volatile boolean hidden = false;

    private static void enableEventClips(Context context,
                                         UserRepository appUserRepository,
                                         CamerasProvider camerasProvider,
                                         String serverId,
                                         int cameraId,
                                         @Nullable Server server,
                                         @Nullable Camera camera,
                                         Runnable onSuccess,
                                         Runnable onError,
                                         boolean onlyAll) {
        applyEventClipsSetting(true, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera, onSuccess, onError, onlyAll);
    }

    /**
     * Always uses the all-cameras scope. With value true and onlyAll true the user is asked first;
     * with onlyAll false the request goes out at once.
     */
    public static void setEventClipsEnabled(boolean value,
                                            Context context,
                                            UserRepository appUserRepository,
                                            CamerasProvider camerasProvider,
                                            Runnable onSuccess,
                                            Runnable onError, boolean onlyAll) {
        applyEventClipsSetting(value, context, appUserRepository, camerasProvider, "", 0, null, null, onSuccess, onError, onlyAll);
    }

    void resetHidden() {
        hidden = false;
    }

    boolean isHidden() {
        return hidden;
    }

    /**
     * The ordinal of each constant indexes the card resource array, so reordering or adding
     * constants must match that array.
     */
    public enum AdCardType {
        CloudArchive,
        Events,
    }

    /**
     * Example: setEventClipsEnabled(true, ..., true) shows the dialog, then onConfirmEnable calls
     * enableEventClips with onlyAll false, which comes back here and goes on to applyVideoPreview.
     * Disabling never asks for confirmation.
     */
    private static void applyEventClipsSetting(final boolean settingValue,
                                               final Context context,
                                               final UserRepository appUserRepository,
                                               final CamerasProvider camerasProvider,
                                               final String serverId,
                                               final int cameraId,
                                               @Nullable final Server server,
                                               @Nullable final Camera camera,
                                               final Runnable onSuccess,
                                               final Runnable onError,
                                               boolean onlyAll) {
        if (settingValue && onlyAll) {
            confirmEnableEventClips(context, settingValue, appUserRepository, camerasProvider, server, camera, onSuccess, onError, true);
        } else {
            applyVideoPreview(settingValue, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera, onSuccess, onError);
        }
    }

    private static void applyVideoPreview(final boolean isTurningOn, final Context context, UserRepository appUserRepository, final CamerasProvider camerasProvider, final String serverId, final int cameraId, @Nullable final Server server, @Nullable final Camera camera, final Runnable onSuccess, final Runnable onError) {
        // Scope comes only from the ids; server and camera are checked below for the per-camera
        // branch only.
        boolean applyToAllCameras = serverId.equals("") && cameraId == 0;

        if (!applyToAllCameras && server == null) {
            logger.error("server object is null");
            onError.run();
            return;
        }

        if (!applyToAllCameras && camera == null) {
            logger.error("camera object is null");
            onError.run();
            return;
        }
        // Builds an SDK instance to check for an access token; without one no request is sent and
        // onError runs.
        if (!ZentarixNetworkSdkKt.createZentarixNetworkSdk(context).hasAccessToken()) {
            logger.error("no access token");
            onError.run();
            return;
        }
        if (applyToAllCameras) {
            applyGlobalVideoPreview(context, appUserRepository, isTurningOn, onSuccess, onError);
        } else {
            CameraContext cameraContext = new CameraContext(serverId, cameraId);
            NetworkCall<Void> enable = ZentarixNetworkSdkKt.createZentarixNetworkSdk(context).getApi4Service().enableVideoPreviewForCamera(serverId, cameraId, new EnableVideoPreviewForCameraRequest(isTurningOn));
            // Adapts the call result to onVideoPreviewResult, capturing the camera context and
            // callbacks for when the call finishes.
            CallStatusListener<Void> listener = (testCall, callStatus, response, error) -> onVideoPreviewResult(cameraContext, camerasProvider, isTurningOn, onSuccess, onError, testCall, callStatus, response, error);
            // Picks the failure text that matches the direction of the change, for the helper's
            // error dialog.
            int mainLabel = isTurningOn ? ResourceIds.enableFailedMessage : ResourceIds.disableFailedMessage;
            // The call only runs when the context is a BaseActivity; otherwise no request is sent
            // and neither callback runs.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).<Void>callHelper()
                        .withProgress(ResourceIds.progressMessage)
                        .withErrorMessage(mainLabel)
                        .withErrorDialog(true)
                        .withListener(listener)
                        .execute(enable);
            }
        }
    }

    /**
     * On SUCCEEDED, updates the cached camera's event-clips flag before onSuccess, so the UI that
     * refreshes afterwards reads the new state. FAILED runs onError; any other status runs neither
     * callback.
     */
    private static void onVideoPreviewResult(CameraContext cameraContext, CamerasProvider camerasProvider, boolean isTurningOn, Runnable onSuccess, Runnable onError, NetworkCall<Void> testCall, CallStatusListener.CallStatus callStatus, Void response, @Nullable NetworkError error) {
        if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
            cameraContext.getCameraInMemoryUpdater(camerasProvider).setEventClipsStatus(isTurningOn);
            onSuccess.run();
        } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
            onError.run();
        }
    }


    /**
     * Unlike the per-camera call, the helper is given no error message or error dialog; failures
     * are shown by the retry dialog in onGlobalPreviewResult. This path also needs a BaseActivity
     * context, or nothing is sent.
     */
    private static void applyGlobalVideoPreview(final Context context, final UserRepository appUserRepository, final boolean enable, final Runnable onSuccess, final Runnable onError) {
        NetworkCall<Void> enableCall = ZentarixNetworkSdkKt.createZentarixNetworkSdk(context).getApi4Service().enableVideoPreviewGlobally(enable);
        CallStatusListener<Void> listener = (testCall, callStatus, response, error) -> onGlobalPreviewResult(appUserRepository, onSuccess, enable, context, onError, testCall, callStatus, response, error);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).<Void>callHelper()
                    .withProgress(ResourceIds.progressMessage)
                    .withListener(listener)
                    .execute(enableCall);
        }
    }

    /**
     * On success, a loaded user has its event-clips mode changed and an update requested before
     * onSuccess runs; with no user loaded, only onSuccess runs.
     */
    private static void onGlobalPreviewResult(UserRepository appUserRepository, Runnable onSuccess, boolean enable, Context context, Runnable onError, NetworkCall<Void> testCall, CallStatusListener.CallStatus callStatus, Void response, @Nullable NetworkError error) {
        if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {

            User user = appUserRepository.getUserOrNull();
            if (user == null) {
                // do nothing
            } else {
                user.changedEventClipsMode(true);
                appUserRepository.requestUserUpdate();
            }

            onSuccess.run();
        } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
            // The logged text falls back to "error" when the call reports no NetworkError.
            logger.error(error == null ? "error" : error.toString());
            @StringRes int retryLabel = enable ? ResourceIds.enableFailedMessage : ResourceIds.disableFailedMessage;
            // Retry sends the same global request again with the same callbacks, so it can loop
            // through this dialog any number of times; Cancel ends the loop with onError.
            new AlertDialogBuilder(context)
                    .setMessage(NetworkErrorMessage.getMessage(error, retryLabel, context))
                    .setPositiveButton(ResourceIds.retryButton, (dialog, which) -> onRetryEnable(context, appUserRepository, enable, onSuccess, onError, dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onRetryCancel(onError, dialog, which))
                    .show();
        }
    }

    /**
     * Passes value back as the enable flag, so a retry repeats the same direction of change.
     */
    private static void onRetryEnable(Context context, UserRepository appUserRepository, boolean value, Runnable onSuccess, Runnable onError, DialogInterface dialog, int which) {
        applyGlobalVideoPreview(context, appUserRepository, value, onSuccess, onError);
    }

    /**
     * The only exit from the retry loop apart from a success.
     */
    private static void onRetryCancel(Runnable onCanceled, DialogInterface dialog, int which) {
        onCanceled.run();
    }

}
