/*
 * Adapts an int array to list rows, one row per value, showing each value as text in an inflated
 * TextView.
 */
package com.mivalia.upuav.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalia.upuav.R;

/**
 * Rows of the continuous-photo popup, one per burst size.
 */
public class ContinuousModelAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final int[] mItems;

    public ContinuousModelAdapter(Context context, int[] items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the int boxed as an Integer; the row id is simply the position.
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused and only get new text; the layout's root must be a TextView for
        // the cast below.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_pic_num, parent, false);
        }
        ((TextView) view).setText(String.valueOf(mItems[position]));
        return view;
    }
}
