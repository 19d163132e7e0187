package app.zalnolix

import android.content.DialogInterface
import app.gfx.tweaks.ui.config.zalnolix.ZalnolixOptions

/**
 * Writes each value of the checked template, then saves the configuration.
 */
class ApplyFakeTemplateClickListener(
    private val putPreferenceValue: (String, String) -> Unit,
    private val refreshAction: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        ZalnolixOptions.items.filter { it.checked }.forEach { entry ->
            entry.values.forEach { (key, value) -> putPreferenceValue(key, value) }
        }
        refreshAction()
    }
}
