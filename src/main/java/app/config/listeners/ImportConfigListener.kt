package app.config.listeners

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import org.json.JSONException
import org.json.JSONObject

class ImportConfigListener(val activity: GameConfigurationActivity, val editText: EditText) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        val showError: () -> Unit = { Toast.makeText(activity, R.string.err_invalid_export, Toast.LENGTH_SHORT).show() }

        try {
            val link = editText.text.toString()
            if (link.isEmpty()) {
                showError()
                return
            }

            // Input without the share prefix is passed on whole, because substringAfter returns
            // the original string when the delimiter is missing.
            val subsBetween = link.substringAfter("config-share.example/c?d=")
            val decoded = Utils.RootDetector.decodeLink(subsBetween)

            GameConfigurationActivity.saveConfiguration(activity, JSONObject(decoded))
        } catch (e: JSONException) {
            showError()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
