package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.query.AppPreferences
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.models.StreamDataModel

/**
 * M3U helpers: the playlist parse, and the server URL and stream id taken back out of the URLs of
 * an m3u login (whose stream ids are the stream URLs themselves).
 */
object StreamUrlProcessor {

    private val attributePattern = Regex("([\\w-]+)=\"([^\"]*)\"")
    private val serverPattern = Regex("^[A-Za-z][\\w+.-]*://[^/?#]+")

    /**
     * Each #EXTINF entry and the URL line after it become one stream: tvg-id, tvg-logo and
     * group-title are read, the name is the text after the attributes' comma, and the type comes
     * from the URL path (movie/, series/, else live). Each group of a type gets its own category id.
     */
    @JvmStatic
    fun parse(content: String, context: Context): ArrayList<StreamDataModel> {
        val streams = ArrayList<StreamDataModel>()
        val categoryIds = LinkedHashMap<String, String>()
        var entry: StreamDataModel? = null
        for (raw in content.lines()) {
            val line = raw.trim()
            if (line.startsWith("#EXTINF", true)) {
                val attributes = attributePattern.findAll(line).toList()
                val values = attributes.associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                val nameStart = line.indexOf(',', attributes.lastOrNull()?.range?.last ?: 0) + 1
                entry = StreamDataModel().apply {
                    name = if (nameStart > 0) line.substring(nameStart).trim() else values["tvg-name"]
                    epgChannelId = values["tvg-id"]?.ifEmpty { null }
                    streamIcon = values["tvg-logo"]?.ifEmpty { null }
                    categoryName = values["group-title"]?.ifEmpty { null }
                }
            } else if (line.isNotEmpty() && !line.startsWith("#")) {
                val stream = entry ?: StreamDataModel().apply { name = line }
                entry = null
                val path = line.substringBefore('?')
                stream.streamType = when {
                    path.contains("/movie/") -> "movie"
                    path.contains("/series/") -> "series"
                    else -> "live"
                }
                stream.streamId = line
                stream.num = streams.size + 1
                stream.categoryName?.let { group ->
                    stream.categoryId = categoryIds.getOrPut(stream.streamType + "|" + group) {
                        (categoryIds.size + 1).toString()
                    }
                }
                streams.add(stream)
            }
        }
        return streams
    }

    /**
     * Starts the import of the playlist at url. With isOtpViewDialog (a new M3U login) the login
     * is stored first: url and name, "playlist" as username and password, login_type "xtream code
     * m3u"; a saved profile has stored it already. With isShowOtpDialog the calling screen closes.
     */
    @JvmStatic
    fun process(activity: Activity, url: String, name: String, isOtpViewDialog: Boolean, isShowOtpDialog: Boolean) {
        if (isOtpViewDialog) {
            AppPreferences.editor?.putString("username", "playlist")?.apply()
            AppPreferences.editor?.putString("password", "playlist")?.apply()
            AppPreferences.editor?.putString("url", url)?.apply()
            AppPreferences.editor?.putString("name", name)?.apply()
            PrefsHolder.editor?.putString("login_type", "xtream code m3u")?.apply()
        }
        activity.startActivity(Intent(activity, ImportM3uActivity::class.java))
        if (isShowOtpDialog) activity.finish()
    }

    /** The server part of a playlist or stream URL, ending in "/": http://host:port/ */
    @JvmStatic
    fun extractBaseUrl(url: String?): String {
        val server = serverPattern.find(url ?: "")?.value ?: return url ?: ""
        return "$server/"
    }

    /** The stream id at the end of a stream URL: .../live/u/p/123.ts gives 123. */
    @JvmStatic
    fun extractStreamId(url: String?): String =
        (url ?: "").substringBefore('?').trimEnd('/').substringAfterLast('/').substringBeforeLast('.')
}
