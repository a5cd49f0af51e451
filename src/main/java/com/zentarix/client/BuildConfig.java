package com.zentarix.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Build constants (what the Android Gradle plugin would generate from the build's flavour). The
 * cloud base URL is a setting: the system property {@code zentarix.cloud.url}, by default the cloud
 * stand-in on this machine.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.getoco.cloudclient";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String APP_NAME = "Cloud Client";
    public static final String COMPANY_SUPPORT_EMAIL = "support@localhost";
    public static final String CLOUD_URL = System.getProperty("zentarix.cloud.url", "http://127.0.0.1:18080/");
    public static final Map<String, Object> ZENTARIX_BASE_URL = urls();
    public static final String[] NEW_FEATURES = new String[0];
    public static final String OVERRIDE_DOWNLOADS_URL = null;
    public static final String OVERRIDE_PRIVACY_URL = null;
    public static final String OVERRIDE_TERMS_URL = null;
    public static final String IMPL_OTP = null;
    public static final String IMPL_ROOT_DETECTION = null;
    public static final Map<String, Object> FEATURE_PASSCODE_OVERRIDE = Collections.emptyMap();
    public static final List<String> FEATURE_SHARING_CAMERA_RIGHTS = Arrays.asList("view", "archive", "ptz", "manage");
    public static final List<String> FEATURE_WIZARD_SUPPORTING_QR_SCAN_VENDOR_IDS = Collections.singletonList("zentarix");

    private static Map<String, Object> urls() {
        Map<String, Object> map = new HashMap<>();
        map.put("api", CLOUD_URL);
        map.put("streaming", CLOUD_URL);
        map.put("customerClouds", CLOUD_URL);
        return map;
    }
}
