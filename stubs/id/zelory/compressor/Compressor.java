// Stand-in for an outside image compressor library (not served by the registries used here).
// Written only from the callers in this project; it is not the real library.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/** Stand-in image compressor with chainable settings. */
public class Compressor {

    public Compressor(Context context) {
    }

    public Compressor setQuality(int quality) {
        return this;
    }

    public Compressor setMaxWidth(int maxWidth) {
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat format) {
        return this;
    }

    public Bitmap compressToBitmap(File file) throws IOException {
        return null;
    }
}
