/*
 * A GridLayoutManager that only passes context and span count through, so it lays out vertically
 * and adds no behaviour.
 */
package com.raltazo.intell.auriclibrary.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class RaltazoGridLayoutManager extends GridLayoutManager {

    public RaltazoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
