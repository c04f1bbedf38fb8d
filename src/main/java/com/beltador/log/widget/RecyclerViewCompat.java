package com.beltador.log.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The log list; a plain RecyclerView.
 */
public class RecyclerViewCompat extends RecyclerView {

    public RecyclerViewCompat(Context context) {
        super(context);
    }
}
