package player;

import android.net.Uri;

import app.camera.CameraId;

/**
 * What the player was opened for, read from its intent: a camera of the user's list, or a shared
 * (public) link with an access token, optionally pointing into the archive at a time and range, or
 * a link that could not be read (an error state that keeps the link and the reason).
 */
public final class PlaybackState {
    /** Where the state came from: the link itself, or "camera_context". */
    public final String publicUrl;
    /** The id of the camera's server. */
    public final String serverName;
    public final int cameraId;
    public final String cameraName;
    public final int width;
    public final int height;
    public final String cameraType;
    /** The access token of a shared link, handed to the camera bootstrap; null otherwise. */
    public final String bootstrapInfo;
    /** Archive start of a shared archive link in ms, 0 for live. */
    public final long archiveTime;
    /** Length of the archive range of a shared link in ms, 0 when the link gives none. */
    public final long archiveRange;
    /** The archive start of the link, null for a live link. */
    public final Long startTime;
    /** Why the link could not be used; null when it could. */
    public final String statusText;

    public PlaybackState(String publicUrl, String serverName, int cameraId, String cameraName, int width, int height) {
        this(publicUrl, serverName, cameraId, cameraName, width, height, null, null, 0L, 0L);
    }

    public PlaybackState(String publicUrl, String serverName, int cameraId, String cameraName, int width, int height,
                         String cameraType, String bootstrapInfo, long archiveTime, long archiveRange) {
        this(publicUrl, serverName, cameraId, cameraName, width, height, cameraType, bootstrapInfo, archiveTime,
                archiveRange, null);
    }

    private PlaybackState(String publicUrl, String serverName, int cameraId, String cameraName, int width, int height,
                          String cameraType, String bootstrapInfo, long archiveTime, long archiveRange,
                          String statusText) {
        this.publicUrl = publicUrl;
        this.serverName = serverName;
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.width = width;
        this.height = height;
        this.cameraType = cameraType;
        this.bootstrapInfo = bootstrapInfo;
        this.archiveTime = archiveTime;
        this.archiveRange = archiveRange;
        this.startTime = archiveTime != 0L ? Long.valueOf(archiveTime) : null;
        this.statusText = statusText;
    }

    /** A link that cannot be played, with the reason. */
    public static PlaybackState error(String publicUrl, String message) {
        return new PlaybackState(publicUrl, null, 0, null, 0, 0, null, null, 0L, 0L, message);
    }

    /**
     * Reads an install referrer: the query of a shared link ("camera=server:3&accessToken=...",
     * with timestamp in seconds and range for the archive). With decode, the referrer is first
     * URL-decoded, as the store passes it. Throws when it names no camera or token.
     */
    public static PlaybackState fromReferrer(String referrer, boolean decode) {
        String query = decode ? Uri.decode(referrer) : referrer;
        Uri uri = Uri.parse("referrer://link?" + query);
        String camera = uri.getQueryParameter("camera");
        String accessToken = uri.getQueryParameter("accessToken");
        if (camera == null || accessToken == null) {
            throw new IllegalArgumentException("referrer names no camera: " + referrer);
        }
        CameraId id = CameraId.parse(camera);
        String timestamp = uri.getQueryParameter("timestamp");
        long time = timestamp != null ? Long.parseLong(timestamp) * 1000L : 0L;
        String range = uri.getQueryParameter("range");
        long rangeMillis = range != null ? Long.parseLong(range) * 1000L : 0L;
        return new PlaybackState(query, id.getServerId(), id.getCameraId(), null, 0, 0, null, accessToken, time,
                rangeMillis);
    }

    /** The same state, marked as failed with the given reason. */
    public PlaybackState withError(String message) {
        return new PlaybackState(publicUrl, serverName, cameraId, cameraName, width, height, cameraType,
                bootstrapInfo, archiveTime, archiveRange, message);
    }

    public boolean isError() {
        return statusText != null;
    }

    public boolean hasError() {
        return isError();
    }

    /** No camera is named. */
    public boolean isEmpty() {
        return serverName == null;
    }

    /** Opened through a shared link (it carries an access token, or failed as such a link). */
    public boolean isPublicCamera() {
        return bootstrapInfo != null || isError();
    }

    /** The link points at a file on the device. */
    public boolean isLocalFile() {
        return publicUrl != null && publicUrl.startsWith("file:");
    }

    /** The link asks to start in the archive. */
    public boolean isStarted() {
        return startTime != null;
    }

    public CameraId getCameraId() {
        return CameraId.create(serverName, cameraId);
    }

    public CameraId getCameraKey() {
        return getCameraId();
    }
}
