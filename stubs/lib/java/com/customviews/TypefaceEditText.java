// Replacement of the maker's library: an EditText the layouts name; the app sets no typeface, so
// it draws with the theme's font.
package com.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
