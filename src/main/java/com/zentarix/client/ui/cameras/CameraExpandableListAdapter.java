/*
 * Abstract expandable-list adapter that shows servers as groups and a per-server count of cameras
 * as children, both read from one CameraMap that setData replaces. It also keeps a set of selected
 * camera ids, locked on the list itself, that subclasses edit through the protected helpers.
 * setData stores the new map and size mode first, then drops selected ids no longer in that map,
 * then tells the list to redraw. Subclasses supply the child camera lookup and the reaction to
 * selection changes.
 */
package com.zentarix.client.ui.cameras;

import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.zentarix.client.model.CameraMap;
import com.zentarix.client.utility.cameras.CameraActionsHelper;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import app.api.UserRepository;
import app.preview.PreviewLoaders;

import locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import logging.Logger;

public abstract class CameraExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Fetched from the service locator once per adapter and used only for the setData trace lines.
     */
    private final Logger logger = ServiceLocator.get(Logger.class);
    protected final LayoutInflater inflater;
    protected final PreviewLoaders imageLoader;
    protected final UserRepository userRepository;
    /**
     * Picks the per-server camera limit in getVisibleCameraLimit, unless plainMode is set.
     */
    protected int serverListSizeType;
    protected boolean plainMode;
    /**
     * Camera ids the user has picked; every read and write here holds this list's lock.
     */
    private final List<String> selectedIds = new ArrayList<>();
    private CameraMap cameraMap;

    public CameraExpandableListAdapter(LayoutInflater inflater, PreviewLoaders imageLoader, UserRepository userRepository) {
        super();

        // Starting from the empty map lets getGroupCount and the group lookups run before the
        // first setData.
        cameraMap = CameraMap.EMPTY;

        this.inflater = inflater;
        this.imageLoader = imageLoader;
        this.serverListSizeType = 0;
        this.userRepository = userRepository;
    }

    public static boolean isSelectableServer(Server server) {
        // Reduces to connected or imitating offline; the middle clause adds nothing once
        // isConnected() is already false.
        final boolean serverIsOnline = server.isConnected() || (!server.isConnected() && server.isImitatingOffline());
        // The server must be owned and hold at least one camera.
        final boolean ownedServer = server.isOwner() && !server.getCameras().isEmpty();
        return serverIsOnline && ownedServer;
    }

    protected abstract void onSelectionChanged();

    private void pruneSelection() {
        synchronized (selectedIds) {
            // An empty selection returns early, so onSelectionChanged is not called in that case.
            if (selectedIds.isEmpty()) return;

            // Keeps only ids that containsCamera finds in the current map, so this must run after
            // setData has stored the new map.
            final List<String> stillPresent = CollectionsKt.filter(selectedIds, this::containsCamera);
            selectedIds.clear();
            selectedIds.addAll(stillPresent);
            // Runs whenever the selection was non-empty, even if no id was removed.
            onSelectionChanged();
        }
    }

    protected void addSelectedId(String cameraId) {
        synchronized (selectedIds) {
            selectedIds.add(cameraId);
        }
    }

    protected void clearSelection() {
        synchronized (selectedIds) {
            selectedIds.clear();
            // The redraw is requested while the lock is still held.
            notifyDataSetChanged();
        }
    }

    /**
     * plainMode or type 1 gives Integer.MAX_VALUE, type 2 gives 1, and any other type gives 0,
     * whatever the server.
     */
    protected int getVisibleCameraLimit(Server server) {
        if (plainMode) return Integer.MAX_VALUE;

        switch (serverListSizeType) {
            case 1:
                return Integer.MAX_VALUE;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        final Camera camera = getChildCamera(groupPosition, childPosition);
        // Without a camera the id comes from the positions: group 2, child 3 gives 2 * 31 * 3 =
        // 186.
        return (camera == null) ? (groupPosition * 31 * childPosition) : camera.getId();
    }

    public abstract Camera getChildCamera(int groupPosition, int childPosition);

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups, no server is read.
        if (getGroupCount() == 0) return 0;
        final Server server = getServer(groupPosition);
        // The limit is subtracted from the camera count: 5 cameras with type 2 give 4 children,
        // with type 1 or plainMode give max(0, 5 - MAX_VALUE) = 0, and with any other type give 5.
        return Math.max(0, server.getCameras().size() - getVisibleCameraLimit(server));
    }

    protected CameraMap getCameraMap() {
        return cameraMap;
    }

    /**
     * The cameras the list shows now (after search filtering).
     */
    public CameraMap getVisibleCameras() {
        // Returns the same map as getCameraMap.
        return cameraMap;
    }

    /**
     * The shown cameras whose power can be switched, on or off.
     */
    public CameraMap getAllTurnedCameras() {
        // Keeps an entry if the two halves of its value pair either allow a wake or report the
        // camera offline.
        return cameraMap.filterEntries(entry -> CameraActionsHelper.canWakeCamera(entry.getValue().getFirst(), entry.getValue().getSecond())
                || CameraActionsHelper.isCameraOffline(entry.getValue().getFirst(), entry.getValue().getSecond()));
    }

    /**
     * Leaves selection: the selected ids are dropped.
     */
    public void clear() {
        clearSelection();
    }

    @Override
    public long getGroupId(int indexInGroup) {
        final Server server = getServer(indexInGroup);
        // Falls back to the position when there is no server or no server id; otherwise the id
        // string's hash is used, so two ids with equal hashes share a group id.
        return (server == null || server.getId() == null)
                ? indexInGroup
                : server.getId().hashCode();
    }

    @Override
    public int getGroupCount() {
        return cameraMap.getList().size();
    }

    public int countVisibleCameras() {
        // For a selectable server, cameras that allow notification actions for the current user
        // are left out. For any other server, every camera counts. Example: a selectable server
        // with 3 cameras, one of which allows actions, plus an unselectable server with 2 cameras
        // gives 2 + 2 = 4.
        int cameras = 0;
        for (Server server : cameraMap.getList()) {
            if (isSelectableServer(server)) {
                for (Camera camera : server.getCameras()) {
                    if (!CameraActionsHelper.canUseNotificationActions(server, camera, userRepository.getApi5User())) {
                        cameras++;
                    }
                }
            } else {
                if (!server.getCameras().isEmpty()) {
                    cameras += server.getCameras().size();
                }
            }
        }
        return cameras;
    }

    public List<String> getSelectedIds() {
        synchronized (selectedIds) {
            // Hands back the backing list itself, so later changes to the selection show through
            // it.
            return selectedIds;
        }
    }

    public int getSelectedCount() {
        synchronized (selectedIds) {
            return selectedIds.size();
        }
    }

    public Server getServer(int groupPosition) {
        return cameraMap.getList().get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view not to keep views matched by id across data changes.
        return false;
    }

    protected boolean isSelected(String cameraId) {
        synchronized (selectedIds) {
            return selectedIds.contains(cameraId);
        }
    }

    protected void removeSelectedId(String cameraId) {
        synchronized (selectedIds) {
            selectedIds.remove(cameraId);
        }
    }

    public void setData(CameraMap cameraMap, int serverListSizeType, boolean plainMode) {
        // The fields are set before pruneSelection and the redraw, because both read the new map
        // and mode.
        this.plainMode = plainMode;
        this.cameraMap = cameraMap;
        this.serverListSizeType = serverListSizeType;
        logger.log("NSEE - set data, update selection and notify - BEFORE: " + cameraMap.size());
        pruneSelection();
        notifyDataSetChanged();
        logger.log("NSEE - set data, update selection and notify - AFTER: " + cameraMap.size());
    }

    private Boolean containsCamera(String it) {
        // A camera counts as present when the map has an entry for the id.
        return cameraMap.get(it) != null;
    }
}
