/*
 * Builds a bottom sheet dialog step by step. builder() inflates the layout, wires the cancel row
 * and creates the dialog, and must be called first, because every other method uses the dialog or
 * item container it sets. addSheetItem appends one text row per string, and show() displays the
 * sheet. Each row closes the dialog before calling the listener with its number.
 */
package com.mivalia.upuav.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalia.upuav.R;

/**
 * A sheet at the bottom of the screen with a row per item and a cancel row. A tap on an item
 * closes the sheet and hands the listener the item's number, counted from 1.
 */
public class ActionSheetDialog {
    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mContent;

    public enum SheetItemColor {
        /**
         * The only colour; its ARGB value is applied to each item's text.
         */
        Blue(0xff037bff);

        private final int mColor;

        SheetItemColor(int color) {
            mColor = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        View view = View.inflate(mContext, R.layout.view_actionsheet, null);
        mContent = view.findViewById(R.id.layout_sheet_items);
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The dialog is created after the cancel listener is set, which works because that
        // listener reads mDialog only when tapped.
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // The sheet sits on the bottom edge and spans the full width, taking the height of its
        // rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String[] items, SheetItemColor color, final OnSheetItemClickListener listener) {
        for (int i = 0; i < items.length; i++) {
            // Counted from 1 within this call; a second addSheetItem call starts again at 1, so
            // its rows repeat the first call's numbers.
            final int which = i + 1;
            TextView item = (TextView) View.inflate(mContext, R.layout.item_actionsheet, null);
            item.setText(items[i]);
            item.setTextColor(color.mColor);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the sheet is already closing when the listener runs,
                    // even if the listener opens another dialog.
                    mDialog.dismiss();
                    listener.onClick(which);
                }
            });
            mContent.addView(item);
        }
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
