/*
 * Error consumer that casts its argument to Throwable and prints its stack trace.
 */
package app.ui.common

import io.reactivex.functions.Consumer

object StackTraceConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        (t as Throwable).printStackTrace()
    }
}
