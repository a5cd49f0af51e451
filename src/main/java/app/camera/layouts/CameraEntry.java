/*
 * Immutable value holding a camera's display name, rotation angle and availability flag, shown by
 * toString with a filled or hollow dot.
 */
package app.camera.layouts;

public class CameraEntry {
    public final String name;
    public final int rotation;
    public final boolean online;

    public CameraEntry(String name, boolean online, int rotation) {
        this.name = name;
        this.rotation = rotation;
        this.online = online;
    }

    @Override
    public String toString() {
        return "" + name + " " + (online ? "•" : "◦");
    }
}
