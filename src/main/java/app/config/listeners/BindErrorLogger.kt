package app.config.listeners

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Logs only the error message, never the stack trace.
 */
object BindErrorLogger : Consumer<Any?> {

    override fun accept(error: Any?) {
        // Values that are not a Throwable make this cast throw.
        error as Throwable
        Log.e("GameConfiguration", "error bind fake zalnolix: " + error.message)
    }
}
