package io.agora.openlive.model

import android.util.Size

/**
 * APP_ID names this app to the video cloud. VIDEO_DIMENSIONS are the video sizes offered, lowest
 * first; the lesson screen picks index 2 unless a preference says otherwise.
 */
object ConstantApp {
    const val APP_ID = "barton.edu.app"

    /**
     * Order matters: the lesson screen's default is index 2, so inserting a size shifts that
     * default.
     */
    val VIDEO_DIMENSIONS = arrayOf(Size(320, 240), Size(480, 360), Size(640, 480), Size(1280, 720))
}
