/*
 * Lists the video files found directly in one folder, using MainActivity.isVideo as the test, and
 * shows them through RecordingAdapter. onItemAction receives the adapter's item actions and passes
 * the chosen FileModel to DeleteConfirmDialog.openFile.
 */
package com.velbevel.ndplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.DeleteConfirmDialog
import app.files.RecordingAdapter
import app.listeners.ClickHandler
import app.ui.adapters.ItemNameComparator
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import java.io.File
import java.util.Collections

/**
 * The video files of one folder (extras "folder_path", "folder_name", "type"); a click plays one.
 */
class DetailActivity : AppCompatActivity(), RecordingAdapter.FileItemListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_media)
        findViewById<TextView>(R.id.tv_title)?.text = intent.getStringExtra("folder_name")
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))
        val files = ArrayList<FileModel>()
        // A path that is not a readable directory makes listFiles return null, so the ?. chain
        // skips the rest and the list stays empty. Only direct children are examined, never
        // sub-folders.
        File(intent.getStringExtra("folder_path") ?: "").listFiles()
            ?.filter { it.isFile && MainActivity.isVideo(it) }
            ?.forEachIndexed { i, file -> files.add(FileModel(i, file.name, file.absolutePath)) }
        Collections.sort(files, ItemNameComparator.fileNameDesc)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = RecordingAdapter(this, files, intent.getStringExtra("type") ?: "video", this)
    }

    override fun onItemAction(model: FileModel, i: Int) {
        DeleteConfirmDialog.openFile(this, model)
    }
}
