package app.ext

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.b_2

fun Context.hasPermission(permission: String): Boolean {
    // Any result other than PERMISSION_GRANTED counts as not held.
    return b_2.a(this, permission) == PackageManager.PERMISSION_GRANTED
}
