/*
 * Stand-in for the picture-picker library's OnPicturePickListener (no registry serves that
 * library): written from this app's calls only, not the library's own code.
 */
package net.soulwolf.image.picturelib.listener;

import java.util.List;

/** Receives the picked pictures' file paths, or the failure. */
public interface OnPicturePickListener {
    void onSuccess(List<String> pictures);

    void onError(Exception e);
}
