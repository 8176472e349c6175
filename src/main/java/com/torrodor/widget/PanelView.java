package com.torrodor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel over the preview that opens and closes, telling its listener.
 */
public class PanelView extends FrameLayout {

    public interface PanelListener {
        void onPanelShow();

        void onPanelHide();
    }

    private PanelListener listener;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelListener(PanelListener listener) {
        this.listener = listener;
    }

    public void open() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onPanelShow();
        }
    }

    public void close() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.onPanelHide();
        }
    }

    /** Opens a closed panel; an open one lays out its content again. */
    public void refresh() {
        if (getVisibility() != VISIBLE) {
            open();
        } else {
            requestLayout();
        }
    }
}
