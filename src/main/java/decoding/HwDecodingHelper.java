package decoding;

import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.sdk.player.vlc.HardwareDecodingSetting;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;

/**
 * Hands the hardware-decoding choice of the app settings to the video player.
 */
public final class HwDecodingHelper {
    private HwDecodingHelper() {
    }

    /** Players created from now on use the cache's flag; a player already playing keeps its own. */
    public static void apply(UserDataCache cache) {
        ZentarixVlcPlayerSdk.getManager().setConfiguration(new HardwareDecodingSetting(cache.isHwDecodingEnabled()));
    }
}
