// Stand-in for the Cast SDK's CastButtonFactory: makes a MediaRouteButton (androidx.mediarouter)
// look for Cast devices (the default media receiver's control category).
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST/CC1AD845";

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build());
    }
}
