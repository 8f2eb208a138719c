/*
 * Holds static, process-wide dialog settings: an enabled flag, a duration of 200, and shared title
 * and message TextStyle instances. Changes to any of these are seen by every reader.
 */
package com.elneria.pk_flutter_ui.dialog.utils;

import com.elneria.pk_flutter_ui.core.DialogManager;

public class DialogConfig {


    public static boolean enabled = false;
    public static int duration = 200;
    public static TextStyle titleStyle = new TextStyle(), messageStyle = new TextStyle();

    @Deprecated
    public static void dismissAll() {
        DialogManager.dismissAll();
    }

}
