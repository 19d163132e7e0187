package app.configure

import app.config.RoomGameConfiguration
import h.d.a.a.h_2

/**
 * config may be null; the binder then treats custom settings as enabled.
 */
data class ConfigureGameViewModel(val packageName: String, val config: RoomGameConfiguration?) : h_2
