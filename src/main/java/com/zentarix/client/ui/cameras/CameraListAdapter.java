/*
 * Shows servers as expandable groups with camera rows. Each group view draws a number of inline
 * camera rows, and the ExpandableListView children show the rest, offset by that same number.
 * listMode picks the behaviour: modes 0 and 2 give action rows that report select, open and long
 * press to CameraActionListener. In mode 1 the groups come from filteredCameraMap, and rows carry
 * check boxes whose changes go through addSelectedId or removeSelectedId, then onSelectionChanged
 * to CamerasChangeListener. setData rebuilds filteredCameraMap and hands the full map to the
 * superclass. Mode 2 sizes the inline rows by how many camera names contain highlightText.
 */
package com.zentarix.client.ui.cameras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Space;
import android.widget.TextView;

import com.zentarix.client.ViewIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor;
import com.zentarix.client.utility.ServerListCache;
import com.zentarix.client.utility.cameras.CameraActionsHelper;
import com.zentarix.client.utility.kt.AppUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import app.api.UserRepository;
import app.camera.CameraId;
import app.preview.PreviewLoaders;

import locator.ServiceLocator;
import logging.Logger;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Camera list adapter
 */
public class CameraListAdapter extends CameraExpandableListAdapter {

    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Each callback gets the id string of the row's currentKey. Select comes from a tap on the
     * row, open from the actions view, and long press from the row.
     */
    public interface CameraActionListener {
        void onCameraSelect(String cameraId);
        void onCameraOpen(String cameraId);
        void onCameraLongPress(String cameraId);
    }

    /**
     * Called through onSelectionChanged after a check box is checked or unchecked.
     */
    public interface CamerasChangeListener {
        void onCamerasChanged();
    }

    /**
     * Kept in the group view's tag. childViews holds the inline camera rows in container order, so
     * later binds reuse them; rows are added as needed and hidden, not removed.
     */
    private class GroupViewHolder {
        View rootView;
        TextView titleView;
        TextView countView;
        View emptyView;
        ViewGroup childContainer;
        View moreContainer;
        TextView moreText;
        List<View> childViews;

        ExpandableListView expandableList;
        int groupPosition;

        private GroupViewHolder(View self) {
            bindViews(self);
        }

        private void bindViews(View self) {
            rootView = self.findViewById(ViewIds.serverHeader);
            titleView = rootView.findViewById(ViewIds.serverName);
            countView = rootView.findViewById(ViewIds.serverOffline);
            emptyView = self.findViewById(ViewIds.noCameras);
            childContainer = self.findViewById(ViewIds.cameraContainer);
            moreContainer = self.findViewById(ViewIds.moreButton);
            moreText = moreContainer.findViewById(ViewIds.buttonText);
            childViews = new ArrayList<>();

            Context context = self.getContext();
            // The offline label text is set once per holder; getGroupView only switches its
            // visibility per server.
            countView.setText("(" + context.getString(ResourceIds.offline) + ")");
        }

        /**
         * Must run on every group bind, because a recycled holder can move to another group
         * position and clickListener reads these fields when tapped.
         */
        private void setGroup(ExpandableListView expandableList, int groupPosition) {
            this.expandableList = expandableList;
            this.groupPosition = groupPosition;
        }

        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding the group makes the list ask for the children beyond the inline rows.
                expandableList.expandGroup(groupPosition);
            }
        };
    }

    /**
     * Serves both inline rows and real child rows. Its listeners are created once per holder and
     * read currentKey when the event fires, so they follow whatever camera was bound last.
     */
    private class ChildCameraHolder extends CameraPreviewHolder {
        private ExpandableListView expandableList;
        private int groupPosition;
        private final View menuView;
        private final View actionsView;
        private final View selectionHint;

        public ChildCameraHolder(View baseView) {
            super(
                    baseView,
                    CameraListAdapter.this.camerasProvider,
                    CameraListAdapter.this.rosterHolder,
                    CameraListAdapter.this.userRepository,
                    CameraListAdapter.this.notificationSettings
            );

            menuView = baseView.findViewById(ViewIds.cameraItem);
            actionsView = baseView.findViewById(ViewIds.cameraActions);
            // The collapse button is labelled here once; bindChildView shows it only on the last
            // child row.
            selectionHint = baseView.findViewById(ViewIds.collapseButton);
            TextView selectionHintCaptionView = selectionHint.findViewById(ViewIds.buttonText);
            selectionHintCaptionView.setText(ResourceIds.collapse);
        }

        /**
         * Stores the list and group for collapseClickListener and builds currentKey from the
         * server and camera ids.
         */
        private void setCameraData(Server server, Camera camera, ExpandableListView expandableList, int groupPosition) {
            currentKey = CameraId.create(server.getId(), camera.getId());
            this.expandableList = expandableList;
            this.groupPosition = groupPosition;
        }

        private void onToggle(View view) {
            selectCheckBox.toggle();
        }

        private final View.OnClickListener toggleClickListener = this::onToggle;

        private final View.OnClickListener collapseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandableList.collapseGroup(groupPosition);
            }
        };

        /**
         * Updates the selection and notifies changeListener; it does not rebind the list itself.
         */
        private void onCheckChanged(CompoundButton compoundButton, boolean checked) {
            String cameraId = currentKey.toString();
            if (checked) {
                addSelectedId(cameraId);
            } else {
                removeSelectedId(cameraId);
            }
            onSelectionChanged();
        }

        private final CompoundButton.OnCheckedChangeListener checkedListener = this::onCheckChanged;

        private final View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row not yet bound has no key, so taps are ignored.
                if (currentKey == null) {
                    return;
                }
                String cameraId = currentKey.toString();
                actionListener.onCameraSelect(cameraId);
            }
        };

        private final View.OnClickListener openClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentKey == null) {
                    return;
                }
                String cameraId = currentKey.toString();
                actionListener.onCameraOpen(cameraId);
            }
        };

        private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false without a key so the long press is not consumed; returning true
                // consumes it, so no ordinary click follows.
                if (currentKey == null) {
                    return false;
                }
                String cameraId = currentKey.toString();
                actionListener.onCameraLongPress(cameraId);
                return true;
            }
        };

    }

    private final CamerasProvider camerasProvider;
    private final CameraActionListener actionListener;
    private final CamerasChangeListener changeListener;
    private final NotificationSettingsStatusInteractor notificationSettings;
    private final ServerListCache rosterHolder;

    private String highlightText;

    /**
     * Starts EMPTY, so mode 1 shows no groups until setData runs; only setData rebuilds it.
     */
    private CameraMap filteredCameraMap = CameraMap.EMPTY;
    /**
     * Modes 0 and 2 show the action rows, and mode 1 shows check boxes. Binding a child in any
     * other mode throws. In mode 2 child positions are offset by the cameras the search shows
     * inline (getSearchLimit).
     */
    private int listMode = 0;

    public CameraListAdapter(Context context,
                             PreviewLoaders imageLoader,
                             CamerasProvider provider,
                             ServerListCache rosterHolder,
                             UserRepository appUserRepository,
                             NotificationSettingsStatusInteractor notificationSettings,
                             CameraActionListener clickListener,
                             CamerasChangeListener changeListener) {
        super(LayoutInflater.from(context), imageLoader, appUserRepository);
        this.rosterHolder = rosterHolder;
        this.camerasProvider = provider;
        this.notificationSettings = notificationSettings;
        this.actionListener = clickListener;
        this.changeListener = changeListener;
    }

    /**
     * Binds one camera row in the current mode. The holder is created here the first time a row is
     * bound, because createChildView attaches none. cameraId uses the same server-and-camera form
     * that isSelected is queried with.
     */
    private void bindChildView(View childView, Camera camera, int groupPosition, ViewGroup parent, boolean showDismiss) {
        Server server = getServer(groupPosition);
        ChildCameraHolder holder = (ChildCameraHolder) childView.getTag();
        String cameraId = CameraId.format(server.getId(), camera.getId());
        if (holder == null) {
            holder = new ChildCameraHolder(childView);
            childView.setTag(holder);
        }

        holder.bindCamera(camera, server, true, imageLoader, highlightText);
        holder.setCameraData(server, camera, (ExpandableListView) parent, groupPosition);
        // Only the last real child passes true; inline rows in getGroupView always pass false.
        if (showDismiss) {
            holder.selectionHint.setVisibility(View.VISIBLE);
            holder.selectionHint.setOnClickListener(holder.collapseClickListener);
        } else {
            holder.selectionHint.setVisibility(View.GONE);
        }
        switch (listMode) {
            case 0:
            case 2:
                holder.selectCheckBox.setVisibility(View.GONE);
                holder.actionsView.setVisibility(View.VISIBLE);
                holder.actionsView.setOnClickListener(holder.openClickListener);
                holder.menuView.setOnLongClickListener(holder.longClickListener);
                holder.menuView.setOnClickListener(holder.selectClickListener);
                break;
            case 1:
                // selection mode: rows toggle their check boxes
                holder.menuView.setOnClickListener(null);
                holder.menuView.setOnLongClickListener(null);
                holder.actionsView.setVisibility(View.GONE);
                // Detached so setting the stored state does not count as a user change and reach
                // addSelectedId or onSelectionChanged.
                holder.selectCheckBox.setOnCheckedChangeListener(null);
                if (CameraExpandableListAdapter.isSelectableServer(server)) {
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                    holder.selectCheckBox.setChecked(isSelected(cameraId));
                    holder.selectCheckBox.setOnCheckedChangeListener(holder.checkedListener);
                    holder.menuView.setOnClickListener(holder.toggleClickListener);
                } else {
                    // Without a check box no toggle handler is set, and the earlier clears leave
                    // the row with no click action.
                    holder.selectCheckBox.setVisibility(View.GONE);
                }
                break;
            default:
                // can't handle this
                throw new RuntimeException("Unknown CamerasListMode");
        }
    }

    /**
     * Keeps entries whose server is owned, has cameras, and allows notification actions for the
     * API-5 user; used as the filter in getOwnedCameraMap.
     */
    private Boolean matchesOwnedFilter(Map.Entry<String, Pair<Server, Camera>> cameraEntry) {
        Server server = cameraEntry.getValue().getFirst();
        Camera camera = cameraEntry.getValue().getSecond();
        return server.isOwner() && (!server.getCameras().isEmpty())
                && CameraActionsHelper.canUseNotificationActions(server, camera, userRepository.getApi5User());
    }

    /**
     * Same test as matchesOwnedFilter, except that it needs a selectable server in place of an
     * owned one; it decides which servers mode 1 shows.
     */
    private Boolean matchesFilter(Map.Entry<String, Pair<Server, Camera>> cameraEntry) {
        Server server = cameraEntry.getValue().getFirst();
        Camera camera = cameraEntry.getValue().getSecond();
        return !server.getCameras().isEmpty() && CameraExpandableListAdapter.isSelectableServer(server)
                && CameraActionsHelper.canUseNotificationActions(server, camera, userRepository.getApi5User());
    }

    public void setData(CameraMap cameraMap, int listSizeType, boolean plainMode, String highlightText) {
        this.highlightText = highlightText;
        // Filtered from the same map given to the superclass, so mode 1's groups and the base data
        // come from one source.
        this.filteredCameraMap = cameraMap.filterEntries(this::matchesFilter);
        logger.log("NSEE - blinking cameras - setData called: " + cameraMap.size());
        super.setData(cameraMap, listSizeType, plainMode);
    }

    @Override
    protected int getVisibleCameraLimit(Server server) {
        int result;
        if (listMode == 2) {
            result = getSearchLimit(server);
        } else {
            result = super.getVisibleCameraLimit(server);
        }
        return result;
    }

    /**
     * Mode 2's inline count: the cameras whose names contain the highlighted text, at least one.
     */
    private int getSearchLimit(Server server) {
        int cameraCount = server.getCameras().size();
        int limit;
        if (!TextUtils.isEmpty(highlightText)) {
            int count = 0;
            for (int i = 0; i < cameraCount; i++) {
                String cameraTitle = server.getCameras().get(i).getName();
                if (kotlin.text.StringsKt.contains(cameraTitle, highlightText, true)) {
                    ++count;
                }
            }
            limit = count == 0 ? 1 : count;
        } else {
            limit = 1;
        }
        return limit;
    }

    @Override
    public Camera getChildCamera(int groupPosition, int childPosition) {
        logger.log("NSEE - groups: " + getGroupCount() + ", cameras: " + getCameraMap().size());
        final Server server = getServer(groupPosition);
        // With a shift of 3, child 0 is the server's fourth camera, so the children continue right
        // after the inline rows.
        final int cameraShift = getVisibleCameraLimit(server); // defines how list cameras are positioned
        return server.getCameras().get(childPosition + cameraShift);
    }

    @Override
    public int getGroupCount() {
        int result;
        // Mode 1 counts only the filtered servers, so group positions mean different servers in
        // different modes; setMode rebinds the list when the mode changes.
        if (listMode == 1) {
            result = this.filteredCameraMap.getList().size();
        } else {
            result = super.getGroupCount();
        }
        return result;
    }

    @Override
    public Server getServer(int position) {
        logger.log("NSEE - groups: " + getGroupCount() + ", cameras: " + getCameraMap().size());
        Server server;
        if (listMode == 1) {
            server = this.filteredCameraMap.getList().get(position);
        } else {
            server = super.getServer(position);
        }
        return server;
    }

    /**
     * changeListener may be null, and then the change is not reported.
     */
    @Override
    protected void onSelectionChanged() {
        if (changeListener != null) {
            changeListener.onCamerasChanged();
        }
    }

    /**
     * Inflated without a parent and without a holder; bindChildView adds the holder on first bind.
     */
    protected View createChildView() {
        return inflater.inflate(StringIds.cameraChildItem, null);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Context context = inflater.getContext();
        Server server = getServer(groupPosition);
        int cameraCount = server.getCameras().size();

        // In plain mode a server without cameras draws as an empty Space, reusing the recycled
        // view when it already is one.
        if (plainMode && cameraCount == 0) {
            View result;
            if (!(view instanceof Space)) {
                result = new Space(context);
            } else {
                result = view;
            }
            return result;
        }

        GroupViewHolder holder;
        // A recycled Space carries no GroupViewHolder, so it is replaced by a newly inflated group
        // view.
        if (view == null || view instanceof Space) {
            view = inflater.inflate(StringIds.serverGroupItem, null);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
            view.setOnClickListener(null);
        }

        // bind holder
        holder.setGroup((ExpandableListView) parent, groupPosition);

        // bind group header
        if (plainMode) {
            // Plain mode hides only the header; the camera rows below are still bound.
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            String name = server.getName();
            if (!TextUtils.isEmpty(highlightText)) {
                holder.titleView.setText(AppUtilsKt.highlightIgnoreCase(name, highlightText));
            } else {
                holder.titleView.setText(name);
            }
            holder.countView.setVisibility(server.isOnline() ? View.GONE : View.VISIBLE);
        }

        // bind children
        if (cameraCount == 0) {
            holder.childContainer.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.moreContainer.setVisibility(View.GONE);
        } else {
            holder.childContainer.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            int limit;
            // Mode 1 shows every camera inline. Mode 2 uses the search count, which never exceeds
            // cameraCount here because at least one camera exists. Mode 0 caps the base limit at
            // cameraCount.
            switch (listMode) {
                case 1:
                default:
                    limit = cameraCount;
                    break;
                case 2:
                    limit = getSearchLimit(server);
                    break;
                case 0:
                    limit = Math.min(getVisibleCameraLimit(server), cameraCount);
            }

            // Only mode 0 can reach 0 here, when the base limit is 0.
            if (limit == 0) {
                // just hide child container
                holder.childContainer.setVisibility(View.GONE);
            } else {
                holder.childContainer.setVisibility(View.VISIBLE);

                // bind shown cameras
                for (int i = 0; i < limit; i++) {
                    View childView;
                    // Existing rows are reused in order, and new ones are appended to both
                    // childViews and the container so their indexes stay aligned.
                    if (i < holder.childViews.size()) {
                        childView = holder.childViews.get(i);
                        childView.setVisibility(View.VISIBLE);
                    } else {
                        childView = createChildView();
                        holder.childViews.add(childView);
                        holder.childContainer.addView(childView);
                    }

                    Camera camera = server.getCameras().get(i);
                    bindChildView(childView, camera, groupPosition, parent, false);
                }

                // hide extra cameras (if there were more)
                for (int i = limit; i < holder.childViews.size(); i++) {
                    holder.childViews.get(i).setVisibility(View.GONE);
                }
            }

            // bind 'more' button
            if (!isExpanded && cameraCount > limit) {
                holder.moreContainer.setVisibility(View.VISIBLE);
                String text = context.getString(ResourceIds.moreCameras, (cameraCount - limit));
                holder.moreText.setText(text);
                holder.moreContainer.setOnClickListener(holder.clickListener);
            } else {
                holder.moreContainer.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildCamera(groupPosition, childPosition);
    }

    /**
     * Rows handle their own taps through the holder listeners, so the list never selects a child.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getServer(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            logger.log("NSEE - blinking cameras inflating child view");
            view = createChildView();
        }
        Camera camera = getChildCamera(groupPosition, childPosition);
        // isLastChild decides whether the collapse button is shown on this row.
        bindChildView(view, camera, groupPosition, parent, isLastChild);
        return view;
    }

    /**
     * Rebinds only on an actual change, which moves group positions and child offsets to the new
     * mode.
     */
    public void setMode(int mode) {
        if (mode != this.listMode) {
            this.listMode = mode;
            notifyDataSetChanged();
        }
    }

    public int getListMode() {
        return listMode;
    }

    public CameraMap getFilteredCameraMap() {
        return filteredCameraMap;
    }

    public CameraMap getOwnedCameraMap() {
        // Built again on each call from filteredCameraMap, so it is always a subset of the selection-mode
        // servers.
        return filteredCameraMap.filterEntries(this::matchesOwnedFilter);
    }
}
