/*
 * Orders ApplicationInfo entries by label, using AppLabelCache and the owner's PackageManager so
 * that cached labels skip a reload.
 */
package app.configure

import android.content.pm.ApplicationInfo
import com.beldetor.glng.ui.configure.AppSortContext

class AppLabelComparator<T> :
        Comparator<T> {
    private val owner: AppSortContext

    override fun compare(t: T, t1: T): Int {
        // Elements must be ApplicationInfo or the cast throws. compareValues compares strings
        // case-sensitively, so "b" sorts after "Z".
        val label1: String = AppLabelCache.loadLabelOrGetFromCache(t as ApplicationInfo, owner.packageManager).toString()
        val label2: String = AppLabelCache.loadLabelOrGetFromCache(t1 as ApplicationInfo, owner.packageManager).toString()
        return compareValues(label1, label2)
    }

    constructor(owner: AppSortContext, applicationInfos: List<*>) {
        this.owner = owner
    }
}
