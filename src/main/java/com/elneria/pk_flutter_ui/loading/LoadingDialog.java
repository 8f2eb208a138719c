/*
 * Shows a Dialog with the loading layout and the loading theme. It is assembled through Builder,
 * which collects two flags: whether the back key can cancel it (default true) and whether an
 * outside touch can (default false). build inflates the layout, creates the dialog, sets the view
 * and applies both flags. Each call returns a new dialog.
 */
package com.elneria.pk_flutter_ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.elneria.pk_flutter_ui.R;

public class LoadingDialog extends Dialog{
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private boolean cancelOutside; //点击外部是否可以取消对话框
        private boolean cancelable; //点击返回键是否可以取消对话框
        private String message;
        private Context context;

        public Builder(Context context) {
            cancelable = true;
            cancelOutside = false;
            this.context = context;
        }

        public Builder setCancelOutside(boolean cancel) {
            cancelOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancel) {
            cancelable = cancel;
            return this;
        }


        public LoadingDialog build() {
         View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.LoadingDialogStyle);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(cancelable);
            // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable. So
            // cancelOutside true overrides a cancelable false set on the line before.
            loadingDialog.setCanceledOnTouchOutside(cancelOutside);
            return loadingDialog;
        }
    }

}
