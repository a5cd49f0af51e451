/*
 * Adds the shared paginator to the base screen's root marked as step 1 of 6, and moves on to the
 * camera power-on step when the base asks for the next step.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.methods.MethodStepBase;
import com.zentarix.client.utility.DrawableUtils;

public final class Step0CheckWifi extends MethodStepBase {
    @Override
    protected final void addPaginator(ViewGroup rootViewGroup) {
        LayoutInflater inflater = getLayoutInflater();
        // With a non-null root the inflated views are attached and the returned view is the root
        // itself, so the step marker is applied to the root group.
        View paginatorLayout = inflater.inflate(R.layout.wizard2_paginator, rootViewGroup);
        DrawableUtils.setPaginatorStep(paginatorLayout, 1, 6);
    }

    @Override
    protected final void goToNextStep() {
        WizardNavigator.openStep(this, Step1TurnOnCamera.class);
    }
}
