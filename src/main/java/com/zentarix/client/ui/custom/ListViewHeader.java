/*
 * LinearLayout that inflates listview_header into itself from each of its three constructors.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.getoco.cloudclient.R;

public class ListViewHeader extends LinearLayout {
    public ListViewHeader(Context context) {
        super(context);
        inflateHeader(context);
    }

    private void inflateHeader(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to the header, with no
        // extra wrapper view.
        inflater.inflate(R.layout.listview_header, this);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHeader(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateHeader(context);
    }
}
