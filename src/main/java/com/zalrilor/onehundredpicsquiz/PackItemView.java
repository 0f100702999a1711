/*
 * GridLayout subclass adding no behaviour: each of its three constructors passes its arguments
 * straight to GridLayout, so it builds from code or XML.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class PackItemView extends GridLayout {

    public PackItemView(Context context) {
        super(context);
    }

    public PackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
