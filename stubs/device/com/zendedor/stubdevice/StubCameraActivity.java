// Stands in for the device's camera, gallery and crop step: it answers the picture intents with a
// plain solid-colour picture that it makes itself, and shows nothing.
//   android.intent.action.GET_CONTENT (image/*)   -> result data Uri of a PNG file it wrote (gallery)
//   android.media.action.IMAGE_CAPTURE            -> writes the picture to EXTRA_OUTPUT if given,
//                                                    and returns a small Bitmap in the "data" extra (camera)
//   com.android.camera.action.CROP (data image/*) -> the picture at the data Uri (or a solid one when it
//                                                    can't be read), scaled to outputX x outputY,
//                                                    returned as a Bitmap in the "data" extra (crop)
package com.zendedor.stubdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StubCameraActivity extends Activity {

    public static final String ACTION_CROP = "com.android.camera.action.CROP";
    public static final int GALLERY_COLOR = 0xFF3F51B5;
    public static final int CAMERA_COLOR = 0xFF009688;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getAction();
        Intent result = new Intent();
        try {
            if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
                File file = new File(getCacheDir(), "stub_gallery.png");
                writePng(solid(400, 400, GALLERY_COLOR), new FileOutputStream(file));
                result.setData(Uri.fromFile(file));
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                Bitmap photo = solid(400, 400, CAMERA_COLOR);
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    writePng(photo, openOutput(output));
                }
                result.putExtra("data", Bitmap.createScaledBitmap(photo, 100, 100, true));
            } else if (ACTION_CROP.equals(action)) {
                int width = request.getIntExtra("outputX", 400);
                int height = request.getIntExtra("outputY", 400);
                Bitmap picture = read(request.getData());
                if (picture == null) {
                    picture = solid(width, height, GALLERY_COLOR);
                }
                result.putExtra("data", Bitmap.createScaledBitmap(picture, width, height, true));
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void writePng(Bitmap bitmap, OutputStream out) throws Exception {
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private OutputStream openOutput(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(uri);
    }

    /** The picture at uri, or null when there is none or it can't be decoded. */
    private Bitmap read(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            if ("file".equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
