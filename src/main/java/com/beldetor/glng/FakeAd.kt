package com.beldetor.glng

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

/**
 * The in-house screen shown when no ad can be shown; closing it grants the reward.
 */
class FakeAd : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_ad)
        findViewById<Button>(R.id.fake_ad_close).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
