/*
 * Builds SQLite statement strings for locally cached stream lists: a table definition, row counts,
 * four-row previews, full sorted listings and sorted listings capped at a row limit. Each builder
 * branches on a type string, maps it to a table through getTableName, and reads an ordering code
 * through getSortSetting from the shared PrefsHolder.prefs store, which also supplies the current
 * userId. Category and stream-type inputs pass through sqlText before they are placed inside
 * quoted literals. A category id of "-1" drops the category filter in the branches that test for
 * it, while "all" and "-3" carry extra meaning only in buildSortedQuery. Callers run the returned
 * strings themselves; nothing here opens a database.
 */
package app.query

/**
 * Keeps no state of its own, and every builder rereads PrefsHolder.prefs, so a changed sort code
 * or userId shows up in the next query built.
 */
object StreamQueries {

/**
 * Gives every table the same column layout, and IF NOT EXISTS leaves an existing table untouched
 * when this is run again. Declaring id INTEGER PRIMARY KEY makes it the SQLite rowid alias, which
 * the id DESC orderings below rely on. Every other column is TEXT, which is why numeric ordering
 * elsewhere casts num to REAL. tableName goes into the statement exactly as given.
 */
fun createTableSql(tableName: String): String =
    "CREATE TABLE IF NOT EXISTS $tableName(id INTEGER PRIMARY KEY,num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT,series_id TEXT,last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,category_name TEXT,container_extension TEXT,plot TEXT,casts TEXT,director TEXT,genre TEXT,releaseDate TEXT,rating TEXT,rating_based_star TEXT,youtube_trailer TEXT,actors TEXT,cover TEXT,cover_big TEXT,movie_image TEXT,backdrop_path TEXT,description TEXT,epg_channel_id TEXT,tv_archive TEXT ,duration TEXT)"

/**
 * "live" and "radio" share table_live_stream. Any type not listed, such as "tv_archive" or a
 * misspelling, falls back to table_movies_stream, so that request reads movies without any error.
 */
fun getTableName(type: String): String = when (type) {
    "series" -> "table_series_stream"
    "live" -> "table_live_stream"
    "favourite" -> "table_favorite"
    "movie" -> "table_movies_stream"
    "radio" -> "table_live_stream"
    "playlist" -> "table_playlist_stream"
    "recent_added_movie" -> "table_recent_watches"
    "backdrop" -> "table_back_drop"
    else -> "table_movies_stream"
}

/**
 * Returns a sort code as text. The builders read "1" as newest first, by id or by a date column.
 * "2" and "3" sort by name ascending and descending, "4" and "5" sort by num cast to a number
 * ascending and descending, and any other code gives each builder's default. Movies and series
 * default to "1" and every other listed type to "0", which lands on those defaults.
 */
fun getSortSetting(type: String): String {
    // prefs may be null, and getString may return null. The elvis on each branch gives the same
    // default in both cases, so the result is never null.
    val p = PrefsHolder.prefs
    return when (type) {
        "series" -> p?.getString("SeriesSort", "1") ?: "1"
        "movie" -> p?.getString("VODSort", "1") ?: "1"
        "live", "tv_archive" -> p?.getString("LiveSort", "0") ?: "0"
        "favourite" -> p?.getString("favoriteSort", "0") ?: "0"
        "series_category" -> p?.getString("seriesCatSort", "0") ?: "0"
        "live_category" -> p?.getString("liveCatSort", "0") ?: "0"
        "movie_category" -> p?.getString("movieCatSort", "0") ?: "0"
        "playlist_category" -> p?.getString("playListCatSort", "0") ?: "0"
        "playlist" -> p?.getString("playListSubCatSort", "0") ?: "0"
        else -> "0"
    }
}

/**
 * Doubles each single quote, which is how SQL writes a quote inside a '...' literal. For example,
 * O'Brien becomes O''Brien, so the value stays inside its literal instead of ending it.
 */
private fun sqlText(value: String): String = value.replace("'", "''")

/**
 * Returns SELECT COUNT(*) with the same WHERE clauses, branch for branch, as buildPreviewQuery, so
 * a count and its preview rows describe the same set.
 */
fun buildCountQuery(categoryId: String?, type: String, streamType: String): String {
    // Shadows the parameters with escaped copies, so every later use sees escaped text. A null
    // categoryId stays null, never equals "-1", and is written into a filter as the text null.
    val categoryId = categoryId?.let { sqlText(it) }
    // Escaping before the when does not change which branch matches, because none of the compared
    // values contain a quote.
    val streamType = sqlText(streamType)
    val p = PrefsHolder.prefs
    return when (type) {
        "favourite" -> {
            // For favourites, categoryId is not used. The three listed stream types filter on
            // stream_type as well as on the user.
            when (streamType) {
                "movie", "series", "live" -> {
                    val list: String? = p?.getString("userId", "-1")
                    // list is null only when prefs is null or getString returns null. The query
                    // then uses '-1', the same value passed as getString's default.
                    if (list != null) {
                        "SELECT COUNT(*) FROM table_favorite WHERE userid='$list' AND stream_type='$streamType'"
                    } else {
                        "SELECT COUNT(*) FROM table_favorite WHERE userid='-1' AND stream_type='$streamType'"
                    }
                }
                else -> {
                    // Any other stream type counts all of the user's favourites, whatever their
                    // stream_type.
                    val list: String? = p?.getString("userId", "-1")
                    if (list != null) {
                        "SELECT COUNT(*) FROM table_favorite WHERE userid='$list'"
                    } else {
                        "SELECT COUNT(*) FROM table_favorite WHERE userid='-1'"
                    }
                }
            }
        }

        "playlist" -> {
            // Playlist counts always filter on playlist_category_id and have no "-1" shortcut, so
            // "-1" matches only rows stored with that id.
            val list: String? = p?.getString("userId", "-1")
            if (list != null) {
                "SELECT COUNT(*) FROM table_playlist_stream WHERE userid='$list' AND playlist_category_id='$categoryId'"
            } else {
                "SELECT COUNT(*) FROM table_playlist_stream WHERE userid='-1' AND playlist_category_id='$categoryId'"
            }
        }

        "tv_archive" -> {
            // "-1" counts archive-enabled live channels in all categories. Both branches require
            // tv_archive='1' and a non-null epg_channel_id.
            if (categoryId == "-1") {
                "SELECT COUNT(*) FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL"
            } else {
                "SELECT COUNT(*) FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL"
            }
        }

        else -> if (categoryId == "-1") {
            "SELECT COUNT(*) FROM ${getTableName(type)}"
        } else {
            "SELECT COUNT(*) FROM ${getTableName(type)} WHERE category_id='$categoryId'"
        }
    }
}

/**
 * Selects whole rows capped at four with LIMIT 4 and no ORDER BY, so SQLite decides which four
 * come back.
 */
fun buildPreviewQuery(categoryId: String?, type: String, stream_type: String): String {
    val categoryId = categoryId?.let { sqlText(it) }
    val stream_type = sqlText(stream_type)
    val p = PrefsHolder.prefs
    return when (type) {
        "favourite" -> when (stream_type) {
            "movie", "series", "live" -> {
                val list: String? = p?.getString("userId", "-1")
                if (list != null) {
                    "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' LIMIT 4"
                } else {
                    "SELECT * FROM table_favorite WHERE userid='-1' AND stream_type='$stream_type' LIMIT 4"
                }
            }
            else -> {
                val list: String? = p?.getString("userId", "-1")
                if (list != null) {
                    "SELECT * FROM table_favorite WHERE userid='$list' LIMIT 4"
                } else {
                    "SELECT * FROM table_favorite WHERE userid='-1' LIMIT 4"
                }
            }
        }
        "playlist" -> {
            val list: String? = p?.getString("userId", "-1")
            if (list != null) {
                "SELECT * FROM table_playlist_stream WHERE userid='$list' AND playlist_category_id='$categoryId' LIMIT 4"
            } else {
                "SELECT * FROM table_playlist_stream WHERE userid='-1' AND playlist_category_id='$categoryId' LIMIT 4"
            }
        }
        "tv_archive" -> {
            // The archive rule matches the count query above: tv_archive='1' with a non-null
            // epg_channel_id, and "-1" removes only the category filter.
            if (categoryId == "-1") {
                "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 4"
            } else {
                "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 4"
            }
        }
        else -> if (categoryId == "-1") {
            "SELECT * FROM ${getTableName(type)} LIMIT 4"
        } else {
            "SELECT * FROM ${getTableName(type)} WHERE category_id='$categoryId' LIMIT 4"
        }
    }
}

/**
 * Builds the full listing with no row cap. Unlike buildLimitedQuery, it takes the sort code from
 * stream_type rather than from type, so a movie listing must pass stream_type "movie" for VODSort
 * to apply. Example: with type "movie", stream_type "movie", categoryId "12" and VODSort "2", the
 * result is SELECT * FROM table_movies_stream WHERE category_id='12' ORDER BY name ASC.
 */
fun buildSortedQuery(categoryId: String?, type: String, stream_type: String?): String {
    val categoryId = categoryId?.let { sqlText(it) }
    // type is escaped too, because the "-3" branch below writes it into a stream_type literal.
    val type = sqlText(type)
    val stream_type = stream_type?.let { sqlText(it) }
    val p = PrefsHolder.prefs
    // stype exists only to feed getSortSetting. A null stream_type becomes "" and gets code "0",
    // while stream_type itself stays nullable for the favourite match below.
    val stype = stream_type ?: ""
    val sortSetting = getSortSetting(stype)
    // In the favourite branch, stream_type "all" returns every user's favourites, highest id
    // first, ignoring both userId and the sort code.
    return when (type) {
        "favourite" -> when (stream_type) {
            "movie", "series", "live" -> {
                // The code here comes from the stream type's own setting, so favourite movies
                // follow VODSort and favourite live channels follow LiveSort, not favoriteSort.
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY id DESC"
                    "2" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY name ASC"
                    "3" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY name DESC"
                    "4" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY cast(num as REAL) ASC"
                    "5" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY cast(num as REAL) DESC"
                    else -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$stream_type' ORDER BY id DESC"
                }
            }
            "all" -> {
                "SELECT * FROM table_favorite ORDER BY id  DESC"
            }
            else -> {
                // Any other stream_type lands here, and its code is whatever getSortSetting gives
                // for that value. An unlisted value gives "0" and therefore id DESC.
                val list: String? = p?.getString("userId", "-1")
                if (list != null) {
                    when (sortSetting) {
                        "1" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY id DESC"
                        "2" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY name ASC"
                        "3" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY name DESC"
                        "4" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY cast(num as REAL) ASC"
                        "5" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY cast(num as REAL) DESC"

                        else -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY id DESC"
                    }
                } else {
                    when (sortSetting) {
                        "1" -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY id DESC"
                        "2" -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY name ASC"
                        "3" -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY name DESC"
                        "4" -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY cast(num as REAL) ASC"
                        "5" -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY cast(num as REAL) DESC"
                        else -> "SELECT * FROM table_favorite WHERE userid='-1' ORDER BY id DESC"
                    }
                }
            }
        }

        "tv_archive" -> {
            // Archive listings also exclude rows whose epg_channel_id is an empty string, a
            // condition the count and preview builders do not add. Code "1" sorts by added, and
            // the default case has no ORDER BY.
            if (categoryId == "-1") {
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  added DESC"
                    "2" -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name ASC"
                    "3" -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC"
                    "4" -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC"
                    "5" -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC"

                    else -> "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''"  // Default query
                }
            } else {
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  added DESC "
                    "2" -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  name ASC "
                    "3" -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC "
                    "4" -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC "
                    "5" -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC "
                    else -> "SELECT * FROM table_live_stream WHERE category_id='$categoryId' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''"  // Default query
                }
            }
        }

        "recent_watch_movie" -> {
            // Here categoryId is not a category: "all" lists every user's entries, and any other
            // value limits rows to the current user. The order is always id DESC, whatever the
            // sort code.
            if (categoryId == "all") {
                "SELECT * FROM table_recent_watches ORDER BY id DESC"
            } else {
                "SELECT * FROM table_recent_watches WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC"
            }
        }

        "recent_watch_series" -> {
            // Series history follows the same rule but lives in table_series_recent_watch, a table
            // getTableName never returns.
            if (categoryId == "all") {
                "SELECT * FROM table_series_recent_watch ORDER BY id DESC"
            } else {
                "SELECT * FROM table_series_recent_watch WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC"
            }
        }
        "playlist" -> {
            // "all" lists playlist rows of every user. Other values keep only the current user's
            // rows.
            if (categoryId == "all") {
                "SELECT * FROM table_playlist_stream ORDER BY id DESC"
            } else {
                if (categoryId == "-1") {
                    // Playlists honour only codes "1" to "3". Codes "4", "5", "0" and any unknown
                    // code all fall to id DESC.
                    when (sortSetting) {
                        "1" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC"
                        "2" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY name ASC"
                        "3" -> "SELECT * FROM table_playlist_stream  WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY name DESC"
                        else -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC"
                    }
                } else {
                    when (sortSetting) {
                        "1" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY id DESC"
                        "2" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY name ASC"
                        "3" -> "SELECT * FROM table_playlist_stream  WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY name DESC"
                        else -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY id DESC"
                    }
                }
            }
        }
        "backdrop" -> {
            "SELECT * FROM table_back_drop"
        }
        else -> {
            // Handles movie, series, live, radio and any other type not matched above, using the
            // table from getTableName, including its movies fallback.
            val tableName = getTableName(type)
            // Recency for code "1" uses last_modified for series and added for every other type.
            val dateColumn = if (type == "series") "last_modified" else "added"

            // With code "0" or an unknown code there is no ORDER BY, so row order is up to SQLite.
            if (categoryId == "-1") {
                when (sortSetting) {
                    "1" -> "SELECT * FROM $tableName ORDER BY $dateColumn DESC"
                    "2" -> "SELECT * FROM $tableName ORDER BY name ASC"
                    "3" -> "SELECT * FROM $tableName ORDER BY name DESC"
                    "4" -> "SELECT * FROM $tableName ORDER BY cast(num as REAL) ASC "
                    "5" -> "SELECT * FROM $tableName ORDER BY cast(num as REAL) DESC "
                    else -> "SELECT * FROM $tableName "
                }
            } else if (categoryId == "-3") {
                // "-3" switches to the favourites table and keeps only the current user's rows
                // whose stream_type equals type. For example, type "movie" with VODSort "1" lists
                // the user's movie favourites, highest id first.
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY id  DESC"
                    "2" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY name  ASC"
                    "3" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY name  DESC"
                    "4" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY  cast(num as REAL) ASC "
                    "5" -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY  cast(num as REAL) DESC "
                    else -> "SELECT * FROM table_favorite WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND stream_type='$type' ORDER BY id  DESC"
                }
            } else {
                // Any other id, including "all" in this branch, filters on category_id equal to
                // that text.
                when (sortSetting) {
                    "1" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY $dateColumn DESC "
                    "2" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY name ASC "
                    "3" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY name DESC "
                    "4" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY cast(num as REAL) ASC "
                    "5" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY cast(num as REAL) DESC "
                    else -> "SELECT * FROM $tableName WHERE category_id='$categoryId'"
                }
            }
        }
    }
}

/**
 * Builds a sorted listing capped at limit rows. The sort code comes from type, so favourites
 * follow favoriteSort and playlists follow playListSubCatSort. There is no tv_archive or "-3"
 * branch, so those requests go through the default branch. Example: type "live", categoryId "-1",
 * limit 20 and LiveSort "4" give SELECT * FROM table_live_stream ORDER BY cast(num as REAL) ASC
 * LIMIT 20.
 */
fun buildLimitedQuery(categoryId: String?, type: String, limit: Int, stream_type: String): String {
    val categoryId = categoryId?.let { sqlText(it) }
    val stream_type = sqlText(stream_type)
    val p = PrefsHolder.prefs
    val sortSetting = getSortSetting(type)
    // The backdrop branch returns all of table_back_drop, with no LIMIT and no ordering.
    return when (type) {
        "favourite" -> when (stream_type) {
            "movie", "series", "live" -> {
                // The elvis makes list non-null here, so a missing prefs store turns into '-1' in
                // one step.
                val list: String = p?.getString("userId", "-1") ?: "-1"
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY id DESC LIMIT $limit"
                    "2" -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY name ASC LIMIT $limit"
                    "3" -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY name DESC LIMIT $limit"
                    "4" -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY cast(num as REAL) ASC LIMIT $limit"
                    "5" -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY cast(num as REAL) DESC LIMIT $limit"
                    else -> "SELECT * FROM table_favorite WHERE userid='$list' AND stream_type='$stream_type' ORDER BY id DESC LIMIT $limit"
                }
            }
            else -> {
                // Unlisted stream types list all of the user's favourites under the same
                // favoriteSort code.
                val list: String = p?.getString("userId", "-1") ?: "-1"
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY id  DESC LIMIT $limit"
                    "2" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY name  ASC LIMIT $limit"
                    "3" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY name  DESC LIMIT $limit"
                    "4" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY cast(num as REAL) ASC LIMIT $limit"
                    "5" -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY cast(num as REAL) DESC LIMIT $limit"
                    else -> "SELECT * FROM table_favorite WHERE userid='$list' ORDER BY id  DESC LIMIT $limit"
                }
            }
        }
        "playlist" -> {
            // Unlike the count and preview builders, "-1" here drops the playlist category filter
            // but keeps the user filter. Codes "4" and "5" fall to id DESC.
            if (categoryId == "-1") {
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC LIMIT $limit"
                    "2" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY name ASC LIMIT $limit"
                    "3" -> "SELECT * FROM table_playlist_stream  WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY name DESC LIMIT $limit"
                    else -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' ORDER BY id DESC LIMIT $limit"
                }
            } else {
                when (sortSetting) {
                    "1" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY id DESC LIMIT $limit"
                    "2" -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY name ASC LIMIT $limit"
                    "3" -> "SELECT * FROM table_playlist_stream  WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY name DESC LIMIT $limit"
                    else -> "SELECT * FROM table_playlist_stream WHERE userid='${p?.getString("userId", "-1") ?: "-1"}' AND playlist_category_id='$categoryId' ORDER BY id DESC LIMIT $limit"
                }
            }
        }
        "backdrop" -> {
            "SELECT * FROM table_back_drop"
        }
        else -> {
            val tableName = getTableName(type)
            val dateColumn = if (type == "series") "last_modified" else "added"

            // The default case applies LIMIT without ORDER BY, so which rows fill the limit is not
            // fixed.
            if (categoryId == "-1") {
                when (sortSetting) {
                    "1" -> "SELECT * FROM $tableName ORDER BY $dateColumn DESC LIMIT $limit"
                    "2" -> "SELECT * FROM $tableName ORDER BY name ASC LIMIT $limit"
                    "3" -> "SELECT * FROM $tableName  ORDER BY name DESC LIMIT $limit"
                    "4" -> "SELECT * FROM $tableName  ORDER BY cast(num as REAL) ASC LIMIT $limit"
                    "5" -> "SELECT * FROM $tableName  ORDER BY cast(num as REAL) DESC LIMIT $limit"
                    else -> "SELECT * FROM $tableName LIMIT $limit"  // Default query
                }
            } else {
                // A null categoryId is written as the text null here, so it matches only rows
                // whose category_id holds that text.
                when (sortSetting) {
                    "1" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY  $dateColumn DESC LIMIT $limit"
                    "2" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY  name ASC LIMIT $limit"
                    "3" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY  name DESC LIMIT $limit"
                    "4" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY  cast(num as REAL) ASC LIMIT $limit"
                    "5" -> "SELECT * FROM $tableName WHERE category_id='$categoryId' ORDER BY  cast(num as REAL) DESC LIMIT $limit"
                    else -> "SELECT * FROM $tableName WHERE category_id='$categoryId' LIMIT $limit"  // Default query
                }
            }
        }
    }
}
}
