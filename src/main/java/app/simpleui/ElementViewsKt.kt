/*
 * Helpers over element-and-view pairs that find a pair by its element key, read text or boolean
 * values back from the view, and push errors, listeners, enabled state and a flash onto it. Each
 * helper checks the element kind and then casts the view to the matching view type. Reading from
 * an unsupported kind throws IllegalStateException.
 */
package app.simpleui

import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.core.graphics.ColorUtils
import app.simpleui.FlashColor.BACKGROUND_DAY_SCHEDULE_ITEM
import app.ui.common.ViewFlasher
import colors.StatusBarColors
import com.google.android.material.textfield.TextInputLayout
import com.zentarix.client.simpleui.views.BooleanRepresentation
import com.zentarix.client.simpleui.views.ButtonElementView
import com.zentarix.client.simpleui.views.CheckElementView
import com.zentarix.client.simpleui.views.ErrorState
import com.zentarix.client.simpleui.views.TextInputView
import com.zentarix.client.simpleui.views.TextRepresentation

/**
 * Returns the first pair whose element key equals id, and a null id matches an element whose key
 * is null.
 */
fun Iterable<Pair<out Element, out View>>.findElementById(id: String?): Pair<out Element, out View>? =
        find { (element, _) -> element.key == id }

val Pair<out TextMapElement, out View>.findValueKey: String? get() {
    val (element, view) = this
    val text = (view as TextRepresentation).getButtonText()
    // This is a reverse lookup: the view's shown text is compared with each textMap value's string
    // form and the first matching key is returned, so map {"a" to "Yes"} showing "Yes" gives "a",
    // and no match gives null.
    return element.textMap.entries.find { it.value.toString() == text }?.key
}

/**
 * The result is null when no element has this id or the text lookup finds nothing, and boolean
 * kinds come back as "true" or "false".
 */
fun Iterable<Pair<out Element, out View>>.getElementText(id: String): String? {
    val pair = findElementById(id) ?: return null
    val (element, _) = pair
    return when (element) {
        is TextMapElement, is TextInputElement, is ButtonElement, is InfoElement -> pair.getTextValue
        is ToggleElement, is CheckboxElement -> pair.getBooleanValue.toString()
        else -> throw IllegalStateException("SimpleUi. Unexpected element: $element.")
    }
}

/**
 * Text-map elements return the map key behind the shown text rather than the text itself.
 */
val Pair<out Element, out View>.getTextValue: String? get() {
    val (element, view) = this
    return when (element) {
        is InfoElement, is TextInputElement, is ButtonElement -> (view as TextRepresentation).getButtonText()
        is TextMapElement -> Pair(element, view).findValueKey
        else -> throw IllegalStateException("SimpleUi. Unexpected element: $element.")
    }
}

fun Pair<IdElement, out View>.flash() = apply {
    val (_, view) = this
    val color = StatusBarColors.getColor(view, BACKGROUND_DAY_SCHEDULE_ITEM.resId)
    // Alpha 64 of 255 gives a faint background and 160 gives a stronger fill, both taken from the
    // same resource colour.
    val bgColor = ColorUtils.setAlphaComponent(color, 64)
    val fillColor = ColorUtils.setAlphaComponent(color, 160)
    ViewFlasher.flash(view, bgColor, fillColor)
}

val Pair<out Element, out View>.getBooleanValue: Boolean get() {
    val (element, view) = this
    return when (element) {
        is ToggleElement, is CheckboxElement -> (view as BooleanRepresentation).isActive
        else -> throw IllegalStateException("SimpleUi. Unexpected element: $element.")
    }
}

/**
 * Only text-bearing element kinds have an error state, so any other kind is left untouched, and
 * the pair is returned for chaining.
 */
fun Pair<out Element, out View>.setErrorState(msg: CharSequence?, mark: Boolean = false) = apply {
    val (element, view) = this
    when (element) {
        is TextInputElement, is TextMapElement, is PlaceholderElement, is MaskedInputElement ->
            (view as ErrorState).onTextChanged(msg, mark)
        else -> Unit
    }
}

fun Pair<ButtonElement, out View>.setButtonEnabled(isEnabled: Boolean) {
    (second as ButtonElementView).isEnabled = isEnabled
}

fun Pair<TextInputElement, out View>.addTextWatcher(listener: TextWatcher) {
    (second as TextInputView).addTextWatcher(listener)
}

fun Pair<CheckboxElement, out View>.setCheckChangeListener(
        listener: CompoundButton.OnCheckedChangeListener) =
        (second as CheckElementView).setOnCheckedChangeListener(listener)

fun Pair<*, out View>.setClickListener(listener: View.OnClickListener) =
        second.setOnClickListener(listener)

// Checking one item of the group unchecks all the others.
fun bindExclusiveCheckGroup(items: List<Pair<CheckboxElement, out View>>) =
        items.forEach { (_, item) ->
            (item as CheckElementView).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Only a checked event spreads, so unchecking the others changes nothing
                    // further even if it notifies their listeners.
                    items.forEach { (_, otherItem) ->
                        if (otherItem != item) {
                            (otherItem as CheckElementView).checked = false
                        }
                    }
                }
            }
        }

fun TextInputLayout.setLayoutError(error: CharSequence?, withError: Boolean) {
    // The enabled flag is written only when it differs, while the error text is set on every call,
    // including a null one.
    if (isErrorEnabled != withError) {
        isErrorEnabled = withError
    }
    setError(error)
}

/** The colour a form field flashes in to draw the eye to it. */
enum class FlashColor(val resId: Int) {
    BACKGROUND_DAY_SCHEDULE_ITEM(R.color.background_day_schedule_item),
}
