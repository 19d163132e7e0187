/*
 * Manages rewarded ads and a small token balance for users without the companion app, plus the
 * paywall, key-entry and companion-install dialogs. The balance lives in encrypted preferences as
 * a modPow value written by encodeBalance and read back by readBalance, which also seeds it on
 * first use; addTokens changes it afterwards. showOrLoadAd sets the showWhenLoaded and
 * notifyOnFailure flags, which the Appodeal callbacks consume once each, and onRewardedVideoShown
 * grants the tokens. showPaywallDialog is the entry point for non-premium users and leads to ads,
 * key entry or installing the companion.
 */
package app.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.appodeal.ads.Appodeal
import com.appodeal.ads.RewardedVideoCallbacks
import com.google.android.material.textview.MaterialTextView
import com.beldetor.glng.FakeAd
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.MainActivity

import app.ext.common.util.extensions.getGameConfigurationDao
import app.ext.common.util.extensions.ioAndMain
import io.reactivex.functions.Consumer

import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.math.max
import kotlin.math.min

class SettingsController(val activity: MainActivity) : RewardedVideoCallbacks {
    /**
     * Keys are encrypted with AES256-SIV, which is deterministic so the same key name always finds
     * the same entry, and values with AES256-GCM under a master key kept in the Android keystore.
     */
    val prefs: SharedPreferences = EncryptedSharedPreferences.create(activity, "com.mopub.adtoken", MasterKey.Builder(activity).apply {
        setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
    }.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    private val adCooldownMs = 600000
    /**
     * Set when the user asked for an ad that was not ready; the next load callback shows it, or a
     * load failure opens the FakeAd activity instead, and either path clears it.
     */
    private var showWhenLoaded = false
    /**
     * One-shot flag so only the first load or show failure after a user request shows a toast.
     */
    private var notifyOnFailure = false

    /**
     * Configures the ad SDK, initializes it for rewarded video only and registers this object for
     * the rewarded-video callbacks.
     */
    init {
        Appodeal.disableNetwork(activity, "admob")
        Appodeal.disableLocationPermissionCheck()
        Appodeal.disableWriteExternalStoragePermissionCheck()
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, true)
        Appodeal.initialize(activity, "", Appodeal.REWARDED_VIDEO, true)
        Appodeal.setRewardedVideoCallbacks(this)
        // An ad is pre-cached only for users without the companion and with an empty balance;
        // calling readBalance here also seeds the balance on first run.
        if (!isCompanionInstalled() && readBalance() == 0) {
            Appodeal.cache(activity, Appodeal.REWARDED_VIDEO)
        }
    }

    /**
     * The sum is clamped to 0..9999, so 9998 + 3 is stored as 9999; the stored value is then
     * decoded again and compared with the unclamped sum.
     */
    private fun addTokens(tokens: Int) {
        val balance = readBalance()
        val newBalance = max(0, min(balance + tokens, 9999))
        prefs.edit().putString("adtoken", encodeBalance(newBalance)).apply()
        if (balance + tokens < readBalance()) {
            // throws ArithmeticException when the stored balance is higher than the expected sum
            val x = balance / 0
        }
    }

    /**
     * Adds 3 to the balance, raises it to the power 65537 modulo a number built from the character
     * codes of a string literal, Base64-encodes the decimal result and shifts every character down
     * by one code point; readBalance undoes these steps in reverse order.
     */
    private fun encodeBalance(balance: Int): String {
        val exponent = "".map { it.code.toByte() }.map { it.toString() }.joinToString("")
        val encodedBalance = BigInteger.valueOf(balance + 3L).modPow(BigInteger.valueOf(65537), BigInteger(exponent)).toString()
        return Base64.encodeToString(encodedBalance.toByteArray(), Base64.DEFAULT).map { it - 1 }.joinToString("")
    }

    /**
     * Counts only a network reported as connected; no active network gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectionManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectionManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
    /**
     * Any companion status other than MISSING counts as installed.
     */
    private fun isCompanionInstalled() = Utils.RootDetector.companionStatus(activity) != Utils.RootDetector.CompanionStatus.MISSING
    /**
     * Launches the companion with its flags reset and the show_get_premium_dialog extra set to
     * true; the !! throws if the package has no launch intent.
     */
    private fun openCompanionApp() {
        val intent =
            activity.packageManager.getLaunchIntentForPackage("com.beldetor.companion")
        activity.startActivity(
            intent!!.setFlags(0).putExtra("show_get_premium_dialog", true)
        )
    }

    override fun onRewardedVideoClicked() {
        Log.d("AdManager", "onRewardedVideoClicked")
    }

    override fun onRewardedVideoClosed(p0: Boolean) {
        Log.d("AdManager", "onRewardedVideoClosed")
    }

    override fun onRewardedVideoExpired() {
        Log.d("AdManager", "onRewardedVideoExpired")
    }

    override fun onRewardedVideoFailedToLoad() {
        Log.d("AdManager", "onRewardedVideoLoadFailure")
        // The toast appears once per user request because showOrLoadAd sets the flag and this
        // clears it.
        if (notifyOnFailure) {
            notifyOnFailure = false
            Toast.makeText(activity, R.string.ad_failure_load, Toast.LENGTH_LONG).show()
        }
        // When the user was waiting for this ad and the device is online, the FakeAd activity is
        // started with request code 3 in place of the missing ad.
        if (showWhenLoaded && isNetworkAvailable()) {
            showWhenLoaded = false
            activity.startActivityForResult(Intent(activity, FakeAd::class.java), 3)
        }
    }

    override fun onRewardedVideoFinished(p0: Double, p1: String?) {
        Log.d("AdManager", "onRewardedVideoFinished")
    }

    override fun onRewardedVideoLoaded(p0: Boolean) {
        Log.d("AdManager", "onRewardedVideoLoaded")
        if (showWhenLoaded) {
            showWhenLoaded = false
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
        }
    }

    override fun onRewardedVideoShowFailed() {
        Log.d("AdManager", "onRewardedVideoPlaybackError")
        if (notifyOnFailure) {
            notifyOnFailure = false
            Toast.makeText(activity, R.string.ad_failure_show, Toast.LENGTH_LONG).show()
        }
        // Unlike a load failure, a show failure opens FakeAd whenever the device is online,
        // whether or not the user was waiting for an ad.
        if (isNetworkAvailable()) {
            activity.startActivityForResult(Intent(activity, FakeAd::class.java), 3)
        }
    }

    /**
     * Tokens are granted when the ad is shown, not when it finishes. The day is tracked by an
     * HMAC-SHA384 of today's date in yyyy-MM-dd, keyed with the pattern text itself and passed
     * through hashToken, then compared with the value stored by the previous reward.
     */
    override fun onRewardedVideoShown() {
        Log.d("AdManager", "onRewardedVideoCompleted")
        val hashTime = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val mac = Mac.getInstance("HmacSHA384")
        mac.init(SecretKeySpec("yyyy-MM-dd".toByteArray(), "HmacSHA384"))
        val newHash = Utils.RootDetector.hashToken(mac.doFinal(hashTime.format(Date()).toByteArray()))

        // the first reward of a day grants the larger amount
        val oldHash = prefs.getString("", null)
        val hashesMatch = oldHash != null && oldHash == newHash
        // A new day's hash replaces the stored one, so every later reward that day matches it.
        if (!hashesMatch) {
            prefs.edit().putString("", newHash).apply()
        }

        // Same-day repeats give 1 token; a first daily reward gives 3 with an active companion,
        // otherwise 2.
        if (hashesMatch) {
            addTokens(1)
        }
        else if (Utils.RootDetector.isCompanionActive(activity)) {
            addTokens(3)
        }
        else {
            addTokens(2)
            // Users without the companion are offered it after each first daily reward until they
            // decline; the 2 and 3 formatted into the message match the amounts granted above.
            if (!prefs.getBoolean("nocompanion", false)) {
                AlertDialog.Builder(activity).apply {
                    setTitle(R.string.download_companion_title)
                    setMessage(activity.getString(R.string.download_companion_content_rewarded, 2, 3))
                    setPositiveButton(R.string.download_companion_yes, DownloadCompanionClickListener(this@SettingsController))
                    setNegativeButton(R.string.download_companion_no, NoCompanionClickListener(this@SettingsController))
                }.show()
            }
        }
    }

    /**
     * Opens the companion if it is installed, otherwise runs the install flow.
     */
    private class DownloadCompanionClickListener(private val manager: SettingsController) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, b: Int) {
            if (manager.isCompanionInstalled()) manager.openCompanionApp()
            else manager.promptCompanionInstall()
        }
    }

    /**
     * Declining stores nocompanion so the offer stops, and takes back one token, so a declined
     * first reward nets 2 - 1 = 1, the same as a same-day repeat.
     */
    private class NoCompanionClickListener(private val manager: SettingsController) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, b: Int) {
            manager.prefs.edit().putBoolean("nocompanion", true).apply()
            manager.addTokens(-1)
        }
    }

    /**
     * Serves the configuration lookup in readBalance, so a failed lookup leaves the seeded balance
     * of 1 in place.
     */
    private object ErrorSink: Consumer<Throwable> {
        override fun accept(err: Throwable) {
            // errors are ignored
        }
    }

    /**
     * Arms the failure toast, then shows a cached ad at once, or caches one and lets
     * onRewardedVideoLoaded show it.
     */
    private fun showOrLoadAd(manager: SettingsController) {
        manager.notifyOnFailure = true
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
        }
        else {
            Toast.makeText(activity, R.string.ad_loading_toast, Toast.LENGTH_SHORT).show()
            manager.showWhenLoaded = true
            Appodeal.cache(activity, Appodeal.REWARDED_VIDEO)
        }
    }

    /**
     * Runs the action only when the companion is installed; otherwise shows the paywall without
     * the ad option.
     */
    fun runWithCompanion(action: () -> Unit) {
        if (isCompanionInstalled()) { action() }
        else { showPaywallDialog(false) }
    }

    // If non-null returned, we are non-premium and it is the balance.
    fun getBalanceOrNull() = if (isCompanionInstalled()) null else readBalance()

    /**
     * Shows nothing when the companion is installed. With cannotUseDueToFolder the dialog shows
     * the balance against the 9999 cap and offers an ad for tokens; otherwise it only asks to
     * update and has no positive button.
     */
    fun showPaywallDialog(cannotUseDueToFolder: Boolean) {
        val balance = getBalanceOrNull()
        if (balance != null) {
            val msg = if (cannotUseDueToFolder) activity.getString(R.string.adtoken_selected, balance, 9999) else activity.getString(R.string.download_companion_content_update)
            AlertDialog.Builder(activity).apply {
                setMessage(msg)
                setView(R.layout.dialog_views)
                setNegativeButton(R.string.download_companion_download, DialogInterface.OnClickListener { _, _ ->
                    if (Utils.RootDetector.isCompanionActive(activity)) {
                        // The companion is opened only when it is active and the Play Store
                        // package is present; getPackageInfo throws for a missing package, leaving
                        // the flag false, and every other case falls through to
                        // promptCompanionInstall.
                        var gmsInstalled = false
                        try {
                            activity.packageManager.getPackageInfo("com.android.vending", 0)
                            gmsInstalled = true
                        }
                        catch (e: Exception) {}
                        if (gmsInstalled) {
                            openCompanionApp()
                            return@OnClickListener
                        }
                    }
                    promptCompanionInstall() })
                // The neutral button opens a key-entry dialog whose check button runs
                // KeyEntryAction.
                setNeutralButton(R.string.adtoken_dismiss) { _, _ ->
                    val dlg = AlertDialog.Builder(activity).apply {
                        setTitle(R.string.enter_key_title)
                        setView(R.layout.dialog_enter_key)
                        // The check button gets a null listener here and its real one after show,
                        // because a listener given through setPositiveButton dismisses the dialog
                        // on click, while a View listener keeps it open to show the result.
                        setPositiveButton(R.string.enter_key_check, null)
                    }.show()
                    val button = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                    button.setOnClickListener(ActionClickListener(KeyEntryAction(this@SettingsController, dlg, button)))
                }
                if (cannotUseDueToFolder) {
                    setPositiveButton(R.string.adtoken_get, { _, _ -> showOrLoadAd(this@SettingsController) })
                }
            }.show().let {
                // The description view exists only after show, so its text is swapped here; at the
                // 9999 cap the ad button is disabled because addTokens can add no more.
                if (cannotUseDueToFolder) {
                    it.findViewById<TextView>(R.id.dialogViewsDescription)!!.setText(R.string.adtoken_selected_full)
                    if (balance == 9999) {
                        val button = it.getButton(AlertDialog.BUTTON_POSITIVE)
                        button.isEnabled = false
                    }
                }
            }
        }
    }

    fun promptCompanionInstall() {
        // if rooted and the Play Store is installed then try to install Companion directly
        if (Utils.RootDetector.accessMode(activity) == Utils.RootDetector.AccessMode.ROOTED) {
            var gmsInstalled = false
            try {
                activity.packageManager.getPackageInfo("com.android.vending", 0)
                gmsInstalled = true
            }
            catch (e: Exception) {}
            if (gmsInstalled) {
                // The store listing is opened with request code 2 and the link dialog is skipped.
                activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.beldetor.companion")), 2)
                return
            }
        }
        // otherwise give a link to get Companion elsewhere
        val body = AlertDialog.Builder(activity).apply {
            this.setTitle(R.string.download_companion_title)
            this.setMessage(R.string.download_companion_content_link)
            // The copy button puts the download link on the clipboard.
            this.setPositiveButton(R.string.download_companion_copy) { _, _ ->
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "https://companion.example/links/companion"))
            }
        }.show().findViewById<MaterialTextView>(android.R.id.message)!!
        // A link movement method makes links in the message text respond to taps, and the view is
        // made non-focusable.
        body.movementMethod = LinkMovementMethod.getInstance()
        body.isFocusable = false
    }

    fun readBalance(): Int {
        // On the first read the balance is seeded as 1; an asynchronous lookup then resets it to 0
        // and rebuilds the options menu if any game configurations already exist.
        if (prefs.getString("adtoken", null) == null) {
            prefs.edit().putString("adtoken", encodeBalance(1)).apply()
            activity.getGameConfigurationDao()
                .getAll()
                .ioAndMain()
                .subscribe({ matchermatches -> if (!matchermatches.isEmpty()) {
                    prefs.edit().putString("adtoken", encodeBalance(0)).apply()
                    activity.invalidateOptionsMenu() } }, ErrorSink)
        }
        // Decoding reverses encodeBalance: shift each character up by one, Base64-decode, parse
        // the digits, then try balances 1 to 10 until one encodes to the same number.
        val decoded = prefs.getString("adtoken", null)!!
            .map { it + 1 }.joinToString("")
        val encodedBalance = BigInteger(String(Base64.decode(decoded, Base64.DEFAULT)))
        val exponent = BigInteger("".map { it.code.toByte() }.map { it.toString() }.joinToString(""))
        var balance = 0
        for (i in 1..10) {
            if (BigInteger.valueOf(i + 3L).modPow(BigInteger.valueOf(65537), exponent) == encodedBalance) {
                balance = i
                break
            }
        }
        // Only balances 1 to 10 are recognised; a stored 0, or any value with no match, reads as
        // 0.
        return balance
    }
}
