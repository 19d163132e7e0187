package com.beldetor.glng

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Base64
import app.network.backendApi
import io.reactivex.Single
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.InflaterInputStream
import java.util.zip.ZipFile

object Utils {

    // The manager app that grants root or ADB access; its version is shown beside the status.
    private const val ROOT_MANAGER_PACKAGE = "com.topjohnwu.magisk"

    fun isGame(packageManager: PackageManager, packageName: String): Boolean = try {
        val info = packageManager.getApplicationInfo(packageName, 0)
        @Suppress("DEPRECATION")
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME) ||
                info.flags and ApplicationInfo.FLAG_IS_GAME != 0
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun rootVersion(context: Context): String? = versionName(context, ROOT_MANAGER_PACKAGE)

    // The virtual space that hosts this app, if any, is the package that owns its data folder.
    fun finderVersion(context: Context): String? = RootDetector.virtualSpaceHost(context)?.let { versionName(context, it) }

    private fun versionName(context: Context, packageName: String): String? = try {
        context.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    object RootDetector {

        enum class EngineType { UNITY_IL2CPP, UNITY_MONO, OTHER }

        enum class AccessMode { ROOTED, FAILED_VSPACE, RETARDED_VSPACE, VSPACE, ADB, NONE }

        enum class CompanionStatus { MISSING, INSTALLED, ACTIVE }

        private const val COMPANION_PACKAGE = "com.beldetor.companion"
        private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/su/bin/su")
        private val engines = ConcurrentHashMap<String, EngineType>()

        // Looks for the engine's native library in the installed library folder, then in the APK.
        fun detectEngine(context: Context, packageName: String): EngineType {
            val info = context.packageManager.getApplicationInfo(packageName, 0)
            val libraries = File(info.nativeLibraryDir ?: "").list()?.toMutableList() ?: mutableListOf()
            (listOf(info.sourceDir) + (info.splitSourceDirs ?: emptyArray())).filter { it != null && File(it).isFile }.forEach { apk ->
                try {
                    ZipFile(apk).use { zip -> zip.entries().asSequence().mapTo(libraries) { it.name.substringAfterLast('/') } }
                } catch (e: IOException) {
                }
            }
            val engine = when {
                libraries.contains("libil2cpp.so") -> EngineType.UNITY_IL2CPP
                libraries.any { it.startsWith("libmono") && it.endsWith(".so") } -> EngineType.UNITY_MONO
                else -> EngineType.OTHER
            }
            engines[packageName] = engine
            return engine
        }

        fun cachedEngine(context: Context, packageName: String): EngineType? = engines[packageName]

        // Inverse of the share export; a text that is no such link decodes to an empty string.
        fun decodeLink(link: String): String = try {
            val bytes = Base64.decode(link, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            InflaterInputStream(ByteArrayInputStream(bytes)).readBytes().toString(Charset.defaultCharset())
        } catch (e: IOException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }

        internal fun virtualSpaceHost(context: Context): String? {
            val parts = (context.applicationInfo.dataDir ?: return null).split('/')
            val owner = if (parts.getOrNull(2) == "user") parts.getOrNull(4) else parts.getOrNull(3)
            return if (parts.getOrNull(1) == "data" && owner != null && owner != context.packageName) owner else null
        }

        fun accessMode(context: Context): AccessMode {
            val host = virtualSpaceHost(context)
            return when {
                SU_PATHS.any { File(it).exists() } -> AccessMode.ROOTED
                context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED -> AccessMode.ADB
                host == null -> AccessMode.NONE
                versionName(context, host) == null -> AccessMode.RETARDED_VSPACE
                context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0 -> AccessMode.FAILED_VSPACE
                else -> AccessMode.VSPACE
            }
        }

        // An installed companion stays inactive until it has been started once.
        fun companionStatus(context: Context): CompanionStatus = try {
            val info = context.packageManager.getApplicationInfo(COMPANION_PACKAGE, 0)
            if (info.flags and ApplicationInfo.FLAG_STOPPED != 0) CompanionStatus.INSTALLED else CompanionStatus.ACTIVE
        } catch (e: PackageManager.NameNotFoundException) {
            CompanionStatus.MISSING
        }

        fun isCompanionActive(context: Context) = companionStatus(context) == CompanionStatus.ACTIVE

        fun hashToken(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

        fun verifyKey(key: String, activity: Activity): Single<Boolean> {
            val deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            return backendApi.activate(key, deviceId).singleOrError().map { it.activation != null }
        }
    }
}
