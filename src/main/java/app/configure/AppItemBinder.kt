/*
 * Binds one ConfigureGameViewModel to a list row. It looks up the package's label and icon through
 * the fragment's PackageManager, then shows whether a stored configuration exists and whether it
 * is enabled. The row itself, the remove button and the options button each get a listener that
 * holds this binder and the model, and those listeners reach the fragment through owner.
 */
package app.configure

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.beldetor.glng.R
import com.beldetor.glng.ui.configure.FragmentHolder
import android.view.View
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

class AppItemBinder<M>(val owner: FragmentHolder) : BaseViewRenderer.Binder<M, ViewFinder> {

    override fun bindView(o: M & Any, b: ViewFinder, list: MutableList<Any>) {
        // The cast throws ClassCastException if this binder is registered for any other model
        // type.
        val model = (o as ConfigureGameViewModel)
        val packageName = model.packageName
        // The package name is set before the lookup, so it still shows when the context or
        // PackageManager is null.
        b.setText(R.id.text_view_pkg, packageName)

        val ctx = owner.fragment.context
        if (ctx != null) {
            val pm = ctx.packageManager
            if (pm != null) {
                try {
                    // This throws for a package that is not installed. The catch then shows the
                    // package name as the label and clears the package text and the icon.
                    val ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    b.setText(R.id.text_view_label, AppLabelCache.loadLabelOrGetFromCache(ai, pm))
                    b.setText(R.id.text_view_pkg, ai.packageName)
                    b.setImageDrawable(R.id.icon, ai.loadIcon(pm))
                } catch (e: Exception) {
                    b.setText(R.id.text_view_label, packageName)
                    b.setText(R.id.text_view_pkg, null as CharSequence?)
                    b.setImageDrawable(R.id.icon, null as Drawable?)
                }
            }
        }
        val config = model.config
        val gameConfigurationJSONObject = config?.config
        // The default of true applies only when there is no config or its inner config is null;
        // otherwise optBoolean decides.
        val isConfigEnable = gameConfigurationJSONObject?.optBoolean("custom_enable") ?: true

        // There are three outcomes. A null config gives config_not_found even though
        // isConfigEnable is then true. A stored config gives found or found_disabled depending on
        // the flag.
        b.setText(R.id.text_view_config_exists, if (isConfigurableApp(model))
            if (isConfigEnable)
                R.string.config_found
            else
                R.string.config_found_disabled
        else
            R.string.config_not_found)

        // The color uses the same three-way choice as the text above, so the two always agree.
        b.setTextColor(R.id.text_view_config_exists, owner.fragment.resources.getColor(if (isConfigurableApp(model))
            if (isConfigEnable)
                R.color.configurationMatches
            else
                R.color.configurationDisabled
        else
            R.color.configurationDoesNotMatch))

        b.getRootView<View>().setOnClickListener(OpenConfigClickListener(this, model))

        // The remove button is hidden without a stored config, though its listener is still
        // attached.
        b.setVisible(R.id.button_remove, isConfigurableApp(model))
        b.setOnViewClickListener(R.id.button_remove, RemoveConfigClickListener(this, model))
        b.setOnViewClickListener(R.id.button_options, ConfigOptionsClickListener(this, model))
    }

    // Only a package with a stored configuration can have it removed.
    private fun isConfigurableApp(model: ConfigureGameViewModel) = model.config != null
}
