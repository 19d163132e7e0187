package com.beldetor.glng

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn
import standin.HostStandIn
import app.config.GameConfigDao
import app.ext.common.util.extensions.getGameConfigurationDao
import java.io.File
import java.util.concurrent.Executors
import java.time.Duration

/**
 * What a test gives the device before the app starts: the keystore stand-in, the local host
 * stand-in and the companion.
 */
object TestApp {
    const val COMPANION = "com.beldetor.companion"

    /**
     * The host rereads this file on each request, so calling prepare again changes what the next
     * version check sees.
     */
    val versionFile: File = File.createTempFile("version", ".js").apply { deleteOnExit() }

    val host: HostStandIn by lazy { HostStandIn(versionFile).start() }

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun prepare(companion: Boolean = true, currentVersion: Int = 100) {
        AndroidKeyStoreStandIn.register()
        versionFile.writeText("""{"currentVersion":$currentVersion,"oldestSecureVersion":1,"currentVersionName":"$currentVersion.0",""" +
                """"changelog":"Changes of $currentVersion","url":{"arm":"a","x86":"x"},"blocked":null}""")
        // The host starts only on first access, which also sets the backend.url and site.url
        // properties. Later calls reuse the same server.
        host
        if (companion) install(COMPANION)
    }

    fun install(pkg: String, flags: Int = 0, launchable: Boolean = true, apk: File? = null): PackageInfo {
        val info = PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = "Label $pkg"
                this.flags = flags
                sourceDir = apk?.path
            }
        }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(info)
        if (launchable) {
            val component = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(component)
            // A MAIN/LAUNCHER filter on pkg.Main makes the package appear in launcher-activity
            // queries. With launchable set to false, it has no such activity.
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        return info
    }

    // Room refuses the main thread: runs the block on another one.
    fun <T> db(block: GameConfigDao.() -> T): T = Executors.newSingleThreadExecutor().run {
        submit<T> { context.getGameConfigurationDao().block() }.get().also { shutdown() }
    }

    // Lets the background threads and the main looper run until the condition holds.
    fun waitFor(condition: () -> Boolean) {
        // Each of up to 500 rounds advances the main looper's clock by 10 ms and then sleeps 10 ms
        // of real time. This gives the condition about 5 s of looper time before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    fun texts(view: View): List<String> = when {
        // A view that is not visible drops its whole subtree, and blank TextViews add nothing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
