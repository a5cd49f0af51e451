/*
 * Hosts a Material Slider from a configurable layout, sets its range and step from attributes, and
 * reports through isActive whether the value has moved from the first one given to setValue. One
 * listener object is registered as both the change and the touch listener, and
 * setOnSliderChangeListener keeps at most one such object attached at a time.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.slider.Slider;

import com.zentarix.client.R;

public class SettingsSliderItem extends RelativeLayout
        implements ActionAvailability {
    public interface SliderChangeListener<S> extends Slider.OnChangeListener, Slider.OnSliderTouchListener {
    }

    private Slider slider;
    private SliderChangeListener sliderListener;
    /**
     * Boxed so that null can mean no value has been set yet; only the first setValue call sets it,
     * and later calls leave it unchanged.
     */
    private Float initialValue;

    public SettingsSliderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSliderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SettingsSliderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderItem,
                defStyleAttr, defStyleRes);
        try {
            int srcId = a.getResourceId(R.styleable.SliderItem_sliderLayout, R.layout.settings_slider_item);
            View.inflate(context, srcId, this);

            slider = (Slider) findViewById(R.id.slider);
            // Attribute values are read as ints, defaulting to a range of 0 to 100 and a step of
            // 0, which the Material Slider treats as continuous.
            setValueFrom(a.getInt(R.styleable.SliderItem_valueFrom, 0));
            setValueTo(a.getInt(R.styleable.SliderItem_valueTo, 100));
            setStepSize(a.getInt(R.styleable.SliderItem_stepSize, 0));
        } finally {
            a.recycle();
        }
    }

    public void setOnSliderChangeListener(SliderChangeListener l) {
        // The previous listener, if any, is removed before the field is replaced. A null argument
        // adds nothing.
        if (sliderListener != null) {
            slider.removeOnChangeListener(sliderListener);
            slider.removeOnSliderTouchListener(sliderListener);
        }
        sliderListener = l;
        if (l != null) {
            slider.addOnChangeListener(l);
            slider.addOnSliderTouchListener(l);
        }
    }

    @Override
    public boolean isActive() {
        // Active while no initial value is set; after that it compares by value, so setValue(30)
        // followed by dragging to 40 gives true, and dragging back to 30 gives false.
        return initialValue == null || getValue() != initialValue;
    }

    public float getValue() {
        return slider.getValue();
    }

    /**
     * The first value set is kept as the initial value
     * @param value value
     */
    public void setValue(float value) {
        // Only the first call records the baseline, so a later setValue(50) moves the slider, but
        // isActive still compares against the first value.
        if (initialValue == null) {
            initialValue = value;
        }
        slider.setValue(value);
    }

    public void setStepSize(float stepSize) {
        slider.setStepSize(stepSize);
    }

    public void setValueFrom(float valueFrom) {
        slider.setValueFrom(valueFrom);
    }

    public void setValueTo(float valueTo) {
        slider.setValueTo(valueTo);
    }
}
