/*
 * Loading dialog built only through create, which sets the dialog_loading layout and looks up its
 * message view before returning.
 */
package com.weldemex.kuozhi.v3.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.weldemex.kuozhi.R;

/**
 * A spinner with a message.
 */
public class LoadDialog extends Dialog {

    private TextView mMessage;

    private LoadDialog(Context context) {
        super(context);
    }

    public static LoadDialog create(Context context) {
        LoadDialog dialog = new LoadDialog(context);
        dialog.setContentView(R.layout.dialog_loading);
        // Looked up after setContentView; setMessage and setTextVisible depend on this view being
        // found.
        dialog.mMessage = (TextView) dialog.findViewById(R.id.tv_load_message);
        return dialog;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setTextVisible(int visibility) {
        mMessage.setVisibility(visibility);
    }
}
