/*
 * Static text helpers sit beside a chainable style holder. The helpers convert full-width
 * characters to half-width and convert between dp, sp and px using the display metrics. applyFont
 * loads bundled fonts from assets by a keyword found in a path. The instance part carries font
 * colour, size, gravity and bold, and each setter returns this so calls can be chained.
 */
package com.elneria.pk_flutter_ui.dialog.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextStyle {

    public static final String BOLD = "Bold";
    public static final String MEDIUM = "Medium";
    public static final String REGULAR = "Regular";
    public static final String ITALIC = "Italic";
    public static final String DIN = "Din";

    /**
     * Each typeface is loaded from assets on first use and then kept in these static fields, so
     * later calls reuse it.
     */
    private static Typeface boldTypeface,mediumTypeface,regularTypeface,dinTypeface,italicTypeface;
    private int fontColor;//字体颜色
    private int fontSize;//字体大小
    private int gravity;//对齐方式
    private boolean bold;//是否粗体

    public TextStyle() {
        // Size and gravity start at -1, colour at 1 and bold at false.
        this.fontSize = -1;
        this.gravity = -1;
        this.fontColor = 1;
        this.bold = false;
    }
    /**
     * Characters 65281 to 65374 move down by 65248 into ASCII 33 to 126. For example, full-width
     * 'Ａ' (65313) becomes 'A' (65). A null str throws NullPointerException.
     */
    public static String toHalfWidth(String str) {
        char c[] = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {//全角空格为12288，半角空格为32
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, unlike the density used for dp.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置字体样式
     *
     * @param textView
     * @param path
     */
    public static void applyFont(Context context, TextView textView, String path) {
        // A null path is not checked here, so path.contains then throws NullPointerException.
        if (context == null || textView == null) {
            return;
        }
        Typeface targetTypeface = null;
        String fontName = null;
        // Matching is case-sensitive and checked in the order Bold, Regular, Medium, Din, Italic,
        // so "DinBold" resolves to Bold. A path with none of these returns and leaves the typeface
        // unchanged.
        if (path.contains(BOLD)) {
            fontName = BOLD;
        } else if (path.contains(REGULAR)){
            fontName = REGULAR;
        } else if (path.contains(MEDIUM)) {
            fontName = MEDIUM;
        } else if (path.contains(DIN)) {
            fontName = DIN;
        } else if (path.contains(ITALIC)) {
            fontName = ITALIC;
        } else {
            return;
        }
        // fontName is always one of the five constants at this point, because the chain above
        // returns otherwise.
        switch (fontName) {
            case BOLD:
                if (boldTypeface == null) {
                    // The asset is "fonts/Bold.otf"; createFromAsset throws if the file is
                    // missing.
                    boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+BOLD+".otf");
                }
                targetTypeface = boldTypeface;
                break;
            case REGULAR:
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+REGULAR+".otf");
                }
                targetTypeface = regularTypeface;
                break;
            case MEDIUM:
                if (mediumTypeface == null) {
                    mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+MEDIUM+".otf");
                }
                targetTypeface = mediumTypeface;

                break;
            case DIN:
                if (dinTypeface == null) {
                    // Unlike the other branches, this path is the literal "fonts/DIN.otf" in upper
                    // case, not built from the DIN constant.
                    dinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN.otf");
                }
                targetTypeface = dinTypeface;
                break;
            case ITALIC:
                if (italicTypeface == null) {
                    italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+ITALIC+".otf");
                }
                targetTypeface = italicTypeface;
                break;
            default:
                break;
        }
        textView.setTypeface(targetTypeface);
    }

    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, 14sp at scaledDensity 3 gives 42 + 0.5, which truncates to 42px.
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * @return 字体颜色
     */
    public int getFontColor() {
        return this.fontColor;
    }

    /**
     * 设置字体颜色
     *
     * @param fontColor
     */
    public TextStyle setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /**
     * @return 字体大小
     */
    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * 设置字体大小
     *
     * @param fontSize
     */
    public TextStyle setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /**
     * @return 内容对齐方式
     */
    public int getGravity() {
        return this.gravity;
    }

    /**
     * 设置内容对齐方式
     *
     * @param gravity
     */
    public TextStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * @return 是否粗体
     */
    public boolean isBold() {
        return this.bold;
    }

    /**
     * 设置是否粗体
     *
     * @param bold
     */
    public TextStyle setBold(boolean bold) {
        this.bold = bold;
        return this;
    }


}
