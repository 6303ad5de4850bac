// Stand-in for the video-call service's SDK (io.agora.rtc), not served by any package registry.
// Written only from the callers in this project; it is not the real library. There is no cloud,
// camera or renderer here: the engine records what the app asks of it, so its state can be read,
// and delivers the service's events to the kept handler on its own thread, as the service would.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

/** Stand-in video-call engine: one instance per call, made by {@link #create}. */
public class RtcEngine {

    private static RtcEngine current;

    /** The service's callback thread. */
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-events");
        t.setDaemon(true);
        return t;
    });
    private final IRtcEngineEventHandler handler;
    private long joinedAt;

    public final String appId;
    public volatile boolean videoEnabled;
    public volatile int audioProfile = -1, audioScenario = -1;
    public volatile VideoEncoderConfiguration encoderConfiguration;
    public volatile String parameters;
    public volatile boolean dualStream;
    public volatile String logFile;
    public volatile AgoraTextureView localRenderer;
    public volatile boolean localAudioEnabled = true, localAudioMuted, localVideoEnabled = true, localVideoMuted;
    public volatile boolean frontCamera = true;
    public volatile boolean destroyed;
    /** Set while in a channel. */
    public volatile String channel, token;
    public volatile int uid;
    public final Map<Integer, AgoraTextureView> remoteRenderers = new ConcurrentHashMap<>();
    /** Requested stream type (Constants.VIDEO_STREAM_*) per remote uid. */
    public final Map<Integer, Integer> streamTypes = new ConcurrentHashMap<>();

    protected RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("no app id");
        if (current != null) current.events.shutdown();
        current = new RtcEngine(appId, handler);
        return current;
    }

    /** Releases the engine; events not yet delivered, such as onLeaveChannel, are dropped, as the service drops them. */
    public static synchronized void destroy() {
        if (current != null) {
            current.destroyed = true;
            current.events.shutdownNow();
        }
        current = null;
    }

    /** Hands an event to the kept handler on the service's thread, as the service does. */
    public void deliver(final Consumer<IRtcEngineEventHandler> event) {
        try {
            events.execute(new Runnable() {
                @Override
                public void run() {
                    event.accept(handler);
                }
            });
        } catch (RejectedExecutionException destroyed) {
            // no callbacks after destroy
        }
    }

    /** A remote user joins the channel; its first frame (width x height) is decoded next. */
    public void remoteUserJoined(final int remoteUid, final int width, final int height) {
        final int elapsed = elapsed();
        deliver(h -> h.onUserJoined(remoteUid, elapsed));
        deliver(h -> h.onFirstRemoteVideoDecoded(remoteUid, width, height, elapsed()));
    }

    /** A remote user leaves (reason 0 quit, 1 dropped, 2 became audience). */
    public void remoteUserOffline(final int remoteUid, final int reason) {
        remoteRenderers.remove(remoteUid);
        streamTypes.remove(remoteUid);
        deliver(h -> h.onUserOffline(remoteUid, reason));
    }

    private int elapsed() {
        return channel == null ? 0 : (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    public int enableVideo() { videoEnabled = true; return 0; }

    public int disableVideo() { videoEnabled = false; return 0; }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { encoderConfiguration = config; return 0; }

    public int setParameters(String parameters) { this.parameters = parameters; return 0; }

    public int enableDualStreamMode(boolean enabled) { dualStream = enabled; return 0; }

    public int setLogFile(String filePath) { logFile = filePath; return 0; }

    public int setLocalVideoRenderer(AgoraTextureView render) { localRenderer = render; return 0; }

    public int setRemoteVideoRenderer(int uid, AgoraTextureView render) { remoteRenderers.put(uid, render); return 0; }

    public int enableLocalAudio(boolean enabled) { localAudioEnabled = enabled; return 0; }

    public int muteLocalAudioStream(boolean muted) { localAudioMuted = muted; return 0; }

    public int enableLocalVideo(boolean enabled) { localVideoEnabled = enabled; return 0; }

    public int muteLocalVideoStream(boolean muted) { localVideoMuted = muted; return 0; }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        this.token = token;
        this.uid = uid;
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        return 0;
    }

    /** Leaves the channel; onLeaveChannel follows once the service confirms, on the service's thread. */
    public int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        token = null;
        remoteRenderers.clear();
        streamTypes.clear();
        deliver(h -> {
            try {
                Thread.sleep(20); // the service's confirmation; destroy cuts it short
            } catch (InterruptedException destroyed) {
                return;
            }
            h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        });
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) { streamTypes.put(uid, streamType); return 0; }

    /** Swaps between the front and back camera; returns 0 on success. */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }
}
