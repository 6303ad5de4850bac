/*
 * Stand-in for the MP3 recorder library (no registry serves it), and for the microphone behind
 * it: written from this app's calls only, not the library's own code. It hears no sound: the
 * file it leaves is a playable mp3 of silence as long as the recording lasted.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Records the microphone into an mp3 file. */
public class MP3Recorder {

    /** One MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, mono: a header and silent data. */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private final File file;
    private volatile boolean recording;
    private long startedAt;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** Creates the file; fails when it cannot be created (its folder must exist). */
    public void start() throws IOException {
        if (recording) return;
        new FileOutputStream(file).close();
        startedAt = System.currentTimeMillis();
        recording = true;
    }

    /** Ends the recording: the file gets as many silent frames as the time recorded (at least one). */
    public void stop() {
        if (!recording) return;
        recording = false;
        long frames = Math.max(1, Math.round((System.currentTimeMillis() - startedAt) / FRAME_MS));
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            for (long i = 0; i < frames; i++) out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
