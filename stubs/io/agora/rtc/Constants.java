// Stand-in for the video-call service's SDK (io.agora.rtc), not served by any package registry.
// Written only from the callers in this project; it is not the real library.
package io.agora.rtc;

/** Stand-in engine constants. */
public class Constants {
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;

    private Constants() {
    }
}
