/*
 * Sends each OkHttp logging line to Android's debug log under the HttpLog tag.
 */
package app.network

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Log.d("HttpLog", message)
    }

}
