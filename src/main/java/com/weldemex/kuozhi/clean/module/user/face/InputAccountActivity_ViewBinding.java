/*
 * Connects InputAccountActivity to its layout. Each annotated field is looked up by id under a
 * source view and cast to its type, and the drop arrow and login button get click listeners that
 * call onDropListClick and onNextClick. unbind undoes this by clearing the fields and listeners,
 * and it may run only once.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldemex.kuozhi.R;

public class InputAccountActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared.
   */
  private InputAccountActivity target;

  /**
   * Kept only so that unbind can remove their click listeners.
   */
  private View ivUserDropView;
  private View btnLoginView;

  @UiThread
  public InputAccountActivity_ViewBinding(InputAccountActivity target) {
    // Searches the activity's whole window, starting at its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputAccountActivity_ViewBinding(final InputAccountActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, quoting the field description, when the id is missing or the view
    // has another type.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    // One lookup serves both the field and the click handler, so the description names both.
    view = Utils.findRequiredView(source, R.id.iv_user_drop, "field 'ivUserDrop' and method 'onDropListClick'");
    target.ivUserDrop = Utils.castView(view, R.id.iv_user_drop, "field 'ivUserDrop'", ImageView.class);
    ivUserDropView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before it calls the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDropListClick(clicked);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onNextClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClick(clicked);
      }
    });
    target.rlPassword = Utils.findRequiredViewAsType(source, R.id.rl_password, "field 'rlPassword'", RelativeLayout.class);
    target.vUsernameUnderline = Utils.findRequiredView(source, R.id.v_username_underline, "field 'vUsernameUnderline'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InputAccountActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUsername = null;
    target.ivUserDrop = null;
    target.etPassword = null;
    target.btnLogin = null;
    target.rlPassword = null;
    target.vUsernameUnderline = null;

    // Removing the listeners stops the views from holding the activity through the handler
    // closures.
    ivUserDropView.setOnClickListener(null);
    ivUserDropView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
