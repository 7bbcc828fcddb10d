/*
 * Static helpers that turn a Drawable into a Bitmap, write a Bitmap as a JPEG file, take a frame
 * from a video file, and shrink an image file into a small JPEG; the methods share no state.
 */
package com.mivalia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Draws at the drawable's intrinsic size, which must be positive, because createBitmap rejects
     * a width or height of zero or less. Non-opaque drawables get ARGB_8888 to keep alpha, and
     * opaque ones use RGB_565 at half the memory per pixel.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A null bitmap writes nothing, an existing file at path is overwritten, and write errors are
     * printed rather than thrown.
     */
    public static void bitmapToJpg(Bitmap bitmap, String path){

        if(bitmap == null){
            return;
        }

        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame, or null when the source cannot be read; finally releases the retriever on
     * every path.
     */
    public static Bitmap getVideoThumbnail(String filePath){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void compressPicture(String srcPath, String desPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false;
        float w = options.outWidth;
        float h = options.outHeight;
        // scale the longer side down to about 100 px
        float hh = 100f;
        float ww = 100f;
        float be = 1f;
        // The longer side scales to 100. For example 4000x3000 gives be = 40 and a 100x75 result;
        // a square image scales by its width.
        if (w >= h && w > ww) {
            be = w / ww;
        } else if (w < h && h > hh) {
            be = h / hh;
        }
        if (be <= 0) {
            be = 1f;
        }
        // inSampleSize only lowers decode memory, and the decoder rounds it down to a power of
        // two: be 40 decodes at 1/32, about 125x93. be 1.5 truncates to 1, which decodes at full
        // size.
        options.inSampleSize = (int) be;

        float realWidth = w;
        float realHeight = h;
        Bitmap tempBmp = BitmapFactory.decodeFile(srcPath, options);
        // A source that is missing or not an image is skipped.
        if (tempBmp == null) {
            return;
        }
        // The size comes from the original bounds divided by the unrounded be, so the result does
        // not depend on the sample size the decoder used.
        Bitmap bitmap = Bitmap.createScaledBitmap(tempBmp, (int)(realWidth/be), (int)(realHeight/be), true);

        try (FileOutputStream out = new FileOutputStream(desPath)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
