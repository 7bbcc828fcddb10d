/*
 * Shows a drop-down popup, half the screen wide, with two rows whose taps go to the caller's
 * OnPopWindowClickListener. The constructor inflates the layout, sizes and styles the window and
 * wires both rows. showPopupWindow then toggles the popup under an anchor view, and each row's
 * click runs its callback and then closes the window.
 */
package com.mivalia.upuav.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivalia.upuav.R;

public class SelectModlePopWindow extends PopupWindow {

	private View contentView;

	public interface OnPopWindowClickListener{
		void localOnClick();
		void planOnClick();
	}

	public SelectModlePopWindow(final Activity context, final OnPopWindowClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.add_popup_dialog, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// On a display 1080 pixels wide, the popup is 540 pixels wide.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(w/2);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// Together with focus, this lets a tap outside the popup close it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);

		LinearLayout llPhone = contentView.findViewById(R.id.add_task_layout);
		LinearLayout llPlane = contentView.findViewById(R.id.team_member_layout);

		llPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback runs before dismiss, so the listener still sees the popup open.
				clickListener.localOnClick();
				dismiss();
			}
		});

		llPlane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    clickListener.planOnClick();
				dismiss();
			}
		});
	}

	public void showPopupWindow(View parent) {
		// A second call while the popup is shown closes it, so one anchor button can both open and
		// close it. The 18-pixel offset moves the popup down below the anchor.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 18);
		} else {
			this.dismiss();
		}
	}
}
