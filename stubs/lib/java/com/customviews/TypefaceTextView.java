// Replacement of the maker's library: a TextView the layouts name; the app sets no typeface, so it
// draws with the theme's font.
package com.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
