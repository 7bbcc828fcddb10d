/*
 * Draws a texture over the full viewport. initVertexDataTex2D builds the corner and
 * texture-coordinate buffers and links the program. It must run once on the GL thread before
 * drawSelfTex2D, which otherwise finds null buffers. Each draw binds the given texture to unit 0
 * and draws a four-vertex triangle strip.
 */
package com.mivalia.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A textured quad over the whole viewport.
 */
public class Rectangle {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoordBuffer;
    private int mProgram;
    private int maPositionHandle;
    private int maTexCoordHandle;
    private int msTextureHandle;

    public void initVertexDataTex2D() {
        // Corners come in strip order: bottom-left, bottom-right, top-left, top-right. This gives
        // two triangles that cover clip space from -1 to 1.
        mVertexBuffer = GlUtil.floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
        // The bitmap's first row is at t = 0, so the top of the quad takes t = 0.
        mTexCoordBuffer = GlUtil.floatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
        mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        msTextureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
    }

    public void drawSelfTex2D(int textureId) {
        GLES20.glUseProgram(mProgram);
        GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glVertexAttribPointer(maTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoordHandle);
        // The sampler is pointed at unit 0 below, so the texture must be bound while unit 0 is
        // active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(msTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Both arrays are left disabled after the draw, as PointsOrLines also does, so the next
        // program starts without them enabled.
        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTexCoordHandle);
    }
}
