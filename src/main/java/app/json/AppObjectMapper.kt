package app.json

import com.fasterxml.jackson.databind.ObjectMapper
import h.c.a.c.l0.d_2
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal class AppObjectMapper : ObjectMapper() {

    init {
        registerModules(d_2(), h.c.a.d.a.d_2(0, 1))
    }

    companion object {
        private val FORMATTER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        /**
         * One shared mapper; the DAO default config and both Retrofit clients use it.
         */
        internal val DEFAULT = AppObjectMapper()
    }
}
