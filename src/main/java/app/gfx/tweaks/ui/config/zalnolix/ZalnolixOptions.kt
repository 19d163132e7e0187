package app.gfx.tweaks.ui.config.zalnolix

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

/**
 * The device templates of the params dialog: each entry lists the values it writes and the
 * section that describes it.
 */
object ZalnolixOptions {

    open class Option(val text: String) : ViewModel
    class Item(text: String) : Option(text)
    class Header(text: String) : Option(text)
    class Section(text: String) : Option(text)
    class Footer(text: String) : Option(text)
    class Label(text: String) : Option(text)
    class Dialog(text: String) : Option(text)
    class DeviceCard(text: String) : Option(text)
    class Toggle(text: String) : Option(text)
    class Group(text: String) : Option(text)
    class Row(text: String) : Option(text)

    class Entry(val name: String, val values: Map<String, String>, val section: List<ViewModel>, var checked: Boolean = false) : ViewModel

    private fun entry(name: String, model: String, gpu: String) = Entry(
        name,
        mapOf("device_model" to model, "device_gpu" to gpu),
        listOf(Header(name), DeviceCard(model), Row("GPU: $gpu"), Footer("Apply writes the model and the GPU"))
    )

    val items = listOf(
        entry("Phone A", "Generic Phone A", "Adreno (TM) 640"),
        entry("Phone B", "Generic Phone B", "Mali-G76"),
        entry("Tablet", "Generic Tablet", "PowerVR Rogue GE8320")
    )
}
