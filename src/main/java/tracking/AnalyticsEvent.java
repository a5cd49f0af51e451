package tracking;

/** Analytics events of the screens, sent through AnalyticsTracker.logEvent. */
public final class AnalyticsEvent {
    private AnalyticsEvent() {
    }

    /** Events of the camera settings screen. */
    public static final class Settings {
        private Settings() {
        }

        /** The camera configuring (tariff) page was opened from the settings. */
        public static final events.AnalyticsEvent CONFIGURING = new events.AnalyticsEvent("camera_settings_configuring", null);
    }
}
