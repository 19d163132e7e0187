/*
 * Jackson ObjectMapper with the Kotlin module registered, so Kotlin data classes and their default
 * parameters can be read. DEFAULT is the shared instance used by the DAO and by both Retrofit
 * clients.
 */
package app.json

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal class AppObjectMapper : ObjectMapper() {

    init {
        registerModules(SimpleModule(), KotlinModule())
    }

    companion object {
        private val FORMATTER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        internal val DEFAULT = AppObjectMapper()
    }
}
