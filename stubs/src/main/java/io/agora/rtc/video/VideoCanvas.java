// Stands in for the video-call SDK's VideoCanvas (io.agora.rtc.video), not served by any registry.
package io.agora.rtc.video;

import android.view.View;

/**
 * The view a uid's video is drawn into.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
