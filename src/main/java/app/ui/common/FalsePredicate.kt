package app.ui.common

import i.b.u.c_2

object FalsePredicate : c_2<Throwable, Boolean> {
    override fun apply(t: Throwable): Boolean {
        // Returns false for every throwable.
        return false
    }
}
