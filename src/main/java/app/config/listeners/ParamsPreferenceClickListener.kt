package app.config.listeners

import androidx.appcompat.app.AlertController
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.zalnolix.ApplyFakeTemplateClickListener
import app.zalnolix.DeviceCardBinder
import app.zalnolix.DeviceItemBinder
import app.zalnolix.IgnoreClickListener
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
import g.b.k.k_2
import h.d.a.a.f_2

class ParamsPreferenceClickListener(private val owner: PreferenceLoadConsumer) : Preference.d_2 {

    override fun a(preference: Preference): Boolean {
        val context = preference.a_4
        // Callbacks passed to the apply listener: one writes a single key/value pair, the other
        // saves the whole config.
        val putPreferenceValue: (String, String) -> Unit = { key, value ->
            owner.fragment.putPreferenceValue(key, value)
        }
        val refreshAction: () -> Unit = {
            owner.fragment.insertConfig(owner.repository)
        }

        // The dialog has two lists, entries on the left (devices) and their options on the right
        // (params).
        val zalnolix_panel = owner.fragment.layoutInflater.inflate(R.layout.dialog_resolution, null)

        val y_margin = context.resources.getDimensionPixelSize(R.dimen.y_margin)

        val right_adapter = f_2()

        // Every option class shares the item_zalnolix layout but has its own binder.
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Item::class.java, OptionItemBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Header::class.java, OptionHeaderBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Section::class.java, OptionSectionBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Footer::class.java, OptionFooterBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Label::class.java, OptionLabelBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Dialog::class.java, OptionDialogBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.DeviceCard::class.java, DeviceCardBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Toggle::class.java, OptionToggleBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Group::class.java, OptionGroupBinder))
        right_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix, ZalnolixOptions.Row::class.java, OptionRowBinder))

        val settings_right = zalnolix_panel.findViewById<RecyclerView>(R.id.params)
        settings_right.adapter = right_adapter

        // only the first entry starts out checked
        ZalnolixOptions.items.withIndex().forEach {
            it.value.checked = it.index == 0
        }

        // The right list starts with the first entry's section, matching the one entry checked
        // above.
        right_adapter.a(ZalnolixOptions.items[0].section)

        val left_adapter = f_2()
        // The left binder holds the right adapter and y_margin, which ties the two lists together.
        left_adapter.a(h.d.a.a.k.a(R.layout.item_zalnolix_layer, ZalnolixOptions.Entry::class.java, DeviceItemBinder(left_adapter, context, y_margin, right_adapter)))

        val settings_left = zalnolix_panel.findViewById<RecyclerView>(R.id.devices)
        left_adapter.a(ZalnolixOptions.items)
        settings_left.adapter = left_adapter

        val builder = k_2.a(context)
        val window: AlertController.b = builder.a_4
        window.w = zalnolix_panel
        window.v = 0
        window.x = false
        builder.b(R.string.dialog_title_reschpresets)

        // Apply gets the write and save callbacks defined above.
        builder.c(R.string.apply_setting, ApplyFakeTemplateClickListener(putPreferenceValue, refreshAction))

        // Cancel gets neither callback.
        builder.a(R.string.cancel, IgnoreClickListener)
        builder.b()

        return true
    }
}
