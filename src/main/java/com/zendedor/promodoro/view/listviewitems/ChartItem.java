package com.zendedor.promodoro.view.listviewitems;

import android.content.Context;
import android.view.View;

/**
 * One chart row of a list. Each item builds its own view.
 */
public abstract class ChartItem {

    /**
     * Returns the view type of this item, between 0 and 2.
     */
    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
