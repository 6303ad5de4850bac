package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.briretix.student.lib.R;

import java.io.File;

/**
 * A recorded voice comment on a page: speaker icon plus duration label. Tap plays or stops it; a
 * long press shows its delete icon.
 */
public class AudioImageView extends MediaCommentView {

    public boolean isPlaying;

    private final AnimationDrawable anim;
    private File file;

    public AudioImageView(Context context) {
        super(context, Color.rgb(21, 101, 192));
        icon.setBackgroundResource(R.drawable.audio_play_anim);
        anim = (AnimationDrawable) icon.getBackground();
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            activity.stopPlayingAudio();
        } else {
            activity.playMp3(getSign(), this);
        }
    }

    @Override
    DeleteView deleteView() {
        return activity.getDeleteAudio(getSign());
    }

    /** The duration as shown, e.g. 1'15". */
    public void setText(String text) {
        this.text.setText(text);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void startAnim() {
        anim.start();
        isPlaying = true;
    }

    public void stopAnim() {
        anim.stop();
        anim.selectDrawable(0);
        isPlaying = false;
    }
}
