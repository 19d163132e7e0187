package app.config

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Minute precision in UTC, so seconds are dropped: 09:41:59 formats as 09:41Z.
 * One formatter per thread, as Room converts on several threads and SimpleDateFormat is not thread-safe.
 */
private val FORMATTER = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

internal fun Date?.formatDate(): String? =
    if (this == null) null else FORMATTER.get().format(this)

@Throws(ParseException::class)
internal fun String?.parseDate(): Date? {
    // Throws ParseException on malformed input; null returns null.
    return if (this != null) FORMATTER.get().parse(this) else null
}

@Throws(JSONException::class)
internal fun String?.parseJson(): JSONObject? {
    return if (this != null) JSONObject(this) else null
}
