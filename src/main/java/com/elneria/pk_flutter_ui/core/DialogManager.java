/*
 * Tracks dialogs shown through it in one static list, so that dismissAll can close every dialog
 * still open.
 */
package com.elneria.pk_flutter_ui.core;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs this plugin shows, so that they can all be dismissed at once.
 */
public class DialogManager {
    private static final List<Dialog> dialogs = new ArrayList<>();

    public static void show(Dialog dialog) {
        // Closed dialogs are done with; a dialog shown again is kept once.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Walking from the end lets remove(i) run without shifting entries not yet checked.
            if (dialogs.get(i) == dialog || !dialogs.get(i).isShowing()) {
                dialogs.remove(i);
            }
        }
        dialogs.add(dialog);
        dialog.show();
    }

    public static void dismissAll() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared after the loop, so a later dismissAll never touches these dialogs again.
        dialogs.clear();
    }
}
