/*
 * Shows a dialog whose only content is a numeric EditText. The extension passes the query in the
 * fragment arguments under "query" and shows the dialog under the tag "virtual_numpad".
 * onCreateDialog reads the query back into the field.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Opens a number pad pre-filled with [query] (StreamFragment's final search with no results). */
fun FragmentManager.showVirtualNumpad(query: String) {
    VirtualNumpadDialog().apply { arguments = bundleOf("query" to query) }.show(this, "virtual_numpad")
}

class VirtualNumpadDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // Without arguments the field starts empty.
        input.setText(arguments?.getString("query"))
        return AlertDialog.Builder(requireContext()).setView(input).create()
    }
}
