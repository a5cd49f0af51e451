// Stand-in for libVLC's LibVLC (org.videolan.libvlc), a native media engine that is not served
// here. It keeps the options it was given and loads no native code.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }
}
