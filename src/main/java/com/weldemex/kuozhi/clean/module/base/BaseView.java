/*
 * View side of MVP: toasts by string resource or text, and closing.
 */
package com.weldemex.kuozhi.clean.module.base;

import android.support.annotation.StringRes;

public interface BaseView<P> {
    void showToast(@StringRes int stringRes);

    void showToast(String msg);

    void close();
}
