package app.ui.common

import i.b.u.b

object StackTraceConsumer : b<Any?> {
    override fun accept(t: Any?) {
        (t as Throwable).printStackTrace()
    }
}
