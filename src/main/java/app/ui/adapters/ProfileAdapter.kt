/*
 * Displays profiles, each a DeleteRequest with a title and an optional icon, as cards in a list.
 * onBindViewHolder sets the name and icon. It then attaches a TrackModelClickListener to both the
 * outer layout and the card, marked 0 and 1 so the two targets can be told apart. The
 * ItemActionListener is a var field, so it can be replaced after construction.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemActionListener
import app.models.DeleteRequest
import com.velbevel.super4k.R

class ProfileAdapter(
    val context: Context,
    val profiles: ArrayList<DeleteRequest>,
    @JvmField var listener: ItemActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = profiles.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder creating only ProfileHolder instances.
        holder as ProfileHolder
        val profile = profiles[position]



        holder.nameView.text = profile.title

        // A null icon leaves the image view as it is; only non-null drawables are applied.
        profile.icon?.let {
            holder.iconView.setImageDrawable(it)
        }


        holder.outerLayout.setOnClickListener(
            TrackModelClickListener(this, profile, 0)
        )

        holder.cardView.setOnClickListener(
            TrackModelClickListener(this, profile, 1)
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(context)
            .inflate(
                R.layout.profile_fragment_adapter,
                viewGroup,
                false
            )
        return ProfileHolder(itemView)
    }

    inner class ProfileHolder(view: View) : RecyclerView.ViewHolder(view) {

        val nameView: TextView = view.findViewById(R.id.text)
        val outerLayout: RelativeLayout = view.findViewById(R.id.rlOuter)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val cardView: CardView = view.findViewById(R.id.cardOuter)

    }
}
