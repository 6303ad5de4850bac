package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the grading screen: the page image, rotated, with the teacher's pen strokes over it.
 * Strokes are kept in the page image's own pixels, so they turn with the page, and are drawn on a
 * layer of their own: the eraser clears strokes, never the page.
 */
public class DrawingView extends View {

    public static Paint mPaint = new Paint();
    public static Paint mEraserPaint = new Paint();
    /** 1 pen, 2 eraser. */
    public static int mMode = 1;

    static {
        mPaint.setColor(Color.rgb(251, 40, 2));
        mPaint.setStrokeWidth(2);
        mEraserPaint.setStrokeWidth(25);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (Paint paint : new Paint[]{mPaint, mEraserPaint}) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    /** Strokes and ImageViewSign items, in the order they were added, for undo. */
    public List<Object> drawPathList = new ArrayList<>();

    private final CheckHomeWorkActivity act;
    private Bitmap bitmap;
    private float rotate;
    private boolean paintAble;
    /** The stroke being drawn, in page pixels. */
    private Stroke current;

    /** A finished or running stroke: its path in page pixels and a copy of the paint it began with. */
    static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public DrawingView(Context context) {
        super(context);
        act = (CheckHomeWorkActivity) context;
    }

    public void setBackground1(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public float getRotatex() {
        return rotate;
    }

    public void rotatex(float deg) {
        rotate = deg;
        invalidate();
    }

    public void setPaintAble(boolean paintAble) {
        this.paintAble = paintAble;
    }

    /** Takes back the last stroke or mark. */
    public void undo() {
        if (drawPathList.isEmpty()) {
            return;
        }
        Object last = drawPathList.remove(drawPathList.size() - 1);
        if (last instanceof ImageViewSign) {
            act.deleteRightSign(((ImageViewSign) last).getmyId());
        } else {
            invalidate();
        }
        if (drawPathList.isEmpty()) {
            act.setUndo1();
        }
    }

    /**
     * Page pixels to view pixels: the page scaled to fill the view and turned about its centre. At
     * 90 and 270 degrees the page's width spans the view's height.
     */
    private Matrix pageToView() {
        Matrix m = new Matrix();
        if (bitmap == null) {
            return m;
        }
        boolean turned = rotate % 180 != 0;
        float across = turned ? getHeight() : getWidth();
        float down = turned ? getWidth() : getHeight();
        m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(across / bitmap.getWidth(), down / bitmap.getHeight());
        m.postRotate(rotate);
        m.postTranslate(getWidth() / 2f, getHeight() / 2f);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix m = pageToView();
        canvas.save();
        canvas.concat(m);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.concat(m);
        for (Object item : drawPathList) {
            if (item instanceof Stroke) {
                canvas.drawPath(((Stroke) item).path, ((Stroke) item).paint);
            }
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!paintAble) {
            return false;
        }
        Matrix toPage = new Matrix();
        pageToView().invert(toPage);
        float[] p = {event.getX(), event.getY()};
        toPage.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                act.setPaintLayoutGone();
                if (act.eraserSizeLayout.getVisibility() == VISIBLE) {
                    act.eraserSizeLayout.setVisibility(GONE);
                }
                Paint paint = new Paint(mMode == 2 ? mEraserPaint : mPaint);
                // the width is chosen in view pixels; the stroke lives in page pixels
                paint.setStrokeWidth(paint.getStrokeWidth() * toPage.mapRadius(1));
                current = new Stroke(paint);
                current.path.moveTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    drawPathList.add(current);
                    current = null;
                    invalidate();
                    act.setUndo2();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger: the stroke is dropped and the zoom layout may take the pinch
                getParent().requestDisallowInterceptTouchEvent(false);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                current = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
