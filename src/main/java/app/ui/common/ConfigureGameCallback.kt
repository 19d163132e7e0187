/*
 * Starts the game for the package picked in the dialog, using the activity of the consumer's
 * owning action.
 */
package app.ui.common


class ConfigureGameCallback(private val owner: ConfigListConsumer) : (String) -> Unit {
    override fun invoke(pckage: String) {
        owner.owner.activity.startGame(pckage)
    }
}
