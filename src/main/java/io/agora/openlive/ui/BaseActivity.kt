package io.agora.openlive.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.agora.openlive.model.EngineConfig
import io.agora.openlive.model.MyEngineEventHandler
import io.agora.openlive.model.Worker

import io.agora.rtc.RtcEngine

/**
 * Base of the screens that take part in a video call. initUIandEvent runs once the activity is
 * created and deInitUIandEvent when it is destroyed. The engine is made only when first asked for,
 * so a screen that never asks needs no camera.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Runs after onCreate and onStart, so the views a subclass inflates in onCreate already exist.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initUIandEvent()
    }

    override fun onDestroy() {
        // Before super.onDestroy, so the subclass can still reach its views and the engine while
        // leaving the call.
        deInitUIandEvent()
        super.onDestroy()
    }

    protected abstract fun initUIandEvent()

    protected abstract fun deInitUIandEvent()

    /**
     * Nothing is cached here; each call goes through Worker.of, which replaces the worker only
     * when the application differs.
     */
    fun worker(): Worker = Worker.of(this)

    fun rtcEngine(): RtcEngine = worker().getRtcEngine()

    fun config(): EngineConfig = worker().getEngineConfig()

    fun event(): MyEngineEventHandler = worker().eventHandler
}
