/*
 * Wraps every subclass layout in activity_toolbar_base and implements the BaseView toast and close
 * calls, so a subclass implementing a contract's View already has them.
 */
package com.weldemex.kuozhi.clean.module.base;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldemex.kuozhi.R;

/**
 * Puts the layout under a toolbar that shows the activity's title, with a dividing line between.
 */
public class ToolbarBaseActivity<P extends BasePresenter> extends BaseActivity {

    protected P mPresenter;

    @Override
    public void setContentView(int layoutResID) {
        // The shared frame goes in first; the subclass layout is then inflated into its fl_content
        // container, and the toolbar becomes the action bar.
        super.setContentView(R.layout.activity_toolbar_base);
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.fl_content), true);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    public void setDividingLineVisible(int visibility) {
        findViewById(R.id.v_dividing_line).setVisibility(visibility);
    }

    public void showToast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void close() {
        finish();
    }
}
