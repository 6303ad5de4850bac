/*
 * Plain AgoraTextureView subclass that adds no behaviour and simply forwards the code and
 * XML-inflation constructors to the base class.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.util.AttributeSet;

import io.agora.rtc.mediaio.AgoraTextureView;

public class MyAgoraTextureView extends AgoraTextureView {
    public MyAgoraTextureView(Context context) {
        super(context);
    }

    public MyAgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
