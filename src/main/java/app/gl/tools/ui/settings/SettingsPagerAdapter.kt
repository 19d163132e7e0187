package app.gl.tools.ui.settings

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.beldetor.glng.R
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

/**
 * The pages of the configuration screen: the game's settings.
 */
class SettingsPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = GameConfigurationActivity.SettingsFragment()

    override fun getPageTitle(position: Int): CharSequence = context.getString(R.string.tab_settings)

    override fun getCount() = 1
}
