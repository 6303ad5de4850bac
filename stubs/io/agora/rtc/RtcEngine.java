// Stand-in for an outside video-call service SDK (not served by any package registry).
// Written only from the callers in this project; it is not the real library.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.video.VideoEncoderConfiguration;

/** Stand-in video-call engine: one instance per call, made by {@link #create}. */
public class RtcEngine {

    protected RtcEngine() {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine();
    }

    public static void destroy() {
    }

    public int enableVideo() { return 0; }

    public int disableVideo() { return 0; }

    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }

    public int setParameters(String parameters) { return 0; }

    public int enableDualStreamMode(boolean enabled) { return 0; }

    public int setLogFile(String filePath) { return 0; }

    public int setLocalVideoRenderer(AgoraTextureView render) { return 0; }

    public int setRemoteVideoRenderer(int uid, AgoraTextureView render) { return 0; }

    public int enableLocalAudio(boolean enabled) { return 0; }

    public int muteLocalAudioStream(boolean muted) { return 0; }

    public int enableLocalVideo(boolean enabled) { return 0; }

    public int muteLocalVideoStream(boolean muted) { return 0; }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) { return 0; }

    public int leaveChannel() { return 0; }

    public int setRemoteVideoStreamType(int uid, int streamType) { return 0; }

    /** Returns 0 on success. */
    public int switchCamera() { return 0; }
}
