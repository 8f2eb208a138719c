/*
 * Drives the UI plugin through its method channel as the Dart side would, and checks in
 * Robolectric the dialogs it opens: the loading dialog, the action sheet built from row maps, and
 * the static close of every open dialog. Sheet rows are found by going from the R.id.text view up
 * to its parent and reading that parent's children, so the helpers expect every row to sit
 * directly in that one container. The last tests call the list adapter and the TextStyle helpers
 * directly, without the channel.
 */
package com.elneria.pk_flutter_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.pk_flutter_ui.adapter.TextItemAdapter;
import com.elneria.pk_flutter_ui.dialog.utils.DialogConfig;
import com.elneria.pk_flutter_ui.dialog.utils.TextStyle;
import com.elneria.pk_flutter_ui.model.PkItemBean;
import com.elneria.skipping.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlutterUiPluginTest extends AppTestBase {
    /**
     * Every call in this class goes to this channel name. It must match the name the plugin
     * registers, or no reply ever arrives.
     */
    private static final String UI = "com.elneria.ui";

    /**
     * Builds one sheet row as the Dart side sends it. Only title and blank change between tests;
     * the other keys hold a fixed style, so all rows look alike.
     */
    private static Map<String, Object> row(String title, boolean blank) {
        Map<String, Object> row = new HashMap<>();
        row.put("blank", blank);
        row.put("top", false);
        row.put("fontSize", 15);
        row.put("font", "PingFang-Regular");
        row.put("title", title);
        row.put("titleColor", "#333333");
        row.put("alpha", 1.0);
        return row;
    }

    private static List<View> rows(Dialog dialog) {
        // The sheet container is the parent of the first view with id text, which is a row. Every
        // child of that container is then taken as a row, in display order.
        ViewGroup sheet = (ViewGroup) dialog.findViewById(R.id.text).getParent();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            rows.add(sheet.getChildAt(i));
        }
        return rows;
    }

    private static List<Boolean> gaps(Dialog dialog) {
        List<Boolean> gaps = new ArrayList<>();
        for (View row : rows(dialog)) {
            // A row has a gap when its LinearLayout top margin is above zero. The cast expects the
            // sheet container to be a LinearLayout.
            gaps.add(((LinearLayout.LayoutParams) row.getLayoutParams()).topMargin > 0);
        }
        return gaps;
    }

    @Test
    public void loadingDialogShowsAndHidesAgainAndAgain() {
        // showLoading answers at once, unlike showDialog, which waits for a tap.
        assertTrue(call(UI, "showLoading", null).answered);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(call(UI, "removeLoading", null).answered);
        assertFalse(loading.isShowing());
        call(UI, "showLoading", null);
        // A second showLoading shows the same dialog object again instead of building a new one,
        // so the latest dialog is still the first one.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());
        call(UI, "removeLoading", null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void tappingASheetRowClosesItAndAnswersTheRowsIndex() {
        // Sends three rows, A, B and C. The reply stays open until a row is tapped.
        Reply reply = call(UI, "showDialog", Arrays.asList(row("A", false), row("B", false), row("C", false)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<View> rows = rows(sheet);
        assertEquals("C", ((TextView) rows.get(2)).getText().toString());
        assertFalse(reply.answered);
        // Tapping C, at index 2, closes the sheet and answers a map that holds only that index.
        rows.get(2).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(Collections.singletonMap("index", 2), reply.value);
    }

    @Test
    public void anEmptyListShowsNoSheetAndAnswersNull() {
        // With no rows the plugin shows no dialog and answers null at once, so the Dart call is
        // not left waiting.
        Reply reply = call(UI, "showDialog", new ArrayList<>());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(reply.answered);
        assertNull(reply.value);
    }

    @Test
    public void dismissAllClosesTheLoadingDialogAndAnOpenSheet() {
        call(UI, "showLoading", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        call(UI, "showDialog", Collections.singletonList(row("A", false)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // dismissAll is static, so it closes dialogs opened by separate calls without a reference
        // to either one.
        DialogConfig.dismissAll();
        assertFalse(loading.isShowing());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void onlyTheRowAfterTheLastBlankGetsAGap() {
        // A and B are blank, and the last blank row is B at index 1. So only C, at index 2, gets a
        // top margin, and D after it does not.
        call(UI, "showDialog", Arrays.asList(row("A", true), row("B", true), row("C", false), row("D", false)));
        assertEquals(Arrays.asList(false, false, true, false), gaps(ShadowDialog.getLatestDialog()));
        // Here the last blank row is also the last row. No row follows it, so no row gets a gap.
        call(UI, "showDialog", Arrays.asList(row("A", false), row("B", true)));
        assertEquals(Arrays.asList(false, false), gaps(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void adapterStylesABeanRowResetsARecycledOneAndCountsStringsFirst() {
        PkItemBean bean = new PkItemBean();
        bean.setTitle("Title");
        bean.setTitleColor("#00FF00");
        bean.setFontSize(20);
        bean.setAlpha(0.25);
        PkItemBean plain = new PkItemBean();
        plain.setTitle("Plain");
        // The plain bean comes first, so its fresh view shows the unstyled defaults that a
        // recycled view is compared against.
        TextItemAdapter adapter = new TextItemAdapter(activity, R.layout.action_sheet_item, Arrays.asList(plain, bean));
        TextView fresh = (TextView) adapter.getView(0, null, null);
        TextView view = (TextView) adapter.getView(1, null, null);
        assertEquals("Title", view.getText().toString());
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        // The font size is read as sp, so 20 is scaled by scaledDensity and not by density.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01);
        assertEquals(0.25f, view.getAlpha(), 0.0001);
        // Reusing the styled view for the plain bean must bring back the default color and size.
        // Otherwise a previous row's style would carry into recycled rows.
        adapter.getView(0, view, null);
        assertEquals(fresh.getCurrentTextColor(), view.getCurrentTextColor());
        assertEquals(fresh.getTextSize(), view.getTextSize(), 0.01);

        // Once stringList is set, the count and the items come from it, even though the bean list
        // still holds two items.
        adapter.stringList = Arrays.asList("one", "two");
        assertEquals(2, adapter.getCount());
        assertEquals("one", adapter.getItem(0));
    }

    @Test
    public void toHalfWidthTurnsFullWidthFormsIntoAscii() {
        // The expected string shows three things: the full-width characters up to the one that
        // becomes ~ are shifted to ASCII, the ideographic space becomes a plain space, and the
        // next character past that range stays unchanged.
        assertEquals("A1 !~\uFF5F", TextStyle.toHalfWidth("\uFF21\uFF11\u3000\uFF01\uFF5E\uFF5F"));
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void unitConversionsRoundToNearest() {
        // At 440dpi, density and scaled density are both 440/160 = 2.75. 10dp is 27.5px, rounded
        // to 28; 28px is 10.18dp, rounded to 10. 3sp is 8.25px, rounded to 8; 8px is 2.91sp,
        // rounded to 3. Truncating would give 27 and 2 instead.
        assertEquals(28, TextStyle.dp2px(activity, 10));
        assertEquals(10, TextStyle.px2dp(activity, 28));
        assertEquals(8, TextStyle.sp2px(activity, 3));
        assertEquals(3, TextStyle.px2sp(activity, 8));
    }

    @Test
    public void applyFontPicksTheFirstMatchingWord() {
        // The two bold names give the very same Typeface object and plain Din gives a different
        // one. A name that matches none of the words leaves the view's typeface as it was.
        TextView bold = new TextView(activity);
        TextStyle.applyFont(activity, bold, "PingFang-Bold");
        assertNotNull(bold.getTypeface());
        TextView dinBold = new TextView(activity);
        TextStyle.applyFont(activity, dinBold, "DinBold");
        assertSame(bold.getTypeface(), dinBold.getTypeface());
        TextView din = new TextView(activity);
        TextStyle.applyFont(activity, din, "Din");
        assertNotSame(bold.getTypeface(), din.getTypeface());
        TextView light = new TextView(activity);
        Typeface before = light.getTypeface();
        TextStyle.applyFont(activity, light, "PingFang-Light");
        assertSame(before, light.getTypeface());
    }
}
