/*
 * Binds the activity's five view fields and both button clicks. It finds each view by ID under the
 * source view, keeps the two button views so their listeners can be removed later, and routes both
 * clicks to the activity's single onClick. unbind reverses this and may run only once.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldemex.kuozhi.R;

public class DetectResultActivity_ViewBinding implements Unbinder {
    private DetectResultActivity target;

    private View btnDetectAgainView;
    private View btnDetectLaterView;

    @UiThread
    public DetectResultActivity_ViewBinding(DetectResultActivity target) {
        // The one-argument form searches the window's decor view, which holds the content set with
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DetectResultActivity_ViewBinding(final DetectResultActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted description if the ID is missing or the
        // view has another type, so the layout and these fields must stay in step.
        target.ivFaceResult = Utils.findRequiredViewAsType(source, R.id.iv_face_result, "field 'ivFaceResult'", ImageView.class);
        target.tvFaceDetectResult = Utils.findRequiredViewAsType(source, R.id.tv_face_detect_result, "field 'tvFaceDetectResult'", TextView.class);
        target.tvFaceDetectResultDetail = Utils.findRequiredViewAsType(source, R.id.tv_face_detect_result_detail, "field 'tvFaceDetectResultDetail'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_detect_again, "field 'btnDetectAgain' and method 'onClick'");
        target.btnDetectAgain = Utils.castView(view, R.id.btn_detect_again, "field 'btnDetectAgain'", Button.class);
        btnDetectAgainView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_detect_later, "field 'btnDetectLater' and method 'onClick'");
        target.btnDetectLater = Utils.castView(view, R.id.btn_detect_later, "field 'btnDetectLater'", Button.class);
        btnDetectLaterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DetectResultActivity target = this.target;
        // target is cleared first, so a second unbind fails here instead of touching fields that
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivFaceResult = null;
        target.tvFaceDetectResult = null;
        target.tvFaceDetectResultDetail = null;
        target.btnDetectAgain = null;
        target.btnDetectLater = null;

        // Listeners are removed as well as the fields nulled, so the views stop calling back into
        // the finished activity.
        btnDetectAgainView.setOnClickListener(null);
        btnDetectAgainView = null;
        btnDetectLaterView.setOnClickListener(null);
        btnDetectLaterView = null;
    }
}
