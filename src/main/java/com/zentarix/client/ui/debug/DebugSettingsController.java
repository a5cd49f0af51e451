/*
 * A debug screen that edits the API, streamer and web URLs and a local-connection flag, and
 * changes the SDK's stored access token to test invalid, refresh and expiry handling. It also
 * shows and copies the FCM token, sends test pushes, edits the event preview numbers, toggles
 * cached debug flags and can crash the app. initViews saves the starting URL and toggle values,
 * and isActive compares them with the current fields to report unsaved edits. The save menu item
 * goes through finishAfterConfirm, which stores the URLs, toggle and event numbers and then
 * finishes. The checkboxes and the cache reset take effect at once instead of waiting for save.
 */
package com.zentarix.client.ui.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zentarix.client.BoolIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.ApiServerUrls;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.model.WebUrls;
import com.zentarix.client.ui.ExitConfirmActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.ActionAvailability;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.auth.AccessToken;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import app.preview.EventPreviewParams;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import kotlin.Pair;
import logging.Logger;
import locator.ServiceLocator;

public final class DebugSettingsController extends ExitConfirmActivity implements ActionAvailability {

    private static final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * The four count views hold the event preview width, height, quantity and animation delay;
     * finishAfterConfirm reads them back with parseCount.
     */
    private TextView firstCountView;
    private TextView secondCountView;
    private TextView fourthCountView;
    private TextView thirdCountView;
    private View firstRow;
    private View secondRow;
    private View fourthRow;
    private View thirdRow;
    private View eventsPanel;
    private SettingsToggleItem connectLocallyToggle;

    // field to determine if we changed the settings
    private String apiUrl;
    private EditText apiUrlField;
    private String streamerUrl;
    private EditText streamerUrlField;
    private String webUrl;
    private EditText webUrlField;
    /**
     * Starting value of the toggle; isActive compares the current toggle state against it.
     */
    private boolean connectLocally;

    /**
     * A single SDK instance, made when the activity is constructed, serves every token and push
     * action on this screen.
     */
    final ZentarixNetworkSdk sdk = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this);

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        setContentView(StringIds.activityDebugSettings);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Its save item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(BoolIds.debugSettingsMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save persists everything through finishAfterConfirm, not through the base class.
        if (item.getItemId() == ViewIds2.saveMenuItem) {
            finishAfterConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }

    /**
     * Puts the quantity from the params captured in initViews back into its count view.
     */
    private void setFourthTextFromConfig(EventPreviewParams params, View row) {
        fourthCountView.setText(String.valueOf(params.getQty()));
    }

    /**
     * Puts the stored width back into its count view.
     */
    private void setFirstTextFromConfig(EventPreviewParams params, View row) {
        firstCountView.setText(String.valueOf(params.getWidth()));
    }

    /**
     * Puts the stored animation delay back into its count view.
     */
    private void setThirdTextFromConfig(EventPreviewParams params, View row) {
        thirdCountView.setText(String.valueOf(params.getAnimationDelay()));
    }

    /**
     * Puts the stored height back into its count view.
     */
    private void setSecondTextFromConfig(EventPreviewParams params, View row) {
        secondCountView.setText(String.valueOf(params.getHeight()));
    }

    /**
     * Only fills the fields with the defaults and unchecks the toggle; nothing is stored until
     * save.
     */
    private void resetDefaultUrls(View view) {
        apiUrlField.setText(ApiServerUrls.API_SERVER_DEFAULT_URL);
        streamerUrlField.setText(ApiServerUrls.STREAMER_SERVER_DEFAULT_URL);
        webUrlField.setText("https://cloud.service.example/go");
        connectLocallyToggle.setChecked(false);
    }

    private void openConfiguration(View view) {
        startActivity(new Intent(this, ConfigurationController.class));
    }

    /**
     * With no token it only shows a toast; otherwise it calls sdk.clear() and reports the token as
     * invalid.
     */
    private void invalidateAccessToken(View view) {
        if (!sdk.hasAccessToken()) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        sdk.clear();

        Toast.makeText(this, "access token Invalid", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a RawAccessToken from the current token and its creation time with the literal id
     * "invalid_token_id", wraps it, and stores it in the SDK in place of the current token.
     */
    private void makeAccessTokenInvalid(View view) {
        AccessToken accessToken = sdk.getAccessToken();
        sdk.getAccessToken();
        if (accessToken == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        final RawAccessToken invalidToken = new RawAccessToken(accessToken, accessToken.getCreatedAt(), "invalid_token_id");
        final AccessToken invalidTokenEntity = new AccessToken(invalidToken);
        sdk.setAccessToken(invalidTokenEntity);

        Toast.makeText(this, "access token Invalid", Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like makeAccessTokenInvalid but also passes a literal refresh token id.
     */
    private void makeRefreshTokenInvalid(View view) {
        AccessToken accessToken = sdk.getAccessToken();
        if (accessToken == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        final RawAccessToken invalidToken = new RawAccessToken(accessToken, accessToken.getCreatedAt(), "invalid_token_id", "invalid_refresh_token_id");
        final AccessToken invalidTokenEntity = new AccessToken(invalidToken);
        sdk.setAccessToken(invalidTokenEntity);

        Toast.makeText(this, "Refresh token invalid", Toast.LENGTH_SHORT).show();
    }

    private void expireAccessToken(View view) {
        final AccessToken token = sdk.getAccessToken();
        if (token == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Passes the existing id and refresh token, so only the final 0 argument differs from the
        // current token.
        final RawAccessToken expiredToken = new RawAccessToken(token, token.getCreatedAt(), token.getId(), token.getRefreshToken(), 0);
        final AccessToken expiredTokenEntity = new AccessToken(expiredToken);
        sdk.setAccessToken(expiredTokenEntity);

        Toast.makeText(this, "access token Expired", Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast shows only the first seven characters of the copied token.
     */
    private void copyFirebaseToken(String fcmToken, View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("firebaseToken", fcmToken);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Token copied: " + fcmToken.substring(0, 7), Toast.LENGTH_SHORT).show();
    }

    /**
     * The string literal is sent as the push type; it goes to a camera chosen by
     * sendTestPushToCamera.
     */
    private void sendMotionPush(View view) {
        sendTestPushToCamera("motion");
    }

    private void sendDoorbellPush(View view) {
        sendTestPushToCamera("doorbell-call");
    }

    /**
     * Needs a stored token, then hands the text of the push target field to
     * DebugPushSender.sendPushByFirebase.
     */
    private void sendDebugEmail(View view) {
        if (sdk.getAccessToken() == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        DebugPushSender.sendPushByFirebase(this, ((android.widget.EditText) findViewById(ViewIds2.pushTargetEdit)).getText()
                .toString());
    }

    /**
     * Same guard as above; the target text goes to DebugPushSender.sendDoorbellMessage.
     */
    private void sendPushCommand(View view) {
        if (sdk.getAccessToken() == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        DebugPushSender.sendDoorbellMessage(this, ((android.widget.EditText) findViewById(ViewIds2.pushTargetEdit)).getText()
                .toString());
    }

    /**
     * Same guard as above; the target text goes to DebugPushSender.sendFaces.
     */
    private void sendDebugFirebase(View view) {
        if (sdk.getAccessToken() == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        DebugPushSender.sendFaces(this, ((android.widget.EditText) findViewById(ViewIds2.pushTargetEdit)).getText()
                .toString());
    }

    /**
     * Uses the body if present, otherwise the error body, otherwise "n/a". The text is shown as
     * HTML in a long toast and logged. If reading the body throws IOException, the exception
     * message is shown instead.
     */
    void showPushResponse(Response<ResponseBody> response) {
        try {
            ResponseBody body = response.body();
            String text = "n/a";
            if (body != null) {
                text = body.string();
            } else {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    text = errorBody.string();
                }
            }
            Toast.makeText(this, Html.fromHtml(text), Toast.LENGTH_LONG).show();
            logger.log("Firebase send: " + text);
        } catch (IOException e) {
            Toast.makeText(this, "Send by Firebase: OK, but " + e.getMessage(), Toast.LENGTH_SHORT).show();
            logger.log("Firebase send: " + e.getMessage());
        }
    }

    /**
     * Static, so it works with any SDK and context. It enqueues a request to the camera with the
     * map {"type": type}, and the result goes to logSendResult.
     */
    public static void sendTestPush(ZentarixNetworkSdk sdk, final Context context, String cameraId, String type) {
        if (sdk.getAccessToken() == null) {
            Toast.makeText(context, "Access token is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        final CallStatusListener<Void> listener = (networkCall, status, body, error) ->
                logSendResult(context, networkCall, status, body, error);
        sdk.getApi5Service().sendTestPushNotification(cameraId, Collections.singletonMap("type", type)).enqueue(listener);
    }

    /**
     * Only the SUCCEEDED and FAILED statuses produce a toast and a log line; any other status is
     * ignored.
     */
    private static void logSendResult(Context context, NetworkCall networkCall, CallStatusListener.CallStatus callStatus, Void body, NetworkError error) {
        if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
            Toast.makeText(context, "Send by Server: OK", Toast.LENGTH_SHORT).show();
            logger.log("Server send: OK");
        } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
            Toast.makeText(context, "Send by Server: FAILED, " + error, Toast.LENGTH_LONG).show();
            logger.log("Server send: " + error);
        }
    }

    /**
     * The camera comes from findOnlineCameraEntry; a null entry means the camera map is empty.
     */
    private void sendTestPushToCamera(String type) {
        String cameraId = null;
        Map.Entry<String, Pair<Server, Camera>> entry = findOnlineCameraEntry();

        if (entry != null) {
            cameraId = entry.getKey();
        }

        if (cameraId == null) {
            Toast.makeText(this, "No cameras found!", Toast.LENGTH_SHORT).show();
            return;
        }

        sendTestPush(sdk, this, cameraId, type);
    }

    /**
     * Prefers an entry whose server and camera are both online, and otherwise falls back to the
     * first entry in the list. For example, with A (server offline) and B (both online) it returns
     * B. If neither is online it returns A. If the map is empty it returns null.
     */
    Map.Entry<String, Pair<Server, Camera>> findOnlineCameraEntry() {
        CameraMap cameraMap = getCameraRepository().getCameraMap();
        Map.Entry<String, Pair<Server, Camera>> onlineEntry = cameraMap.findEntry(
                entry -> {
                    Server server = entry.getValue()
                            .getFirst();
                    Camera camera = entry.getValue()
                            .getSecond();
                    return server.isOnline() && camera.isOnline();
                });

        return onlineEntry != null
                ? onlineEntry
                : !cameraMap.isEmpty()
                ? cameraMap.getEntryList()
                .get(0)
                : null;
    }

    private void initViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        setupToolbar();
        setTitle(ResourceIds.res2131952682);

        // The starting URL values saved in this method are the baseline that isActive compares
        // against.
        apiUrlField = (EditText) findViewById(ViewIds2.apiUrlEdit);
        apiUrl = ApiServerUrls.getApiUrl(this);
        apiUrlField.setText(apiUrl);
        findViewById(ViewIds2.resetApiUrlButton).setOnClickListener(this::resetApiUrl);

        streamerUrlField = (EditText) findViewById(ViewIds2.streamerUrlEdit);
        streamerUrl = ApiServerUrls.getStreamerUrl(this);
        streamerUrlField.setText(streamerUrl);

        findViewById(ViewIds2.resetStreamerUrlButton).setOnClickListener(this::resetStreamerUrl);

        webUrlField = (EditText) findViewById(ViewIds2.webUrlEdit);
        webUrl = WebUrls.getWebUrlPrefix(this);
        webUrlField.setText(webUrl);

        findViewById(ViewIds2.resetWebUrlButton).setOnClickListener(this::resetWebUrl);

        connectLocallyToggle = findViewById(ViewIds2.connectLocallyToggle);
        connectLocally = AppSettings.isConnectToCameraLocallyAllowed(this);
        connectLocallyToggle.setChecked(connectLocally);

        findViewById(ViewIds2.resetDefaultsButton).setOnClickListener(this::resetDefaultUrls);

        findViewById(ViewIds2.configurationButton).setOnClickListener(this::openConfiguration);

        findViewById(ViewIds2.clearAccessTokenButton).setOnClickListener(this::invalidateAccessToken);

        findViewById(ViewIds2.invalidAccessTokenButton).setOnClickListener(this::makeAccessTokenInvalid);

        findViewById(ViewIds2.invalidRefreshTokenButton).setOnClickListener(this::makeRefreshTokenInvalid);

        findViewById(ViewIds2.expireAccessTokenButton).setOnClickListener(this::expireAccessToken);

        final TextView fcmTokenTextView = (TextView) findViewById(ViewIds2.fcmTokenText);

        // The token is fetched asynchronously with an activity-scoped listener. The copy-on-click
        // handler is attached only once a token has arrived, so before that a tap does nothing.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                Toast.makeText(this, "FCM token not found", Toast.LENGTH_SHORT).show();
                return;
            }

            final String fcmToken = task.getResult();
            fcmTokenTextView.setText(fcmToken);

            fcmTokenTextView.setOnClickListener(v -> copyFirebaseToken(fcmToken, v));
        });

        findViewById(ViewIds2.sendMotionPushButton).setOnClickListener(this::sendMotionPush);

        findViewById(ViewIds2.sendDebugEmailButton).setOnClickListener(this::sendDebugEmail);

        findViewById(ViewIds2.sendDebugFirebaseButton).setOnClickListener(this::sendDebugFirebase);

        initPushButtons();

        // crashApp throws an uncaught RuntimeException from the click handler, which ends the app
        // process.
        findViewById(ViewIds2.crashButton)
                .setOnClickListener(DebugSettingsController::crashApp);

        eventsPanel = findViewById(ViewIds2.eventsPanel);
        fourthCountView = (TextView) findViewById(ViewIds2.fourthCountText);
        fourthRow = findViewById(ViewIds2.fourthCountRow);
        firstCountView = (TextView) findViewById(ViewIds2.firstCountText);
        firstRow = findViewById(ViewIds2.firstCountRow);
        secondCountView = (TextView) findViewById(ViewIds2.secondCountText);
        secondRow = findViewById(ViewIds2.secondCountRow);
        thirdCountView = (TextView) findViewById(ViewIds2.thirdCountText);
        thirdRow = findViewById(ViewIds2.thirdCountRow);

        // Making the panel visible here means save takes the branch that stores the parsed counts.
        eventsPanel.setVisibility(View.VISIBLE);
        // A stored config takes priority; otherwise defaults are resolved for this context.
        EventPreviewParams eventPreviewParams = getUserDataCache().getDebugEventsConfig();
        if (eventPreviewParams == null) {
            eventPreviewParams = EventPreviewParams.Companion.resolveDefault(this);
        }

        firstCountView.setText(String.valueOf(eventPreviewParams.getWidth()));
        secondCountView.setText(String.valueOf(eventPreviewParams.getHeight()));
        fourthCountView.setText(String.valueOf(eventPreviewParams.getQty()));
        thirdCountView.setText(String.valueOf(eventPreviewParams.getAnimationDelay()));

        // A final copy is needed so the row click lambdas can capture it.
        final EventPreviewParams params = eventPreviewParams;
        secondRow.setOnClickListener(v -> setSecondTextFromConfig(params, v));
        firstRow.setOnClickListener(v -> setFirstTextFromConfig(params, v));
        fourthRow.setOnClickListener(v -> setFourthTextFromConfig(params, v));
        thirdRow.setOnClickListener(v -> setThirdTextFromConfig(params, v));

        findViewById(ViewIds2.resetCacheButton).setOnClickListener(this::resetNetworkCache);

        // Both checkboxes write to the user data cache on every change, apart from save and
        // isActive.
        final CheckBox randomUidCheckbox = (CheckBox) findViewById(ViewIds2.randomUidCheckbox);
        randomUidCheckbox.setChecked(getUserDataCache().getUseRandomUid());
        randomUidCheckbox.setOnCheckedChangeListener(this::onRandomUidChanged);

        final CheckBox debugEmailBannerCheckbox = (CheckBox) findViewById(ViewIds2.emailBannerCheckbox);
        debugEmailBannerCheckbox.setChecked(getUserDataCache().getDebugEmailBanner());
        debugEmailBannerCheckbox.setOnCheckedChangeListener(this::onEmailBannerChanged);
    }

    /**
     * Clears the preview cache at once, without waiting for save.
     */
    private void resetNetworkCache(View view) {
        getPreviewCache().clear();
    }

    private void initPushButtons() {
        findViewById(ViewIds2.pushButtonsPanel).setVisibility(View.VISIBLE);
        findViewById(ViewIds2.sendDoorbellPushButton).setOnClickListener(this::sendDoorbellPush);

        findViewById(ViewIds2.sendPushCommandButton).setOnClickListener(this::sendPushCommand);
    }

    private void resetWebUrl(View view) {
        webUrlField.setText("https://cloud.service.example/go");
    }

    private void onRandomUidChanged(CompoundButton compoundButton, boolean checked) {
        getUserDataCache().setUseRandomUid(checked);
    }

    private void onEmailBannerChanged(CompoundButton compoundButton, boolean checked) {
        getUserDataCache().setDebugEmailBanner(checked);
    }

    @Override
    public void finishAfterConfirm() {
        // The order is API and streamer URLs, web URL, local toggle, event config, and then finish
        // without a second confirmation.
        ApiServerUrls.setUrls(apiUrlField.getText()
                .toString(), streamerUrlField.getText()
                .toString(), this);
        WebUrls.setUrl(this, webUrlField.getText()
                .toString());
        AppSettings.setIsConnectToCameraLocallyAllowed(this, connectLocallyToggle.isChecked());

        if (eventsPanel.getVisibility() == View.VISIBLE) {
            // The argument order is width, height, animation delay, quantity, matching the getters
            // shown in initViews. Text that is not a number is stored as 0.
            final EventPreviewParams eventPreviewParams = new EventPreviewParams(parseCount(firstCountView), parseCount(secondCountView), parseCount(thirdCountView), parseCount(fourthCountView));
            getUserDataCache().setDebugEventsConfig(eventPreviewParams);
        } else {
            getUserDataCache().setDebugEventsConfig(null);
        }
        finishWithoutConfirm();
    }

    /**
     * Trims before parsing, so "12 " gives 12. Empty text, non-numeric text and values outside the
     * int range all throw, and the catch turns them into 0.
     */
    private static int parseCount(TextView viewGroup) {
        try {
            return Integer.valueOf(viewGroup.getText()
                    .toString()
                    .trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean isActive() {
        // True when any URL field differs from its starting value or the toggle was flipped. For
        // example, an unchanged URL with the toggle switched gives true. Event counts and
        // checkboxes are not checked.
        return !apiUrl.equals(apiUrlField.getText()
                .toString()) || !streamerUrl.equals(streamerUrlField
                .getText()
                .toString()) || !webUrl.equals(webUrlField
                .getText()
                .toString()) || connectLocally != connectLocallyToggle.isChecked();
    }

    @Override
    public void finishWithoutConfirm() {
        // Closes the screen without storing anything.
        finish();
    }

    /**
     * Only resets the field text; the value is stored on save.
     */
    private void resetApiUrl(View view) {
        apiUrlField.setText(ApiServerUrls.API_SERVER_DEFAULT_URL);
    }

    /**
     * Only resets the field text; the value is stored on save.
     */
    private void resetStreamerUrl(View view) {
        streamerUrlField.setText(ApiServerUrls.STREAMER_SERVER_DEFAULT_URL);
    }

    private static void crashApp(View view) {
        throw new RuntimeException("Someone pressed the Red Button!");
    }
}
