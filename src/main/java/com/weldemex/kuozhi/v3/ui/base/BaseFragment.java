/*
 * Subclasses call setContainerView before the view is created so onCreateView has a layout, and
 * override initView to bind the inflated views.
 */
package com.weldemex.kuozhi.v3.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the layout given to setContainerView as the fragment's view, then calls initView.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;
    /**
     * Stays 0 unless setContainerView is called, and inflating id 0 throws.
     */
    private int mContainerLayoutId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected void setContainerView(int layoutId) {
        mContainerLayoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(mContainerLayoutId, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
    }
}
