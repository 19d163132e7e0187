/*
 * Opens the configuration screen for the row's package. It does nothing when the fragment has no
 * activity.
 */
package app.configure

import android.view.View
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

class OpenConfigClickListener(private val owner: AppItemBinder<*>, private val entry: ConfigureGameViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.owner.fragment.activity?.let { it.startActivity(GameConfigurationActivity.createIntent(it, entry.packageName)) }
    }
}
