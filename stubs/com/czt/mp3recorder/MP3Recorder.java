/*
 * Stand-in for the MP3 recorder library (no registry serves it), and for the microphone behind
 * it: written from this app's calls only, not the library's own code. It records no sound.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

/** Records the microphone into an mp3 file. */
public class MP3Recorder {

    private final File file;
    private boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
    }

    public void stop() {
    }

    public boolean isRecording() {
        return recording;
    }
}
