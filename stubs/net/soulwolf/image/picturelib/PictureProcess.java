/*
 * Stand-in for the picture-picker library's PictureProcess (no registry serves that library):
 * written from this app's calls only, not the library's own code. It hands the work to the
 * system's camera, gallery and crop apps and copies what they return into files of its own.
 */
package net.soulwolf.image.picturelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture with the camera (request code 1104) or picks some from the gallery (1105),
 * optionally cropped by the system's crop app (1106), for an activity or a fragment, whose
 * onActivityResult hands the result to {@link #onProcessResult}. The listener gets the paths of
 * copies in the app's cache: a camera picture is one file ending ".temp"; a gallery picture ends
 * ".gif", ".png" or ".jpg" after its content. Results with other request codes, and a result
 * already handled (hosts may forward the same result twice), are ignored.
 */
public class PictureProcess {

    public static final int REQUEST_CAMERA = 1104;
    public static final int REQUEST_GALLERY = 1105;
    public static final int REQUEST_CROP = 1106;

    private final Activity activity;
    private final Fragment fragment;
    private final Handler main = new Handler(Looper.getMainLooper());
    private PictureFrom from = PictureFrom.GALLERY;
    private boolean clip;
    private int maxCount = 1;
    private OnPicturePickListener listener;
    /** The request code whose result is awaited; 0 when none is. */
    private int awaited;

    public PictureProcess(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PictureProcess(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** The system apps choose their own orientation. */
    public void setOrientation(int orientation) {
    }

    public void setPictureFrom(PictureFrom from) {
        this.from = from;
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public void setMaxPictureCount(int count) {
        this.maxCount = count;
    }

    /** Opens the camera or the gallery; may be called from any thread. */
    public void execute(final OnPicturePickListener listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (from == PictureFrom.CAMERA) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
                }
                if (intent.resolveActivity(context().getPackageManager()) == null) {
                    listener.onError(from == PictureFrom.CAMERA
                            ? new CameraOpenException("no camera app") : new IOException("no gallery app"));
                    return;
                }
                start(intent, from == PictureFrom.CAMERA ? REQUEST_CAMERA : REQUEST_GALLERY);
            }
        });
    }

    /** Takes the result of a request this process made, once. */
    public void onProcessResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode != awaited) return;
        awaited = 0;
        final OnPicturePickListener listener = this.listener;
        if (resultCode != Activity.RESULT_OK) {
            listener.onError(new IOException("no picture taken"));
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (clip && requestCode != REQUEST_CROP && uris.size() == 1) {
            Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(uris.get(0), "image/*")
                    .putExtra("crop", "true").putExtra("return-data", true)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (crop.resolveActivity(context().getPackageManager()) != null) {
                start(crop, REQUEST_CROP);
                return;
            }
        }
        final boolean camera = requestCode == REQUEST_CAMERA || from == PictureFrom.CAMERA;
        final Context context = context().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(context.getCacheDir(), "picturelib");
                    dir.mkdirs();
                    List<String> paths = new ArrayList<>();
                    String stamp = String.valueOf(System.currentTimeMillis());
                    Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (uris.isEmpty() && bitmap != null) {
                        File file = new File(dir, stamp + ".temp");
                        try (OutputStream out = new FileOutputStream(file)) {
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw new IOException("cannot write " + file);
                        }
                        paths.add(file.getAbsolutePath());
                    }
                    for (int i = 0; i < uris.size(); i++) {
                        File file = new File(dir, stamp + "_" + i);
                        try (InputStream in = context.getContentResolver().openInputStream(uris.get(i));
                             OutputStream out = new FileOutputStream(file)) {
                            if (in == null) throw new IOException("cannot read " + uris.get(i));
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                        }
                        File named = new File(dir, file.getName() + (camera ? ".temp" : extension(file)));
                        if (!file.renameTo(named)) throw new IOException("cannot name " + named);
                        paths.add(named.getAbsolutePath());
                    }
                    if (paths.isEmpty()) throw new IOException("no picture returned");
                    listener.onSuccess(paths);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    private Context context() {
        return activity != null ? activity : fragment.getActivity();
    }

    private void start(Intent intent, int requestCode) {
        awaited = requestCode;
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /** The file's kind, told by its first bytes. */
    private static String extension(File file) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = new java.io.FileInputStream(file)) {
            if (in.read(head) < 4) return ".jpg";
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return ".gif";
        if (head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return ".png";
        return ".jpg";
    }
}
