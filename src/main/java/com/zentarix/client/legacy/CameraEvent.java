/*
 * Models one camera or device event received by the client and carries it between Android
 * components as a Parcelable. The static table turns server event type strings into the integer
 * codes stored in type. Identity comes from key(), which both equals and hashCode use, so two
 * events with the same apiId are equal even if their other fields differ. Only the eleven fields
 * written in writeToParcel survive a parcel round trip; details, title, times, names and the other
 * descriptive fields come back unset.
 */
package com.zentarix.client.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentarix.client.services.firebase.fcm.ArchiveExportNotificationStatus;
import com.zentarix.sdk.network.data.v5.EventsFilter;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.camera.CameraId;
import locator.ServiceLocator;
import logging.Logger;
import util.DeviceModelsState;

public class CameraEvent implements Parcelable, Comparable<CameraEvent> {
	private static final Logger log = ServiceLocator.get(Logger.class);

	public static final Parcelable.Creator<CameraEvent> CREATOR = new Parcelable.Creator<CameraEvent>() {
		@Override
		public CameraEvent createFromParcel(Parcel source) {
			return new CameraEvent(source);
		}

		@Override
		public CameraEvent[] newArray(int size) {
			return new CameraEvent[size];
		}
	};
	/**
	 * Several spellings of one event map to the same code, such as the started and finished forms
	 * of an analytics event both mapping to 17.
	 */
	private static final Map<String, Integer> typeCodes = new LinkedHashMap<>();

	static {
		typeCodes.put("camera/snapshot", 12);
		typeCodes.put("doorbell/call/started", 11);
		typeCodes.put("doorbell/call/finished", 11);
		typeCodes.put("motion/started", 0);
		typeCodes.put("motion-start", 0);
		typeCodes.put("status/online", 1);
		typeCodes.put("camera-online", 1);
		typeCodes.put("status/offline", 2);
		typeCodes.put("camera-offline", 2);
		typeCodes.put("device/attached", 23);

		typeCodes.put("sound/started", 3);
		typeCodes.put("sound-start", 3);

		typeCodes.put("sensor/value_changed", 4);

		// sensor
		typeCodes.put("sensor/alert/started", 6);
		typeCodes.put("sensor/alert/stopped", 6);

		typeCodes.put("motion/continues", 7);
		typeCodes.put("motion/finished", 8);
		typeCodes.put("sound/continues", 9);
		typeCodes.put("sound/finished", 10);
		typeCodes.put("thermal/high_body_temperature", 13);

		typeCodes.put("analytics/line_crossing/started", 17);
		typeCodes.put("analytics/line_crossing/finished", 17);
		typeCodes.put("camera-analytics-line-crossing", 17);

		typeCodes.put("analytics/area_invasion/started", 18);
		typeCodes.put("analytics/area_invasion/finished", 18);
		typeCodes.put("camera-analytics-area-invasion", 18);

		// These keys come from EventsFilter at class load; if one already exists in the table, put
		// overwrites its code with 19.
		for (String tamperingType : EventsFilter.Companion.getTamperingEvents()) {
			typeCodes.put(tamperingType, 19);
		}
		typeCodes.put("camera-analytics-tampering", 19);

		typeCodes.put("analytics/loitering/started", 20);
		typeCodes.put("analytics/loitering/finished", 20);
		typeCodes.put("camera-analytics-loitering", 20);

		typeCodes.put("analytics/object_removal/started", 21);
		typeCodes.put("analytics/object_removal/finished", 21);
		typeCodes.put("camera-analytics-object-removal", 21);
	}

	/**
	 * Returns -1 for any string not in the table, including null, because containsKey is checked
	 * before the Integer is unboxed.
	 */
	public static int codeForType(String type) {
		return typeCodes.containsKey(type) ? typeCodes.get(type) : -1;
	}

	/**
	 * Holds a code from typeCodes, or -1 when no type has been set.
	 */
	private int type = -1;
	private long time = 0;
	private String imageUrl = "";
	private boolean flag = false;

	// identity
	private String host = "";
	private int port = 0;

	private int extraCode;
	public CameraEventExtraInfo details;

	private String url;
	private String apiId;
	private String note;
	private String caption;
	private int quantity;
	private String cameraName;
	private String ownerName;
	private String title;
	private String description;
	private String when;
	private Long startTime;
	private Long endTime;
	private ArchiveExportNotificationStatus archiveExportStatus;
	private float bodyTemperature;

	public CameraEvent(int type, long time) {
		this.type = type;
		this.time = time;
	}

	public CameraEvent() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes, or every later field is shifted.
	 */
	public CameraEvent(Parcel in) {
		type = in.readInt();
		time = in.readLong();
		imageUrl = in.readString();
		host = in.readString();
		port = in.readInt();
		extraCode = in.readInt();
		url = in.readString();
		apiId = in.readString();
		caption = in.readString();
		note = in.readString();
		// The boolean travels as an int, 1 for true and 0 for false.
		flag = in.readInt() != 0;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	/**
	 * Uses apiId when it is set; otherwise builds type:time:host:port, so type 0, time 1000, host
	 * h and port 3 give 0:1000:h:3, with details' text appended when details is present.
	 */
	public String key() {
		String key = apiId;
		if (key == null) {
			key = String.format(Locale.US, "%d:%d:%s:%d", getType(), getTime(),
					getHost() != null ? getHost() : "", getPort());
			if (details != null) {
				key += details.toString();
			}
			return key;
		}

		return key;
	}

	public void setCameraId(String cameraId) {
		CameraId id = CameraId.parse(cameraId);
		host = id.getServerIdValue();
		port = id.getCameraIdValue();
	}

	public String getUrl() {
		return url;
	}

	public void setApiId(String mApiId) {
		apiId = mApiId;
	}

	/**
	 * A null value is ignored and the previous url is kept; anything else is passed with https to
	 * DeviceModelsState.withScheme before being stored.
	 */
	public void setUrl(String value) {
		if (value != null) {
			url = DeviceModelsState.withScheme(value, "https");
		}
	}

	public void setBodyTemperature(float bodyTemperature) {
		this.bodyTemperature = bodyTemperature;
	}

	public void setArchiveExportStatus(ArchiveExportNotificationStatus archiveExportNotificationStatus) {
		this.archiveExportStatus = archiveExportNotificationStatus;
	}

	public ArchiveExportNotificationStatus getArchiveExportStatus() {
		return this.archiveExportStatus;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public void setCameraOwnerName(String cameraOwnerName) {
		this.ownerName = cameraOwnerName;
	}

	public void setDescription(String mDescription) {
		this.description = mDescription;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns null when port is -1 or host is null; the default port of 0 still yields an address.
	 */
	public String getAddress() {
		String address = null;
		if (port != -1 && host != null) {
			address = CameraId.format(host, port);
		}

		return address;
	}

	public String getWhen() {
		return when;
	}

	public String getCameraName() {
		return cameraName;
	}

	public String getCameraOwnerName() {
		return ownerName;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return type + ": " + port + "@" + host + "; img=" + imageUrl + "; ts=" + time;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o == this) {
			return true;
		}

		if (!(o instanceof CameraEvent)) {
			return false;
		}

		CameraEvent other = (CameraEvent) o;
		return key().equals(other.key());
	}

	@Override
	public int compareTo(CameraEvent another) {
		return getTime() != another.getTime() ? (getTime() < another.getTime()) ? 1 : -1 : 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(time);
		dest.writeString(imageUrl);
		dest.writeString(host);
		dest.writeInt(port);
		dest.writeInt(extraCode);
		dest.writeString(url);
		dest.writeString(apiId);
		dest.writeString(caption);
		dest.writeString(note);
		dest.writeInt(flag ? 1 : 0);
	}
}
