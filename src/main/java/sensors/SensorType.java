package sensors;

/**
 * The detectors the camera settings screen shows as items. The lower-cased name goes into the
 * analytics event of a tap ("sensor_motion_detector", "sensor_sound_detector").
 */
public enum SensorType {
    MOTION_DETECTOR,
    SOUND_DETECTOR
}
