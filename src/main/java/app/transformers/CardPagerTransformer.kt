package app.transformers

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Backdrop cards: the centred page is full size, its neighbours shrink to 85% and dim. */
class CardPagerTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        val scale = 1f - 0.15f * offset
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.5f * offset
    }
}
