/*
 * Lists installed applications as rows showing each app's label, package name and icon. A tapped
 * row reports its package name and label to the AppClickListener given at construction.
 */
package app.ui.adapters

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R

class InstalledAppAdapter(
    private val context: Context,
    @JvmField val apps: List<ApplicationInfo>,
    @JvmField var clickListener: AppClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Fetched once from the context, so every label and icon lookup during binding reuses it.
     */
    @JvmField val packageManager: PackageManager

    init {
        this.packageManager = context.packageManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.custom_externalplayer_layout,
            parent, false
        )
        return AppViewHolder(view)
    }

    /**
     * Label and icon are loaded from the PackageManager on each bind rather than cached.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AppViewHolder).appNameView.text = apps[position].loadLabel(packageManager)
        holder.packageNameView.text = apps[position].packageName
        holder.iconView.setImageDrawable(apps[position].loadIcon(packageManager))

        // The lambda captures the position of this bind. The label is loaded again at tap time to
        // send as a string.
        holder.rowLayout.setOnClickListener {
            clickListener.onAppSelected(
                apps[position].packageName,
                apps[position].loadLabel(packageManager).toString()
            )
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var packageNameView: TextView = itemView.findViewById(R.id.tv_packagename)
        var appNameView: TextView = itemView.findViewById(R.id.tv_appname)
        var iconView: ImageView = itemView.findViewById(R.id.iv_app_logo)
        var rowLayout: LinearLayout = itemView.findViewById(R.id.ll_outer)

    }

    interface AppClickListener {
        /**
         * Receives the package name and the visible label of the chosen app.
         */
        fun onAppSelected(appPackageName: String?, appSelectedName: String?)
    }
}
