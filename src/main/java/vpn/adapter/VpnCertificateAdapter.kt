/*
 * Lists VPN certificate records in a RecyclerView, one row per entry of the models list, which the
 * adapter reads by position but never changes. onCreateViewHolder inflates a row and the holder
 * looks up its child views once; onBindViewHolder fills the name and path texts and attaches click
 * and long-click listeners that receive the adapter, the row's model or holder, and an integer
 * code.
 */
package vpn.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.super4k.R
import java.util.ArrayList

class VpnCertificateAdapter(
    context: AddedVpnCertificateActivity,
    val models: ArrayList<VpnModel>
) : RecyclerView.Adapter<VpnCertificateAdapter.CertificateViewHolder>() {
    
    /**
     * Used both to resolve the file path label string and to get the inflater for new rows.
     */
    var activity: AddedVpnCertificateActivity = context
    
    /**
     * The count reads the list directly, so whoever changes models must also notify the adapter.
     */
    override fun getItemCount(): Int = models.size
    
    override fun onBindViewHolder(holder: CertificateViewHolder, position: Int) {
        val model = models[position]
        // A missing file name shows as an empty row title instead of failing.
        val certificateName = model.fileName ?: ""
        holder.usernameView.text = certificateName
        // Renders a bold white label followed by the path, with a null path shown as nothing after
        // the label.
        holder.urlView.text = AppUtils.fromHtml(
            "<font color='#ffffff'><b>" +
                    activity.getString(R.string.file_path) + ":</b></font> " + (model.filePath ?: "")
        )
        // Each of these listeners gets this adapter, the row's model and a fixed integer that
        // differs per view; what each integer means is decided by the listener classes.
        holder.foregroundLayout.setOnClickListener(ItemClickListener(this, model, 0))
        holder.nextIcon.setOnClickListener(ItemClickListener(this, model, 1))
        holder.deleteIcon?.setOnClickListener(ItemClickListener(this, model, 2))
        // These two get the holder rather than the model.
        holder.cardOuter.setOnClickListener(HolderClickListener(holder, 0))
        holder.editIcon.setOnClickListener(ItemClickListener(this, model, 3))
        holder.outerLayout.setOnClickListener(HolderClickListener(holder, 1))
        //marquee
        holder.urlView.setSelected(true)
        holder.usernameView.setSelected(true)
        // Long-click listeners also get the holder, again with a distinct integer per view.
        holder.outerLayout.setOnLongClickListener(LongClickListener(this, model, holder, 0))
        holder.cardOuter.setOnLongClickListener(LongClickListener(this, model, holder, 1))
        holder.nextIcon.setOnLongClickListener(LongClickListener(this, model, holder, 2))
    }
    
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CertificateViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attaching to RecyclerView.
        val v = LayoutInflater.from(activity).inflate(R.layout.user_adapter_layout, viewGroup, false)
        return CertificateViewHolder(v)
    }
    
    /**
     * The views are found once per inflated row, so binding only has to set texts and listeners.
     */
    inner class CertificateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val urlView: TextView = itemView.findViewById(R.id.tvURL)
        val usernameView: TextView = itemView.findViewById(R.id.tvUsername)
        val cardOuter: CardView = itemView.findViewById(R.id.cardOuter)

        init {
            // looked up but not kept
            val profileImage: ImageView = itemView.findViewById(R.id.profileImage)
        }

        val nextIcon: ImageView = itemView.findViewById(R.id.iv_next)
        val editIcon: ImageView = itemView.findViewById(R.id.ivEdit)
        val deleteIcon: ImageView = itemView.findViewById(R.id.delete_icon)
        val foregroundLayout: RelativeLayout = itemView.findViewById(R.id.rlForeground)
        val outerLayout: LinearLayout = itemView.findViewById(R.id.llOuter)
    }
}
