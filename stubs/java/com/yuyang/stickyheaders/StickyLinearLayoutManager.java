/*
 * Stand-in for the sticky-headers library's layout manager (the library is not served here): a
 * plain vertical list whose headers scroll with the rows instead of sticking to the top.
 */
package com.yuyang.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyLinearLayoutManager extends LinearLayoutManager {

    public StickyLinearLayoutManager(Context context, AdapterDataProvider dataProvider) {
        super(context, VERTICAL, false);
    }
}
