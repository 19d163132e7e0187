package app.configure

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap

object AppLabelCache {
    // Application labels keyed by package name; a cache miss loads the label without storing it
    private val labelCache = ConcurrentHashMap<String, CharSequence>()
    /**
     * Existing keys are skipped, so a label cached earlier stays in use until the process ends.
     */
    fun preloadLabels(packageManager: PackageManager) = packageManager.getInstalledApplications(0).forEach { if (!labelCache.containsKey(it.packageName)) labelCache[it.packageName] = it.loadLabel(packageManager) }
    fun loadLabelOrGetFromCache(applicationInfo: ApplicationInfo, packageManager: PackageManager): CharSequence =
            labelCache[applicationInfo.packageName] ?: applicationInfo.loadLabel(packageManager)
}
