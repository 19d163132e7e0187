package app.zalnolix

import app.gfx.tweaks.ui.config.zalnolix.ZalnolixOptions
import com.beldetor.glng.R
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

open class OptionBinder<T : ZalnolixOptions.Option> : BaseViewRenderer.Binder<T, ViewFinder> {
    override fun bindView(option: T, finder: ViewFinder, payloads: MutableList<Any>) {
        finder.setText(R.id.text, option.text)
    }
}

object OptionItemBinder : OptionBinder<ZalnolixOptions.Item>()
object OptionHeaderBinder : OptionBinder<ZalnolixOptions.Header>()
object OptionSectionBinder : OptionBinder<ZalnolixOptions.Section>()
object OptionFooterBinder : OptionBinder<ZalnolixOptions.Footer>()
object OptionLabelBinder : OptionBinder<ZalnolixOptions.Label>()
object OptionDialogBinder : OptionBinder<ZalnolixOptions.Dialog>()
object DeviceCardBinder : OptionBinder<ZalnolixOptions.DeviceCard>()
object OptionToggleBinder : OptionBinder<ZalnolixOptions.Toggle>()
object OptionGroupBinder : OptionBinder<ZalnolixOptions.Group>()
object OptionRowBinder : OptionBinder<ZalnolixOptions.Row>()
