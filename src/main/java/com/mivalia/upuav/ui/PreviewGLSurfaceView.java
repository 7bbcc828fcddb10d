/*
 * Shows the drone video through the UPUAV SDK on an on-demand GL surface and lets the user draw or
 * tap a tracking target over it. updateFrame (or onFrameAvailable) marks a new frame and requests
 * a render; the renderer then has the SDK draw into the view, overlays up to two tracking boxes
 * and the optional central scope square, and, while captures are pending, redraws the frame off
 * screen at preview size and saves it as a JPEG. setUPUAV must be called before the surface is
 * created, because onSurfaceCreated calls into the SDK. Touch gestures stop any current track and
 * start a new one from a click point or a dragged box.
 */
package com.mivalia.upuav.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalia.gles.GlUtil;
import com.mivalia.gles.PointsOrLines;
import com.mivalia.gles.Rectangle;
import com.mivalia.upuav.R;
import com.mivalia.upuav.app.Constant;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "glSurfaceView";
    private Context mContext;
    private int mWidth;
    private int mPreviewWidth;
    private int mHeight;
    private int mPreviewHeight;
    /**
     * Offscreen framebuffer made at 1920x1080 in onSurfaceCreated; captures render into its
     * lower-left corner at the preview size.
     */
    private int mFrameBufferId;

    /**
     * Lock shared by updateFrame and onDrawFrame so setting the new-frame flag and requesting a
     * render cannot interleave with a draw pass that reads and clears it.
     */
    private Object mSync;
    private int backgroundTextureId;
    private Rectangle backgroundRect;

    private UPUAV mUPUAV;
    private PointsOrLines mDrawLine;
    private MyRenderer mRenderer;
    /**
     * Pending capture count: each draw pass that shows a new frame saves one picture and
     * decrements it, so localTakePicture(3) saves the next three new frames.
     */
    private int mPictureNum;
    private File mPictureFile;

    //绘制跟踪框相关数据
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    /**
     * 0 : while moving
     * 1 : on up
     * -1: reset
     */
    private int flag = -1;
    /**
     * Second box, set only through updateView2 and never by touch.
     */
    private float startX2 = 0;
    private float startY2 = 0;
    private float endX2 = 0;
    private float endY2 = 0;
    private int flag2 = -1;

    private boolean mTrackDisplay = false;
    private boolean mTrackScopeDisplay = false;
    private TextView mTVInside;
    private String mTrackMode = Constant.VALUE_TrackMode_Frame;
    /**
     * True from ACTION_DOWN to ACTION_UP, so updateView cannot overwrite the box the finger is
     * drawing.
     */
    private boolean mTouched = false;

    public PreviewGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Default capture size until setPreviewSize; it is both the offscreen viewport and the
        // saved image size.
        mPreviewWidth = 640;
        mPreviewHeight = 360;
        mSync = new Object();
        init();
    }

    public PreviewGLSurfaceView(Context context) {
        this(context, null);
    }

    private void init() {
        setEGLContextClientVersion(2);
        mRenderer = new MyRenderer();
        setRenderer(mRenderer);
        // onDrawFrame runs only after requestRender, which updateFrame and onFrameAvailable issue.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onResume() {
        super.onResume();
        mRenderer.onResume();
        Log.d(TAG, "[PreviewGLSurfaceView] : onResume");
    }

    public void onPause() {
        // Queued before the GL thread pauses, so the renderer's onPause runs there while the GL
        // context is still current.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.onPause();
            }
        });
        super.onPause();
        Log.d(TAG, "[PreviewGLSurfaceView] : onPause");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceCreated");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        super.surfaceChanged(holder, format, width, height);
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceDestroyed");
    }

    public void setUPUAV(UPUAV uavSdk) {
        mUPUAV = uavSdk;
    }

    public void updateFrame() {
        synchronized(mSync) {
            mRenderer.updateSurface = true;
            requestRender();
        }
    }

    public void localTakePicture(int num) {
        // Replaces the count rather than adding to it, so passing 0 cancels pending captures.
        mPictureNum = num;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.mPreviewWidth = previewWidth;
        this.mPreviewHeight = previewHeight;
    }

    public void setTrackDisplay(boolean trackDisplay) {
        mTrackDisplay = trackDisplay;
        // Resets both box states to -1 whenever the display is toggled.
        flag = -1;
        flag2 = -1;
    }

    public boolean getTrackDisplay() {
        return mTrackDisplay;
    }

    public void setTrackScopeDisplay(boolean trackScopeDisplay, ViewGroup layout) {
        mTrackScopeDisplay = trackScopeDisplay;
        // Built once and reused, so its margins come from the view size at first creation and
        // place it just inside the top-left corner of the central scope square.
        if (mTVInside == null ) {
            mTVInside = new TextView(mContext);
            mTVInside.setText("Inside");
            mTVInside.setTextSize(20);
            mTVInside.setTextColor(Color.YELLOW);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(mWidth/4 + 20, mHeight/4 + 15, 0, 0);
            mTVInside.setLayoutParams(params);
        }
        if (mTrackScopeDisplay) {
            layout.addView(mTVInside);
        } else {
            layout.removeView(mTVInside);
        }
    }
    public boolean getTrackScopeDisplay() {
        return mTrackScopeDisplay;
    }

    private boolean inDrawArea(float mx, float my) {
        // True for the central half of each axis, using integer division: with width 1920 x must
        // lie in 480..1440. Returns false until onSurfaceChanged has set a size.
        return mHeight > 0 && mWidth > 0 && mx >= mWidth/4 && mx <= mWidth/4*3 && my >= mHeight/4 && my <= mHeight/4*3;
    }

    public void setTrackMode(String mode) {
        mTrackMode = mode;
    }
    /**
     * Inputs are fractions of the view scaled to pixels, e.g. startX 0.25 on a 1920-wide view
     * gives 480. Ignored while a finger is down.
     */
    public void updateView(float startX, float startY, float endX, float endY, int flag) {
        if (mTrackDisplay && !mTouched) {
            this.flag = flag;
            this.startX = startX * mWidth;
            this.startY = startY * mHeight;
            this.endX = endX * mWidth;
            this.endY = endY * mHeight;
        }
    }

    public void updateView2(float startX, float startY, float endX, float endY, int flag) {
        if (mTrackDisplay) {
            this.flag2 = flag;
            this.startX2 = startX * mWidth;
            this.startY2 = startY * mHeight;
            this.endX2 = endX * mWidth;
            this.endY2 = endY * mHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while tracking display is off; both boxes are only reset.
        if (!mTrackDisplay) {
            flag = -1;
            flag2 = -1;
            return true;
        } else {
            float mx = event.getX();
            float my = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flag = -1;
                    mTouched = true;
                    startX = mx;
                    startY = my;
                    // A tap without a drag ends where it began, not at the previous box's end.
                    endX = mx;
                    endY = my;
                    // Every new gesture stops the current track before a new one is chosen.
                    mUPUAV.nativeStopTrack();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                        // The box follows the finger only when the gesture began inside the
                        // central area.
                        if (inDrawArea(startX, startY)) {
                            flag = 0;
                            endX = mx;
                            endY = my;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTrackMode.equals(Constant.VALUE_TrackMode_Click)) {
                        // Click mode sends the lift-off point as fractions of the view size.
                        mUPUAV.nativeStartTrackByClick(mx / mWidth, my / mHeight);
                    } else if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                        if (inDrawArea(startX, startY) && inDrawArea(endX, endY)) {
                            flag = 1;
                            float track_start_x1 = Math.min(startX, endX);
                            float track_start_y1 = Math.min(startY, endY);
                            float track_start_x2 = Math.max(startX, endX);
                            float track_start_y2 = Math.max(startY, endY);
                            // Rejects a box narrower or shorter than 30 pixels: a 100x20 drag
                            // shows the too-small toast instead of starting a track.
                            if (!((track_start_x2 - track_start_x1 < 30) || (track_start_y2 - track_start_y1 < 30))) {
                                // Sends the normalised top-left and bottom-right corners, whatever
                                // the drag direction was.
                                mUPUAV.nativeStartTrack(track_start_x1 / mWidth, track_start_y1 / mHeight, track_start_x2 / mWidth, track_start_y2 / mHeight);
                            } else {
                                Toast.makeText(mContext, "跟踪框太小,请重新画框", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.notice_track_select), Toast.LENGTH_SHORT).show();
                        }
                    }
                    mTouched = false;
                    break;
            }
        }
        return true;
    }

    /**
     * Runs on the GL thread and reads and writes the enclosing view's fields directly.
     */
    class MyRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener{

        /**
         * New-frame flag, set by updateFrame or onFrameAvailable and cleared by the draw pass that
         * consumes it.
         */
        private boolean updateSurface = false;

        private void onResume() {
            Log.d(TAG, "[MyRenderer] : onResume");
        }

        private void onPause() {
            // Reached through queueEvent in the view's onPause, so the SDK display is shut down on
            // the GL thread.
            mUPUAV.nativeDisplayShutdown();
            Log.d(TAG, "[MyRenderer] : onPause");
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config){
            backgroundTextureId = GlUtil.initTextureFromResID(R.drawable.background, getResources());
            backgroundRect = new Rectangle();
            backgroundRect.initVertexDataTex2D();

            // Every new GL context re-initialises the SDK display here, including after a pause.
            mUPUAV.nativeDisplayInit();

            mDrawLine = new PointsOrLines();

            mFrameBufferId = GlUtil.genFrameBuffer(1920, 1080);

            Log.d(TAG, "[MyRenderer] : onSurfaceCreated");
        }

        public void onSurfaceChanged(GL10 gl, int width, int height){
            mWidth = width;
            mHeight = height;
            Log.d(TAG, "[MyRenderer] : onSurfaceChanged"
                    + " width: " + width
                    + " height: " + height);
        }

        public void onDrawFrame(GL10 gl){
            synchronized(mSync) {
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                // When a render is requested without a new frame, the background image fills the
                // view instead of video.
                if (!updateSurface) {
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    backgroundRect.drawSelfTex2D(backgroundTextureId);
                }

                if (updateSurface) {
                    // Cleared first, so the next render shows the background unless another frame
                    // has been flagged.
                    updateSurface = false;

                    mUPUAV.nativeDisplayDraw(0, 0, mWidth, mHeight);

                    mDrawLine.drawSelfByTouch(startX, startY, endX, endY, mWidth, mHeight, flag);
                    mDrawLine.drawSelfByTouch(startX2, startY2, endX2, endY2, mWidth, mHeight, flag2);
                    if (mTrackScopeDisplay) {
                        // Flag 2 draws the same central square that inDrawArea accepts touches in.
                        mDrawLine.drawSelfByTouch(mWidth/4, mHeight/4, mWidth/4*3, mHeight/4*3, mWidth, mHeight, 2);
                    }

                    if (mPictureNum > 0) {
                        try {
                            // Redraws the current frame into the offscreen buffer at preview size
                            // so the saved file does not depend on the on-screen size or the
                            // overlays.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
                            mUPUAV.nativeDisplayDraw(0, 0, mPreviewWidth, mPreviewHeight);

                            mPictureFile = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
                            if (mPictureFile == null) {
                                throw new IOException("the photo folder is not writable");
                            }
                            GlUtil.saveFrame(mPictureFile, mPreviewWidth, mPreviewHeight);
                            FileUtil.updateMedia(mContext, mPictureFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Posted because onDrawFrame runs on the GL thread and the toast has
                            // to be shown from the UI thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, R.string.photo_not_saved, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Runs on success or failure, so a failing capture is not retried
                            // forever; it then rebinds the screen, clears it and redraws the
                            // video.
                            mPictureNum--;
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                            mUPUAV.nativeDisplayDraw(0, 0, mWidth, mHeight);
                        }
                    }
                }
            }
        }

        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Sets the flag without taking mSync, unlike updateFrame.
            updateSurface = true;
            requestRender();
        }
    }
}
