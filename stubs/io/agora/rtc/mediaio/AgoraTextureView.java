// Stand-in for an outside video-call service SDK (not served by any package registry).
// Written only from the callers in this project; it is not the real library.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in view that renders one video stream. */
public class AgoraTextureView extends View {

    public AgoraTextureView(Context context) {
        super(context);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
    }

    public void setMirror(boolean mirror) {
    }

    /** The current frame. */
    public Bitmap getBitmap() {
        return null;
    }
}
