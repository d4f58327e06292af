/*
 * Builds a horizontal row of three child views in code: a start icon, a text that takes the width
 * the icons leave, and an end icon. Each getter and setter reads or writes one child directly, so
 * the row holds no state of its own beyond its children.
 */
package com.ixrevan.sns.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A file row of a questionnaire item: a start icon, the file's text and an end icon (delete).
 * Getters and setters in pairs, so Kotlin callers may use either form.
 */
public class SNSFileItemView extends LinearLayout {
    private final ImageView startIconView;
    private final TextView textView;
    private final ImageView endIconView;

    public SNSFileItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        startIconView = new ImageView(context);
        textView = new TextView(context);
        endIconView = new ImageView(context);
        addView(startIconView);
        // Width 0 with weight 1 makes the text fill the space between the icons, so long text
        // wraps there instead of pushing the end icon off the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(endIconView);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public Drawable getStartIcon() {
        return startIconView.getDrawable();
    }

    public void setStartIcon(Drawable icon) {
        startIconView.setImageDrawable(icon);
    }

    public Drawable getEndIcon() {
        return endIconView.getDrawable();
    }

    public void setEndIcon(Drawable icon) {
        endIconView.setImageDrawable(icon);
    }

    /**
     * The listener goes on the end icon alone, not on the whole row, so a click elsewhere in the
     * row does nothing here.
     */
    public void setEndIconClickListener(View.OnClickListener listener) {
        endIconView.setOnClickListener(listener);
    }
}
