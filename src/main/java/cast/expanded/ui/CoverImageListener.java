package cast.expanded.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.internal.zza;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public final class CoverImageListener implements zza {
    public final ExpandedControllerActivity activity;

    public CoverImageListener(ExpandedControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(23)
    public final void I(Bitmap bitmap) {
        // Each view is null-checked on its own, so a layout lacking one still updates the other; 8
        // is View.GONE and 0 is View.VISIBLE.
        if (bitmap != null) {
            TextView textView = this.activity.X;
            if (textView != null) {
                textView.setVisibility(8);
            }
            ImageView imageView = this.activity.W;
            if (imageView != null) {
                imageView.setVisibility(0);
                this.activity.W.setImageBitmap(bitmap);
            }
        }
    }
}
