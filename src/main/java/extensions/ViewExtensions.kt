package extensions

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ext2.applyRefreshColors
import app.ext2.getIndicatorOffsetChanges
import app.ext2.isActive
import app.ext2.resetScroll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The app's refresh indicator colours. */
fun SwipeRefreshLayout.applyDefaultStyle() = applyRefreshColors()

/** The refresh indicator's pull offset, each time it changes. */
fun SwipeRefreshLayout.indicatorOffsetChanges(): Flow<Float> = getIndicatorOffsetChanges()

/** A short smooth scroll back to the first item. */
fun RecyclerView.scrollToTop() = resetScroll()

/** True while the flow has a subscriber. */
fun MutableSharedFlow<*>.activeStateFlow(): Flow<Boolean> = isActive

/** The platform calls with the where clause left out. */
fun ContentResolver.update(uri: Uri, values: ContentValues): Int = update(uri, values, null, null)

fun ContentResolver.delete(uri: Uri): Int = delete(uri, null, null)

fun ContentResolver.updateContent(uri: Uri, values: ContentValues): Int = update(uri, values, null, null)

fun ContentResolver.deleteContent(uri: Uri): Int = delete(uri, null, null)
