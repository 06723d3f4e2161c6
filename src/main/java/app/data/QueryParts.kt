package app.data

/**
 * One programme of the imported XMLTV guide (a row of the epg table). startTime and stopTime are
 * the guide's time texts; the timestamps are filled in ms once they are parsed.
 */
class QueryParts {
    var title: String? = null

    var description: String? = null

    var startTime: String? = null

    var stopTime: String? = null

    var channelId: String? = null

    var startTimestamp: Long = 0

    var stopTimestamp: Long = 0
}
