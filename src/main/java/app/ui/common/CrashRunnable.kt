/*
 * Throws a RuntimeException whenever run, crashing whichever thread executes it.
 */
package app.ui.common

object CrashRunnable : Runnable {
    override fun run() {
        throw RuntimeException("Don't mess with this app")
    }
}
