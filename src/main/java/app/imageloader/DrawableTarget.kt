/*
 * An image target that also exposes a drawable, which LoadRequest reads.
 */
package app.imageloader

import android.graphics.drawable.Drawable
import imagetarget.ImageTarget

interface DrawableTarget : ImageTarget {

    val drawable: Drawable

}
