package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * An icon button drawn as text: the layout gives it a word.
 */
public class ESIconView extends AppCompatTextView {
    public ESIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
