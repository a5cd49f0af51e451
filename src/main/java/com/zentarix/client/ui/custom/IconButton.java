/*
 * Compound view that inflates icon_button into itself and fronts the inner Button, TextView and
 * image. It forwards enable state, clicks and text to those children. The icon comes from the
 * first entry of the IconButton styleable, and height can be set directly in pixels.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.Styleable;

public class IconButton extends FrameLayout {

    private Button button;
    private TextView text;
    private AppCompatImageView icon;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.icon_button, this, true);

        // The text and icon ids must match the ids in icon_button, or setText and the icon lookup
        // get null.
        text = (TextView) findViewById(R.id.text);
        button = (Button) findViewById(R.id.button);
        icon = (AppCompatImageView) findViewById(R.id.icon);

        if (attrs != null) {
            // Index 0 is read as a drawable resource id; 0 means the attribute is absent, and the
            // icon from the layout is kept.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.IconButton);
            if (a != null) {
                int ip = a.getResourceId(0, 0);
                if (ip != 0) {
                    icon.setImageDrawable(ContextCompat.getDrawable(context, ip));
                }
                a.recycle();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the frame and the inner button change state, since the button is what receives the
        // clicks.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setHeight(int height) {
        // Needs layout params, which exist only once the view has a parent or has had them set;
        // height is in pixels.
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The listener goes to the inner button, so taps on the frame outside it are not
        // delivered. The null check covers calls that arrive before initView has set button.
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setText(CharSequence text) {
        if (this.text != null) {
            this.text.setText(text);
        }
    }
}
