// Stand-in for ExoPlayer's Util, under the name the players use, with the members they call.
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public final class EqualityUtils {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    private static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    private EqualityUtils() {
    }

    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** False when an http Uri's host may not be reached in clear text (API 24 and up). */
    public static boolean checkCleartextTrafficPermitted(Uri... uris) {
        if (SDK_INT < 24) return true;
        for (Uri uri : uris) {
            if ("http".equals(uri.getScheme())
                    && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE when a Uri is a local file and the permission is not granted
     * (API 23 and up), and then returns true: the caller should wait for the answer.
     */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        if (SDK_INT < 23) return false;
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** The UUID of "widevine", "playready" or "clearkey", else the text read as a UUID; null if neither. */
    public static UUID getDrmUuid(String drmScheme) {
        if (drmScheme == null) return null;
        switch (drmScheme.toLowerCase(Locale.US)) {
            case "widevine":
                return WIDEVINE_UUID;
            case "playready":
                return PLAYREADY_UUID;
            case "clearkey":
                return CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (RuntimeException e) {
                    return null;
                }
        }
    }

    /**
     * The stream type from the Uri's path, or from overrideExtension when given: 0 DASH (.mpd),
     * 1 SmoothStreaming (.ism, .isml, optionally with /Manifest), 2 HLS (.m3u8), 3 anything else.
     */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String fileName = TextUtils.isEmpty(overrideExtension) ? uri.getPath() : "." + overrideExtension;
        if (fileName == null) return 3;
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd")) return 0;
        if (fileName.endsWith(".m3u8")) return 2;
        if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) return 1;
        return 3;
    }
}
