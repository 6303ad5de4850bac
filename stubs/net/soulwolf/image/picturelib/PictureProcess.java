/*
 * Stand-in for the picture-picker library's PictureProcess (no registry serves that library):
 * written from this app's calls only, not the library's own code.
 */
package net.soulwolf.image.picturelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

/** Takes a picture with the camera or picks some from the gallery, for an activity or a fragment. */
public class PictureProcess {

    private final Activity activity;
    private final Fragment fragment;

    public PictureProcess(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PictureProcess(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setOrientation(int orientation) {
    }

    public void setPictureFrom(PictureFrom from) {
    }

    public void setClip(boolean clip) {
    }

    public void setMaxPictureCount(int count) {
    }

    public void execute(OnPicturePickListener listener) {
    }

    public void onProcessResult(int requestCode, int resultCode, Intent data) {
    }
}
