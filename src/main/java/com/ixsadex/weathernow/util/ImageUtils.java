/*
 * Saves a bitmap as a PNG file on external storage and turns a bitmap into a circular image.
 * savePhoto returns the saved path or null. toRoundBitmap copies a square from the source and
 * masks it with a filled circle on a transparent canvas.
 */
package com.ixsadex.weathernow.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * save the pictures to sdcard
     */
    public static String savePhoto(Bitmap photobitmap, String photofilepath,
                                   String filename) {
        // Stays null, and null is returned, when the bitmap is null, external storage is not
        // mounted, compression fails, or writing throws.
        String strfilepath = null;
        if (photobitmap != null && Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(photofilepath);
            // mkdirs also creates any missing parent folders.
            if (!dir.exists())
                dir.mkdirs();
            // ".png" is appended to the given name, and an existing file with that name is
            // overwritten.
            File file = new File(photofilepath, filename + ".png");
            FileOutputStream outputstream = null;
            try {
                outputstream = new FileOutputStream(file);
                if (photobitmap != null) {
                    // PNG is lossless, so the quality value 100 has no effect; the path is set
                    // only when compression reports success.
                    if (photobitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            outputstream)) {
                        strfilepath = file.getPath();
                        outputstream.flush();
                    } else {
                        // On failure the partly written file is removed, so no broken image is
                        // left behind.
                        file.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                file.delete();
                e.printStackTrace();
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                // Runs on every path once the stream was opened, so the file handle is released
                // even after an exception.
                if (outputstream != null) {
                    try {
                        outputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return strfilepath;
    }

    /**
     * get a circular bitmap
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Cuts a square whose side is min(width, height) and masks it with a circle whose radius
        // is half that side.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Tall or square images keep the top square, so a 200x300 bitmap copies rows 0 to 200.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // Wide images are cropped about the centre: 300x200 gives clip 50, source x from 50 to
            // 250, and a 200x200 output with radius 100.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the canvas to transparent, so the corners outside the circle stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
