/*
 * Subclass of ESIconView that adds nothing beyond the inflation constructor.
 */
package com.weldemex.kuozhi.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import com.weldemex.kuozhi.clean.widget.ESIconView;

public class WeldeMexNewIconView extends ESIconView {
    public WeldeMexNewIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
