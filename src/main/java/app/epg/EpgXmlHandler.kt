package app.epg

import app.data.QueryParts
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler of an XMLTV guide: each <programme> (start, stop, channel, with its first <title> and
 * <desc>) becomes one QueryParts, times kept as the guide's text. url is the guide being read.
 */
class EpgXmlHandler : DefaultHandler() {
    var url: String? = null
    val tag = "EpgXmlHandler"
    val programmes = ArrayList<QueryParts>()

    private var current: QueryParts? = null
    private val text = StringBuilder()

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
        text.setLength(0)
        if (name(localName, qName) == "programme") {
            current = QueryParts().apply {
                startTime = attributes.getValue("start")
                stopTime = attributes.getValue("stop")
                channelId = attributes.getValue("channel")
            }
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        val programme = current ?: return
        when (name(localName, qName)) {
            "title" -> if (programme.title == null) programme.title = text.toString().trim()
            "desc" -> if (programme.description == null) programme.description = text.toString().trim()
            "programme" -> {
                programmes.add(programme)
                current = null
            }
        }
    }

    private fun name(localName: String?, qName: String?): String =
        if (localName.isNullOrEmpty()) qName ?: "" else localName
}
