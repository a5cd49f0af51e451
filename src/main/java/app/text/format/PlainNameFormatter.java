/*
 * NameFormatter that ignores the prefix and returns the camera name unchanged.
 */
package app.text.format;

public class PlainNameFormatter implements NameFormatter {

    @Override
    public CharSequence formatName(String prefixText, String cameraName) {
        return cameraName;
    }
}
