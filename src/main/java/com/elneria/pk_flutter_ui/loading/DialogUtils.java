/*
 * Helpers for the loading dialog: it is built from the activity, shown through DialogManager so
 * that dismissAll reaches it, and dismissed only while it is showing.
 */
package com.elneria.pk_flutter_ui.loading;

import android.app.Activity;
import android.app.Dialog;

import com.elneria.pk_flutter_ui.core.DialogManager;

public class DialogUtils {

    public static Dialog createLoadingDialog(Activity activity) {
        return new LoadingDialog.Builder(activity).build();
    }

    public static void showDialog(Dialog dialog) {
        DialogManager.show(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
