/*
 * Draws a circular image view. The constructor sets an oval ShapeDrawable in the given colour as
 * background, an elevation of 4dp and a shadowRadius of 3.5dp in pixels. Animation start and end
 * events are forwarded to animationListener when one is set.
 */
package ui.circle;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public class CircleImageView extends ImageView {

    public Animation.AnimationListener animationListener;
    public int shadowRadius;

    public CircleImageView(Context context, int color) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // At density 2, shadowRadius is 7 and the elevation is 8 pixels. Fractions are truncated,
        // so density 1.5 gives 5.
        shadowRadius = (int) (3.5f * density);
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());

        ViewCompat.setElevation(this, 4f * density);

        oval.getPaint().setColor(color);
        ViewCompat.setBackground(this, oval);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolours the oval's paint instead of replacing the background; with any other
        // background the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            final ShapeDrawable shapeDrawable = (ShapeDrawable) getBackground();
            shapeDrawable.getPaint().setColor(color);
        }
    }

}
