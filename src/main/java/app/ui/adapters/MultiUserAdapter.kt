/*
 * Lists saved user profiles in a RecyclerView. Each row shows a name and a username, plus an icon
 * that marks whether the row matches the login currently stored in preferences. onBindViewHolder
 * compares the stored login, read from two preference holders, with the row's fields. It then
 * attaches click and long-click listener objects that carry the adapter, the row's model and an
 * integer mode. The listener field is the callback those objects and UserMenuCallback reach to act
 * on a profile.
 */
package app.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.query.AppPreferences
import app.query.PrefsHolder
import app.callbacks.MultiUserCallback
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.utils.SwipeRevealLayout
import com.velbevel.super4k.R

class MultiUserAdapter (@JvmField var context: Activity, @JvmField var listener: MultiUserCallback, val users: ArrayList<MultiUserDBModel>) : RecyclerView.Adapter<MultiUserAdapter.UserViewHolder>() {

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val item = users[position]
        // A null or empty name falls back to p1, then to an empty string; e.g. name "" and p1
        // "john" shows "john".
        val presentName = if (item.name.isNullOrEmpty())
            item.p1 ?: "" else item.name

        // Each label is bold white HTML followed by the plain value, turned into styled text by
        // fromHtml.
        holder.userName.text = AppUtils.fromHtml(
            StringBuilder("<font color='#ffffff'><b>").append(context.getString(R.string.name))
                .append(":</b></font> ")
                .append(presentName)
                .toString()
        )

        holder.userUrl.text = AppUtils.fromHtml(
            StringBuilder("<font color='#ffffff'><b>").append(context.getString(R.string.username))
                .append(":</b></font> ")
                .append(item.p2 ?: "")
                .toString()
        )

        // The currently logged-in user gets the white icon variant
        if ((AppPreferences.prefs?.getString("username", "") ?: "") == item.p1 &&
            (AppPreferences.prefs?.getString("password", "") ?: "") == item.p2 &&
            (AppPreferences.prefs?.getString("name", "") ?: "") == item.name &&
            (PrefsHolder.prefs?.getString("login_type", "xtream code api")
                ?: "xtream code api") == item.type) {
            // Reached only when all four values match: username equals p1, password equals p2,
            // name equals name, and login type (default "xtream code api") equals type. Missing
            // preferences compare as empty strings. M3U profiles get the playlist icon and others
            // the profile icon, in the white variant.
            if (item.type=="xtream code m3u"){
                holder.profileImage?.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_playlist_white)
                )
            }else{
                holder.profileImage?.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_profile_eyes_white)
                )
            }
        } else {
            // A row that is not the stored login gets the same icon choice in the black or plain
            // variant.
            if (item.type=="xtream code m3u"){
                holder.profileImage?.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_playlist_black)
                )
            }else{
                holder.profileImage?.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_profile_eyes)
                )

            }
        }

        // Primary row click listener
        holder.foreground.setOnClickListener(MultiUserClickListener(this, item, 0))

        // Next button click
        holder.nextIcon.setOnClickListener(MultiUserClickListener(this, item, 1))

        // Delete button click
        holder.deleteIcon.setOnClickListener(MultiUserClickListener(this, item, 2))

        // HolderClickListener receives the view holder rather than the model, with mode 0 for the
        // card and 1 for the outer layout.
        holder.cardOuter.setOnClickListener(HolderClickListener(holder, 0))
        // The edit icon's listener gets the holder, the adapter and the model together.
        holder.editIcon.setOnClickListener(ActionClickListener(holder, this, item))
        holder.outerLayout.setOnClickListener(HolderClickListener(holder, 1))

        // Selecting the text views lets long text scroll when the layout enables marquee
        // ellipsizing.
        holder.userUrl.isSelected = true
        holder.userName.isSelected = true

        // Long-click listeners
        holder.outerLayout.setOnLongClickListener(MultiUserLongClickListener(this, item, 0))
        // The four long-click targets share one listener class, told apart by modes 0 to 3.
        holder.cardOuter.setOnLongClickListener(MultiUserLongClickListener(this, item, 1))
        holder.innerLayout.setOnLongClickListener(MultiUserLongClickListener(this, item, 2))
        holder.foreground.setOnLongClickListener(MultiUserLongClickListener(this, item, 3))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // Passing parent with attach false gives the row the parent's layout params while leaving
        // attachment to RecyclerView.
        val itemView = LayoutInflater.from(context).inflate(R.layout.user_adapter_layout, parent, false)
        return UserViewHolder(itemView)
    }

    override fun getItemCount() = users.size

    inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userUrl: TextView          = itemView.findViewById(R.id.tvURL)
        val userName: TextView         = itemView.findViewById(R.id.tvUsername)
        val cardOuter: CardView        = itemView.findViewById(R.id.cardOuter)
        val profileImage: ImageView    = itemView.findViewById(R.id.profileImage)
        @JvmField val nextIcon: ImageView        = itemView.findViewById(R.id.iv_next)
        val editIcon: ImageView        = itemView.findViewById(R.id.ivEdit)
        val deleteIcon: ImageView      = itemView.findViewById(R.id.delete_icon)
        val foreground: RelativeLayout = itemView.findViewById(R.id.rlForeground)
        val outerLayout: LinearLayout  = itemView.findViewById(R.id.llOuter)
        val innerLayout: LinearLayout  = itemView.findViewById(R.id.ll_inner_outer)
        @JvmField val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipelayout)
    }


}
