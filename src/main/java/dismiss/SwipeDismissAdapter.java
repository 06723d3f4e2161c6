/*
 * Action handler built around a SwipeDismissBehavior. If behavior.s(child) is false it returns
 * false and leaves the view alone. Otherwise it passes the child's width to ViewCompat.n, negated
 * when behavior.c is 0 and ViewCompat.e_2.d(child) is 1, or when c is 1 and d is anything else. It
 * then sets the child's alpha to 0 and returns true.
 */
package dismiss;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import j0.ViewCompat;

import java.util.Objects;

import k0.d_2;

public class SwipeDismissAdapter implements d_2 {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAdapter(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean a(View child, d_2.a_2 action) {
        if (!behavior.s(child)) return false;
        boolean targetLeft = ViewCompat.e_2.d(child) == 1;
        boolean dismissToLeft = 0 == behavior.c && targetLeft
                || 1 == behavior.c && !targetLeft;
        int width = child.getWidth();
        ViewCompat.n(child, dismissToLeft ? -width : width);
        child.setAlpha(0);
        Objects.requireNonNull(behavior);
        return true;
    }
}
