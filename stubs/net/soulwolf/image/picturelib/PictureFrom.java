/*
 * Stand-in for the picture-picker library's PictureFrom (no registry serves that library):
 * written from this app's calls only, not the library's own code.
 */
package net.soulwolf.image.picturelib;

/** Where a picture comes from. */
public enum PictureFrom {
    CAMERA, GALLERY
}
