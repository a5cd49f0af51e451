/*
 * Turns each simpleui element into an Android view by matching its concrete type, binding the
 * element's fields onto a matching custom view, and tagging the view with the element's key.
 * render is the public entry point and delegates to createView. All radio buttons share the
 * listener given to the constructor. Radio and id-only views are inflated unattached and added to
 * viewGroup only when attachToRoot is true, while the two validator inputs are added whenever
 * viewGroup is non-null.
 */
package app.simpleui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.validators.EmailValidator
import com.zentarix.client.simpleui.validatoredit.validators.PhoneNumberValidator
import com.zentarix.client.simpleui.views.ButtonElementView
import com.zentarix.client.simpleui.views.CheckElementView
import com.zentarix.client.simpleui.views.DropdownMenuElementView
import com.zentarix.client.simpleui.views.ProgressView
import com.zentarix.client.simpleui.views.RangeLabelView
import com.zentarix.client.simpleui.views.SwitchElementView
import com.zentarix.client.simpleui.views.TextBlockView
import com.zentarix.client.simpleui.views.TextButtonElementView
import com.zentarix.client.simpleui.views.TextInputView

class SimpleUiElementRenderer(private val context: Context, private val radioOnClickListener: CompoundButton.OnCheckedChangeListener) {

    /**
     * Throws IllegalStateException for any element type that has no branch here.
     */
    private fun createView(e: Element, viewGroup: ViewGroup?, attachToRoot: Boolean): View {
        val inflater = LayoutInflater.from(context)
        val view: View
        when (e) {
            is TextInputElement    -> view = TextInputView(context).apply { bind(e) }
            is CheckboxElement     -> view = CheckElementView(context).apply { bindElement(e) }
            is SpacerElement       -> view = View(context).apply { minimumHeight = e.height }
            is ToggleElement       -> view = SwitchElementView(context).apply { bind(e) }
            is ButtonElement       -> view = when (e.buttonType) {
                // Because ButtonType is sealed, this when is exhaustive, so a new subtype fails to
                // compile until it is handled here.
                ButtonType.RegularButtonType -> {
                    ButtonElementView(context).apply { bind(e) }
                }
                ButtonType.TextButtonType    -> {
                    TextButtonElementView(context).apply { bind(e) }
                }
            }
            is InfoElement         -> view = TextBlockView(context).apply { title = e.title; subTitle = e.description }
            is TextMapElement      -> view = DropdownMenuElementView(context).apply { setItems(e) }
            is RadioElement        -> view = inflater.inflate(R.layout.radio_button, viewGroup, false).apply {
                (this as? RadioButton)?.let {
                    // The layout root must be a RadioButton; otherwise the inflated view is
                    // returned without a label, id or listener.
                    it.text = e.label
                    it.id = e.viewId
                    it.setOnCheckedChangeListener(radioOnClickListener)
                }
            }.also { if (attachToRoot) viewGroup?.addView(it) }
            is IdElement           -> view = inflater.inflate(R.layout.id_only, viewGroup, false).apply { id = e.viewId }.also { if (attachToRoot) viewGroup?.addView(it) }
            is MaskedInputElement  -> view = ValidatorInputView(context, null, PhoneNumberValidator(e.hint, e.mask, e.allowedChars)).also {
                // Added whenever viewGroup is non-null, ignoring attachToRoot, unlike the inflated
                // radio and id views.
                viewGroup?.addView(it)
            }
            is PlaceholderElement  -> view = ValidatorInputView(context, null, EmailValidator(e.placeholder)).also {
                viewGroup?.addView(it)
            }
            is RangeLabelElement   -> view = RangeLabelView(context).apply { startText = e.startText; endText = e.endText; setClickListeners(e.startAction, e.endAction) }
            is ProgressElement     -> view = ProgressView(context).apply { style = e.style; text = e.text }
            else                   -> error("SimpleUi. Unexpected element: $e.")
        }

        // The tag is the element key and may be null; for progress, range-label and spacer
        // elements it comes from their own elementId.
        view.tag = e.key

        return view
    }

    /**
     * The returned view may already have viewGroup as its parent, and adding it again would throw.
     */
    fun render(e: Element, viewGroup: ViewGroup?, attachToRoot: Boolean): View = createView(e, viewGroup, attachToRoot)

}
