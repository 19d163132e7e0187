package app.ui.common

import androidx.navigation.ui.AppBarConfiguration

// The given function is accepted but not stored.
class FunctionListener(function: () -> Unit) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean = false
}
