/*
 * Gives ContentResolver's delete, query and update default null arguments, so callers can pass
 * only the Uri (and the values). Inside each body the full-argument call resolves to the member
 * function, because Kotlin prefers members over extensions, so the call does not recurse.
 */
package app.ext

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal

fun ContentResolver.delete(
    uri: Uri,
    where: String? = null,
    selectionArgs: Array<String>? = null
): Int {
    return delete(uri, where, selectionArgs)
}

fun ContentResolver.query(
    uri: Uri,
    projection: Array<out String>? = null,
    selection: String? = null,
    selectionArgs: Array<out String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null
): Cursor? {
    return query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal)
}

fun ContentResolver.update(
    uri: Uri,
    values: ContentValues,
    where: String? = null,
    selectionArgs: Array<String>? = null
): Int {
    return update(uri, values, where, selectionArgs)
}
