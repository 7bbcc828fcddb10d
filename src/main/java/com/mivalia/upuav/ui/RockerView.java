/*
 * Draws a joystick as a background bitmap with a knob bitmap over it and reports the knob position
 * to a listener as values from 0 to 255. The centre and radii are set either once by the pre-draw
 * listener or by setCenterPoint, and both need the two bitmaps. The view does not handle touches
 * itself, because onTouchEvent only calls super, so the caller passes events or coordinates to
 * updateView, which moves the knob, keeps it within the background circle and reports the
 * position. refreshView reports the centre value 128,128.
 */
package com.mivalia.upuav.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mivalia.upuav.R;

public class RockerView extends View {

    private static final String TAG = "RockerView";

    /**
     * 摇杆背景图片
     */
    private Bitmap mBmpRockerBg;

    /**
     * 摇杆按钮图片
     */
    private Bitmap mBmpRockerBtn;

    /**
     * 摇杆背景位置
     */
    private Rect mRectBg;

    /**
     * 摇杆按钮位置
     */
    private Rect mRectBtn;


    private int mWidth;
    private int mHeight;

    /**
     * 摇杆背景坐标
     */
    private float mRockerBg_X;
    private float mRockerBg_Y;
    /**
     * 摇杆坐标
     */
    private float mRockerBtn_X;
    private float mRockerBtn_Y;

    /**
     * 摇杆的活动区域半径
     */
    private float mRockerBg_R;
    /**
     * 摇杆的半径
     */
    private float mRockerBtn_R;

    /**
     * 摇杆中心位置
     */
    private PointF mCenterPoint;

    private RockerChangeListener mRockerChangeListener;

    /**
     * Removes itself on first call so it runs once; the centre comes from mWidth/mHeight set
     * through the setters, but the radii come from getWidth().
     */
    ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);
            RockerView.this.mCenterPoint = new PointF(mWidth / 2, mHeight / 2);
            // 摇杆背景坐标
            mRockerBg_X = RockerView.this.mCenterPoint.x;
            mRockerBg_Y = RockerView.this.mCenterPoint.y;
            // 摇杆的坐标
            mRockerBtn_X = RockerView.this.mCenterPoint.x;
            mRockerBtn_Y = RockerView.this.mCenterPoint.y;

            // Splits the view width between the two images by their bitmap widths: a 200-pixel
            // background and a 100-pixel knob give a ratio of 2/3, so a 300-wide view gets a
            // background radius of 100 and a knob radius of 50.
            float ratio = (float)mBmpRockerBg.getWidth() / (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
            // 摇杆背景的半径
            mRockerBg_R =  getWidth() * ratio / 2;
            // 摇杆的半径
            mRockerBtn_R = getWidth() * (1-ratio) / 2;
            return true;
        }
    };

    /**
     * Uses the drawable's intrinsic size and picks ARGB_8888 for non-opaque drawables so the alpha
     * channel is kept, and RGB_565 otherwise.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成 bitmap
    {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;   // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width,height,config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }

    /**
     * @param context 上下文对象
     */
    public RockerView(Context context) {
        // Loads no bitmaps; setRockerBackground and setRockerBtn must be called before the first
        // draw.
        super(context);
        mRectBg = new Rect();
        mRectBtn = new Rect();
    }

    /**
     * @param context 上下文对象
     * @param attrs 属性配置
     */
    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RockerView);
        final int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.RockerView_rockerBackground: // 摇杆背景图片
                    mBmpRockerBg = drawableToBitmap(a.getDrawable(attr));
                    break;
                case R.styleable.RockerView_rockerButton: // 摇杆按钮图片
                    mBmpRockerBtn = drawableToBitmap(a.getDrawable(attr));
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        mRectBg = new Rect();
        mRectBtn = new Rect();
    }

    public void setRockerBackground(Bitmap bmpRockerBg) {
        this.mBmpRockerBg = bmpRockerBg;
    }

    public void setRockerBtn(Bitmap bmpRockerBtn) {
        this.mBmpRockerBtn = bmpRockerBtn;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Same setup as the pre-draw listener, but the radii come from mWidth rather than the laid-out
     * width.
     */
    public void setCenterPoint(PointF centerPoint) {
        this.mCenterPoint = centerPoint;
        // 摇杆背景坐标
        mRockerBg_X = this.mCenterPoint.x;
        mRockerBg_Y = this.mCenterPoint.y;
        // 摇杆的坐标
        mRockerBtn_X = this.mCenterPoint.x;
        mRockerBtn_Y = this.mCenterPoint.y;

        float ratio = (float)mBmpRockerBg.getWidth() / (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
        // 摇杆背景的半径
        mRockerBg_R = mWidth * ratio / 2;
        // 摇杆的半径
        mRockerBtn_R = mWidth * (1-ratio) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both rectangles are squares around their centres; the knob is drawn second so it sits on
        // top of the background.
        mRectBg.set((int) (mRockerBg_X - mRockerBg_R), (int) (mRockerBg_Y - mRockerBg_R),
                (int) (mRockerBg_X + mRockerBg_R), (int) (mRockerBg_Y + mRockerBg_R));
        mRectBtn.set((int) (mRockerBtn_X - mRockerBtn_R), (int) (mRockerBtn_Y - mRockerBtn_R),
                (int) (mRockerBtn_X + mRockerBtn_R), (int) (mRockerBtn_Y + mRockerBtn_R));
        canvas.drawBitmap(mBmpRockerBg, null, mRectBg, null);
        canvas.drawBitmap(mBmpRockerBtn, null, mRectBtn, null);
    }

    public boolean updateView(MotionEvent event) {
        // Only move events reposition the knob; a down or up event leaves it where it is.
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // 当触屏区域不在活动区域内
            if (Math.sqrt(Math.pow((mRockerBg_X - (int) event.getX()), 2) + Math.pow(
                    (mRockerBg_Y - (int) event.getY()), 2)) >= mRockerBg_R) {
                // 计算弧度
                double radian = getRad(mRockerBg_X, mRockerBg_Y, event.getX(),
                        event.getY());
                // Outside the circle, the knob is placed on the circle's edge at the same angle as
                // the touch point.
                getXY(mRockerBg_X, mRockerBg_Y, mRockerBg_R, radian);
                postInvalidate();
            } else {
                // Inside the circle the knob follows the touch point, truncated to whole pixels.
                mRockerBtn_X = (int) event.getX();
                mRockerBtn_Y = (int) event.getY();
                postInvalidate();
            }
            if (mRockerChangeListener != null) {
                // 将摇杆位置映射到 0~255
                int tmpX = (int)(mRockerBtn_X - mCenterPoint.x) + (int) mRockerBg_R;
                int tmpY = (int)(mRockerBtn_Y - mCenterPoint.y) + (int) mRockerBg_R;
                int roX = tmpX * 255 / ((int) mRockerBg_R * 2);
                int roY = -tmpY * 255 / ((int) mRockerBg_R * 2) + 255;
                mRockerChangeListener.report(roX, roY);
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Same clamping and reporting as the event version, but for raw coordinates and for any caller
     * action.
     */
    public boolean updateView(int x, int y) {
        if (Math.sqrt(Math.pow((mRockerBg_X - x), 2) + Math.pow(
                (mRockerBg_Y - y), 2)) >= mRockerBg_R) {
            // 计算弧度
            double radian = getRad(mRockerBg_X, mRockerBg_Y, x, y);
            getXY(mRockerBg_X, mRockerBg_Y, mRockerBg_R, radian);
            postInvalidate();
        } else {
            mRockerBtn_X = x;
            mRockerBtn_Y = y;
            postInvalidate();
        }
        if (mRockerChangeListener != null) {
            // 将摇杆位置映射到 0~255
            int tmpX = (int)(mRockerBtn_X - mCenterPoint.x) + (int) mRockerBg_R;
            int tmpY = (int)(mRockerBtn_Y - mCenterPoint.y) + (int) mRockerBg_R;
            int roX = tmpX * 255 / ((int) mRockerBg_R * 2);
            int roY = -tmpY * 255 / ((int) mRockerBg_R * 2) + 255;
            mRockerChangeListener.report(roX, roY);
            postInvalidate();
        }
        return true;
    }

    public boolean refreshView() {
        // 报告中间值
        if (mRockerChangeListener != null) {
            // Reports the centre value but does not move the knob coordinates back to the centre.
            mRockerChangeListener.report(128, 128);
        }
        postInvalidate();

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 获得触屏位置与中心点的弧度用于控制上下左右
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        // 得到两点X的距离
        float x = px2 - px1;
        // 得到两点Y的距离
        float y = py1 - py2;
        // 算出斜边长
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // 得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
        float cosAngle = x / xie;
        // 通过反余弦定理获取到其角度的弧度
        // 当触屏的位置Y坐标〈摇杆的Y坐标我们让角度为负数
        float rad = (float) Math.acos(cosAngle);
        if (py2 < py1) {
            rad = -rad;
        }
        return rad;
    }

    /**
     * 获得摇杆活动的X,Y值
     */
    public void getXY(float centerX, float centerY, float R, double rad) {
        mRockerBtn_X = (float) (R * Math.cos(rad)) + centerX;
        mRockerBtn_Y = (float) (R * Math.sin(rad)) + centerY;
    }

    /**
     * 促发摇杆移动改变的监听
     */
    public void setRockerChangeListener(RockerChangeListener rockerChangeListener) {
        mRockerChangeListener = rockerChangeListener;
    }

    /**
     * Receives the 0..255 integers widened to float.
     */
    public interface RockerChangeListener {
        void report(float x, float y);
    }
}
