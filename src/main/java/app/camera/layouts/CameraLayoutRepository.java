/*
 * Keeps an in-memory list of camera layouts loaded from the server, with a built-in layout of
 * every camera from the cameras provider placed first, plus a map from camera id strings to
 * CameraEntry values. requestLayouts enqueues the network call, and on success updateLayouts
 * builds the new list and map off the lock, swaps both in under the lock, and reports whether the
 * list changed. Every reader takes the same lock and treats a null list as not loaded yet,
 * answering with -1, 0, null or an empty list. A logout signal observed from the constructor
 * clears both through the static instance, which points at the most recently constructed
 * repository.
 */
package app.camera.layouts;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import app.archive.AuthController;
import app.camera.CameraId;
import app.ui.common.ResourceStringProvider;
import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.data.v5.CameraLayoutItem;
import com.zentarix.sdk.network.data.v5.CameraUri;
import com.zentarix.sdk.network.data.v5.CloudCameraUri;
import com.zentarix.sdk.network.data.v5.LocalCameraUri;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v5.Api5Service;
import locator.ServiceLocator;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraLayoutRepository {
    protected final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Guards layouts, cameras and unknownCameraNames; each reader and the swap in updateLayouts
     * synchronize on it.
     */
    private final Object lock = new Object();
    private final ResourceStringProvider stringSupplier;
    private final CamerasProvider camerasProvider;
    /**
     * Null until the first successful load and again after logout; once set, index 0 is always the
     * all-cameras layout.
     */
    private List<CameraLayout> layouts;
    /**
     * Keyed by the string form of CameraId and replaced as a whole on each load, never edited in
     * place.
     */
    private Map<String, CameraEntry> cameras = new HashMap<>();
    /**
     * Remembers the placeholder name given to each unknown id, so repeated lookups of the same id
     * show the same name.
     */
    private final Map<String, String> unknownCameraNames = new HashMap<>();

    private final Context context;

    private static CameraLayoutRepository instance;

    public CameraLayoutRepository(CamerasProvider camerasProvider,
                                  ResourceStringProvider stringSupplier,
                                  Context applicationContext,
                                  AuthController authController) {
        this.camerasProvider = camerasProvider;
        this.stringSupplier = stringSupplier;

        context = applicationContext;
        // clearInstance works through this static field, so a logout clears whichever repository
        // was constructed last.
        instance = this;
        // The observer stays registered for good; only a non-null true value triggers clearing.
        authController.getLogoutLiveData().getLiveData().observeForever(CameraLayoutRepository::onLogoutChanged);
    }

    /**
     * Placeholder numbers grow with the names already handed out: the first unknown id gets 1, the
     * second 2, and a repeated id reuses its stored name.
     */
    private String getUnknownCameraName(Context context, String cameraId) {
        String name = unknownCameraNames.get(cameraId);
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.camera_layouts_unknown_camera_name_format,
                    unknownCameraNames.size() + 1);
            unknownCameraNames.put(cameraId, name);
        }
        return name;
    }

    public static void clearInstance() {
        CameraLayoutRepository current = instance;
        if (current == null) {
            return;
        }
        // Clearing under the lock lets readers see either a full data set or the unset state,
        // never a mix.
        synchronized (current.lock) {
            instance.cameras.clear();
            // With layouts null again, isUnset returns true and readers give empty answers until
            // the next successful requestLayouts.
            instance.layouts = null;
        }
    }

    private static void onLogoutChanged(Boolean logouted) {
        if (logouted != null && logouted.booleanValue()) {
            clearInstance();
        }
    }


    /**
     * Updates layouts data
     *
     * @param newLayouts Layouts loaded from server. Layout "All cameras" is put in front of a copy of this list.
     * @return Returns true if data was updated
     */
    private boolean updateLayouts(List<CameraLayout> newLayouts) {
        // The new map and list are built before taking the lock, so readers are blocked only for
        // the short swap below.
        final Map<String, CameraEntry> newCameras = new HashMap<>();

        // Copying keeps the insert at index 0 from changing the response list passed in by the
        // caller.
        final List<CameraLayout> layoutsWithAllCameras = new ArrayList<>(newLayouts);

        // Add layout containing all available cameras
        {
            List<Pair<Camera, CameraLayoutItem>> cameras = new ArrayList<>();

            // position counts cameras in map iteration order and is stored in each item before
            // sorting, so items keep these values after they are reordered.
            int position = 0;
            for (Map.Entry<String, kotlin.Pair<Server, Camera>> entry : this.camerasProvider.getCameraMap().getEntries()) {
                Server server = entry.getValue().getFirst();
                Camera camera = entry.getValue().getSecond();
                CameraId cameraId = CameraId.create(server.getId(), camera.getId());
                final String name = CameraMapKt.getName(entry.getValue());
                // A camera counts as available only when it is online, paid and has LIVE
                // permission; missing any one marks it offline.
                boolean available = camera.isOnline() && camera.isPaid() && CameraPermissionsKt.hasPermissions(camera,
                        CameraPermissionTypes.LIVE);
                newCameras.put(cameraId.toString(), new CameraEntry(name, available, camera.getRotationAngle()));

                logger.log("createCloudUri for " + cameraId.toString());
                // The cloud URI wraps the CameraId string, which getCameraId and getCameraIds
                // later parse back out.
                CloudCameraUri uri = CloudCameraUri.fromCameraId(cameraId.toString());
                logger.log("createCloudUri for " + cameraId.toString() + " is " + uri.getRawValue() + " id: " + uri.getCameraId());

                CameraLayoutItem item = new CameraLayoutItem(uri.getRawValue(), 0, position, 1, 1);
                cameras.add(new Pair<>(camera, item));
                position++;
            }
            logger.log("All cameras count: " + cameras.size());

            // Each item is paired with its Camera so the sort can use Camera ordering, after which
            // only the items are kept.
            Collections.sort(cameras, (o1, o2) -> compareCameras(o1, o2));

            final List<CameraLayoutItem> items = new ArrayList<>();
            for (Pair<Camera, CameraLayoutItem> cameraItemPair : cameras) {
                items.add(cameraItemPair.second);
            }
            String layoutName = stringSupplier.loadString(R.string.layout_menu_all_cameras);
            // The fixed id lets indexOfLayout and getLayout find the built-in layout like any
            // server layout; its name comes from a string resource.
            CameraLayout allCamerasLayout = new CameraLayout("ALL_CAMERAS_LAYOUT_ID", layoutName,
                    items, 1, 1, null);
            layoutsWithAllCameras.add(0, allCamerasLayout);
        }

        boolean wasUnset;
        boolean dataChanged;
        synchronized (lock) {
            wasUnset = layouts == null;
            // List.equals compares element by element, so a change in the all-cameras layout alone
            // also counts as changed; a first load always does.
            dataChanged = wasUnset || !layouts.equals(layoutsWithAllCameras);
            logger.log(String.format("was unset: %b, data changed: %b", wasUnset, dataChanged));
            layouts = layoutsWithAllCameras;
            // Both fields are swapped in the same block, so getCameraEntry never pairs layouts
            // from one load with cameras from another.
            this.cameras = newCameras;
        }

        // The first count includes the built-in layout: 3 server layouts log as "4 (+3)".
        logger.log("Layouts updated: " + layouts.size() + " (+" + newLayouts.size() + ")");

        return dataChanged;
    }

    /**
     * Linear scan by id; returns -1 both when nothing is loaded and when no layout matches.
     */
    public int indexOfLayout(String layoutId) {
        synchronized (lock) {
            if (layouts == null) {
                return -1;
            }
            for (int i = 0; i < layouts.size(); i++) {
                CameraLayout layout = layouts.get(i);
                if (layout.getId().equals(layoutId)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Never returns null: unknown ids, and ids whose server part is "#", get an offline
     * placeholder entry with rotation 0.
     */
    public CameraEntry getCameraEntry(String cameraId) {
        synchronized (lock) {
            CameraEntry entry = null;
            if (layouts != null) {
                entry = cameras.get(cameraId);
            }
            // A "#" server part marks the positional ids that getCameraIds builds for non-cloud
            // items, which never have a stored entry.
            final boolean isLocalUri = CameraId.parse(cameraId).getServerIdValue().equals("#");
            if (entry == null || isLocalUri) {
                String name = getUnknownCameraName(context, cameraId);
                entry = new CameraEntry(name, false, 0);
            }
            return entry;
        }
    }

    @Nullable
    public CameraId getCameraId(int layoutIndex, int cameraIndex) {
        synchronized (lock) {
            if (layouts == null) {
                return null;
            }
            final CameraLayout layout = layouts.get(layoutIndex);

            final CameraLayoutItem item = layout.getItems().get(cameraIndex);
            CameraUri uri = CameraLayoutKt.getCameraUriOrNull(item);
            return uri instanceof CloudCameraUri ?
                    CameraId.parse(((CloudCameraUri) uri).getCameraId()) : null;
        }
    }

    public int getItemCount(int index) {
        synchronized (lock) {
            if (layouts == null) {
                return 0;
            }
            return layouts.get(index).getItems().size();
        }
    }

    public int getLayoutCount() {
        synchronized (lock) {
            int count = layouts == null ? 0 : layouts.size();
            logger.log("Cameras count: " + count);
            if (count == 0) {
                if (layouts == null) {
                    logger.log("Data is null");
                } else {
                    logger.log("Items is empty");
                }
            }
            return count;
        }
    }

    /**
     * Returns a copy of the list so callers cannot change the stored one; the layout objects
     * themselves are shared.
     */
    public List<CameraLayout> getLayouts() {
        synchronized (lock) {
            if (layouts == null) {
                return Collections.emptyList();
            }
            return new ArrayList<>(layouts);
        }
    }

    public String getLayoutId(int index) {
        synchronized (lock) {
            // The index must be valid when layouts are loaded; only the unloaded state gives null.
            return layouts == null ? null : layouts.get(index).getId();
        }
    }

    public CameraLayout getLayout(String layoutId) {
        synchronized (lock) {
            // indexOfLayout takes the same lock again, which Java monitors allow for the thread
            // that already holds it.
            int pos = indexOfLayout(layoutId);
            return pos != -1 ? layouts.get(pos) : null;
        }
    }

    public String getLayoutName(int index) {
        synchronized (lock) {
            // The empty check only covers the empty list; any other index must still be in range.
            return layouts == null || layouts.isEmpty() ? null : layouts.get(index).getName();
        }
    }

    /**
     * Gives null when nothing is loaded or the layout id is unknown, and skips null items.
     */
    public List<CameraId> getCameraIds(String layoutId) {
        synchronized (lock) {
            if (layouts == null) {
                return null;
            }

            int layoutIndex = indexOfLayout(layoutId);
            if (layoutIndex == -1) {
                return null;
            }
            final CameraLayout layout = layouts.get(layoutIndex);
            if (layout == null) {
                return null;
            }

            final List<CameraId> cameras = new ArrayList<>();
            int index = 0;
            for (CameraLayoutItem item : layout.getItems()) {
                if (item == null) {
                    continue;
                }
                CameraUri uri = CameraLayoutKt.getCameraUriOrNull(item);
                // Non-cloud items get "#" ids numbered only among themselves: items cloud, local,
                // local give the parsed id, then create("#", 0) and create("#", 1).
                final CameraId cameraId = uri instanceof CloudCameraUri ?
                        CameraId.parse(((CloudCameraUri) uri).getCameraId()) :
                        CameraId.create("#", index++);
                cameras.add(cameraId);
            }
            return cameras;
        }
    }

    /**
     * Returns true when no item resolves to a LocalCameraUri, including for an empty layout, and
     * false for an unknown id or while nothing is loaded.
     */
    public boolean isLocalOnly(String layoutId) {
        synchronized (lock) {
            int layoutIndex = indexOfLayout(layoutId);
            if (layoutIndex == -1) {
                return false;
            }
            final CameraLayout layout = layouts.get(layoutIndex);
            for (CameraLayoutItem item : layout.getItems()) {
                CameraUri uri = CameraLayoutKt.getCameraUriOrNull(item);
                if (uri instanceof LocalCameraUri) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean isUnset() {
        synchronized (lock) {
            return layouts == null;
        }
    }

    /**
     * Returns false without any request when no API service is available; true means the call was
     * enqueued and the result arrives later through outerCallback.
     */
    public boolean requestLayouts(final CallStatusListener<Boolean> outerCallback) {
        final Api5Service api5Service = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service();
        if (api5Service == null) {
            return false;
        }

        final CallStatusListener<List<CameraLayout>> callback = new CallStatusListener<List<CameraLayout>>() {
            @Override
            public void onChanged(NetworkCall<List<CameraLayout>> sender, CallStatusListener.CallStatus status,
                                  List<CameraLayout> response, NetworkError error) {
                logger.log("Layouts request status " + status);
                boolean dataChanged = false;
                // Only a successful call replaces data; other statuses pass on false together with
                // the error.
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    dataChanged = CameraLayoutRepository.this.updateLayouts(response);
                }
                if (outerCallback != null) {
                    // The forwarded value says whether the layout list changed, not whether the
                    // call succeeded; sender is always passed as null.
                    outerCallback.onChanged(null, status, dataChanged, error);
                } else {
                    logger.log("outerCallback is null");
                }
            }
        };
        api5Service.getCameraLayouts().enqueue(callback);
        return true;
    }

    /**
     * Orders by Camera's own compareTo; the layout items play no part.
     */
    private static int compareCameras(Pair<Camera, CameraLayoutItem> o1,
                                      Pair<Camera, CameraLayoutItem> o2) {
        return o1.first.compareTo(o2.first);
    }
}
