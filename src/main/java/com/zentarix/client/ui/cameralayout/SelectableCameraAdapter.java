/*
 * Backs a list of every camera in the provider's camera map, where the user checks cameras up to
 * maxSelectedCount and each checked row shows its place in the selection order. selectedIds is the
 * one piece of state: getView, the row holder's check listener, applyLayout and removeSelection
 * all read or change it. applyLayout loads the selection from a stored layout at layoutIndex, and
 * hasSelectionChanged compares the current ordered selection against that layout. Every change
 * that alters the selection calls notifyDataSetChanged and then
 * SelectionListener.onSelectionChanged.
 */
package com.zentarix.client.ui.cameralayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentarix.client.ViewIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor;
import com.zentarix.client.ui.cameras.CameraPreviewHolder;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.ServerListCache;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import app.api.UserRepository;
import app.camera.CameraId;
import app.camera.layouts.CameraLayoutRepository;
import app.preview.PreviewLoaders;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectableCameraAdapter extends BaseAdapter {
    /**
     * Set only by applyLayout. A value of -1 means no stored layout; until applyLayout is called
     * it holds the int default 0.
     */
    private int layoutIndex;

    /**
     * Receives onSelectionChanged after any add, remove, clear or applied layout, and
     * onMaxSelectionReached when a check is refused.
     */
    public interface SelectionListener {
        void onSelectionChanged();
        void onMaxSelectionReached();
    }

    /**
     * Camera id strings in the order they were checked; index + 1 is the number shown on the row,
     * and hasSelectionChanged compares this order slot by slot.
     */
    private final List<String> selectedIds = new ArrayList<>();
    private final LayoutInflater inflater;
    private final CamerasProvider camerasProvider;
    private final PreviewLoaders imageLoader;
    private final ServerListCache rosterHolder;
    private final CameraLayoutRepository layoutProvider;
    private final UserRepository appUserRepository;
    private final NotificationSettingsStatusInteractor notificationSettings;
    /**
     * A check is refused once the selection already holds this many ids, so a value of 0 lets
     * nothing be checked.
     */
    private final int maxSelectedCount;
    private final SelectionListener selectionListener;

    /**
     * Per-row holder kept in the row view's tag; it adds the selection-number view and keeps the
     * row's id in currentKey.
     */
    private class SelectableCameraHolder extends CameraPreviewHolder {
        private final TextView countView;

        public SelectableCameraHolder(View baseView,
                                      CamerasProvider camerasProvider,
                                      ServerListCache rosterHolder) {
            super(
                    baseView,
                    camerasProvider,
                    rosterHolder,
                    SelectableCameraAdapter.this.appUserRepository,
                    SelectableCameraAdapter.this.notificationSettings
            );

            countView = baseView.findViewById(ViewIds.selectionNumber);
        }

        @Override
        public void bindCamera(Camera camera, Server server, boolean useBells, PreviewLoaders imageLoader, String highlight) {
            super.bindCamera(camera, server, useBells, imageLoader, highlight);
            // A tap anywhere on the row toggles the check box, so row taps pass through the same
            // limit check in checkListener.
            view.setOnClickListener(this::onRowClick);
        }

        /**
         * getView calls this before binding, so the listener can turn currentKey back into the
         * same id string used in selectedIds.
         */
        private void setCameraId(String cameraId) {
            currentKey = CameraId.parse(cameraId);
        }

        private final CompoundButton.OnCheckedChangeListener checkListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (currentKey == null) {
                            //여기도 안전장치
                            return;
                        }
                        String cameraId = currentKey.toString();

                        // Returns when the list already matches the box state, so the id is never
                        // added twice or removed when absent.
                        if (selectedIds.contains(cameraId) == checked) {
                            // already in new state
                            return;
                        }
                        // Example with a maximum of 4 and four ids selected: checking a fifth
                        // unchecks the box again, and that nested call ends at the check above
                        // because the id is not in the list.
                        if (checked && selectedIds.size() >= maxSelectedCount) {
                            // ignore checking more than max
                            compoundButton.setChecked(false);
                            selectionListener.onMaxSelectionReached();
                            return;
                        }
                        if (checked) {
                            selectedIds.add(cameraId);
                        } else {
                            selectedIds.remove(cameraId);
                        }
                        // Every row must rebind, because removing one id shifts the numbers of
                        // later ones: removing the first of three turns 2 and 3 into 1 and 2.
                        notifyDataSetChanged();
                        selectionListener.onSelectionChanged();
                    }
                };

        private void onRowClick(View view) {
            selectCheckBox.toggle();
        }
    }

    /**
     * Clears the whole selection; on an empty selection it returns without notifying.
     */
    public void removeSelection() {
        if (selectedIds.isEmpty()) {
            return;
        }
        selectedIds.clear();
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    public SelectableCameraAdapter(
            Context context,
            CamerasProvider camerasProvider,
            PreviewLoaders imageLoader,
            ServerListCache rosterHolder,
            CameraLayoutRepository layoutProvider,
            UserRepository appUserRepository,
            NotificationSettingsStatusInteractor notificationSettings,
            int maxSelectedCount,
            SelectionListener selectionListener
    ) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.layoutProvider = layoutProvider;
        this.camerasProvider = camerasProvider;
        this.rosterHolder = rosterHolder;
        this.appUserRepository = appUserRepository;
        this.notificationSettings = notificationSettings;
        this.maxSelectedCount = maxSelectedCount;
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        // getItem and getView index getEntryList() by position, so the count and the entries both
        // come from the same camera map.
        return camerasProvider.getCameraMap().size();
    }

    @Override
    public Pair<Server, Camera> getItem(int index) {
        Map.Entry<String, Pair<Server, Camera>> entry = camerasProvider.getCameraMap().getEntryList().get(index);
        return entry.getValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Map.Entry<String, Pair<Server, Camera>> cameraEntry = camerasProvider.getCameraMap().getEntryList().get(position);

        String cameraId = cameraEntry.getKey();
        Pair<Server, Camera> pair = cameraEntry.getValue();
        Server server = pair.getFirst();
        Camera camera = pair.getSecond();
        if (view == null) {
            view = inflater.inflate(StringIds.selectableCameraItem, null);
            view.setTag(new SelectableCameraHolder(
                    view,
                    camerasProvider,
                    rosterHolder
            ));
        }
        SelectableCameraHolder holder = (SelectableCameraHolder) view.getTag();
        holder.setCameraId(cameraId);
        holder.bindCamera(camera, server, false, imageLoader, null);

        // The listener is detached so restoring the box state from selectedIds does not run
        // checkListener during binding.
        holder.selectCheckBox.setOnCheckedChangeListener(null);

        if (selectedIds.contains(cameraId)) {
            holder.selectCheckBox.setChecked(true);

            holder.countView.setVisibility(View.VISIBLE);
            // The third id checked shows "3".
            holder.countView.setText(String.valueOf(selectedIds.indexOf(cameraId) + 1));
        } else {
            holder.selectCheckBox.setChecked(false);
            holder.countView.setVisibility(View.GONE);
        }

        holder.selectCheckBox.setOnCheckedChangeListener(holder.checkListener);

        return view;
    }

    /**
     * Builds a new list each call, parsing the ids in selection order.
     */
    ArrayList<CameraId> getSelectedCameras() {
        ArrayList<CameraId> result = new ArrayList<>();
        for (String selectedId : selectedIds) {
            result.add(CameraId.parse(selectedId));
        }
        return result;
    }

    /**
     * An empty selection reports no change, even when the stored layout had cameras. Otherwise a
     * different size, or any slot holding a different id, counts as a change, so the same cameras
     * in a new order return true. A null layout slot compares as null and never equals a selected
     * id.
     */
    boolean hasSelectionChanged() {
        if (selectedIds.isEmpty()) {
            return false;
        }
        if (layoutIndex == -1) {
            return true; // initially nothing was selected
        }

        final int layoutSize = layoutProvider.getItemCount(layoutIndex);

        if (layoutSize != selectedIds.size()) {
            return true;
        }
        for (int i = 0; i < layoutSize; ++i) {
            CameraId cameraId = layoutProvider.getCameraId(layoutIndex, i);
            final String camId = (cameraId != null) ? cameraId.toString() : null;
            if (!selectedIds.get(i).equals(camId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the selection with the layout's cameras in slot order and skips null slots. Passing
     * -1 only clears the selection. It notifies even when the result is unchanged.
     */
    public void applyLayout(int layoutIndex) {
        this.layoutIndex = layoutIndex;
        selectedIds.clear();
        if (layoutIndex != -1) {
            for (int i = 0; i < layoutProvider.getItemCount(layoutIndex); i++) {
                CameraId cameraId = layoutProvider.getCameraId(layoutIndex, i);
                if (cameraId != null) {
                    selectedIds.add(cameraId.toString());
                }
            }
        }
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position is also its id.
        return position;
    }

}
