/*
 * Shows a chooser with Start, plus Create shortcut when pinned shortcuts are supported. Index 0
 * starts the game. Index 1 creates a pinned shortcut for the package inside the activity's
 * coinsManager.runWithCompanion block.
 */
package app.configure

import android.app.AlertDialog
import android.view.View
import com.beldetor.glng.R
import com.beldetor.glng.ui.MainActivity
import com.beldetor.glng.ui.configure.ConfigureGamesFragment

class ConfigOptionsClickListener(private val owner: AppItemBinder<*>, private val entry: ConfigureGameViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        AlertDialog.Builder(owner.owner.fragment.context)
                .setItems(if (ConfigureGamesFragment.isPinShortcutSupported(owner.owner.fragment.requireActivity()))
                    arrayOf(owner.owner.fragment.getString(R.string.start), owner.owner.fragment.getString(R.string.create_shortcut))
                else
                    arrayOf(owner.owner.fragment.getString(R.string.start))) { _, i ->
                    when (i) {
                        0 -> owner.owner.fragment.startGame(entry.packageName)
                        1 -> {
                            // Support is checked again at click time. Index 1 is only offered when
                            // the first check passed.
                            if (ConfigureGamesFragment.isPinShortcutSupported(owner.owner.fragment.requireActivity())) {
                                // The cast throws if the hosting activity is not MainActivity.
                                val mainActivity = owner.owner.fragment.activity as MainActivity
                                mainActivity.coinsManager.runWithCompanion {
                                    // The activity is read again inside the block, and no shortcut
                                    // is made if it is null then.
                                    owner.owner.fragment.activity?.let { ConfigureGamesFragment.createPinnedShortcut(it, entry.packageName) }
                                }
                            }
                        }
                    }
                }
                .show()
    }
}
