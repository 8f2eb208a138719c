/*
 * Holds the display settings for one list item. TextItemAdapter reads the title, titleColor, font,
 * fontSize and alpha when it styles a row. radius, blank, top and position are stored and exposed
 * here but not read by the adapter.
 */
package com.elneria.pk_flutter_ui.model;

public class PkItemBean {
    private int radius;
    private boolean blank;
    private boolean top;
    /**
     * Applied by the adapter in sp, and only when above 0.
     */
    private int fontSize;
    /**
     * Matched by keyword ("Bold", "Regular", "Medium", "Din", "Italic") in TextStyle.applyFont.
     */
    private String font;
    private String title;
    /**
     * Parsed with Color.parseColor when non-empty.
     */
    private String titleColor;
    /**
     * Defaults to 0.0 and is always applied by the adapter as the row's view alpha.
     */
    private double alpha;
    private int position;

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public boolean isBlank() {
        return blank;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // Leaves out radius and position.
        return "PkitemBean{" +
                "blank=" + blank +
                ", top=" + top +
                ", fontSize=" + fontSize +
                ", font='" + font + '\'' +
                ", title='" + title + '\'' +
                ", titleColor='" + titleColor + '\'' +
                ", alpha=" + alpha +
                '}';
    }
}
