package app.config.listeners

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.zalnolix.ApplyFakeTemplateClickListener
import app.zalnolix.DeviceCardBinder
import app.zalnolix.DeviceItemBinder
import app.configure.NoOpClickListener
import app.zalnolix.OptionDialogBinder
import app.zalnolix.OptionFooterBinder
import app.zalnolix.OptionGroupBinder
import app.zalnolix.OptionHeaderBinder
import app.zalnolix.OptionItemBinder
import app.zalnolix.OptionLabelBinder
import app.zalnolix.OptionRowBinder
import app.zalnolix.OptionSectionBinder
import app.zalnolix.OptionToggleBinder
import app.gfx.tweaks.ui.config.zalnolix.ZalnolixOptions
import com.beldetor.glng.R
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer

class ParamsPreferenceClickListener(private val owner: PreferenceLoadConsumer) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = preference.context
        // Callbacks passed to the apply listener: one writes a single key/value pair, the other
        // saves the whole config.
        val putPreferenceValue: (String, String) -> Unit = { key, value ->
            GameConfigurationActivity.SettingsFragment.putPreferenceValue(owner.fragment, key, value)
        }
        val refreshAction: () -> Unit = {
            GameConfigurationActivity.SettingsFragment.applyConfig(owner.fragment, owner.repository)
        }

        // The dialog has two lists, entries on the left (devices) and their options on the right
        // (params).
        val zalnolix_panel = owner.fragment.layoutInflater.inflate(R.layout.dialog_resolution, null)

        val y_margin = context.resources.getDimensionPixelSize(R.dimen.y_margin)

        val right_adapter = RendererRecyclerViewAdapter()

        // Every option class shares the item_zalnolix layout but has its own binder.
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Item::class.java, OptionItemBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Header::class.java, OptionHeaderBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Section::class.java, OptionSectionBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Footer::class.java, OptionFooterBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Label::class.java, OptionLabelBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Dialog::class.java, OptionDialogBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.DeviceCard::class.java, DeviceCardBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Toggle::class.java, OptionToggleBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Group::class.java, OptionGroupBinder))
        right_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix, ZalnolixOptions.Row::class.java, OptionRowBinder))

        val settings_right = zalnolix_panel.findViewById<RecyclerView>(R.id.params)
        settings_right.adapter = right_adapter

        // only the first entry starts out checked
        ZalnolixOptions.items.withIndex().forEach {
            it.value.checked = it.index == 0
        }

        // The right list starts with the first entry's section, matching the one entry checked
        // above.
        right_adapter.setItems(ZalnolixOptions.items[0].section)

        val left_adapter = RendererRecyclerViewAdapter()
        // The left binder holds the right adapter and y_margin, which ties the two lists together.
        left_adapter.registerRenderer(ViewRenderer(R.layout.item_zalnolix_layer, ZalnolixOptions.Entry::class.java, DeviceItemBinder(left_adapter, context, y_margin, right_adapter)))

        val settings_left = zalnolix_panel.findViewById<RecyclerView>(R.id.devices)
        left_adapter.setItems(ZalnolixOptions.items)
        settings_left.adapter = left_adapter

        val builder = AlertDialog.Builder(context)
        builder.setView(zalnolix_panel)
        builder.setTitle(R.string.dialog_title_reschpresets)

        // Apply gets the write and save callbacks defined above.
        builder.setPositiveButton(R.string.apply_setting, ApplyFakeTemplateClickListener(putPreferenceValue, refreshAction))

        // Cancel gets neither callback.
        builder.setNegativeButton(R.string.cancel, NoOpClickListener)
        builder.show()

        return true
    }
}
