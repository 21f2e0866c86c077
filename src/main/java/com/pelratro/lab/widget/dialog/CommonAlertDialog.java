/*
 * AlertDialog with a fluent Builder that makes the dialog up front and applies each setting to it
 * directly.
 */
package com.pelratro.lab.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用提示对话框
 */
public class CommonAlertDialog extends AlertDialog {

    /**
     * Protected, so callers outside the package that don't subclass it get instances through the
     * Builder.
     */
    protected CommonAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final CommonAlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new CommonAlertDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public CommonAlertDialog create() {
            // Returns the same dialog every time; setters called afterwards still change it, and
            // nothing is shown here.
            return mDialog;
        }
    }
}
