package app.ui.common

import com.beldetor.glng.ui.configure.ConfigureGamesFragment

class ConfigureGameCallback(private val owner: ConfigListConsumer) : (String) -> Unit {
    /**
     * Uses the activity that the owning LoadConfigAction was built with.
     */
    override fun invoke(pckage: String) {
        ConfigureGamesFragment.startGame(owner.owner.activity, pckage)
    }
}
