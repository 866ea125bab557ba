package com.tordavia.android.v.b.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The circular loading spinner used in the layouts. Callers only show and hide it.
 */
public class ProgressBarCircular extends ProgressBar {

    public ProgressBarCircular(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
