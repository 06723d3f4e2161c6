// Stand-in for ExoPlayer's TrackSelectionView: a list of one renderer's tracks to pick from, with
// a "None" row (disable the renderer, when shown) and an "Auto" row (no override). After a pick,
// isDisabled and override hold the choice for the dialog's OK button. The stand-in player finds no
// tracks, so only these two rows are listed.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Map;

public class TrackSelectionView extends LinearLayout {
    public DefaultTrackSelector trackSelector;
    public int rendererIndex;
    public TrackGroupArray trackGroups;
    public boolean isDisabled;
    public DefaultTrackSelector.SelectionOverride override;

    private final CheckedTextView disableView;
    private final CheckedTextView defaultView;
    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;

    public TrackSelectionView(Context context) {
        this(context, null);
    }

    public TrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        disableView = row("None");
        disableView.setOnClickListener(v -> pick(true));
        defaultView = row("Auto");
        defaultView.setOnClickListener(v -> pick(false));
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
        updateViews();
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
        updateViews();
    }

    /** Reads the renderer's tracks and the current choice from the selector, and lists them. */
    public void updateViews() {
        removeAllViews();
        DefaultTrackSelector.MappedTrackInfo info =
                trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return;
        trackGroups = info.getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        isDisabled = parameters.rendererDisabledFlags.get(rendererIndex);
        Map<TrackGroupArray, DefaultTrackSelector.SelectionOverride> overrides =
                parameters.selectionOverrides.get(rendererIndex);
        override = overrides == null ? null : overrides.get(trackGroups);
        if (showDisableOption) addView(disableView);
        addView(defaultView);
        refreshChecks();
    }

    private void pick(boolean disable) {
        isDisabled = disable;
        override = null;
        refreshChecks();
    }

    private void refreshChecks() {
        disableView.setChecked(isDisabled);
        defaultView.setChecked(!isDisabled && override == null);
    }

    private CheckedTextView row(String text) {
        CheckedTextView view = new CheckedTextView(getContext());
        view.setText(text);
        view.setFocusable(true);
        return view;
    }
}
