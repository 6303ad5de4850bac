// Stand-in for the video-call service's SDK (io.agora.rtc), not served by any package registry.
// Written only from the callers in this project; it is not the real library. No frames arrive
// here, so the view draws a placeholder: a dark fill and its tag (the stream it shows).
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in view that renders one video stream. */
public class AgoraTextureView extends View {

    static final int FILL = Color.rgb(38, 50, 56);

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AgoraTextureView(Context context) {
        super(context);
        text.setColor(Color.WHITE);
        text.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        text.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
    }

    /** Shows the stream flipped left to right. */
    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1 : 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(FILL);
        if (getTag() != null) canvas.drawText(String.valueOf(getTag()), text.getTextSize() / 2, text.getTextSize() * 1.5f, text);
    }

    /** The current frame: the placeholder fill, at the view's size (at least 1 x 1). */
    public Bitmap getBitmap() {
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(FILL);
        return frame;
    }
}
