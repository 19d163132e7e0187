package com.beldetor.glng.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.dialog.SettingsController
import app.network.siteApi
import app.ui.common.BaseActivity
import app.ui.common.FunctionListener
import app.ui.common.InvalidateMenuTask
import app.ui.common.LaunchCompanionTask
import app.ui.common.StackTraceConsumer
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.schedulers.AndroidSchedulers

class MainActivity : BaseActivity() {

    lateinit var coinsManager: SettingsController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        coinsManager = SettingsController(this)

        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val appBarConfiguration = AppBarConfiguration.Builder(R.id.feedFragment, R.id.configureGamesFragment)
                .setFallbackOnNavigateUpListener(FunctionListener { finish() })
                .build()
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottom_navigation), navController)

        // Set by the pinned shortcut of a game.
        intent.getStringExtra("game_package_name_to_start")?.let { startGame(it) }

        if (!keyNotified && Utils.RootDetector.companionStatus(this) == Utils.RootDetector.CompanionStatus.INSTALLED) {
            LaunchCompanionTask(this).run()
        }

        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
        disposables.add(siteApi.fetchVersion(versionCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.currentVersion > versionCode) {
                        AlertDialog.Builder(this)
                                .setTitle(it.currentVersionName)
                                .setMessage(it.changelog)
                                .setPositiveButton(R.string.ok, null)
                                .show()
                    }
                }, StackTraceConsumer))
    }

    fun startGame(packageName: String) {
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1, 2 -> InvalidateMenuTask(this).run()
            3 -> if (resultCode == Activity.RESULT_OK) coinsManager.onRewardedVideoShown()
        }
    }

    companion object {
        var keyNotified = false
    }
}
