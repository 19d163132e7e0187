package app.config.listeners

import io.reactivex.functions.Consumer

object StackTraceLogger : Consumer<Any?> {

    override fun accept(error: Any?) {
        // Values that are not a Throwable make this cast throw. Throwables get their full stack
        // printed.
        error as Throwable
        error.printStackTrace()
    }
}
