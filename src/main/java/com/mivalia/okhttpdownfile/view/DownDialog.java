/*
 * Drives a non-cancelable download dialog. show() displays the description text and hides the rope
 * bar, and updateView() swaps them and fills in progress, current and total. The close button
 * cancels the request tagged by OkClient.okTag, notifies the listener and dismisses the dialog.
 * The listener must be set before the button is pressed, because the click handler calls it
 * directly.
 */
package com.mivalia.okhttpdownfile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalia.okhttpdownfile.okhttp.manager.OkClient;
import com.mivalia.upuav.R;

public class DownDialog {
	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_title_totle;
	private RopeProgressBar view_progress;
	private TextView tv_desc_update;
	private Button btn_no;
	DownDialogListener dialogClick;

	public void updateView(int progress, int curent, int total) {
		tv_desc_update.setVisibility(View.INVISIBLE);
		view_progress.setVisibility(View.VISIBLE);
		view_progress.setProgress(progress);
		tv_title.setText(curent+"");
		tv_title_totle.setText(total+"");
		// Set while the text is hidden, so it only appears if show() runs again.
		tv_desc_update.setText("下载进度：" + progress);
	}

	public DownDialog(Context context) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content gets a fixed 800×1280 pixel size, whatever the screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				800, 1280);
		View contentView = View.inflate(context, R.layout.dialog_down, null);
		dialog.setContentView(contentView, params);
		// Back key and outside touches cannot close it, so only the close button or dissmiss()
		// can.
		dialog.setCancelable(false);

		tv_title = contentView.findViewById(R.id.dialog_title);
		tv_title_totle = contentView.findViewById(R.id.dialog_title_totle);
		tv_desc_update = contentView.findViewById(R.id.tv_desc_update);
		btn_no = contentView.findViewById(R.id.btn_dialog_no);
		view_progress = contentView
				.findViewById(R.id.update_progress);
		view_progress.setVisibility(View.VISIBLE);
		tv_desc_update.setVisibility(View.INVISIBLE);
		btn_no.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
                            // The network request is cancelled before the listener hears of it,
                            // then the dialog closes.
                            OkClient.cancelRequest(OkClient.okTag.getTag());
                            dialogClick.cancel();
							dissmiss();
						}
		});
		btn_no.setBackgroundColor(0xffb3b3b3);
		// Field initializers run before the constructor body, so this listener already exists
		// here.
		btn_no.setOnFocusChangeListener(onFocusChangeListener);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundColor(0xff0000ff);
			} else {
				v.setBackgroundColor(0xffb3b3b3);
			}
		}
	};

	public void show() {
		view_progress.setVisibility(View.INVISIBLE);
		tv_desc_update.setVisibility(View.VISIBLE);
		dialog.show();
	}

	/**
	 * Does nothing when the dialog is not shown, so calling it more than once is harmless.
	 */
	public void dissmiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setOnDialogClickListener(DownDialogListener listener) {
		this.dialogClick = listener;
	}

	public static interface DownDialogListener {
		public void cancel();
	}

}
