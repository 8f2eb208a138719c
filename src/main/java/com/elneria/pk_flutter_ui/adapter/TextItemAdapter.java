/*
 * A list adapter that shows one line of text per row, fed either by plain strings or by PkItemBean
 * entries that also carry colour, font, size and alpha. The string list wins whenever it is
 * non-empty, for the count, the items and the text, and beans are the fallback. getView keeps a
 * ViewHolder in each row's tag. On first inflate it records the layout's own colour, size and
 * typeface so that bean styling can reset a recycled row. Font names go to TextStyle.applyFont.
 */
package com.elneria.pk_flutter_ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.elneria.pk_flutter_ui.R;
import com.elneria.pk_flutter_ui.dialog.utils.TextStyle;
import com.elneria.pk_flutter_ui.model.PkItemBean;

import java.util.List;

public class TextItemAdapter extends BaseAdapter {
    /**
     * Takes precedence over beans whenever it is non-null and non-empty.
     */
    public List<String> stringList;
    /**
     * Stays null when the bean constructor gets an empty list, so getCount then returns 0.
     */
    public List<PkItemBean> beans;
    public int layoutResId;
    public Context context;

    public TextItemAdapter(Context context, List<String> objects, int layoutResId) {
        this.stringList = objects;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    @Override
    public int getCount() {
        // An empty string list counts as absent, so a non-empty bean list is used instead.
        if (stringList != null && stringList.size() > 0) {
            return stringList.size();
        }
        if (beans == null) {
            return 0;
        }
        return beans.size();
    }

    @Override
    public Object getItem(int i) {
        if (stringList != null && stringList.size() > 0) {
            return stringList.get(i);
        }
        // Reached when the string list is null or empty; the list only asks for positions below
        // getCount.
        return beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            holder.textView = view.findViewById(R.id.text);
            // Read once per inflated view, before any bean styling touches it, so these hold the
            // layout's defaults for later resets.
            holder.textColors = holder.textView.getTextColors();
            holder.textSize = holder.textView.getTextSize();
            holder.typeface = holder.textView.getTypeface();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (stringList != null && stringList.size() > 0) {
            String title = stringList.get(i);
            if (!TextUtils.isEmpty(title)) {
                holder.textView.setText(title);
            } else {
                // Clears a recycled row's old text when this title is null or empty.
                holder.textView.setText("");
            }
        }
        // Bean styling applies only to a row with a non-empty title. Colour, font and size are
        // each applied only when set; size must be above 0. Otherwise a recycled view gets back
        // the layout's own colour, size and typeface.
        if (beans != null && beans.size() > 0 && !TextUtils.isEmpty(beans.get(i).getTitle())) {
            String title = beans.get(i).getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.textView.setText(title);
                holder.textView.setTextColor(holder.textColors);
                // getTextSize returns pixels, so the reset uses the pixel unit to restore the
                // exact size.
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
                holder.textView.setTypeface(holder.typeface);
                String titleColor = beans.get(i).getTitleColor();
                if (!TextUtils.isEmpty(titleColor)) {
                    // Color.parseColor accepts forms like "#FF0000" and throws
                    // IllegalArgumentException on an unknown string.
                    holder.textView.setTextColor(Color.parseColor(titleColor));
                }
                String font = beans.get(i).getFont();
                if (!TextUtils.isEmpty(font)) {
                    TextStyle.applyFont(context, holder.textView, font);
                }
                int fontSize = beans.get(i).getFontSize();
                if (fontSize > 0) {
                    // setTextSize(int) uses sp, so a fontSize of 16 gives 16sp, scaled by the
                    // user's font setting.
                    holder.textView.setTextSize(fontSize);
                }
                // String.valueOf of a double is never empty, so the bean's alpha is always set on
                // the row; for example, 0.5 gives half opacity.
                String alpha = String.valueOf(beans.get(i).getAlpha());
                if (!TextUtils.isEmpty(alpha)) {
                    holder.textView.setAlpha(Float.parseFloat(alpha));
                }
            }
        }
        return view;
    }

    /**
     * Stored in the row view's tag so a recycled row skips findViewById and keeps its captured
     * defaults.
     */
    public class ViewHolder {
        AppCompatTextView textView;
        ColorStateList textColors;
        float textSize;
        Typeface typeface;
    }

    /**
     * Calling size() on a null list throws NullPointerException; an empty list leaves beans null.
     * stringList stays null, so the beans drive the rows.
     */
    public TextItemAdapter(Context context, int layoutResId, List<PkItemBean> beans) {
        if (beans.size() > 0) {
            this.beans = beans;
        }
        this.layoutResId = layoutResId;
        this.context = context;
    }
}
