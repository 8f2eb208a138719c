/*
 * Callback with one argument-free method run on dismissal.
 */
package com.elneria.pk_flutter_ui.callback;

public interface DismissCallback {
    void onDismiss();
}
