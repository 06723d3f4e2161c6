/*
 * Makes a CastSeekBar present itself to accessibility services as a standard SeekBar. Events and
 * node info carry the SeekBar class name, and position is reported against the range held in a.b.
 * Scroll-forward and scroll-backward actions move the bar, with the listener f getting b() before
 * the move and c() after it.
 */
package cast.expanded.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.google.android.gms.cast.framework.media.widget.zzd;

public final class SeekBarAccessibilityDelegate extends View.AccessibilityDelegate {
    public final CastSeekBar seekBar;

    public SeekBarAccessibilityDelegate(CastSeekBar seekBar) {
        super();
        this.seekBar = seekBar;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(SeekBar.class.getName());
        // Item count is the range a.b and the index is the current progress, so a service can
        // announce the position as a fraction of the range.
        event.setItemCount(this.seekBar.a.b);
        event.setCurrentItemIndex(this.seekBar.getProgress());
    }

    @Override
    @TargetApi(16)
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(SeekBar.class.getName());
        // Scroll actions are offered only while the view is enabled, matching the early return in
        // performAccessibilityAction.
        if (view.isEnabled()) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    @TargetApi(16)
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        if (!view.isEnabled()) {
            return false;
        }
        // Actions the base delegate handles return at once; only scroll actions it leaves
        // unhandled reach the custom step logic.
        if (super.performAccessibilityAction(view, action, arguments)) {
            return true;
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            // The flag b is set before the listener's b() and cleared before its c(), so it is
            // true only while the new progress is applied.
            this.seekBar.b = true;
            zzd listener = this.seekBar.f;
            if (listener != null) {
                listener.b(this.seekBar);
            }
            // Each scroll action moves the bar by a twentieth of its range
            int step = this.seekBar.a.b / 20;
            // The step uses integer division: a range of 1000 gives 50 forward or -50 backward,
            // while any range under 20 gives a step of 0 and leaves the bar in place.
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                step = -step;
            }
            // No bound is applied here, so the value passed to d() can fall below zero or above
            // the range.
            this.seekBar.d(this.seekBar.getProgress() + step);
            this.seekBar.b = false;
            zzd endListener = this.seekBar.f;
            if (endListener != null) {
                endListener.c(this.seekBar);
            }
        }
        return false;
    }
}
