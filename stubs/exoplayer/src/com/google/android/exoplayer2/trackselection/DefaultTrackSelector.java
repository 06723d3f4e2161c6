// Stand-in for ExoPlayer's DefaultTrackSelector: it keeps the selection parameters it is given and
// maps the player's renderers to the track groups found. The stand-in player decodes nothing and
// finds no tracks, so every renderer maps to an empty group array and nothing is selected.
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Map;

/**
 * A plain class here; ExoPlayer's extends MappingTrackSelector and offers a ParametersBuilder
 * through buildUponParameters.
 */
public class DefaultTrackSelector {

    /** A choice of tracks in one group of a renderer; none can be made, as no tracks are found. */
    public static final class SelectionOverride {
        private SelectionOverride() {
        }
    }

    /** The selection settings, with ExoPlayer's defaults in DEFAULT. */
    public static final class Parameters implements Parcelable {
        public static final Parameters DEFAULT = new Parameters(new SparseArray<>(), new SparseBooleanArray(),
                null, null, false, 0, false, false, false, true, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE, true, true, Integer.MAX_VALUE, Integer.MAX_VALUE, true, 0);

        public final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        public final SparseBooleanArray rendererDisabledFlags;
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final boolean selectUndeterminedTextLanguage;
        public final int disabledTextTrackSelectionFlags;
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int maxVideoFrameRate;
        public final int maxVideoBitrate;
        public final boolean exceedVideoConstraintsIfNecessary;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationMayChange;
        public final boolean forceLowestBitrate;
        public final boolean forceHighestSupportedBitrate;
        public final boolean allowMixedMimeTypeAdaptiveness;
        public final boolean allowNonSeamlessAdaptiveness;
        public final boolean exceedRendererCapabilitiesIfNecessary;
        public final int tunnelingAudioSessionId;

        public Parameters(SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides,
                SparseBooleanArray rendererDisabledFlags, String preferredAudioLanguage,
                String preferredTextLanguage, boolean selectUndeterminedTextLanguage,
                int disabledTextTrackSelectionFlags, boolean forceLowestBitrate,
                boolean forceHighestSupportedBitrate, boolean allowMixedMimeTypeAdaptiveness,
                boolean allowNonSeamlessAdaptiveness, int maxVideoWidth, int maxVideoHeight,
                int maxVideoFrameRate, int maxVideoBitrate, boolean exceedVideoConstraintsIfNecessary,
                boolean exceedRendererCapabilitiesIfNecessary, int viewportWidth, int viewportHeight,
                boolean viewportOrientationMayChange, int tunnelingAudioSessionId) {
            this.selectionOverrides = selectionOverrides;
            this.rendererDisabledFlags = rendererDisabledFlags;
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
            this.selectUndeterminedTextLanguage = selectUndeterminedTextLanguage;
            this.disabledTextTrackSelectionFlags = disabledTextTrackSelectionFlags;
            this.forceLowestBitrate = forceLowestBitrate;
            this.forceHighestSupportedBitrate = forceHighestSupportedBitrate;
            this.allowMixedMimeTypeAdaptiveness = allowMixedMimeTypeAdaptiveness;
            this.allowNonSeamlessAdaptiveness = allowNonSeamlessAdaptiveness;
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            this.maxVideoFrameRate = maxVideoFrameRate;
            this.maxVideoBitrate = maxVideoBitrate;
            this.exceedVideoConstraintsIfNecessary = exceedVideoConstraintsIfNecessary;
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            this.tunnelingAudioSessionId = tunnelingAudioSessionId;
        }

        // Track overrides are not written: they name track groups, and the stand-in finds none.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSparseBooleanArray(rendererDisabledFlags);
            dest.writeString(preferredAudioLanguage);
            dest.writeString(preferredTextLanguage);
            dest.writeBooleanArray(new boolean[]{selectUndeterminedTextLanguage, forceLowestBitrate,
                    forceHighestSupportedBitrate, allowMixedMimeTypeAdaptiveness, allowNonSeamlessAdaptiveness,
                    exceedVideoConstraintsIfNecessary, exceedRendererCapabilitiesIfNecessary,
                    viewportOrientationMayChange});
            dest.writeIntArray(new int[]{disabledTextTrackSelectionFlags, maxVideoWidth, maxVideoHeight,
                    maxVideoFrameRate, maxVideoBitrate, viewportWidth, viewportHeight, tunnelingAudioSessionId});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                // Reads this stub's own layout of packed boolean and int arrays, not the
                // field-by-field layout of ExoPlayer's Parameters, which also carries the
                // selection overrides; here the overrides always come back empty.
                SparseBooleanArray disabled = in.readSparseBooleanArray();
                String audio = in.readString();
                String text = in.readString();
                boolean[] b = new boolean[8];
                in.readBooleanArray(b);
                int[] i = new int[8];
                in.readIntArray(i);
                return new Parameters(new SparseArray<>(), disabled, audio, text, b[0], i[0], b[1], b[2], b[3],
                        b[4], i[1], i[2], i[3], i[4], b[5], b[6], i[5], i[6], b[7], i[7]);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /** The renderers' track types and the track groups mapped to each. */
    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /**
         * 0 when the renderers of this track type have no tracks, 1 when they have tracks they
         * cannot play (the stand-in plays none).
         */
        public int getTypeSupport(int trackType) {
            int support = 0;
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                // Never yields 2 (tracks exceed capabilities) or 3 (playable tracks), which
                // ExoPlayer gives as the best support over the matching renderers.
                if (rendererTrackTypes[i] == trackType && rendererTrackGroups[i].length > 0) support = 1;
            }
            return support;
        }
    }

    public final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = Parameters.DEFAULT;
    private MappedTrackInfo currentMappedTrackInfo;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /**
     * Only stores the value; ExoPlayer's checks for null and, when the new parameters differ,
     * invalidates so the player selects tracks again.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Maps the renderers to the found track groups (given to every renderer) and selects nothing. */
    public TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups) {
        // ExoPlayer instead gives each group to the renderer that supports it best, works from
        // RendererCapabilities, and returns a TrackSelectorResult.
        int[] types = new int[renderers.length];
        TrackGroupArray[] groups = new TrackGroupArray[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            types[i] = renderers[i].getTrackType();
            groups[i] = trackGroups;
        }
        currentMappedTrackInfo = new MappedTrackInfo(types, groups);
        return new TrackSelectionArray(renderers.length);
    }
}
