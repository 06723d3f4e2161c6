/*
 * onCreate adds three favourite-clearing rows (live, movie, series), each with version 4, to items
 * through ListItemAdder. A vertical list then shows them with this activity as their delete
 * listener. A delete click opens a confirmation dialog, and ClearDataCallback receives both the
 * row and the activity.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DeleteActionListener
import app.core.DialogHelper
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClearDataCallback
import app.listeners.ClickHandler
import app.listeners.LayoutUtils
import app.listeners.ListItemAdder
import app.models.DeleteRequest
import app.ui.adapters.DeleteItemAdapter
import com.velbevel.super4k.R

/**
 * Clear data: one row per stream type whose favourites can be emptied; a row's delete asks first,
 * then ClearDataCallback deletes them.
 */
class ClearActivity : BaseActivity(), DeleteActionListener {
    /**
     * Filled once in onCreate; its order is the row order on screen.
     */
    val items = ArrayList<DeleteRequest>()

    /** A delete option: version picks the store (4 and up: the current user's favourites table). */
    fun createDeleteItem(version: Int, streamType: String, title: String): DeleteRequest =
        DeleteRequest().also {
            it.version = version
            it.streamType = streamType
            it.title = title
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_clear)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.clear_data)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

        // The stream type chooses which favourites a row clears, and version 4 points each row at
        // the current user's table.
        ListItemAdder.addLocalizedItem(this, R.string.clear_live_favourites, "getString(R.string.clear_live_favourites)", 4, "live", items)
        ListItemAdder.addLocalizedItem(this, R.string.clear_movie_favourites, "getString(R.string.clear_movie_favourites)", 4, "movie", items)
        ListItemAdder.addLocalizedItem(this, R.string.clear_series_favourites, "getString(R.string.clear_series_favourites)", 4, "series", items)

        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            // The list is vertical and not reversed.
            LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it)
            it.adapter = DeleteItemAdapter(this, items, this)
        }
    }

    override fun onDeleteClicked(item: DeleteRequest) {
        // Nothing is deleted here; the deletion happens only if the dialog's callback confirms.
        DialogHelper.showConfirmationDialog(this, item.title, getString(R.string.are_you_sure_you_want_delete), ClearDataCallback(item, this))
    }

    override fun onResume() {
        super.onResume()
        // The ad containers are hidden again on every resume.
        hideLayouts(findViewById(R.id.rl_ads), findViewById(R.id.rl_ads2))
    }
}
