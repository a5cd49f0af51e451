/*
 * Wraps a SeekBar inflated from a layout in a vertical LinearLayout and exposes its position as a
 * fraction from 0 to 1 instead of integer steps. Two optional listeners report that fraction: one
 * on every change and one when a touch drag ends.
 */
package com.zentarix.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.getoco.cloudclient.R;

public class CustomSlider extends LinearLayout {

    private SeekBar seekBar;
    private OnSliderChangeListener sliderChangeListener = null;
    private OnSliderDoneListener sliderDoneListener = null;

    @SuppressLint("NewApi")
    public CustomSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(VERTICAL);
        // The SeekBar is inflated without a parent and then added as this layout's only child. Max
        // 100 makes each step worth 0.01.
        this.seekBar = (SeekBar)(LayoutInflater.from(context).inflate(R.layout.seek_bar, null));
        this.seekBar.setMax(100);



        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user and programmatic changes, since fromUser is not checked.
                if (sliderChangeListener != null)
                    sliderChangeListener.onSliderChanged(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sliderDoneListener != null)
                    sliderDoneListener.onSliderDone(seekBar.getProgress() / 100f);
            }
        });

        this.addView(this.seekBar);
        // The initial 0.5 becomes progress 50. No listener is set yet, so nothing is reported.
        this.setProgress(0.5f);
    }

    public float getProgress() {
        return this.seekBar.getProgress() / 100f;
    }

    public void setOnSliderChangeListener(OnSliderChangeListener listener) {
        this.sliderChangeListener = listener;
    }
    public void setOnSliderDoneListener(OnSliderDoneListener listener) {
        this.sliderDoneListener = listener;
    }

    public void setProgress(float progress) {
        // The cast truncates, so 0.337 becomes 33.
        seekBar.setProgress((int)(progress * 100f));
    }

    public interface OnSliderChangeListener {
        void onSliderChanged(float progress);
    }

    public interface OnSliderDoneListener{
        void onSliderDone(float progress);

    }
}
