/*
 * Runnable that asks the given activity to rebuild its options menu.
 */
package app.ui.common

import android.app.Activity

class InvalidateMenuTask(private val owner: Activity) : Runnable {
    override fun run() {
        owner.invalidateOptionsMenu()
    }
}
