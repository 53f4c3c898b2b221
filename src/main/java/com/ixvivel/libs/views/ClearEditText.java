package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvivel.charmmite.R;

/**
 * EditText with a clear icon on the right while it holds text; touching the icon empties it and,
 * when set with setClearOtherEditText, the other field as well (e.g. the code with the phone).
 */
public class ClearEditText extends EditText {

    private Drawable clearIcon;
    private boolean clearOther;
    private EditText otherEditText;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearIcon = getResources().getDrawable(R.drawable.ic_edit_clear);
        // Bounds are required: setCompoundDrawables, unlike the WithIntrinsicBounds variant, does
        // not set them.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    public void setClearOtherEditText(boolean clearOther, EditText other) {
        this.clearOther = clearOther;
        this.otherEditText = other;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, present only while there is text, so an empty field
        // handles touches normally.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            if (clearOther) {
                // otherEditText must be set whenever clearOther is true.
                otherEditText.setText("");
            }
            // Consumed so this UP is not also handled as an ordinary tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables already set.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the icon is loaded.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }
}
