// Stand-in for the Appodeal ad SDK (stubs/): the called members only. It never has an ad: a
// cache reports a failed load and a show a failed show, so the app's own fallbacks run.
package com.appodeal.ads

import android.app.Activity
import android.content.Context

object Appodeal {
    const val REWARDED_VIDEO = 128

    private var callbacks: RewardedVideoCallbacks? = null

    fun disableNetwork(context: Context, network: String) {}

    fun disableLocationPermissionCheck() {}

    fun disableWriteExternalStoragePermissionCheck() {}

    fun setAutoCache(adTypes: Int, autoCache: Boolean) {}

    fun initialize(activity: Activity, appKey: String, adTypes: Int, consent: Boolean) {}

    fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks?) {
        this.callbacks = callbacks
    }

    fun cache(activity: Activity, adTypes: Int) {
        callbacks?.onRewardedVideoFailedToLoad()
    }

    fun isLoaded(adTypes: Int) = false

    fun show(activity: Activity, adTypes: Int): Boolean {
        callbacks?.onRewardedVideoShowFailed()
        return false
    }
}
