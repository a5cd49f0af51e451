/*
 * Shows one grid cell per camera layout in the repository, with the layout name, a pluralized
 * camera count and up to four preview thumbnails. getView recycles cells through a GroupViewHolder
 * kept in the view tag. That holder also receives asynchronous preview loads and matches each one
 * to a thumbnail slot by the camera id tag written during binding. Taps on the cell and on its
 * action button both send the listener the layout id at that position.
 */
package com.zentarix.client.ui.cameralayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CameraId;
import app.camera.layouts.CameraEntry;
import app.camera.layouts.CameraLayoutRepository;
import app.preview.ImageLoadCallback;
import app.preview.PreviewLoaders;

import cache.CachedBitmap;

import com.zentarix.client.LogOptions;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.DrawableUtilsKt;
import com.zentarix.client.utility.ServerListCache;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

class CameraGridAdapter extends BaseAdapter {
    public interface OnCameraGridClickListener {
        void onServerClick(String s);

        void onCameraClick(String s, View view);
    }

    /**
     * Holds the four thumbnail slots of one cell and serves as the load callback for every preview
     * that cell requests; because the cell is recycled, a load only lands where the slot tag still
     * matches.
     */
    private static class GroupViewHolder implements ImageLoadCallback {
        private final CameraLayoutRepository layoutProvider;
        private final TextView titleView;
        private final TextView countView;
        private final View container;
        private final ImageView[] previewViews = new ImageView[4];

        GroupViewHolder(View convertView, CameraLayoutRepository cameraLayoutProvider) {
            this.layoutProvider = cameraLayoutProvider;
            previewViews[0] = convertView.findViewById(ViewIds2.preview1);
            previewViews[1] = convertView.findViewById(ViewIds2.preview2);
            previewViews[2] = convertView.findViewById(ViewIds2.preview3);
            previewViews[3] = convertView.findViewById(ViewIds2.preview4);
            titleView = convertView.findViewById(ViewIds2.title);
            countView = convertView.findViewById(ViewIds2.camerasCount);
            container = convertView.findViewById(ViewIds2.actionButton);
            convertView.setTag(this);
        }

        /**
         * A null tag on either side never matches, so slots cleared to a null tag ignore late
         * loads; the result can hold several slots when one camera fills more than one, or none
         * when the cell was rebound before the load finished.
         */
        private List<ImageView> findPreviewsByTag(String tag) {
            List<ImageView> result = new ArrayList<>();

            for (ImageView imageView : previewViews) {
                String imageTag = (String) imageView.getTag();

                if (tag != null && imageTag != null && tag.equals(imageTag)) {
                    result.add(imageView);
                }
            }
            return result;
        }

        @Override
        public void onLoaded(CachedBitmap bitmap, String tag, ImageLoadCallback.PreviewSource source) {
            for (ImageView imageView : findPreviewsByTag(tag)) {
                imageView.setImageBitmap(bitmap.getBitmap());

                // Rotation is re-read from the repository and applied after the bitmap, because
                // getView left every slot at rotation 0 while binding.
                CameraEntry cameraEntry = layoutProvider.getCameraEntry(tag);

                imageView.setRotation(cameraEntry.rotation);
            }
        }

        @Override
        public void onStarted(ImageLoadCallback.PreviewSource source, String tag) {

        }

        @Override
        public void onFailed(ImageLoadCallback.PreviewSource source, String tag) {

        }
    }

    private final CamerasProvider camerasProvider;
    private final CameraLayoutRepository layoutProvider;
    private final LayoutInflater inflater;
    private final OnCameraGridClickListener clickListener;
    private final PreviewLoaders imageLoader;
    private final ServerListCache rosterHolder;

    CameraGridAdapter(
            Context context,
            PreviewLoaders imageLoader,
            CamerasProvider camerasProvider,
            CameraLayoutRepository cameraLayoutProvider,
            ServerListCache serverListCache,
            OnCameraGridClickListener clickListener
    ) {
        this.imageLoader = imageLoader;
        this.layoutProvider = cameraLayoutProvider;
        this.camerasProvider = camerasProvider;
        this.rosterHolder = serverListCache;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return layoutProvider.getLayoutCount();
    }

    @Override
    public String getItem(int position) {
        return layoutProvider.getLayoutId(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the layout id string, so it follows the layout rather than its
        // position.
        return getItem(position).hashCode();
    }

    private void onServerHeaderClick(int position, View v) {
        String layoutId = getItem(position);

        clickListener.onServerClick(layoutId);
    }

    private void onCameraItemClick(int position, View view) {
        String cameraId = getItem(position);

        clickListener.onCameraClick(cameraId, view);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        // A holder is created only with a freshly inflated view; a recycled view carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(StringIds.layoutGridItem, null);
            viewHolder = new GroupViewHolder(convertView, this.layoutProvider);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind so the lambdas capture this cell's current
        // position and not the one it was recycled from.
        convertView.setOnClickListener(v -> onServerHeaderClick(position, v));

        viewHolder.titleView.setText(layoutProvider.getLayoutName(position));

        final int count = layoutProvider.getItemCount(position);

        // count both selects the plural form and fills the format argument, so 1 and 3 get
        // different strings from the same resource.
        viewHolder.countView.setText(convertView.getResources().getQuantityString(LogOptions.camerasCount, count, count));

        // The action button is hidden only for the layout at position 0.
        viewHolder.container.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        viewHolder.container.setOnClickListener(v -> onCameraItemClick(position, v));

        int index;

        int offlineCount = 0, imageCount = 0;

        final int GRID_CAPACITY = 4;

        // Stops at the end of the layout or once four slots are filled; cameras after that point
        // are not counted as offline.
        for (index = 0; index < count && imageCount < GRID_CAPACITY; index++) {
            CameraId cameraId = layoutProvider.getCameraId(position, index);

            // A null id or an id missing from the camera map yields a null pair.
            Pair<Server, Camera> pair = cameraId == null ? null : camerasProvider.getCameraMap().get(cameraId.toString());

            ImageView imageView = viewHolder.previewViews[imageCount];

            imageView.setRotation(0);

            // An unknown camera clears the current slot but does not advance imageCount, so the
            // next camera reuses the same slot.
            if (pair == null) {
                imageView.setImageBitmap(null);
                imageView.setTag(null);
            } else {
                Server server = pair.getFirst();
                Camera device = pair.getSecond();

                // An offline camera takes no slot here; it is only counted, so offline
                // placeholders end up after all online previews.
                if (!server.isOnline() || !device.isOnline()) {
                    offlineCount++;
                    continue;
                }

                imageView.setImageBitmap(null);
                // The tag is set before the load is requested so onLoaded can find this slot; the
                // load is requested with the server list's last update time.
                imageView.setTag(cameraId.toString());

                imageLoader.loadCameraPreviewWithAge(cameraId.toString(), viewHolder, rosterHolder.getLastUpdateTime());

                imageCount++;
            }
        }

        // Example: 2 online and 3 offline cameras fill slots 0 and 1 with previews, then slots 2
        // and 3 with offline placeholders; the third offline camera gets no slot.
        int offlineRemaining = offlineCount;

        for (index = imageCount; index < GRID_CAPACITY && offlineRemaining > 0; index++) {
            ImageView imageView = viewHolder.previewViews[index];

            imageView.setRotation(0);

            resetPreview(imageView, false);
            offlineRemaining--;
            imageCount++;
        }

        // Whatever slots are still free show the online placeholder.
        for (index = imageCount; index < GRID_CAPACITY; index++) {
            ImageView imageView = viewHolder.previewViews[index];
            imageView.setRotation(0);
            resetPreview(imageView, true);
        }

        return convertView;
    }

    /**
     * Clearing the tag makes findPreviewsByTag skip this slot, so a load that finishes late cannot
     * overwrite the placeholder.
     */
    private void resetPreview(ImageView imgPreview, boolean isOnline) {
        imgPreview.setTag(null);
        if (isOnline) {
            DrawableUtilsKt.setTintedImage(imgPreview, ViewIds.placeholderOnline);
        } else {
            DrawableUtilsKt.setTintedImage(imgPreview, ViewIds.placeholderOffline);
        }
    }
}
