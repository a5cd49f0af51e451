/*
 * Waits for the camera to attach and then lets the user name it. onResume starts the inherited
 * status check until a result has arrived, and the success, failure and timeout callbacks all end
 * in showResult on the UI thread. Success marks attaching as finished, switches to the done title,
 * icon and step 6 of 6, prefills the name and reveals the name field and Next button; failure
 * opens the error step. After any result, isCameraAdded stops further status checks and makes Back
 * finish the wizard through submitCamera(false).
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.databinding.CameraAttachingBinding;
import com.zentarix.client.ui.wizard.WizardFlowActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.sdk.network.data.v4.LedColor;

import kotlin.i0.l;

/**
 * Шаг подключения к камере - ожидание подключения камеры и ввод её имени.
 */
public final class Step4CameraAttaching extends WizardFlowActivity {

    /**
     * Created in onCreate after super.onCreate and null until then; every view in this screen is
     * reached through it.
     */
    private CameraAttachingBinding binding;

    /**
     * Attached to Next only after a successful attach, so it always submits with the success flag
     * true.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitCamera(true);
        }
    };

    /**
     * Set inside showResult's UI runnable for both outcomes, never cleared.
     */
    private boolean isCameraAdded;

    private void submitCamera(boolean isSuccessfully) {
        WizardState wizardState = getWizardState();

        final String name = binding.cameraNameInput.getText().toString();
        // A rename is sent only when the l.A test on the text is false and the text differs from
        // the stored name; an unchanged name, or a stored name that equals it, finishes without
        // renaming.
        if (!l.A(name) && !name.equals(wizardState.getCameraName())) {
            WizardNavigator.renameCameraAndFinish(this, name, isSuccessfully, getCallerScreen(), getResultExtras(), getWizardState());
        } else {
            WizardNavigator.finishWizard(this, isSuccessfully, getCallerScreen(), getWizardState(), getResultExtras());
        }
    }

    private void showResult(final boolean success) {
        WizardState state = getWizardState();
        // Attaching is marked finished on the calling thread before the UI work is posted.
        state.finishAttaching();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    getAnalytics().trackScreen(
                            Step4CameraAttaching.this,
                            "Добавить камеру - Камера добавлена");

                    setTitle(R.string.wizard_qr_method_step_4_status_success_title);
                    setTitleIcon(R.drawable.vector_check);
                    // обновить индикатор шагов
                    Step1TurnOnCamera.setPaginatorProgress(Step4CameraAttaching.this, 6, 6);
                    // покажем экран завершения и разблокируем дальнейшие действия
                    {
                        String defaultName = getWizardState().getCameraName();
                        // A null or empty stored name falls back to the model name, so the camera
                        // model must be present in this case.
                        if (defaultName == null || defaultName.isEmpty()) {
                            // имя камеры не задано - использовать название модели
                            defaultName = getWizardState().getCameraModel().getName();
                        }
                        binding.cameraNameInput.setText(defaultName);
                        // при открытии клавиатуры
                        // переводим экран для фокуса на input
                        binding.cameraNameInput.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View rootView = binding.cameraNameInput.getRootView();
                                        if (isKeyboardVisible(rootView)) {
                                            binding.scrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    }
                                });
                        binding.nextButton.setOnClickListener(submitClickListener);
                        // INVISIBLE keeps the progress block's space, so the layout does not shift
                        // when it disappears.
                        binding.progressLayout.setVisibility(View.INVISIBLE);
                        binding.cameraImage.setSuccessIndicatorVisible(true);
                        binding.nameLayout.setVisibility(View.VISIBLE);
                        binding.nextButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    WizardNavigator.openStep(
                            Step4CameraAttaching.this, StepXError.class);
                }
                // Set after either branch, so a later resume no longer restarts the status check.
                isCameraAdded = true;
            }
        });
    }

    @Override
    public void onTimeout() {
        // The callback posts to the UI thread and showResult posts again, which runs at once
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("Timeout");
                showResult(false);
            }
        });
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("Timeout");
                showResult(false);
            }
        });
    }

    @Override
    protected final void setUpViews() {
        // A one-shot listener removes itself at the first layout, then pins the container to its
        // measured pixel size with weight 0; the changed params apply from the next layout, so
        // revealing the name field later does not resize the image.
        binding.imageContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                               @Override
                                               public void onGlobalLayout() {
                                                   binding.imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.imageContainer.getLayoutParams();
                                                   params.width = binding.imageContainer.getWidth();
                                                   params.height = binding.imageContainer.getHeight();
                                                   params.weight = 0;
                                               }
                                           }
                );

        Step1TurnOnCamera.setPaginatorProgress(Step4CameraAttaching.this, 5, 6);

        int greenColor = ContextCompat
                .getColor(this, R.color.wizard_scanning_led_color_green);
        // The image's LED is always drawn green while waiting; only the message below uses the
        // status color.
        binding.cameraImage.setLedColor(greenColor);

        int statusLedColor = getLedColorIndex();
        // An unknown index (-1) falls back to yellow, e.g. -1 gives LedColor.YELLOW.ordinal()
        // while 1 stays 1.
        int colorId = statusLedColor == -1 ? LedColor.YELLOW.ordinal() : statusLedColor;

        final String ledColorName = getLedColorName(colorId);
        binding.progressMessage.setText
                (
                        getString(R.string.wizard_qr_method_step_4_status_progress_message, ledColorName)
                );

        final TextView nextButton = binding.nextButton;
        // The button is only styled here; it gets its click listener, and is made visible, only on
        // success.
        DrawableUtils.styleButton(this, nextButton);

        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        binding.progressDescription.setText(ResourceText.getText(R.string.wizard_qr_method_step_4_status_progress_description, this));

    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("Complete");

                showResult(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After a result, Back finishes through submitCamera with the success flag false instead
        // of closing the step.
        if (isCameraAdded) {
            submitCamera(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);

        // The binding must exist before setContentView and before setUpViews touches any of its
        // views.
        binding = CameraAttachingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setStepTitle(R.string.wizard_qr_method_step_4_status_progress_title);
        getAnalytics().trackScreen(this, "Добавить камеру - Подключение");
    }

    @Override
    protected final void onPause() {
        // Polling stops before the base pause, mirroring onResume, which starts it after the base
        // resume.
        stopStatusCheck();
        super.onPause();
        log.debug("Activity paused");
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // после добавления камеры проверку состояния больше не запускать
        if (!isCameraAdded) {
            startStatusCheck();
        }

        log.debug("Activity resumed");
    }
}
