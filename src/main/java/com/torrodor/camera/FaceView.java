/*
 * Converts the camera's detected faces into rectangles in this view's pixels, outlines them in
 * green and turns taps into selection events. showFaces rebuilds the faces array, updates the hint
 * and schedules a redraw; onDraw and onTouchEvent read that array until showFaces or clear
 * replaces it.
 */
package com.torrodor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the camera's faces over the preview; a tap on a face selects it, a tap beside them clears
 * the selection.
 */
public class FaceView extends View {

    public interface SelectionListener {
        void onFaceSelected();

        void onFaceCleared();
    }

    public interface HintListener {
        void showHint();

        void hideHint();
    }

    private final Paint paint = new Paint();
    private static final RectF[] NONE = new RectF[0];
    private RectF[] faces = NONE;
    private SelectionListener selectionListener;
    private HintListener hintListener;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.GREEN);
    }

    public void setSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    public void setHintListener(HintListener l) {
        hintListener = l;
    }

    /** Faces in camera space (-1000..1000), turned by rotation degrees into view space. */
    public void showFaces(Camera.Face[] list, int rotation) {
        // A null list is treated like no faces: the array becomes empty and the hint is hidden.
        faces = new RectF[list == null ? 0 : list.length];
        for (int i = 0; i < faces.length; i++) {
            Rect r = list[i].rect;
            RectF f = new RectF(r.left, r.top, r.right, r.bottom);
            if (rotation == 90 || rotation == 270) {
                // At 90 or 270 degrees x and y trade places; no flip is applied.
                f = new RectF(f.top, f.left, f.bottom, f.right);
            }
            // Maps -1000..1000 onto 0..width and 0..height; e.g. left -500 on a 1080-pixel-wide
            // view gives (-500 + 1000) * 1080 / 2000 = 270.
            faces[i] = new RectF((f.left + 1000) * getWidth() / 2000, (f.top + 1000) * getHeight() / 2000,
                    (f.right + 1000) * getWidth() / 2000, (f.bottom + 1000) * getHeight() / 2000);
        }
        // The hint asks for a tap while faces are shown.
        if (hintListener != null) {
            if (faces.length > 0) {
                hintListener.showHint();
            } else {
                hintListener.hideHint();
            }
        }
        // postInvalidate rather than invalidate, so this may be called off the UI thread.
        postInvalidate();
    }

    public void clear() {
        faces = NONE;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, ACTION_DOWN included, so Android keeps delivering the gesture
        // and its ACTION_UP reaches this method.
        if (event.getAction() != MotionEvent.ACTION_UP || selectionListener == null) {
            return true;
        }
        // The first face containing the point wins, so overlapping faces give a single selection.
        for (RectF face : faces) {
            if (face.contains(event.getX(), event.getY())) {
                selectionListener.onFaceSelected();
                return true;
            }
        }
        selectionListener.onFaceCleared();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RectF face : faces) {
            canvas.drawRect(face, paint);
        }
    }
}
