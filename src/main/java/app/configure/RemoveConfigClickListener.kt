/*
 * Asks for confirmation, then deletes the package's stored configuration with DeleteConfigCallable
 * on the fragment's dao, scheduled through ioAndMain. Success and failure are only logged.
 */
package app.configure

import android.app.AlertDialog
import android.util.Log
import android.view.View
import app.config.DeleteConfigCallable
import app.ext.common.util.extensions.ioAndMain
import com.beldetor.glng.R
import io.reactivex.Completable

class RemoveConfigClickListener(private val owner: AppItemBinder<*>, private val entry: ConfigureGameViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        // Nothing is deleted until Yes is pressed. Cancel uses the shared no-op listener and only
        // closes the dialog.
        AlertDialog.Builder(owner.owner.fragment.context)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.yes) { _, _ -> Completable.fromCallable(DeleteConfigCallable(owner.owner.fragment.dao, entry.packageName)).ioAndMain()
                        .subscribe({ Log.i("ConfigureGamesFragment", "config for ${entry.packageName} removed") }, { t -> Log.e("ConfigureGamesFragment", "error remove config for ${entry.packageName}") }) }
                .setNegativeButton(R.string.cancel, NoOpClickListener)
                .show()
    }
}
