/*
 * On click, shows the given message in an AlertDialog built on the image view's context. The owner
 * argument is accepted but not stored.
 */
package app.zalnolix

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

internal class MessageClickListener(private val imageView: ImageView, owner: PreferenceManager, private val message: String) : View.OnClickListener {
    override fun onClick(view: View) {
        AlertDialog.Builder(imageView.context).setMessage(message).show()
    }

}
