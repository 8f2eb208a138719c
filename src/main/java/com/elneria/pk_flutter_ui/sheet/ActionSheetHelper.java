/*
 * Builds the bottom sheet by hand. Each row view comes from TextItemAdapter, gets a pressed and
 * normal background and a click handler, and is stacked in a vertical LinearLayout. A click
 * dismisses the dialog first, then hands the row's bean and index to the listener. The dialog is
 * shown through DialogManager, so dismissAll also closes it.
 */
package com.elneria.pk_flutter_ui.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elneria.pk_flutter_ui.R;
import com.elneria.pk_flutter_ui.adapter.TextItemAdapter;
import com.elneria.pk_flutter_ui.callback.ItemClickListener;
import com.elneria.pk_flutter_ui.core.DialogManager;
import com.elneria.pk_flutter_ui.dialog.utils.TextStyle;
import com.elneria.pk_flutter_ui.model.ItemBeanList;
import com.elneria.pk_flutter_ui.model.PkItemBean;

import io.flutter.plugin.common.MethodChannel;

/**
 * Shows the rows of an ItemBeanList as a sheet at the bottom of the screen. A blank row has a gap
 * above it, and a top row has its top corners rounded by its radius.
 */
public class ActionSheetHelper {

    public static void showActionSheet(Activity activity, MethodChannel.Result result, ItemBeanList beanList,
                                       final ItemClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.LoadingDialogStyle);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The adapter is used only as a row factory; getView is given null, so every row is a
        // fresh view.
        TextItemAdapter adapter = new TextItemAdapter(activity, R.layout.action_sheet_item, beanList.getBeans());
        for (int i = 0; i < adapter.getCount(); i++) {
            final PkItemBean bean = (PkItemBean) adapter.getItem(i);
            final int position = i;
            View row = adapter.getView(i, null, sheet);
            row.setBackground(rowBackground(activity, bean));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing before the listener runs means the sheet is already closed by the
                    // time the listener acts on the choice.
                    dialog.dismiss();
                    listener.onItemClick(bean, position);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (bean.isBlank()) {
                // The 8 dp gap goes through TextStyle.dp2px, so the margin is in pixels as
                // LayoutParams need.
                params.topMargin = TextStyle.dp2px(activity, 8);
            }
            sheet.addView(row, params);
        }
        dialog.setContentView(sheet);
        // Bottom gravity plus full width with wrapped height make the sheet sit at the bottom
        // edge, only as tall as its rows.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DialogManager.show(dialog);
    }

    private static StateListDrawable rowBackground(Activity activity, PkItemBean bean) {
        // Non-top rows get radius 0, so only a top row is rounded, by its own radius.
        float radius = bean.isTop() ? TextStyle.dp2px(activity, bean.getRadius()) : 0;
        // setCornerRadii takes x and y pairs for top-left, top-right, bottom-right and
        // bottom-left. If dp2px gives 24, the radii are {24,24,24,24,0,0,0,0}: top corners round,
        // bottom corners square.
        float[] radii = {radius, radius, radius, radius, 0, 0, 0, 0};
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.parseColor("#DDDDDD"));
        pressed.setCornerRadii(radii);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setCornerRadii(radii);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the pressed state must be added first.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        return background;
    }
}
