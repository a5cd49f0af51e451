/*
 * Lets the user pick a camera-to-cloud or a server-to-cloud connection, and each click passes the
 * shared wizard data to WizardNavigator. Once the window gains focus, after layout has measured
 * the views, it makes the two circle views the same height.
 */
package com.zentarix.client.ui.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.utility.ResourceText;

public final class ConnectionSchemeChoose extends WizardActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        log.debug(null);

        setContentView(R.layout.wizard2_connection_scheme_chooser);
        setToolbarTitle(R.string.wizard_connection_method_title);
    }

    @Override
    protected void bindViews() {
        findViewById(R.id.camera2cloud).setOnClickListener(v -> WizardNavigator.openCameraToCloud(this, getWizardData()));

        findViewById(R.id.server2cloud).setOnClickListener(v -> WizardNavigator.openServerToCloud(this, getWizardData()));

        ((TextView) findViewById(R.id.wizard_connection_method_server_title_view))
                .setText(ResourceText.getText(R.string.wizard_connection_method_server_title, this));
        ((TextView) findViewById(R.id.wizard_connection_method_camera_title_view))
                .setText(ResourceText.getText(R.string.wizard_connection_method_camera_title, this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are read here and not in onCreate because getHeight returns 0 until the view has
        // been laid out. This runs again each time the window regains focus.
        if(hasFocus){
            equalizeCircleHeights();
        }
    }

    // shrinks the taller circle to the height of the smaller one
    private void equalizeCircleHeights(){
        View circle1 = findViewById(R.id.circle1);
        View circle2 = findViewById(R.id.circle2);
        int circle1Height = circle1.getHeight();
        int circle2Height = circle2.getHeight();
        if (circle1Height != circle2Height) {
            // Swaps so that circle1 is the shorter view and circle2 the taller. For 120 and 100 px
            // the pair is swapped, and circle2, now the 120 px view, is set to 100.
            if(circle1Height >= circle2Height){
                View temp = circle1;
                circle1 = circle2;
                circle2 = temp;
                int tmpHeight = circle1Height;
                circle1Height = circle2Height;
                circle2Height = tmpHeight;
            }
            circle2.getLayoutParams().height = Math.min(circle1Height, circle2Height);
            circle2.invalidate();
            // Changing the layout params has no visible effect until requestLayout triggers a new
            // measure pass.
            circle2.requestLayout();
        }
    }
}
