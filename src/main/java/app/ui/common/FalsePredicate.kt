/*
 * An Rx function that maps every Throwable to false.
 */
package app.ui.common

import io.reactivex.functions.Function

object FalsePredicate : Function<Throwable, Boolean> {
    override fun apply(t: Throwable): Boolean {
        return false
    }
}
