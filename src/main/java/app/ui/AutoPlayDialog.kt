/*
 * Shows a full-screen auto-play countdown dialog that the back key and outside taps cannot close,
 * titled from the "title" argument. onCreateDialog removes the title bar and the window
 * background, and onStart stretches the window to fill the screen. onViewCreated binds the host
 * activity as AutoPlayListener, starts the FabButton progress animation and sends clicks from
 * three controls to DialogButtonListener, each with its own code. A fragment-scoped
 * DebounceViewModel feeds its loading and progress LiveData to DialogStateObserver, and a
 * PostedRunnable stored in timerRunnable is run once to start the timer.
 */
package app.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PostedRunnable
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.core.AppUtils
import app.velbetor.DebounceViewModel
import com.velbevel.devplayer.utils.fabbutton.FabButton
import com.velbevel.super4k.R

class AutoPlayDialog : DialogFragment() {

    var handler: Handler? = null
    var title: String = ""

    var listener: AutoPlayListener? = null

    var viewModel: DebounceViewModel? = null

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments?.getString("title") ?: ""
        viewModel = ViewModelProvider(this)[DebounceViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auto_play_dialog_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        prepareDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // The dialog's window exists once super.onStart has run; MATCH_PARENT in both directions
        // makes the dialog cover the screen.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        handler = Handler(Looper.getMainLooper())

        activity?.let {
            // The host activity must implement AutoPlayListener, or this cast throws
            // ClassCastException.
            listener = it as AutoPlayListener
        }

        view.findViewById<TextView>(R.id.tvTitle)?.let {
            it.text = title
        }

        view.findViewById<LinearLayout>(R.id.ll_fab)?.let {
            it.requestFocus()
        }

        val fabButton: FabButton? = view.findViewById(R.id.fabButton)

        fabButton?.apply {
            circleImageView.setShowShadow(false)
            invalidate()
        }

        fabButton?.circleImageView?.let { circle ->
            circle.progressShown = true
            circle.progressAnimator.setFloatValues(circle.progressStart, circle.progressEnd)
            circle.progressAnimator.start()
        }

        fabButton?.setProgress(AppUtils.toProgress(0))

        view.findViewById<LinearLayout>(R.id.ll_fab)?.let {
            // The integer tells DialogButtonListener which control fired: 2 for the fab container,
            // 1 for the fab itself and 0 for the cancel text.
            it.setOnClickListener(DialogButtonListener(this, 2))
        }

        view.findViewById<FabButton>(R.id.fabButton)?.let {
            it.setOnClickListener(DialogButtonListener(this, 1))
        }

        view.findViewById<TextView>(R.id.cancelAutoPlay)?.let {
            it.setOnClickListener(DialogButtonListener(this, 0))
        }

        // Both observers are registered before the runnable runs below, so its first loading and
        // progress values reach DialogStateObserver, with code 0 for loading and 1 for progress.
        viewModel?.loading?.observe(viewLifecycleOwner, DialogStateObserver(this, 0))
        viewModel?.progress?.observe(viewLifecycleOwner, DialogStateObserver(this, 1))
        viewModel?.let { model ->
            try {
                val runnable = PostedRunnable(model)
                // Stored on the model before the first run, so the runnable can be reached through
                // timerRunnable while it runs.
                model.timerRunnable = runnable
                runnable.run()
            } catch (e: Exception) {
                e.printStackTrace()
                // If starting the timer throws, loading is set to true, and postValue delivers
                // that to the loading observer on the main thread.
                model.loading?.postValue(true)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCanceledOnTouchOutside(false)
        // Together with the line above, this stops both the back key and a tap outside from
        // dismissing the dialog.
        isCancelable = false

        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // only after onCreateDialog returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    fun prepareDialog() {
    }

    /**
     * The host activity must implement this contract, because onViewCreated casts the activity to
     * it.
     */
    interface AutoPlayListener {
        fun onPlayNext()
        fun onCancelAutoPlay()
    }
}
