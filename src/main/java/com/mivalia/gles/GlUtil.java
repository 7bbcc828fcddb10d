/*
 * Static GLES 2.0 helpers that the drawing classes call on the thread that owns the GL context.
 * Shaders are compiled and linked into programs, and textures are generated with linear filtering
 * and edge clamping. A framebuffer gets an RGBA texture as its colour target. genTexture leaves
 * the new texture bound to GL_TEXTURE_2D, so the upload that follows it in initTextureFromResID
 * and genFrameBuffer lands in that texture. saveFrame reads back whichever framebuffer is bound
 * when it is called and writes it out as a JPEG file.
 */
package com.mivalia.gles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 helpers for the preview: textures, the offscreen capture buffer and saving frames.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Uploads the drawable as a GL texture and returns its id.
     */
    public static int initTextureFromResID(int resId, Resources resources) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        int textureId = genTexture();
        // Fills the texture that genTexture just bound, at mip level 0, with the bitmap's pixels
        // and size; the bitmap is recycled only after this copy.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textureId;
    }

    /**
     * Creates a framebuffer with an RGBA colour texture of the given size and returns its id.
     */
    public static int genFrameBuffer(int width, int height) {
        int textureId = genTexture();
        // Passing null allocates width x height RGBA storage with no content, to be filled later
        // by drawing into the framebuffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        // Makes the texture the colour attachment, so whatever is drawn while this framebuffer is
        // bound ends up in that texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Rebinds the default framebuffer, so callers must bind the returned id themselves before
        // drawing into it; the texture stays bound to GL_TEXTURE_2D.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBuffers[0];
    }

    /**
     * Reads width x height pixels of the bound framebuffer and writes them upright as a JPEG.
     */
    public static void saveFrame(File file, int width, int height) throws IOException {
        // Four bytes per RGBA pixel: a 640 x 480 frame takes 1,228,800 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Returns the position to 0 so that copyPixelsFromBuffer starts reading at the first
        // pixel.
        buffer.rewind();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied as they stand, with no per-pixel conversion between the GL read and
        // the bitmap.
        frame.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom of the image.
        Matrix flip = new Matrix();
        // Mirrors the y axis; GL's bottom row, read first and so placed at the bitmap's top, is
        // moved to the bottom.
        flip.preScale(1.0f, -1.0f);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // JPEG at quality 90 out of 100.
            upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The finally block closes the file and frees both bitmaps even when compress throws,
            // and the exception still reaches the caller.
            out.close();
            frame.recycle();
            upright.recycle();
        }
        Log.d(TAG, "saved " + file);
    }

    /**
     * Compiles both shaders with loadShader, attaches them and links. A failed compile or link is
     * only logged, and the program id is returned either way, so a bad shader shows up in the log
     * rather than as an exception.
     */
    static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Generates one texture and leaves it bound to GL_TEXTURE_2D, which the callers rely on for
     * their next upload.
     */
    private static int genTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping to the edge, with non-mipmapped filters, lets GLES 2 sample textures whose
        // sizes are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Copies the floats into a direct buffer in native byte order, as glVertexAttribPointer needs,
     * at 4 bytes per float.
     */
    static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 after the put, so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
