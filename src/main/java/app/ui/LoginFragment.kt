/*
 * Runs a login form through a LogViewModel. A click on either action button trims and checks the
 * three profile fields, reports the first empty one through stateData, and otherwise starts the
 * model's login while raising a loading flag. Four LiveData streams from the model are observed on
 * the view lifecycle: field errors, toast messages, the progress flipper and the login result. A
 * login result first resets the loading and message state, then either hands off to the next step
 * or closes the activity.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.core.ButtonFocusListener
import app.core.DialogHelper
import app.core.LoginResultHandler
import app.databinding.LoginBinding
import app.listeners.ToastUtils
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.velbevel.super4k.R
import com.google.android.material.textfield.TextInputLayout
import java.util.Random

class LoginFragment : Fragment(), View.OnClickListener {
    companion object {
        /**
         * Used both as the flipper child index that shows the form rather than the progress view,
         * and as the mode given to the eye icon's click listener.
         */
        const val DEFAULT_STATE = 0
    }

    /**
     * Assigned in onViewCreated, so it is null before then; attemptLogin returns early while it is
     * null.
     */
    var viewModel2: LogViewModel? = null
    /**
     * Set in onCreateView. Every use goes through a safe call.
     */
    var binding: LoginBinding? = null
    var isChecked = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate: LoginBinding? =
            LoginBinding.inflate(inflater, container, false)
        binding = inflate
        return inflate?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the same model instance is kept across configuration changes
        // for as long as the fragment lives.
        viewModel2 = ViewModelProvider(this).get(LogViewModel::class.java)

        // Binding expressions in the layout observe LiveData against the activity, while the
        // observers below use the view lifecycle.
        binding?.lifecycleOwner = activity
        binding?.viewModel = viewModel2
        // The codes match what attemptLogin writes (0 name, 1 p1, 2 p2). Any other value is
        // ignored.
        viewModel2?.stateData?.observe(viewLifecycleOwner, Observer {
            when (it) {
                0 -> { // name is empty
                    showFieldError(binding?.etName, true)
                }

                1 -> { // p1 is empty
                    showFieldError(binding?.etP1, true)
                }

                2 -> { // p2 is empty
                    showFieldError(binding?.etP2, true)
                }
            }
        })

        viewModel2?.messageResData?.observe(viewLifecycleOwner, Observer {
            // -1 marks success. Any other value is passed to getString as a string resource id, so
            // it must be a valid one or the lookup throws.
            if (it == -1) {
                ToastUtils.showToast(
                    getString(R.string.login_success), Toast.LENGTH_SHORT, 0
                )
            } else {
                ToastUtils.showToast(getString(it), Toast.LENGTH_LONG, 3)
            }
        })

        viewModel2?.loadingStateData?.observe(viewLifecycleOwner, Observer {
            // true shows flipper child 1 (progress) and hides the login button; false returns to
            // child 0 and shows the button again.
            requireView().findViewById<ViewFlipper?>(R.id.viewflipper_start_progress)?.displayedChild =
                it.let { base: Boolean -> if (base) 1 else DEFAULT_STATE }
            if (it) {
                binding?.btnPositive?.visibility = View.INVISIBLE
            } else {
                binding?.btnPositive?.visibility = View.VISIBLE
            }
        })

        viewModel2?.loginResultData?.observe(viewLifecycleOwner, Observer {
            // This runs for every result, null included, so the loader is hidden and the success
            // toast posted before the null check.
            changeValue()
            if (it != null) {
                setUserParams(it, true)
            }
        })

        // The button stays hidden even though a click listener with mode 1 is still attached to
        // it.
        requireView().findViewById<Button?>(R.id.buttonVpn)?.visibility = View.GONE
        requireView().findViewById<Button?>(R.id.buttonVpn)?.setOnClickListener(VisibilityClickListener(this, 1))
        requireView().findViewById<Button?>(R.id.btn_negative)?.visibility = View.GONE
        requireView().findViewById<Button?>(R.id.btn_positive)?.text = getString(R.string.login)
        binding?.btnNegative?.setOnClickListener(this)
        binding?.btnPositive?.setOnClickListener(this)
        binding?.tvHelp?.setOnClickListener(this)
        val buttonsList = ArrayList<TextView>()
        // The focus listener is attached only while the fragment has a context.
        if (context != null) {
            requireView().findViewById<Button?>(R.id.btn_positive)?.onFocusChangeListener =
                ButtonFocusListener(
                    requireView().findViewById(R.id.btn_positive),
                    requireContext()
                )
        }
        // The name field takes the first focus. The third field, the URL label and its input
        // layout are hidden, and the third field is made unfocusable.
        requireView().findViewById<EditText?>(R.id.et_name)?.requestFocus()
        requireView().findViewById<EditText?>(R.id.et_name)?.isFocusableInTouchMode = true
        requireView().findViewById<EditText?>(R.id.et_p3)?.isFocusable = false
        requireView().findViewById<EditText?>(R.id.et_p3)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.text_url)?.visibility = View.GONE
        requireView().findViewById<TextInputLayout?>(R.id.textinputlayout_url)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.tvHelp)?.text = getString(R.string.subscribe_click_here)
        requireView().findViewById<Button?>(R.id.buttonActivationCode)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.ic_eyes)?.setOnClickListener(VisibilityClickListener(this, DEFAULT_STATE))
        val generatedPass = StringBuilder().append(
            (10000 + Random().nextInt(8378600))
        ).toString()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The negative button passes true as newUser and the positive one passes false. Both
            // run the same validation.
            R.id.btn_negative -> attemptLogin(true)
            R.id.btn_positive -> attemptLogin(false)
            R.id.tvHelp -> if (context != null) {
                val helpUrl = "http://subscribe.example/help/"
                // Any exception from starting the view intent, such as no app able to handle it,
                // is logged and shown as a device-not-supported toast.
                try {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(helpUrl)
                    context?.startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(
                        context?.getString(R.string.device_not_supported) ?: "",
                        3000,
                        3
                    )
                }
            }
        }
    }

    /**
     * Fields are trimmed before the check, so whitespace alone counts as empty. For example, name
     * "  " with p1 also empty reports only code 0.
     */
    private fun attemptLogin(newUser: Boolean) {
        val viewModel = viewModel2 ?: return
        var abort = false
        // only the first empty field is reported
        if (viewModel.profileModel.name.trim().isEmpty()) {
            viewModel.stateData?.value = 0
            abort = true
        } else if (viewModel.profileModel.p1.trim().isEmpty()) {
            viewModel.stateData?.value = 1
            abort = true
        } else if (viewModel.profileModel.p2.trim().isEmpty()) {
            viewModel.stateData?.value = 2
            abort = true
        }

        if(!abort) {
            // currentIndex is reset before every valid attempt. The login starts only when
            // DialogHelper.isValid() returns true; otherwise the method ends without setting a
            // loading state or message.
            viewModel.currentIndex = 0
            if (DialogHelper.isValid()) {
                viewModel.loadingStateData?.value = true
                viewModel.tryLogin(newUser)
            }
        }
    }

    private fun showFieldError(et: EditText?, error: Boolean) {
        // The error text is set only when error is true, while the shake needs an attached
        // activity. Focus is requested in every case where the field is non-null.
        if (error && et != null) {
            et.error = getString(R.string.required)
        }
        activity?.let {
            if (et != null) {
                val shakeAnim = AnimationUtils.loadAnimation(it, R.anim.shake)
                et.startAnimation(shakeAnim)
            }
        }
        et?.requestFocus()
        et?.requestFocusFromTouch()
    }

    /** A login went through: the progress gives way to the button again and the success toast shows. */
    fun changeValue() {
        viewModel2?.loadingStateData?.value = false
        viewModel2?.messageResData?.value = -1
    }

    /** A single login goes on to the import; a profile saved in multi-user mode returns to the list. */
    fun setUserParams(isMultiUser: Boolean, finishScreen: Boolean) {
        val host = activity ?: return
        // With isMultiUser false, the result handler runs whatever finishScreen says. With true,
        // the activity finishes only if finishScreen is set, and the result observer always passes
        // true.
        if (!isMultiUser) LoginResultHandler(host).onSuccess() else if (finishScreen) host.finish()
    }
}
