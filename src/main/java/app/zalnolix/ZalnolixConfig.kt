/*
 * Pairs a preference key with a title string resource and defines the fixed option list CONFIGS
 * along with preset subsets of it. Each subset picks CONFIGS entries by index, and presets orders
 * them as basic, minimal, fast, extended. Reordering CONFIGS would silently change every preset.
 */
package app.zalnolix

import androidx.annotation.StringRes
import com.beldetor.glng.R

data class ZalnolixConfig(var pref_name: String, @param:StringRes var title_id: Int) {
    companion object {
        @JvmField
        val CONFIGS = arrayOf(
                ZalnolixConfig("in_zalnolix_viewscissor", R.string.name_zalnolix_viewscissor),
                ZalnolixConfig("in_zalnolix_copytex", R.string.name_zalnolix_copytex),
                ZalnolixConfig("in_zalnolix_framebuffer", R.string.name_zalnolix_framebuffer),
                ZalnolixConfig("in_zalnolix_ignoresystem_fb", R.string.name_zalnolix_ignoresystem_fb),
                ZalnolixConfig("in_zalnolix_ignoresystem", R.string.name_zalnolix_ignoresystem),
                ZalnolixConfig("in_zalnolix_ignorezerodepth", R.string.name_zalnolix_ignorezerodepth),
                ZalnolixConfig("in_zalnolix_viewscissor_get", R.string.name_zalnolix_viewscissor_get),
                ZalnolixConfig("in_zalnolix_egl_origsize", R.string.name_zalnolix_egl_origsize),
                ZalnolixConfig("in_zalnolix_square", R.string.name_zalnolix_square),
                ZalnolixConfig("in_zalnolix_shader", R.string.name_zalnolix_shader))

        /**
         * basicSet is CONFIGS 0 through 4: viewscissor, copytex, framebuffer, ignoresystem_fb and
         * ignoresystem.
         */
        @JvmField
        var basicSet = arrayOf(CONFIGS[0], CONFIGS[1], CONFIGS[2], CONFIGS[3], CONFIGS[4])
        /**
         * extendedSet is basicSet plus square and shader, at indexes 8 and 9.
         */
        @JvmField
        var extendedSet = arrayOf(CONFIGS[0], CONFIGS[1], CONFIGS[2], CONFIGS[3], CONFIGS[4], CONFIGS[8], CONFIGS[9])
        /**
         * minimalSet holds only ignoresystem, at index 4.
         */
        @JvmField
        var minimalSet = arrayOf(CONFIGS[4])
        /**
         * fastSet takes indexes 0, 1, 2, 5 and 7. Index 6, viewscissor_get, is in no preset.
         */
        @JvmField
        var fastSet = arrayOf(CONFIGS[0], CONFIGS[1], CONFIGS[2], CONFIGS[5], CONFIGS[7])
        // Preset option groups, indexed by preset position
        @JvmField
        var presets = arrayOf(basicSet, minimalSet, fastSet, extendedSet)
    }
}
