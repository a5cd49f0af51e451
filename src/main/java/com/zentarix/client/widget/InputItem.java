/*
 * Builds a labeled text field from the input_item layout and configures it from XML attributes: an
 * optional label, optional top and bottom delimiters, an input type (plain, e-mail or password),
 * margins and a hint. For password fields, an eye button toggles masking, and text set from code
 * is wiped on the first focus. The static helpers wrap getText, setText and a TextWatcher so data
 * binding can push and pull the value, and setTextIfChanged avoids writing unchanged text.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.StyleAttrs;
import com.zentarix.client.ui.AppFonts;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.client.utility.SimpleTextWatcher;

public class InputItem extends ConstraintLayout
{
    /**
     * Inner field that most accessors delegate to; init assigns it after inflation.
     */
    protected EditText editText;
    private ImageButton passwordToggle;
    /**
     * Set by setText on password fields; the next focus gain wipes the text and resets this flag.
     */
    private boolean clearOnFocus = false;
    /**
     * Stored so setText knows whether the field is a password field.
     */
    private int inputType;

    public InputItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public InputItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The selection is captured before the transformation changes and restored afterwards, so the
     * cursor stays where it was.
     */
    private void maskPassword()
    {
        setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (passwordToggle != null)
            passwordToggle.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.drawable.vector_eye_off, R.color.wizard_eye_tint));

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(start, end);
    }

    /**
     * getContext must be an Activity, since the layout is inflated through its inflater and
     * attached directly to this view.
     */
    private void init(AttributeSet attrs)
    {
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.input_item, this, true);
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhiteBg));

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleAttrs.inputItem, 0, 0);
        // -1 marks a missing label, in which case the label view is hidden.
        int labelId = typedArray.getResourceId(R.styleable.InputItem_iiLabel, -1);
        TextView textStartView = findViewById(R.id.text_start);
        if (labelId != -1)
            textStartView.setText(getContext().getString(labelId));
        textStartView.setVisibility(labelId != -1 ? VISIBLE : GONE);
        boolean hasDelimiters = typedArray.getBoolean( R.styleable.InputItem_iiHasDelimiters, false );
        findViewById(R.id.top_delimiter).setVisibility(hasDelimiters ? VISIBLE : GONE);
        findViewById(R.id.bottom_delimiter).setVisibility(hasDelimiters ? VISIBLE : GONE);
        passwordToggle = findViewById(R.id.hidePassword);
        passwordToggle.setOnClickListener(new OnClickListener() {
            // Starts true to match the masking that init applies to password fields; each click
            // flips it and calls the matching method.
            boolean maskPassword = true;
            @Override
            public void onClick(View v) {
                if (maskPassword)
                {
                    maskPassword = false;
                    unmaskPassword();
                }
                else
                {
                    maskPassword = true;
                    maskPassword();
                }
            }
        });

        editText = findViewById(R.id.edit);

        // The inner id is derived from the container's id: container id 5 gives 1005.
        editText.setId(getId() + 1000);
        editText.setTypeface(AppFonts.getTypeface(getContext()));
        // Without attrs, the input type, margins, hint and toggle visibility keep their layout
        // defaults.
        if (attrs == null) return;
        // 0 = plain text, 1 = e-mail, 2 = password
        inputType = typedArray.getInt(R.styleable.InputItem_iiInputType, 0);
        try
        {
            if (inputType == 2)
            {
                maskPassword();

                // Only password fields get this listener. After setText has put text in, the first
                // focus clears it and shows the toggle again.
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && clearOnFocus) {
                            editText.setText("");
                            clearOnFocus = false;
                            if (passwordToggle != null)
                                passwordToggle.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else if(inputType == 1)
                setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            else
                setEditInputType(InputType.TYPE_CLASS_TEXT);
            passwordToggle.setVisibility( inputType == 2 ? View.VISIBLE : View.GONE );

            // -1 means the attribute is absent. The params are copied before changing so that only
            // the given margins override: marginTop 16 px with no marginBottom keeps the layout's
            // bottom margin.
            int marginTop = typedArray.getDimensionPixelSize(R.styleable.InputItem_iiMarginTop, -1);
            int marginBottom = typedArray.getDimensionPixelSize(R.styleable.InputItem_iiMarginBottom, -1);
            ConstraintLayout.LayoutParams lp = (LayoutParams)(editText.getLayoutParams());
            if( marginTop != -1 || marginBottom != -1 )
            {
                lp = new LayoutParams(lp);
                lp.setMargins(lp.leftMargin,
                    marginTop == -1 ? lp.topMargin : marginTop,
                    lp.rightMargin,
                    marginBottom == -1 ? lp.bottomMargin : marginBottom
                    );
                editText.setLayoutParams(lp);
            }
            String hint = typedArray.getString(R.styleable.InputItem_iiHint);
            if( hint != null )
                editText.setHint( hint );
        }
        finally
        {
            typedArray.recycle();
        }
    }

    /**
     * Redraws and re-lays-out the field after a hint or text change.
     */
    public void refreshEditView()
    {
        editText.invalidate();
        editText.requestLayout();
    }

    /**
     * Mirrors maskPassword: visible-password type, open-eye icon, no transformation, and the same
     * selection restored.
     */
    private void unmaskPassword()
    {
        setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        if (passwordToggle != null)
            passwordToggle.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.drawable.vector_eye, R.color.wizard_eye_tint));

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.setTransformationMethod(null);
        editText.setSelection(start, end);
    }

    public void addTextWatcher(TextWatcher watcher)
    {
        editText.addTextChangedListener(watcher);
    }

    public CharSequence getText()
    {
        return editText.getText();
    }

    /**
     * Reapplies the app typeface because setInputType can swap it, with password types falling
     * back to monospace.
     */
    public void setEditInputType( int type)
    {
        editText.setInputType(type);
        editText.setTypeface(AppFonts.getTypeface(getContext()));
    }

    /**
     * Forwards the enabled state to the field and the toggle, which the superclass call alone does
     * not reach.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        passwordToggle.setEnabled(enabled);
    }

    public void setHint( CharSequence hint )
    {
        editText.setHint(hint);
        refreshEditView();
    }

    /**
     * Key events are watched on the inner field, not on the container.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener)
    {
        editText.setOnKeyListener(listener);
    }

    /**
     * setTextKeepState keeps the cursor position. For password fields, non-empty text hides the
     * toggle and arms clearOnFocus, while empty text shows the toggle. Null returns early, before
     * any password handling or refresh.
     */
    public void setText( CharSequence text )
    {
        editText.setTextKeepState(text);
        if( text == null ) return;

        if(inputType == 2)
        {
            clearOnFocus = true;
            if( passwordToggle != null )
                passwordToggle.setVisibility( text.length() > 0 ? GONE : VISIBLE );
        }

        refreshEditView();
    }


    /**
     * Enabled and both focusable flags are switched together, so a non-interactive item can
     * neither be edited nor take focus.
     */
    public static void setInteractive( InputItem inputItem, boolean interactive )
    {
        inputItem.setEnabled(interactive);
        inputItem.setFocusable(interactive);
        inputItem.setFocusableInTouchMode(interactive);
    }

    /**
     * Calls the inverse binding listener after every text change, whether typed or set from code.
     */
    public static void addTextChangedCallback(InputItem inputItem, androidx.databinding.InverseBindingListener callback )
    {
        inputItem.addTextWatcher(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                callback.onChange();
            }
        });
    }

    /**
     * Skips null and text equal to the current value, so a binding round trip does not rerun
     * setText, rearm clearOnFocus or fire the watchers again.
     */
    public static void setTextIfChanged( InputItem inputItem, String text )
    {
        if( text == null ) return;
        if( inputItem.getText() == null )
            inputItem.setText(text);
        else
        {
            if (!text.equals(inputItem.getText().toString()))
                inputItem.setText(text);
        }
    }

    /**
     * Returns null when the field has no text object, otherwise its string.
     */
    public static String textOf(InputItem inputItem)
    {
        CharSequence chars;
        if( (chars = inputItem.getText()) == null ) return null;
        return chars.toString();
    }
}
