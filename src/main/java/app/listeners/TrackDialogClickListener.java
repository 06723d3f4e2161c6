/*
 * Handles dialog button clicks for two kinds of target, set by the constructor used. With a
 * MovieDetailActivity, type 0 opens the system app-details settings page for this app and type 1
 * starts the storage-permission check and download, and each then dismisses the dialog. With a
 * TrackSelectionView, it builds a new DefaultTrackSelector.Parameters from the selector's current
 * one and changes only the disabled flag and the override for the view's renderer. It then
 * installs the result on that selector.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.super4k.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import util.EqualityUtils;

public final class TrackDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * Holds either a TrackSelectionView or a MovieDetailActivity; onClick casts it according to
     * type, so type and target kind must agree.
     */
    public final Object target;

    /**
     * Fixes type 2, which onClick handles in its default branch by applying the view's track
     * selection.
     */
    public TrackDialogClickListener(TrackSelectionView trackSelectionView) {
        this.type = 2;
        this.target = trackSelectionView;
    }

    /**
     * Callers pass 0 or 1 here; any other value reaches the default branch, whose cast of an
     * activity target to TrackSelectionView throws ClassCastException.
     */
    public TrackDialogClickListener(MovieDetailActivity movieDetailActivity, int i) {
        this.type = i;
        this.target = movieDetailActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (this.type) {
            case 0:
                MovieDetailActivity movieDetailActivity = (MovieDetailActivity) this.target;
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", movieDetailActivity.getPackageName(), null));
                    // Request code 101 identifies this settings launch when its result returns to
                    // the activity; if starting it throws, the toast is skipped but the dialog is
                    // still dismissed.
                    movieDetailActivity.startActivityForResult(intent, 101);
                    Toast.makeText(movieDetailActivity, movieDetailActivity.getString(R.string.grant_the_permission), Toast.LENGTH_LONG).show();
                } catch (Exception unused) {
                }
                dialogInterface.dismiss();
                return;
            case 1:
                MovieDetailActivity movieDetailActivity2 = (MovieDetailActivity) this.target;
                movieDetailActivity2.checkStoragePermissionAndDownload();
                dialogInterface.dismiss();
                return;
            default:
                TrackSelectionView trackSelectionView = (TrackSelectionView) this.target;
                DefaultTrackSelector.Parameters parameters = trackSelectionView.trackSelector.getParameters();
                SparseArray overrides = parameters.selectionOverrides;
                SparseArray overridesCopy = new SparseArray<>();
                for (int index = 0; index < overrides.size(); index++) {
                    // Each renderer's inner map is copied into a new HashMap so the puts and
                    // removes below leave the maps inside the current parameters untouched; the
                    // disabled flags are cloned for the same reason.
                    overridesCopy.put(overrides.keyAt(index), new HashMap<>((Map) overrides.valueAt(index)));
                }
                SparseBooleanArray flags = parameters.rendererDisabledFlags.clone();
                // The remaining fields are copied unchanged, so the new Parameters differs from
                // the old one only in the renderer entries edited below.
                String stringC = parameters.preferredAudioLanguage;
                String stringD = parameters.preferredTextLanguage;
                boolean boolE = parameters.selectUndeterminedTextLanguage;
                int intF = parameters.disabledTextTrackSelectionFlags;
                boolean boolO = parameters.forceLowestBitrate;
                boolean boolP = parameters.forceHighestSupportedBitrate;
                boolean boolQ = parameters.allowMixedMimeTypeAdaptiveness;
                boolean boolR = parameters.allowNonSeamlessAdaptiveness;
                int intG = parameters.maxVideoWidth;
                int intH = parameters.maxVideoHeight;
                int intI = parameters.maxVideoFrameRate;
                int intJ = parameters.maxVideoBitrate;
                boolean boolK = parameters.exceedVideoConstraintsIfNecessary;
                boolean boolS = parameters.exceedRendererCapabilitiesIfNecessary;
                int intL = parameters.viewportWidth;
                int intM = parameters.viewportHeight;
                boolean boolN = parameters.viewportOrientationMayChange;
                int intT = parameters.tunnelingAudioSessionId;
                int trackKey = trackSelectionView.rendererIndex;
                boolean flag = trackSelectionView.isDisabled;
                // flags is changed only when the view's state differs from the stored entry for
                // the view's renderer index.
                if (flags.get(trackKey) != flag) {
                    // Example: rendererIndex 1, view disabled, flags without key 1 gives get
                    // false, so key 1 is set true; a later enabled view deletes key 1 instead of
                    // storing false.
                    if (flag) {
                        flags.put(trackKey, true);
                    } else {
                        flags.delete(trackKey);
                    }
                }
                DefaultTrackSelector.SelectionOverride override = trackSelectionView.override;
                if (override != null) {
                    int overrideKey = trackSelectionView.rendererIndex;
                    TrackGroupArray trackGroupArray = trackSelectionView.trackGroups;
                    // The renderer's inner map is created on demand, so a renderer with no
                    // overrides yet gets one keyed by the view's trackGroups.
                    Map map = (Map) overridesCopy.get(overrideKey);
                    if (map == null) {
                        map = new HashMap<>();
                        overridesCopy.put(overrideKey, map);
                    }
                    // Stores the override for this group array unless an equal one, by areEqual, is
                    // already there.
                    if (!map.containsKey(trackGroupArray) || !EqualityUtils.areEqual(map.get(trackGroupArray), override)) {
                        map.put(trackGroupArray, override);
                    }
                } else {
                    // With no override selected, the renderer's whole entry is removed, which
                    // clears its overrides for every group array; an empty map is left in place.
                    int clearKey = trackSelectionView.rendererIndex;
                    Map map2 = (Map) overridesCopy.get(clearKey);
                    if (map2 != null && !map2.isEmpty()) {
                        overridesCopy.remove(clearKey);
                    }
                }
                DefaultTrackSelector trackSelector = trackSelectionView.trackSelector;
                Objects.requireNonNull(trackSelector);
                // setParameters replaces the selector's parameters with the rebuilt set; the 20
                // constructor arguments are passed in the same order the fields were read above.
                trackSelector.setParameters(new DefaultTrackSelector.Parameters(overridesCopy, flags, stringC, stringD, boolE, intF, boolO, boolP, boolQ, boolR, intG, intH, intI, intJ, boolK, boolS, intL, intM, boolN, intT));
                return;
        }
    }
}
