/*
 * Wraps an EditText inflated from a configurable layout and forwards text, selection, watcher and
 * editor-action calls to it. The constructor chain ends in initAttributes, which must finish
 * before any public method is called, because each public method uses the input field that
 * initAttributes sets.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarix.client.R;

public class SettingsEditableItem extends RelativeLayout {

    private EditText input;

    public SettingsEditableItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsEditableItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultEditableItemStyle);
    }

    public SettingsEditableItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditableItem,
                defStyleAttr, defStyleRes);
        try {
            // The layout named by the layout attribute, or input_item_layout by default, is
            // inflated into this view and must contain an EditText with id editInput for the cast
            // and the later calls on input to work.
            int srcId = a.getResourceId(R.styleable.EditableItem_layout, R.layout.input_item_layout);
            inflate(context, srcId, this);

            input = (EditText) findViewById(R.id.editInput);
            input.setHint(a.getString(R.styleable.EditableItem_hint));

            // The input type is applied only when the attribute is present, so otherwise any
            // inputType set in the inflated layout stays.
            if (a.hasValue(R.styleable.EditableItem_inputType)) {
                input.setInputType(a.getInt(R.styleable.EditableItem_inputType, 0));
            }

            // A maxLength of 0 or below adds no filter; for example, 20 installs a LengthFilter
            // that caps input at 20 characters and replaces any filters the layout set.
            int maxLength = a.getInt(R.styleable.EditableItem_maxLength, 0);
            if (maxLength > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if inflation or the cast
            // throws.
            a.recycle();
        }
    }

    /**
     * Registers TextWatcher
     * @param watcher The object to register
     */
    public void addTextWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    /**
     * Selects all contents of the EditText
     */
    public void selectAll() {
        // Select all contents of EditText
        input.selectAll();
    }

    /**
     * Gets current text
     * @return Text
     */
    public CharSequence getText() {
        return input.getText();
    }

    /**
     * Sets current text
     */
    public void setText(CharSequence text) {
        input.setText(text);
    }

    /**
     * Set the listener that will be notified of any keyboard/ Ime events.
     * @param listener Listener
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }
}
