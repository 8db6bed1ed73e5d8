/*
 * ProgressBar that is always indeterminate, whichever of the three constructors code or a layout
 * uses.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate loading spinner.
 */
public class SpinView extends ProgressBar {

    public SpinView(Context context) {
        this(context, null);
    }

    /**
     * Layout inflation comes in here; the platform's progressBarStyle attribute supplies the look
     * when the XML sets no style.
     */
    public SpinView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
