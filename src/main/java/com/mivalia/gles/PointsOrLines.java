/*
 * Draws a four-line outline in one flat colour. The constructor links a pass-through shader
 * program. Each drawSelfByTouch call maps the corners from view pixels to clip space, rewrites the
 * shared eight-float vertex buffer and draws a line loop. Both must run on the GL thread after the
 * context exists.
 */
package com.mivalia.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws box outlines over the preview, given in view pixels.
 */
public class PointsOrLines {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "  gl_FragColor = uColor;\n" +
            "}\n";
    /**
     * By flag: 0 the box being dragged (yellow), 1 the chosen or tracked box (green), 2 the
     * central scope box (white).
     */
    private static final float[][] COLORS = {
            {1.0f, 1.0f, 0.0f, 1.0f},
            {0.0f, 1.0f, 0.0f, 1.0f},
            {1.0f, 1.0f, 1.0f, 0.8f}};

    private final FloatBuffer mVertexBuffer = GlUtil.floatBuffer(new float[8]);
    private final int mProgram;
    private final int maPositionHandle;
    private final int muColorHandle;

    public PointsOrLines() {
        mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        muColorHandle = GLES20.glGetUniformLocation(mProgram, "uColor");
    }

    /**
     * Outlines the box with corners (x1, y1) and (x2, y2); flag -1 draws nothing.
     */
    public void drawSelfByTouch(float x1, float y1, float x2, float y2, int viewWidth, int viewHeight, int flag) {
        // An unknown flag or an empty view draws nothing, which also keeps the divisions below
        // away from zero.
        if (flag < 0 || flag >= COLORS.length || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Maps pixels to clip space, with y turned over because view y grows downward: in a 1080 x
        // 1920 view, x1 = 270 gives -0.5 and y1 = 480 gives 0.5.
        float left = 2 * x1 / viewWidth - 1;
        float right = 2 * x2 / viewWidth - 1;
        float top = 1 - 2 * y1 / viewHeight;
        float bottom = 1 - 2 * y2 / viewHeight;
        mVertexBuffer.put(new float[]{left, top, right, top, right, bottom, left, bottom}).position(0);
        GLES20.glUseProgram(mProgram);
        GLES20.glLineWidth(4.0f);
        // Two floats per corner with an 8-byte stride, read from the buffer refilled just above.
        GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glUniform4fv(muColorHandle, 1, COLORS[flag], 0);
        // GL_LINE_LOOP joins the last corner back to the first, closing the box.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPositionHandle);
    }
}
