/*
 * Draws rectangles given in preview pixels over the view, scaled to the view's size, turned by a
 * rotation and mirrored for the front camera. showFaces stores the rects and settings, shows or
 * hides an optional hint and asks for a redraw. onDraw then applies the transforms and strokes
 * each rect in yellow.
 */
package com.torrodor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay of the face SDK's rects, sized like the preview; front camera rects are mirrored.
 */
public class FaceSurfaceView extends View {

    public interface HintListener {
        void showHint();

        void hideHint();
    }

    private final Paint paint = new Paint();
    private Rect[] faces;
    private boolean mirror;
    private int rotation;
    /**
     * Both sizes start at 1 so the scale has a nonzero divisor before setPreviewSize.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;
    private HintListener hintListener;

    public FaceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.YELLOW);
    }

    public void setHintListener(HintListener l) {
        hintListener = l;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void showFaces(Rect[] bounds, boolean frontFacing, int rotation) {
        this.faces = bounds;
        this.mirror = frontFacing;
        this.rotation = rotation;
        // Faces found again after a loss or a lock show the overlay again.
        if (bounds != null && bounds.length > 0) {
            setVisibility(VISIBLE);
        }
        if (hintListener != null) {
            if (bounds != null && bounds.length > 0) {
                hintListener.showHint();
            } else {
                hintListener.hideHint();
            }
        }
        // postInvalidate lets callers on any thread ask for the redraw.
        postInvalidate();
    }

    public void clear() {
        faces = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faces == null) {
            return;
        }
        canvas.save();
        // Canvas transforms act on drawing in reverse order: each rect is scaled first, then
        // mirrored about the vertical centre line, then rotated about the centre; e.g. a 640x480
        // preview in a 1280x960 view doubles every coordinate.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        if (mirror) {
            canvas.scale(-1f, 1f, getWidth() / 2f, 0f);
        }
        canvas.scale((float) getWidth() / previewWidth, (float) getHeight() / previewHeight);
        for (Rect face : faces) {
            canvas.drawRect(face, paint);
        }
        canvas.restore();
    }
}
