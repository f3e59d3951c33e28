/*
 * Configures a home-screen widget. It reports success with the widget id immediately, then either
 * sends the user to log in or shows the locations screen.
 */
package com.android.vpn.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityWidgetConfigurationBinding

class WidgetConfigurationActivity : BaseActivity<ViewBinding>() {

    private var resultIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the extras or the id are missing, the id falls back to 0.
        val appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
        resultIntent = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // The result is set before the branch, so both the login redirect and a later back press
        // return RESULT_OK with the same id.
        setResult(Activity.RESULT_OK, resultIntent)

        // A null token and an empty token both count as signed out. In that case the activity
        // finishes after starting LoginActivity.
        if (AppState.getToken().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            val binding = ActivityWidgetConfigurationBinding.inflate(layoutInflater)
            setContentView(binding.root)
            bindViews(binding.root)
            actionBar?.title?.setText(R.string.LocationsPage_Title)
            actionBar?.backButton?.setOnClickListener { finish() }
        }
    }
}
