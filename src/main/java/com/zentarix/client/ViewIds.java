/*
 * Holds Android resource ids under the names the app's code reads them by: one public static int
 * per name, each copied from the generated R class when ViewIds is first loaded. Most fields hold
 * R.id values (views, navigation graphs, destinations and actions), but some hold R.drawable
 * values, so a field's name does not tell which kind of resource it refers to. The fields are not
 * final, so a caller that assigns one changes the value every later reader sees, and nothing here
 * resets it.
 */
package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class ViewIds {
    /** The missed doorbell call opens the events tab, where the call is listed. */
    public static int DOORBELL_CALL = R.id.badgeItem;
    /**
     * These are action ids from a navigation graph. If an action is renamed in the graph, its R.id
     * field disappears and this line no longer compiles.
     */
    public static int actionToCameraConnectedScreen = R.id.actionToCameraConnectedScreen;
    public static int actionToWizardDone = R.id.actionToWizardDone;
    public static int actionToWizardStep = R.id.actionToWizardStep;
    public static int action_reset_selection = R.id.action_reset_selection;
    public static int archiveDetailsText = R.id.archiveDetailsText;
    public static int archiveMessageText = R.id.archiveMessageText;
    public static int archiveProgressLayout = R.id.archiveProgressLayout;
    /**
     * badgeItem and DOORBELL_CALL hold the same id, so code that compares an id against both
     * cannot tell them apart.
     */
    public static int badgeItem = R.id.badgeItem;
    /**
     * From here on, R.drawable fields sit alphabetically among the R.id fields. An int from this
     * class may be either kind, so pass drawable ones only where an image resource is expected.
     */
    public static int bitrateIcon = R.drawable.bitrate_icon;
    public static int buttonText = R.id.buttonText;
    public static int cameraAccessDenied = R.drawable.camera_access_denied;
    public static int cameraAccessGranted = R.drawable.camera_access_granted;
    public static int cameraAccessRequest = R.drawable.camera_access_request;
    public static int cameraActions = R.id.cameraActions;
    public static int cameraContainer = R.id.cameraContainer;
    public static int cameraItem = R.id.cameraItem;
    public static int checkIcon = R.drawable.check_icon;
    public static int checkedIcon = R.drawable.checked_icon;
    public static int clear_all = R.id.clear_all;
    public static int collapseButton = R.id.collapseButton;
    public static int controlsSeparator = R.id.controlsSeparator;
    /**
     * This is a destination id inside a navigation graph. mainGraph and startGraph below are graph
     * ids from the same R.id space.
     */
    public static int dayScheduleFragment = R.id.dayScheduleFragment;
    public static int defaultNavigationIcon = R.drawable.default_navigation_icon;
    public static int description = R.id.description;
    public static int empty = R.id.empty;
    public static int emptyLayoutsImage = R.drawable.empty_layouts_image;
    public static int entryDestination = R.id.entryDestination;
    public static int errorLayout = R.id.errorLayout;
    public static int exportNavigationIcon = R.drawable.export_navigation_icon;
    public static int exportQueuedIcon = R.drawable.export_queued_icon;
    public static int exportReadyIcon = R.drawable.export_ready_icon;
    public static int facePlaceholder = R.drawable.face_placeholder;
    public static int featureAnalyticsIcon = R.drawable.feature_analytics_icon;
    public static int featureEventsIcon = R.drawable.feature_events_icon;
    public static int featureLiveIcon = R.drawable.feature_live_icon;
    public static int featureShareIcon = R.drawable.feature_share_icon;
    public static int featureStorageIcon = R.drawable.feature_storage_icon;
    public static int frameRateIcon = R.drawable.frame_rate_icon;
    public static int fullScreenDestination = R.id.fullScreenDestination;
    public static int fullscreenControlsBackground = R.drawable.fullscreen_controls_background;
    public static int icon = R.id.icon;
    public static int list = R.id.list;
    public static int listDivider = R.drawable.list_divider;
    public static int listview = R.id.listview;
    public static int logo = R.id.logo;
    public static int mainGraph = R.id.mainGraph;
    public static int modalDestination = R.id.modalDestination;
    public static int moreButton = R.id.moreButton;
    public static int navHost = R.id.navHost;
    /**
     * The field name and the resource differ: navHostFragment reads R.id.container. The layout
     * must declare a view with id container for a lookup through this field to find anything.
     */
    public static int navHostFragment = R.id.container;
    public static int noCameras = R.id.noCameras;
    public static int placeholderOffline = R.drawable.placeholder_offline;
    public static int placeholderOnline = R.drawable.placeholder_online;
    public static int previewPlaceholder = R.drawable.preview_placeholder;
    public static int ptzHint = R.id.ptzHint;
    public static int ptzLayout = R.id.ptzLayout;
    public static int pushToTalkContainer = R.id.pushToTalkContainer;
    public static int qrPosition = R.drawable.qr_position;
    public static int resolutionIcon = R.drawable.resolution_icon;
    public static int rosterList = R.id.rosterList;
    public static int save_button = R.id.save_button;
    public static int scheduleAdjustFragment = R.id.scheduleAdjustFragment;
    public static int scheduleLoadingFragment = R.id.scheduleLoadingFragment;
    public static int selectionNumber = R.id.selectionNumber;
    public static int serverHeader = R.id.serverHeader;
    public static int serverName = R.id.serverName;
    public static int serverOffline = R.id.serverOffline;
    public static int startGraph = R.id.startGraph;
    public static int summaryFirstActionIcon = R.drawable.summary_first_action_icon;
    public static int summarySecondActionIcon = R.drawable.summary_second_action_icon;
    public static int text = R.id.text;
    public static int title = R.id.title;
    public static int toolbar = R.id.toolbar;
    /**
     * archiveRecordingDisabled and eventPreviewPlaceholder are drawables, while
     * weekScheduleFragment below is a navigation destination id.
     */
    public static int archiveRecordingDisabled = R.drawable.archive_recording_disabled;
    public static int eventPreviewPlaceholder = R.drawable.event_preview_placeholder;
    public static int weekScheduleFragment = R.id.weekScheduleFragment;

    /**
     * The constructor is private, so the class is only a holder of static fields and is never
     * instantiated.
     */
    private ViewIds() {
    }
}
