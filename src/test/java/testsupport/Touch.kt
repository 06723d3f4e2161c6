package testsupport

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf

/**
 * Taps a view as a user can: once the screen is drawn (the main looper run), and only a view that is
 * shown with a size (performClick ignores both).
 */
fun View.tap(): Boolean {
    shadowOf(Looper.getMainLooper()).idle()
    check(isShown && width > 0 && height > 0) {
        "${runCatching { resources.getResourceEntryName(id) }.getOrDefault(javaClass.simpleName)} can't be touched: ${width}x$height, shown=$isShown"
    }
    return performClick()
}

/** A list's row as a user reaches it: scrolled to and drawn. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}
