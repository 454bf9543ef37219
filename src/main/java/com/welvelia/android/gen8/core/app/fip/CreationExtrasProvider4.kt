package com.welvelia.android.gen8.core.app.fip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Null safe provider of [CreationExtras].
 * @param extrasProducer The optional [CreationExtras] producer.
 * @param activity The current [ComponentActivity].
 */
internal class CreationExtrasProvider4(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) :
    (() -> CreationExtras) {
    /**
     * The activity's default extras are used only when extrasProducer is null; a given producer
     * always wins.
     */
    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
