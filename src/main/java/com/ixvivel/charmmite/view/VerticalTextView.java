/*
 * Shows text vertically by rewriting any text set on it into one character per line before
 * TextView stores it.
 */
package com.ixvivel.charmmite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 每个字符一行、竖向显示文字的TextView
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text returns without calling super, so the view keeps what it showed
        // before; "ab" becomes "a\nb\n", ending with a line break.
        if ("".equals(text) || text == null || text.length() == 0) return;
        int len = text.length();

        StringBuffer newText = new StringBuffer();
        for (int i = 0; i < len; i++) {
            newText.append(text.toString().subSequence(i, i + 1) + "\n");
        }
        super.setText(newText, type);
    }
}
