package com.zentarix.client.ui.cameralayout.store;

import android.os.Handler;
import android.os.Looper;

import app.camera.layouts.CameraLayoutRepository;

import com.zentarix.sdk.network.networkcall.CallStatusListener;

/**
 * The layouts list's view of CameraLayoutRepository: the loaded layouts, and a sync that requests
 * them now and then every SYNC_PERIOD ms until stopped. Each request's statuses go to the listener
 * given to startSync (the data is true when the layouts changed).
 */
public class LayoutsStore {

    private static final long SYNC_PERIOD = 30 * 1000L;

    private final CameraLayoutRepository repository;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable syncTask;

    public LayoutsStore(CameraLayoutRepository repository) {
        this.repository = repository;
    }

    /**
     * A sync already running is replaced, so the listener of the latest call gets the results.
     */
    public void startSync(final CallStatusListener<Boolean> listener) {
        stopSync();
        syncTask = new Runnable() {
            @Override
            public void run() {
                repository.requestLayouts(listener);
                handler.postDelayed(this, SYNC_PERIOD);
            }
        };
        syncTask.run();
    }

    public void stopSync() {
        if (syncTask != null) {
            handler.removeCallbacks(syncTask);
            syncTask = null;
        }
    }

    public int getCount() {
        return repository.getLayoutCount();
    }

    public int getCameraCount(int index) {
        return repository.getItemCount(index);
    }

    public String getLayout(int index) {
        return repository.getLayoutName(index);
    }
}
