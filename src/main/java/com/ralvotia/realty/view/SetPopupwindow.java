/*
 * Shows a given view in a focusable popup centred on the activity's window and dims the whole
 * window to the given alpha while it is open. The dismiss listener sets the window alpha back to
 * 1.0, so brightness returns however the popup closes.
 */
package com.ralvotia.realty.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 在屏幕中间弹出内容，弹出时窗口变暗，关闭后恢复
 */
public class SetPopupwindow {
	private Activity activity;
	private float alpha;
	private View view;

	public SetPopupwindow(Activity activity, float alpha, View view) {
		this.activity = activity;
		this.alpha = alpha;
		this.view = view;
	}

	public void setPopupWindow() {
		PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Together with outside-touchable, the transparent background lets a tap outside the popup
		// close it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setOutsideTouchable(true);
		setAlpha(alpha);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1.0f);
			}
		});
		pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void setAlpha(float a) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = a;
		// The changed alpha takes effect only once the attributes are set back on the window.
		activity.getWindow().setAttributes(lp);
	}
}
