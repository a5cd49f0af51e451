/*
 * Binds the camera id list set by setCameras to cells that show the latest cached preview for each
 * online camera, a placeholder otherwise, and staleness indicators. getView draws from the
 * PreviewCache at once and starts a low-quality live stream for each online camera. Each streamed
 * frame is cached, and then, on the UI thread, restoreRunnable walks the controller's child views
 * to find the holder bound to that camera and redraw it. When every child has a tagged holder and
 * none shows that camera, the stream is stopped instead. Indicator refreshes from scheduleRefresh
 * and from frame handling share one 250 ms throttle through lastUpdateTime.
 */
package com.zentarix.client.ui.cameralayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.camera.CameraId;
import app.camera.layouts.CameraEntry;
import app.camera.layouts.CameraLayoutRepository;

import cache.BitmapCacheListener;
import cache.CachedBitmap;
import cache.PreviewCache;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.ImageQuality;

import locator.ServiceLocator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import livepreview.LivePreviewListener;
import livepreview.LivePreviewProvider;

import logging.Logger;

/** Camera grid adapter for layout view */
class CameraLayoutAdapter extends BaseAdapter {
    private static final Logger LOG = ServiceLocator.get(Logger.class);

    public interface OnCameraClickListener {
        void onCameraClick(CameraId camera);
    }

    /**
     * Kept as the view tag; camera changes when the view is recycled, and online and rotation are
     * copied from the layout entry in getView so that showPreview and updateIndicators can use
     * them.
     */
    static class CameraViewHolder {
        final ImageView previewImage;
        final TextView nameLabel;
        final View previewContainer;
        final ProgressBar progressBar;
        final View dimOverlay;
        boolean online;
        float rotation;
        private CameraId camera;
        /**
         * True from resetPreview until the next bitmap is shown; while set it keeps the dim
         * overlay hidden, and clearing it triggers the single fade-in.
         */
        private AtomicBoolean fadePending = new AtomicBoolean();

        CameraViewHolder(CameraId camera, View convertView) {
            this.camera = camera;
            previewImage = convertView.findViewById(ViewIds2.previewImage);
            nameLabel = convertView.findViewById(ViewIds2.title);
            previewContainer = convertView.findViewById(ViewIds2.previewContainer);
            progressBar = convertView.findViewById(ViewIds2.progress);
            dimOverlay = convertView.findViewById(ViewIds2.dimOverlay);
            convertView.setTag(this);
        }

        /**
         * Shows a faded, centered placeholder and arms the fade; the dim overlay is hidden here
         * only when online, and the offline call in getView then hides it through
         * updateIndicators(0).
         */
        void resetPreview(boolean online) {
            previewContainer.setVisibility(View.INVISIBLE);
            previewImage.setImageResource(online ? ViewIds.placeholderOnline : ViewIds.placeholderOffline);

            previewImage.setAlpha(0.25f);
            previewImage.setScaleType(ImageView.ScaleType.CENTER);

            previewImage.setRotation(0.0f);

            fadePending.set(true);

            if (online) {
                dimOverlay.setVisibility(View.INVISIBLE);
            }

            LOG.debug("Reset preview for: " + camera);
        }

        void setCamera(CameraId camera) {
            this.camera = camera;
        }

        /**
         * Update indicators by preview age.
         *
         * @param previewAge preview age in millis
         */
        void updateIndicators(long previewAge) {
            final long progressShowAge = 2 * 1000;
            final long dimViewShowAge = 5 * 1000;

            // Example: age 3000 while online shows the progress bar but not the dim overlay; age
            // 6000 with no fade pending shows both; an offline camera hides both at any age.
            int progressVisibility = (previewAge >= progressShowAge) && online ? View.VISIBLE : View.INVISIBLE;

            // Visibility is written only on change, so the debug log records real transitions
            // only.
            if (progressVisibility != progressBar.getVisibility()) {
                progressBar.setVisibility(progressVisibility);
                LOG.debug("Outdated indicators, progress: " + progressVisibility);
            }

            int dimVisibility = (previewAge >= dimViewShowAge) && online && !fadePending.get() ? View.VISIBLE : View.INVISIBLE;

            if (dimVisibility != dimOverlay.getVisibility()) {
                dimOverlay.setVisibility(dimVisibility);
                LOG.debug("Outdated indicators, dim: " + dimVisibility);
            }
        }

        void showPreview(CachedBitmap cachedBitmap) {
            // An entry without a bitmap leaves the current display untouched.
            if(!cachedBitmap.hasBitmap()) {
                return;
            }

            previewContainer.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(cachedBitmap.getBitmap());
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setRotation(rotation);

            // compareAndSet consumes the flag, so only the first bitmap after a reset fades in and
            // later frames appear at full opacity.
            if (fadePending.compareAndSet(true, false)) {
                fadeInView(previewImage);
            } else {
                previewImage.setAlpha(1.0f);
            }

            // Indicators follow the age of the cached entry that was just drawn.
            updateIndicators(cachedBitmap.getAge());

            LOG.debug("Image updated for: " + camera);
        }

        public void startLivePreview(LivePreviewProvider livePreviewProvider, LivePreviewListener listener) {
            // Frames from this stream arrive at the listener passed in, which is the adapter's
            // livePreviewListener.
            livePreviewProvider.start(camera, 1.0f, ImageQuality.LOW, listener);
        }
    }

    private final CameraLayoutController cameraLayoutController;
    private final CameraLayoutRepository cameraLayoutProvider;
    private final LayoutInflater inflater;
    private List<CameraId> cameras;
    private final OnCameraClickListener clickListener;
    /**
     * Fade-in length in milliseconds, used by fadeInView.
     */
    private static long animationDuration = 200;
    private final LivePreviewProvider livePreviewProvider = ServiceLocator.get(LivePreviewProvider.class);
    private boolean previewsEnabled = true;
    private final PreviewCache bitmapCache;

    /**
     * Always returns true so every child view is visited; children without a holder tag are
     * skipped.
     */
    private CameraLayoutController.ChildViewVisitor refreshIndicatorsVisitor = new CameraLayoutController.ChildViewVisitor() {
        @Override
        public boolean visit(View child) {
            if (child != null) {
                Object tag = child.getTag();

                if (tag != null) {
                    refreshIndicators((CameraViewHolder)tag);
                }
            }

            return true;
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cameraLayoutController.forEachChildView(refreshIndicatorsVisitor);
        }
    };

    /**
     * Shared by allowUpdate for scheduleRefresh and restoreRunnable, so either path can throttle
     * the other.
     */
    private long lastUpdateTime = 0;

    /**
     * Both flags are cleared at the start of each restoreRunnable pass and set by
     * findHolderVisitor.
     */
    private AtomicBoolean viewMissing = new AtomicBoolean();
    private AtomicBoolean holderFound = new AtomicBoolean();

    /**
     * currentCamera and holderCallback are written on the UI thread just before restoreRunnable
     * runs; updatePending tells the visitor whether this pass also refreshes indicators.
     */
    private CameraId currentCamera;
    private HolderCallback holderCallback;
    private volatile boolean updatePending;

    private final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            viewMissing.set(false);
            holderFound.set(false);
            // Indicators are refreshed during this pass only if 250 ms have passed since the last
            // allowed update.
            updatePending = allowUpdate();

            cameraLayoutController.forEachChildView(findHolderVisitor);

            // The callback gets null only when every child had a tagged holder and none matched;
            // if any child lacked a view or tag, the stream is left running.
            if (!holderFound.get() && !viewMissing.get()) {
                LOG.debug("Holder !!! not found for: " + currentCamera);
                holderCallback.onHolderReady(null);
            } else {
                LOG.debug("Holder found ok: " + currentCamera);
            }
        }
    };

    /**
     * Returns false to stop at the holder whose camera matches currentCamera; holders visited
     * before it get their indicators refreshed when updatePending is set, and holders after it do
     * not.
     */
    private CameraLayoutController.ChildViewVisitor findHolderVisitor = new CameraLayoutController.ChildViewVisitor() {
        @Override
        public boolean visit(View child) {
            if (child == null) {
                LOG.debug("View is null: " + currentCamera);
                viewMissing.set(true);
                return true;
            }

            Object tag = child.getTag();

            if (tag == null) {
                LOG.debug("Tag is null: " + currentCamera);
                viewMissing.set(true);
                return true;
            }

            CameraViewHolder viewHolder = (CameraViewHolder) tag;

            if (updatePending) {
                refreshIndicators(viewHolder);
            }

            boolean keepLooking = !viewHolder.camera.equals(currentCamera);

            if (!keepLooking) {
                holderCallback.onHolderReady(viewHolder);
                holderFound.set(true);
            }

            return keepLooking;
        }
    };

    interface HolderCallback {
        void onHolderReady(CameraViewHolder viewHolder);
    }

    private LivePreviewListener livePreviewListener = new LivePreviewListener() {
        // For a found holder the cache is read again, because onPreview has just stored the frame
        // there; for null the stream for currentCamera is stopped.
        final HolderCallback callback = new HolderCallback() {
            @Override
            public void onHolderReady(final CameraViewHolder viewHolder) {
                if (viewHolder != null) {
                    bitmapCache.get(viewHolder.camera.toString(), false, new BitmapCacheListener() {
                        @Override
                        public void onNotFound(String key) {

                        }

                        @Override
                        public void onFound(String key, CachedBitmap entry) {
                            viewHolder.showPreview(entry);
                        }
                    });
                } else {
                    LOG.debug("Image updating stopped for: " + currentCamera);
                    livePreviewProvider.stop(currentCamera);
                }
            }
        };

        @Override
        public void onStarted(CameraId cameraId) {

        }

        @Override
        public void onStopped(final CameraId cameraId) {

        }

        @Override
        public void onPreview(final CameraId cameraId, final Bitmap preview) {
            // Locking the shared callback orders the cache write and the UI post of frames that
            // arrive concurrently.
            synchronized (callback) {
                bitmapCache.put(cameraId.toString(), false, preview);
                updateHolder(cameraId, callback);
            }
        }

        void updateHolder(final CameraId cameraId, final HolderCallback callback) {
            // Posts a pass that writes the fields restoreRunnable reads and runs it on the UI thread.
            synchronized (restoreRunnable) {
                cameraLayoutController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraLayoutAdapter.this.currentCamera = cameraId;
                        CameraLayoutAdapter.this.holderCallback = callback;
                        restoreRunnable.run();
                    }
                });
            }
        }

        @Override
        public void onError(CameraId cameraId, NetworkError error) {

        }
    };

    static void fadeInView(final View view) {
        // The start alpha of 0.25 matches the faded placeholder alpha set in resetPreview.
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0.25f, 1.0f);
        a.setDuration(animationDuration);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(0.25f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel leave the view fully opaque, so an interrupted fade never
                // stays half transparent.
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        a.start();
    }

    /**
     * Returns true and records the time only when more than 250 ms have passed; calls at 1000 and
     * 1200 ms give true then false, and a third call at 1300 gives true.
     */
    private boolean allowUpdate() {
        boolean flag;
        long time = System.currentTimeMillis();

        final long THROTTLE_TIMEOUT_MILLIS = 250L;

        flag = time - lastUpdateTime > THROTTLE_TIMEOUT_MILLIS;

        if (flag) {
            lastUpdateTime = time;
        }

        return flag;
    }

    CameraLayoutAdapter(final Context context, final CameraLayoutController controller, final PreviewCache cache,
                        final CameraLayoutRepository cameraLayoutProvider, final OnCameraClickListener clickListener) {
        this.bitmapCache = cache;
        this.cameraLayoutController = controller;
        this.cameraLayoutProvider = cameraLayoutProvider;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The click lambda captures this id, so the listener gets the camera bound at this
        // position.
        final CameraId camera = getItem(position);
        CameraViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(StringIds.cameraLayoutItem, null);
            viewHolder = new CameraViewHolder(camera, convertView);
        } else {
            viewHolder = (CameraViewHolder) convertView.getTag();
            if (!viewHolder.camera.equals(camera)) {
                viewHolder.setCamera(camera);
            }
        }

        convertView.setOnClickListener(v -> onItemClick(camera, v));

        CameraEntry cameraEntry = cameraLayoutProvider.getCameraEntry(camera.toString());

        viewHolder.previewImage.setRotation(cameraEntry.rotation);
        viewHolder.rotation = cameraEntry.rotation;
        viewHolder.online = cameraEntry.online;

        viewHolder.nameLabel.setText(cameraEntry.name);

        // Both cache branches start the stream only while previewsEnabled; on a miss, the age of
        // 5000 shows the progress bar, and the dim overlay stays hidden because resetPreview armed
        // the fade.
        if (cameraEntry.online) {
            final CameraViewHolder holder = viewHolder;

            bitmapCache.get(camera.toString(), false, new BitmapCacheListener() {
                @Override
                public void onNotFound(String key) {
                    holder.resetPreview(true);
                    holder.updateIndicators(5000L);
                    if (previewsEnabled) {
                        holder.startLivePreview(livePreviewProvider, livePreviewListener);
                    }
                }

                @Override
                public void onFound(String key, CachedBitmap entry) {
                    holder.showPreview(entry);
                    if (previewsEnabled) {
                        holder.startLivePreview(livePreviewProvider, livePreviewListener);
                    }
                }
            });
        } else {
            // Offline cameras get the offline placeholder, and age 0 hides both indicators.
            viewHolder.resetPreview(false);
            viewHolder.updateIndicators(0L);
        }

        return convertView;
    }

    void setPreviewsEnabled(boolean flag) {
        // Acts only on a change; enabling rebinds all cells so getView starts streams, and
        // disabling only stops getView from starting new ones.
        if (previewsEnabled != flag) {
            previewsEnabled = flag;

            if (flag) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return cameras == null ? 0 : cameras.size();
    }

    @Override
    public CameraId getItem(int position) {
        // Returns null before setCameras is called or for a position outside the list.
        return cameras == null || position < 0 || position >= cameras.size() ? null : cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void onItemClick(CameraId camera, View v) {
        clickListener.onCameraClick(camera);
    }

    private void refreshIndicators(final CameraViewHolder holder) {
        bitmapCache.get(holder.camera.toString(), false, new BitmapCacheListener() {
            @Override
            public void onNotFound(String key) {
                // A cache miss counts as an infinitely old preview, so both indicators show for an
                // online camera with no fade pending.
                holder.updateIndicators(Long.MAX_VALUE);
            }

            @Override
            public void onFound(String key, CachedBitmap entry) {
                long age = entry != null ? entry.getAge() : Long.MAX_VALUE;
                holder.updateIndicators(age);
            }
        });
    }

    void scheduleRefresh() {
        // Throttled by the shared 250 ms window; a refresh that is too soon is dropped, not
        // deferred.
        if (allowUpdate()) {
            cameraLayoutController.runOnUiThread(refreshRunnable);
        }
    }

    void setCameras(List<CameraId> cameras) {
        // Stores the list reference without notifying observers, so the cells change only after
        // the next notifyDataSetChanged.
        this.cameras = cameras;
    }

    void clearLivePreviews() {
        // Stops every live stream at once, regardless of which cells are on screen.
        livePreviewProvider.stopAll();
    }
}
