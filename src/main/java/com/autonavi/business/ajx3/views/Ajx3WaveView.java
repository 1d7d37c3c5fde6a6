/*
 * Draws expanding, fading circles centred in the view, with onDraw requesting another frame every
 * time. Each ring's alpha and radius sit at the same index in two parallel lists; while started,
 * every frame grows each ring by 2 px and fades it by 1 until its alpha reaches 0 or its radius
 * reaches maxWidth. A new ring starts when the newest reaches maxWidth / 3, and the oldest is
 * dropped once there are five. Page lifecycle callbacks stop a running animation and restart it on
 * resume, and every ViewExtension call is forwarded to an Ajx3WaveViewProperty, which handles the
 * waveColor and switch attributes.
 */
package com.autonavi.business.ajx3.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

import java.util.ArrayList;
import java.util.List;

public class Ajx3WaveView extends View implements IPageLifeCircleView, ViewExtension {
    protected BaseProperty mProperty;
    private Paint paint;
    private static final int MSG_REFRESH_VIEW = 100;
    /**
     * Radius limit in pixels; its third, 120, is the radius at which the next ring starts.
     */
    private int maxWidth = 360;//最大半径
    private boolean isStarting = false;
    /**
     * Scratch copies of the ring being drawn in onDraw.
     */
    int mAlpha = 0;//初始透明度
    int mRadius = 0;//水波半径
    /**
     * Oldest ring first; both lists must always have the same size and at least one entry, since
     * onDraw reads the last radius.
     */
    private List<Integer> mAlphaList = new ArrayList<>();
    private List<Integer> mRadiusList = new ArrayList<>();

    /**
     * Runs on the main looper; a refresh message triggers postInvalidate.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {

                case MSG_REFRESH_VIEW:
                    postInvalidate();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Each run sends a refresh message and reschedules itself 3000 ms later, so once posted it
     * repeats until removed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
            mHandler.postDelayed(runnable, 3000);
        }
    };

    /**
     * True only when a lifecycle callback stopped a running animation, so resume restarts only
     * what was running before.
     */
    private boolean mHasPagePaused = false;

    public Ajx3WaveView(@NonNull IAjxContext context) {
        super(context.getNativeContext());
        mProperty = new Ajx3WaveViewProperty(this, context);
        init();
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * layout该节点
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mProperty.onLayout(changed, left, top, right, bottom);
    }

    private void init() {
        //创建画笔
        paint = new Paint();
        // The first ring starts at alpha 153 and radius 0, matching the alpha of this colour.
        paint.setColor(Color.argb(153, 19, 154, 255));
        mAlphaList.add(153);
        mRadiusList.add(0);
    }

    /**
     * 设置水波纹的颜色
     */
    public void setWaveColor(int color) {

        if (paint != null) {
            // onDraw overwrites the paint alpha for each ring, so only this colour's RGB part
            // shows.
            paint.setColor(color);
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is forced to transparent on every frame.
        this.setBackgroundColor(Color.TRANSPARENT);
        for (int i = 0; i < mAlphaList.size(); i++) {
            mAlpha = mAlphaList.get(i);
            mRadius = mRadiusList.get(i);
            paint.setAlpha(mAlpha);//设置透明度
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, paint);
            // Trace: a ring starting at alpha 153 and radius 0 reaches radius 120 and alpha 93
            // after 60 frames, then stops changing at frame 153 with alpha 0 and radius 306,
            // before reaching 360.
            if (isStarting && mAlpha > 0 && mRadius < maxWidth) {//如果开始绘制就让半径++、透明度--
                mAlphaList.set(i, mAlpha - 1);
                mRadiusList.set(i, mRadius + 2);
            }
        }
        if (isStarting) {
            // Exact equality works because radii step by 2 from 0 and 120 is even; an odd maxWidth
            // / 3 would never match.
            if (mRadiusList.get(mRadiusList.size() - 1) == maxWidth / 3) {
                mAlphaList.add(153);
                mRadiusList.add(0);
            }
            // The fifth ring is added 240 frames after the first, which has been invisible since
            // frame 153, so removing index 0 drops only a faded ring.
            if (mRadiusList.size() == 5) {
                mRadiusList.remove(0);
                mAlphaList.remove(0);
            }
        }
        // Redraws continuously even after stop, with rings frozen at their current size and alpha.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Property hooks run around the normal drawing so the base property can draw before and
        // after the view content.
        mProperty.beforeDraw(canvas);
        super.draw(canvas);
        mProperty.afterDraw(canvas);
    }


    /**
     * 水波纹是否正在播放
     */
    public boolean isDrawing() {
        return isStarting;
    }

    /**
     * 开始波纹绘制
     */
    public void start() {
        // Continues from the current rings rather than resetting them; postInvalidate also works
        // off the UI thread.
        isStarting = true;
        postInvalidate();
    }

    /**
     * 停止绘制
     */
    public void stop() {
        // Freezes growth and ring spawning but keeps the rings on screen.
        isStarting = false;
    }

    /**
     * 判断waveView是否正在播放
     */
    public boolean isStarting() {
        return isStarting;
    }

    @Override
    public void onPageResume(boolean isMultiPage) {
        // Restarts only if onPageStop or onPageDestroy stopped a running animation.
        if (mHasPagePaused) {
            mHasPagePaused  = false;
            start();
        }
    }

    @Override
    public void onPageStop(boolean isMultiPage) {
        if (isStarting) {
            mHasPagePaused  = true;
            stop();
        }

    }

    @Override
    public void onPageDestroy() {
        if (isStarting) {
            mHasPagePaused  = true;
            stop();
        }
    }

    @Override
    public void onNewIntent() {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    // =============================== ViewExtension ==============================

    @Override
    public BaseProperty getProperty() {
        // All ViewExtension calls below forward to mProperty without changes.
        return mProperty;
    }

    @Override
    public void bind(AjxDomNode node) {
        mProperty.bind(node);
    }

    @Override
    public void bindStrictly(long nodeId) {
        mProperty.bindStrictly(nodeId);
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
    }

    @Override
    public void setSize(String name, float value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateSize(name, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public float getSize(String name) {
        return mProperty.getSize(name);
    }

    @Override
    public void setStyle(int type, int key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateStyle(type, key, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public Object getStyle(int type) {
        return mProperty.getStyle(type);
    }

    @Override
    public void setAttribute(String key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateAttribute(key, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public Object getAttribute(String key) {
        return mProperty.getAttribute(key);
    }
}
