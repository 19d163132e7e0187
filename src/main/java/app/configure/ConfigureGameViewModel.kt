/*
 * Row model pairing a package name with its stored configuration, or null when none exists.
 */
package app.configure

import app.config.RoomGameConfiguration
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

data class ConfigureGameViewModel(val packageName: String, val config: RoomGameConfiguration?) : ViewModel
