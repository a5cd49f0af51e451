/*
 * Lets the user edit a camera's name and hands the edited name back to the calling activity as an
 * activity result. A caller starts it through startForResult with request code 9 and the current
 * name under the "name" extra. onCreate reads that extra into originalName before building the
 * views, and the field is pre-filled and fully selected with the keyboard shown. The done action
 * goes through finishAfterConfirm, which returns RESULT_OK with the trimmed name under the same
 * "name" key, or RESULT_CANCELED when the trimmed text is empty.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zentarix.client.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.ActionAvailability;
import com.zentarix.client.widget.SettingsEditableItem;

public final class RenameCameraController extends ExitConfirmActivity implements ActionAvailability {

    /**
     * Name received in the start intent; isActive compares the live text with it.
     */
    private String originalName;
    private SettingsEditableItem nameField;

    @IdRes
    private static final int DONE_BUTTON = R.id.action_apply_changes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // Read before setUpViews, which puts this value into the field.
        originalName = getCameraName(startIntent);
        setContentView(R.layout.medium);
        setUpViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == DONE_BUTTON) {
            finishAfterConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishAfterConfirm() {
        // Trimming turns a name of only spaces, such as "   ", into an empty string, which is
        // treated as a cancel rather than saved.
        String cleared = nameField.getText().toString().trim();
        if (cleared.equals("")) finishCancelled();
        else {
            Intent result = new Intent();
            result.putExtra("name", cleared);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void finishWithoutConfirm() {
        finishCancelled();
    }

    static void startForResult(Activity parent, String cameraName) {
        Intent intent = new Intent(parent, RenameCameraController.class);
        intent.putExtra("name", cameraName);
        parent.startActivityForResult(intent, 9);
    }

    /**
     * The start intent and the result built by finishAfterConfirm both carry the name under the
     * "name" key, so this reads either one.
     */
    static String getCameraName(Intent result) {
        return result.getStringExtra("name");
    }

    private void setUpViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        initToolbarDefault();

        setTitle(R.string.rename_camera);

        nameField = (SettingsEditableItem) findViewById(R.id.item_text);
        nameField.setText(originalName);
        nameField.selectAll();
        nameField.requestFocus();
        // Bring up the keyboard for the focused name field
        WindowCompat.getInsetsController(getWindow(), nameField).show(WindowInsetsCompat.Type.ime());
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isActive() {
        String current = nameField.getText().toString();

        // Reports a change only when the untrimmed text is non-empty and differs from the
        // original; original "Door" with text "Door " counts as a change, although
        // finishAfterConfirm would then save "Door".
        return !(current.length() == 0 || originalName.equals(current));
    }
}
