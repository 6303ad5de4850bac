// Stand-in for the video-call service's SDK (io.agora.rtc), not served by any package registry.
// Written only from the callers in this project; it is not the real library.
package io.agora.rtc;

/** Stand-in callback base for engine events, delivered on the engine's thread; subclasses override only what they need. */
public abstract class IRtcEngineEventHandler {

    /** Call statistics passed to {@link #onLeaveChannel}. */
    public static class RtcStats {
    }

    public IRtcEngineEventHandler() {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onMicrophoneEnabled(boolean enabled) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }
}
