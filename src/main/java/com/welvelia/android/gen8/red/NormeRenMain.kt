/*
 * Splash screen whose behavior comes from SplashActivity. It only adds the
 * normeren_splash_activity layout, set after the base onCreate has run.
 */
package com.welvelia.android.gen8.red

import android.os.Bundle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import com.welvelia.android.normeren.R
import app.glide.SplashActivity
import org.slf4j.LoggerFactory

@ExperimentalMaterial3WindowSizeClassApi
@ExperimentalMaterial3Api
class NormeRenMain : SplashActivity() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(NormeRenMain::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so the base splash setup runs before the layout is inflated.
        setContentView(R.layout.normeren_splash_activity)
    }
}
