/*
 * Two dialogs let the user file a stream into a saved playlist. showAddToPlaylistDialog lists the
 * playlist categories for the stream's type from DatabaseHelper2. Tapping one checks
 * table_playlist_stream for an existing row for the current user, inserts the stream only if none
 * is found, then closes and notifies the ActionListener. Its new-playlist controls close it and
 * open showCreatePlaylistDialog. That dialog offers a movie/series/live spinner preset from the
 * stream's type and hands the choice, the name field and the same listener to
 * PlaylistCreateListener. Persistent state lives in the database and in PrefsHolder preferences,
 * not in this object.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionListener
import app.listeners.DialogDismissListener
import app.listeners.LayoutUtils
import app.listeners.ToastUtils
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.ui.adapters.PlaylistCategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import kotlin.jvm.internal.Ref

/**
 * Holds no state of its own, and JvmStatic lets Java callers use both methods as plain static
 * calls.
 */
object PlaylistDialogs {

    /**
     * Builds and shows the chooser, then returns at once. All database reads and writes happen
     * later, inside the category click handler on the main thread.
     */
    @JvmStatic
    fun showAddToPlaylistDialog(
        context: Context,
        streamModel: StreamDataModel,
        callBack: ActionListener?
    ) {
        // holder and playlistSheetFragment refer to the same Dialog instance under two names.
        val holder = Dialog(context)
        val playlistSheetFragment: Dialog = holder
        val window: Window? = playlistSheetFragment.window
        var windowAttri: WindowManager.LayoutParams? = null
        if (window != null) {
            windowAttri = window.attributes
        }

        // The animation style is set only when a window exists, by writing into the window's
        // layout params before any content is set.
        windowAttri?.windowAnimations = R.style.DialogAnimationBottomToTop
        // Android rejects requestWindowFeature once content has been added, so this call must come
        // before setContentView.
        playlistSheetFragment.requestWindowFeature(Window.FEATURE_NO_TITLE)
        playlistSheetFragment.setContentView(R.layout.fragment_playlist_dialog)
        if (playlistSheetFragment.window != null) {
            val playlistRecyclerView =
                playlistSheetFragment.findViewById<RecyclerView>(R.id.playlist_recyclerView)
            val tvSubmit =
                playlistSheetFragment.findViewById<TextView>(R.id.tv_new_playlist)
            val ivAddPlaylist =
                playlistSheetFragment.findViewById<ImageView>(R.id.iv_create_playlist)
            // A RecyclerView displays nothing without a layout manager, so this vertical,
            // non-reversed one must be set before items can appear.
            playlistRecyclerView?.let { LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it) }

            // The text and the icon behave the same way: both open the create dialog with this
            // stream and callback, then close this chooser.
            tvSubmit?.setOnClickListener {
                showCreatePlaylistDialog(context, streamModel, callBack)
                playlistSheetFragment.dismiss()
            }
            ivAddPlaylist?.setOnClickListener {
                showCreatePlaylistDialog(context, streamModel, callBack)
                playlistSheetFragment.dismiss()
            }
            // Only categories matching streamModel.streamType are listed.
            val categories = DatabaseHelper2(context).getCategories(
                "playlist_category",
                streamModel.streamType, true
            )
            val adapter = PlaylistCategoryAdapter(context, categories,
                object :
                    PlaylistCategoryAdapter.OnCategoryClickListener {
                    // Runs once per tap. It first points the caller's streamModel at the chosen
                    // playlist, and those field changes remain on that object after the dialog
                    // closes.
                    override fun onCategoryClick(category: CategoryModel) {
                        streamModel.categoryName = category.categoryName
                        streamModel.playlistId = category.categoryId
                        var isStreamPresent = false

                        val databaseHelper = DatabaseHelper2(context)
                        var userCursor: Cursor? = null
                        try {
                            // Falls back to "-1" when the preferences or the key are missing, so
                            // the query still runs with a userid value.
                            val userId =
                                PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
                            val queryStreamData: String
                            val queryArgs: Array<String>
                            // Picks the key column. Series under a non-M3U login match on
                            // series_id, and everything else matches on stream_id. For example, a
                            // movie with stream id 42 in category 7 for user 5 binds the arguments
                            // 42, 5 and 7.
                            if (streamModel.streamType == "series") {
                                val loginType = PrefsHolder.prefs
                                    ?.getString("login_type", "xtream code api") ?: "xtream code api"
                                // M3U logins keep series entries by stream id
                                if (loginType == "xtream code m3u") {
                                    queryStreamData =
                                        "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=?  LIMIT 1"
                                    queryArgs = arrayOf(streamModel.streamId.toString(), userId, category.categoryId.toString())
                                } else {
                                    queryStreamData =
                                        "SELECT * FROM table_playlist_stream WHERE series_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                                    queryArgs = arrayOf(streamModel.seriesId.toString(), userId, category.categoryId.toString())
                                }
                            } else {
                                queryStreamData =
                                    "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                                queryArgs = arrayOf(streamModel.streamId.toString(), userId, category.categoryId.toString())
                            }
                            val db = databaseHelper.readableDatabase
                            // Keeps the opened database on the helper so the finally block can
                            // close it even when rawQuery throws.
                            databaseHelper.database = db
                            userCursor = db?.rawQuery(queryStreamData, queryArgs)
                            userCursor?.moveToFirst()
                            // Only the row count decides, and LIMIT 1 caps it at 1, so any
                            // matching row marks the stream as already present.
                            if ((userCursor?.count ?: 0) > 0) {
                                isStreamPresent = true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            isStreamPresent = true
                        } finally {
                            // Closes the cursor before the database it was read from.
                            userCursor?.close()
                            databaseHelper.database?.close()
                        }

                        if (!isStreamPresent) {
                            val streamDataModelArrayList: ArrayList<StreamDataModel> =
                                ArrayList<StreamDataModel>()
                            streamDataModelArrayList.add(streamModel)
                            // Inserts a one-element list with the "playlist" target. Only a
                            // positive return shows the success toast, and a zero or negative
                            // return shows no message at all.
                            if (DatabaseHelper2(context).insertStreams(
                                    streamDataModelArrayList,
                                    "playlist",
                                    false
                                ) > 0
                            ) {
                                ToastUtils.showToast(
                                    context.getString(R.string.added_to_playlist),
                                    2000,
                                    1
                                )
                            }
                        } else {
                            ToastUtils.showToast(context.getString(R.string.already_added), 3000, 3)
                        }
                        // Dismissal and the callback run on every path (inserted, duplicate or
                        // failed), so the listener cannot tell which outcome happened.
                        playlistSheetFragment.dismiss()
                        callBack?.onActionComplete()
                    }

                })
            playlistRecyclerView?.adapter = adapter
            // A transparent window background hides the default dialog frame, leaving only the
            // layout's own drawing visible.
            if (playlistSheetFragment.window != null) {
                val color: ColorDrawable = ColorDrawable(Color.TRANSPARENT)
                playlistSheetFragment.window!!.setBackgroundDrawable(color)
            }
            // Reached only when the dialog has a window. Otherwise the method returns without
            // showing anything.
            playlistSheetFragment.show()
        }
    }

    /**
     * Shows the name-and-type form. Creation itself is left to PlaylistCreateListener when the
     * create button is pressed.
     */
    @JvmStatic
    fun showCreatePlaylistDialog(
        context: Context,
        model: StreamDataModel,
        callBack: ActionListener?
    ) {
        // A mutable box shared by the spinner listener and PlaylistCreateListener. It starts as
        // the stream's own type, so the form defaults to that type.
        val value = Ref.ObjectRef<String?>()
        value.element = model.streamType
        val createPlaylistDialog = Dialog(context)
        createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        createPlaylistDialog.setContentView(R.layout.create_new_playlist_alertbox)
        if (createPlaylistDialog.window != null) {

            val createButton =
                createPlaylistDialog.findViewById<Button>(R.id.btn_create)
            val cancelButton =
                createPlaylistDialog.findViewById<Button>(R.id.btn_cancel)
            val spinner = createPlaylistDialog.findViewById<Spinner>(R.id.spinner)
            // This label order must match both position mappings below: 0 is movie, 1 is series
            // and 2 is live.
            val streamTypes: MutableList<String> = ArrayList<String>()
            streamTypes.add(context.getString(R.string.movies))
            streamTypes.add(context.getString(R.string.series))
            streamTypes.add(context.getString(R.string.live))

            val adapter = ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                streamTypes
            )
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
            spinner.setAdapter(adapter)
            // Any other type, including null, leaves the spinner on its first entry, which is
            // movies.
            when (value.element) {
                "movie" -> spinner.setSelection(0)
                "series" -> spinner.setSelection(1)
                "live" -> spinner.setSelection(2)
            }


            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Each reported position writes its type into the shared box. The "movie"
                    // default covers a position outside 0 to 2, and onNothingSelected keeps the
                    // last value.
                    var selectedType: String? = "movie"
                    when (position) {
                        0 -> {
                            selectedType = "movie"
                        }

                        1 -> {
                            selectedType = "series"
                        }

                        2 -> {
                            selectedType = "live"
                        }
                    }
                    value.element = selectedType
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }


            cancelButton.setOnClickListener(
                DialogDismissListener(
                    createPlaylistDialog,
                    13
                )
            )
            val editText =
                createPlaylistDialog.findViewById<EditText>(R.id.et_create_playlist)
            // Receives the Ref box itself rather than its current string, so it reads whatever
            // type the spinner holds at the moment of the click.
            createButton.setOnClickListener(
                PlaylistCreateListener(
                    editText,
                    context,
                    createPlaylistDialog,
                    model,
                    value,
                    callBack
                )
            )

            // Each button gets its own ButtonFocusListener, bound to that button.
            createButton.onFocusChangeListener =
                ButtonFocusListener(createButton, context)
            cancelButton.onFocusChangeListener =
                ButtonFocusListener(cancelButton, context)
            val dialogWindow = createPlaylistDialog.window
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
            createPlaylistDialog.show()
        }
    }
}
