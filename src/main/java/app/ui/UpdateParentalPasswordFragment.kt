/*
 * Sets up the parental password screen in its "update" form, on a layout with positive and
 * negative buttons. The positive button is relabelled and given focus and click handlers, and the
 * negative button is hidden. showError marks an EditText with an error message, plays a shake
 * animation and moves focus to it. Views are found through viewCache, which is cleared when the
 * view is destroyed.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.core.ButtonFocusListener
import app.listeners.ClickHandler
import com.velbevel.super4k.R

/**
 * A simple [Fragment] subclass.
 */
class UpdateParentalPasswordFragment : Fragment() {
    /** 用于缓存 findViewById 的结果。 */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_update_parental_password_fragment, container, false)
    }


    /**
     * 设置“更新”按钮的文字、焦点监听和点击监听，并隐藏“取消”按钮。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (findCachedViewById(R.id.btn_positive) as Button?)?.text = getString(R.string.update)

        // The focus listener is attached only while a context is available; the click listener and
        // hiding below do not depend on it.
        context?.let { context ->
            (findCachedViewById(R.id.btn_positive) as Button)
                .setOnFocusChangeListener(
                    ButtonFocusListener(
                        findCachedViewById(
                            R.id.btn_positive
                        ) as Button?,
                        context
                    )
                )
        }
        (findCachedViewById(R.id.btn_positive) as Button?)?.setOnClickListener(ClickHandler(this@UpdateParentalPasswordFragment))
        (findCachedViewById(R.id.btn_negative) as Button?)
            ?.visibility = View.GONE
    }

    /**
     * 显示带有输入错误提示、摇晃动画及焦点获取的错误提示方法。
     *
     * @param editText 包含错误的 EditText
     * @param errorMessage 错误提示文本
     */
    fun showError(editText: EditText?, errorMessage: String?) {
        // Without a context nothing happens, not even setting the error text.
        context?.let { context ->
            editText?.error = errorMessage

            val shakeAnimation = R.anim.shake
            editText?.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    shakeAnimation
                )
            )

            // requestFocusFromTouch also moves focus while the device is in touch mode, where
            // requestFocus alone can fail.
            editText?.requestFocus()
            editText?.requestFocusFromTouch()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view is looked up afresh.
        viewCache.clear()
    }

    /** 从缓存中取视图，未缓存时从根视图查找并缓存。 */
    fun findCachedViewById(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        // Returns null when there is no view or the id is absent; misses are not cached, so a
        // later call tries again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
