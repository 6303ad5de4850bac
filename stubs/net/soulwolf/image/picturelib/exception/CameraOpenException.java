/*
 * Stand-in for the picture-picker library's CameraOpenException (no registry serves that
 * library): written from this app's calls only, not the library's own code.
 */
package net.soulwolf.image.picturelib.exception;

/** No camera app could be opened. */
public class CameraOpenException extends Exception {
    public CameraOpenException(String message) {
        super(message);
    }
}
