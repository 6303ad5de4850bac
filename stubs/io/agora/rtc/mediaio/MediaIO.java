// Stand-in for the video-call service's SDK (io.agora.rtc), not served by any package registry.
// Written only from the callers in this project; it is not the real library.
package io.agora.rtc.mediaio;

/** Stand-in holder of the media buffer and pixel format enums. */
public class MediaIO {

    public enum BufferType { BYTE_ARRAY }

    public enum PixelFormat { I420 }

    private MediaIO() {
    }
}
