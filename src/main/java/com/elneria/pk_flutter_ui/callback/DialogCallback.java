/*
 * Callback for a dialog being shown, dismissed or hidden.
 */
package com.elneria.pk_flutter_ui.callback;

import android.app.Dialog;

public interface DialogCallback {
    void onShow(Dialog dialog);
    void onDismiss();
    void onHide(Dialog dialog);
}
