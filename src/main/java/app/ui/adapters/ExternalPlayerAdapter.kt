/*
 * Lists external player apps by name, package name and installed icon, from a list the adapter
 * exposes to other classes together with its context and owning activity. Each row gets a click
 * listener and a long-click listener, both built from the adapter and the row's position.
 */
package app.ui.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.super4k.R

class ExternalPlayerAdapter(
    @JvmField val context: Context,
    @JvmField val appList: ArrayList<ExternalPlayerModelClass>,
    val activity: AddedExternalPlayerActivity

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = appList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ExternalPlayerViewHolder

        viewHolder.appNameView.text = appList[position].name
        viewHolder.packageNameView.text = appList[position].packageName
        // The icon lookup throws NameNotFoundException if the package is no longer installed. The
        // error is logged and the logo is cleared.
        try {
            val applicationIcon =
                context.packageManager.getApplicationIcon(appList[position].packageName)
            viewHolder.logoView.setImageDrawable(applicationIcon)

        } catch (e: PackageManager.NameNotFoundException) {
            viewHolder.logoView.setImageDrawable(null)
            e.printStackTrace()
        }


        // Both listeners get the adapter and the position as bound here, not the model itself.
        viewHolder.itemLayout.setOnClickListener(MultiClickListener(this,position))

        viewHolder.itemLayout.setOnLongClickListener(PlayerLongClickListener(this,position))


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflates with the adapter's context but takes layout params from parent without adding
        // the view, since RecyclerView attaches it itself.
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.custom_externalplayer_layout, parent, false)
        return ExternalPlayerViewHolder(itemView)
    }

    /**
     * Looks up the four row views once per holder so each bind does not search the layout again.
     */
    inner class ExternalPlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appNameView: TextView = itemView.findViewById(R.id.tv_appname)
        val packageNameView: TextView = itemView.findViewById(R.id.tv_packagename)
        val itemLayout: LinearLayout = itemView.findViewById(R.id.ll_outer)
        val logoView: ImageView = itemView.findViewById(R.id.iv_app_logo)
    }
}
