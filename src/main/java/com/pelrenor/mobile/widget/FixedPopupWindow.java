package com.pelrenor.mobile.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * Popup for the float button: no frame, never takes focus from the game, and not clipped to the
 * screen, so the shrunk button can sit half over an edge.
 */
public class FixedPopupWindow extends PopupWindow {

    public FixedPopupWindow() {
        super();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so key input and the back key stay with the window beneath.
        setFocusable(false);
        setClippingEnabled(false);
    }
}
