/*
 * Builds the text shown for a camera from a prefix and the camera name.
 */
package app.text.format;

public interface NameFormatter {
    CharSequence formatName(String prefixText, String cameraName);
}
