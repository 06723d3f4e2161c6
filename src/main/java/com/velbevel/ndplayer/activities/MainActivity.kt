/*
 * Scans external storage for folders that directly contain video files and sorts them with
 * FolderNameComparator.folderNameAsc. It shows them through FolderAdapter and shows the no-data
 * text only when nothing was found. collectFolders walks the tree depth-first, adding a folder
 * before its sub-folders. isVideo is the extension test DetailActivity reuses. The whole scan runs
 * inside onCreate on the main thread.
 */
package com.velbevel.ndplayer.activities

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.FolderAdapter
import app.ui.adapters.FolderNameComparator
import com.velbevel.ndplayer.models.FolderModel
import com.velbevel.super4k.R
import java.io.File
import java.util.Collections

/**
 * Local media: the device's folders that hold video files, with their counts, by name.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_media)
        val folders = ArrayList<FolderModel>()
        collectFolders(Environment.getExternalStorageDirectory(), folders)
        Collections.sort(folders, FolderNameComparator.folderNameAsc)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = FolderAdapter(this, folders)
        findViewById<TextView>(R.id.tv_no_data)?.visibility = if (folders.isEmpty()) View.VISIBLE else View.GONE
    }

    // Adds dir when it holds video files, then looks in its sub-folders (hidden ones skipped).
    private fun collectFolders(dir: File?, folders: ArrayList<FolderModel>) {
        // A null dir, or one listFiles cannot read, ends this branch without adding anything.
        val files = dir?.listFiles() ?: return
        val count = files.count { it.isFile && isVideo(it) }
        // Only direct children count. Movies with three .mp4 files and a sub-folder holding two
        // gives two entries, with counts 3 and 2. A folder with none is not added but is still
        // searched.
        if (count > 0) folders.add(FolderModel(dir.name, dir.absolutePath, count, "video"))
        files.filter { it.isDirectory && !it.name.startsWith(".") }.forEach { collectFolders(it, folders) }
    }

    companion object {
        private val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "avi", "mov", "3gp", "webm", "flv", "wmv", "ts", "m4v", "mpg", "mpeg")

        @JvmStatic
        fun isVideo(file: File): Boolean = file.extension.lowercase() in VIDEO_EXTENSIONS
    }
}
