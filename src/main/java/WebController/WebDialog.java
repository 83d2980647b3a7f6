/*
 * Builds a dialog for remote-control use on top of AlertDialog with the webdialog layout. A close
 * button is always present, and up to two text buttons can be added afterwards with
 * setPositiveButton and setNegativeButton. Focus is tracked by hand in currentIndex and shown by
 * swapping each button's background between its plain and _chosen drawables; Enter or Menu acts on
 * the focused button. The count given to the constructor must match the buttons the caller adds,
 * because the key listener uses it to choose which buttons to touch. The shared flag
 * ConstantValue.isInDialog is raised when the dialog is built and lowered by dismiss.
 */
package WebController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.HuodongPopuWindow;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.tv.dangbei.R;

public class WebDialog {
	Context context;
	private TextView titleView, contentView;// 对话框的提示文字
	private Button closeBtn;// 关闭按钮
	private Button cancelBtn;// 取消按钮
	private Button certainBtnButton;// 确定按钮
	/**
	 * 1 means the close button, 2 the confirm button, 3 the cancel button.
	 */
	private int currentIndex;// 当前焦点所在的按钮
	private LinearLayout buttonLayout;
	AlertDialog dialog;

	/**
	 * count is 0, 1 or 2, the number of text buttons the caller will add; with other values no key
	 * press moves focus away from close.
	 */
	public WebDialog(Context context, final int count) {

		ConstantValue.isInDialog = true;
		this.context = context;

		// show() must come before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier; the findViewById calls then need
		// that content in place.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.webdialog);
		titleView = (TextView) window.findViewById(R.id.web_title);
		contentView = (TextView) window.findViewById(R.id.content);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		// 设置关闭按钮
		closeBtn = (Button) window.findViewById(R.id.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				dismiss();
			}
		});
		// Focus starts on close, and the next lines draw it in its chosen state to match.
		currentIndex = 1;
		final Resources resource = context.getResources();
		closeBtn.setBackground(resource.getDrawable(R.drawable.close_chosen));

		// 遥控器的点击事件
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only key-down events act. Every other event, and every key-down except Back,
				// returns true and is consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
												
						// Back closes the dialog and returns false so the system also sees the
						// key.
						dismiss();
						return false;
					// 遥控器向上
					case KeyEvent.KEYCODE_DPAD_UP:
						
					case KeyEvent.KEYCODE_VOLUME_UP:
						System.out.println("向上");
						if (currentIndex == 1) {
							// With no text buttons there is nothing to move to; the button fields
							// are still null here.
							if (count == 0) {
								System.out.println("单关闭按钮");

							} else if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 2;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							} else if (count == 2) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 3;
								cancelBtn.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							}

						} else if (currentIndex == 2) {
							closeBtn.setBackground(resource
									.getDrawable(R.drawable.close_chosen));
							currentIndex = 1;
							certainBtnButton.setBackground(resource
									.getDrawable(R.drawable.button));

						} else if (currentIndex == 3) {
							closeBtn.setBackground(resource
									.getDrawable(R.drawable.close_chosen));
							currentIndex = 1;
							cancelBtn.setBackground(resource
									.getDrawable(R.drawable.button));

						}
						break;
					// 向下
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						System.out.println("向下");
						if (currentIndex == 1) {
							if (count == 0) {
								System.out.println("单关闭按钮");

							} else if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 2;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							} else if (count == 2) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 3;
								cancelBtn.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							}

						} else if (currentIndex == 2) {
							closeBtn.setBackground(resource
									.getDrawable(R.drawable.close_chosen));
							currentIndex = 1;
							certainBtnButton.setBackground(resource
									.getDrawable(R.drawable.button));

						} else if (currentIndex == 3) {
							closeBtn.setBackground(resource
									.getDrawable(R.drawable.close_chosen));
							currentIndex = 1;
							cancelBtn.setBackground(resource
									.getDrawable(R.drawable.button));

						}
						break;
					// 向左
					case KeyEvent.KEYCODE_DPAD_LEFT:
						System.out.println("向左");

						if (currentIndex == 1) {
							if (count == 0) {
								System.out.println("单关闭按钮");

							} else if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 2;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							} else if (count == 2) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 3;
								cancelBtn.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							}
						} else if (currentIndex == 2) {
							// With count 1, confirm wraps back to close; with count 2 it moves to
							// cancel.
							if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close_chosen));
								currentIndex = 1;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button));
							} else if (count == 2) {
								cancelBtn.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
								currentIndex = 3;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button));
							}

						} else if (currentIndex == 3) {
							certainBtnButton.setBackground(resource
									.getDrawable(R.drawable.button_chosen));
							currentIndex = 2;
							cancelBtn.setBackground(resource
									.getDrawable(R.drawable.button));
						}

						break;
					// 向右
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						System.out.println("向右");
						if (currentIndex == 1) {
							if (count == 0) {
								System.out.println("单关闭按钮");

							} else if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 2;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							} else if (count == 2) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close));// 没有处于选中状态
								currentIndex = 2;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
							}

						} else if (currentIndex == 2) {
							if (count == 1) {
								closeBtn.setBackground(resource
										.getDrawable(R.drawable.close_chosen));
								currentIndex = 1;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button));
							} else if (count == 2) {
								cancelBtn.setBackground(resource
										.getDrawable(R.drawable.button_chosen));
								currentIndex = 3;
								certainBtnButton.setBackground(resource
										.getDrawable(R.drawable.button));
							}

						} else if (currentIndex == 3) {
							certainBtnButton.setBackground(resource
									.getDrawable(R.drawable.button_chosen));
							currentIndex = 2;
							cancelBtn.setBackground(resource
									.getDrawable(R.drawable.button));
						}

						break;
					// 确定
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_ENTER:
						System.out.println("确定" + currentIndex);
						if (currentIndex == 1) {
							System.out.println("关闭");
							dismiss();
						} else if (currentIndex == 2) {
							System.out.println("确定");
							HuodongPopuWindow popup = (HuodongPopuWindow) PopupwindowManager
									.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG);

							popup.getHelpWebView().loadUrl(
									"javascript:popup_asconfirm()");
							dismiss();
						} else if (currentIndex == 3) {
							System.out.println("取消");
							dismiss();

						}
						ConstantValue.isInDialog = keyCode == KeyEvent.KEYCODE_ENTER;
						break;

					}

				}
				return true;
			}
		});

	}

	/**
	 * 设置对话框标题
	 */
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置对话框内容
	 */
	public void setMessage(int resId) {
		contentView.setText(resId);
	}

	public void setMessage(String message) {

		contentView.setText(message);
	}

	/**
	 * 设置确定按钮上的文字和相关事件
	 */
	public void setPositiveButton(String text,
			final View.OnClickListener listener) {
		// Each call creates and appends a new button, and the field keeps only the latest one, so
		// the key listener drives the last confirm button added.
		certainBtnButton = new Button(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		certainBtnButton.setLayoutParams(params);
		certainBtnButton.setBackgroundResource(R.drawable.button);
		certainBtnButton.setText(text);
		// The same colour and text size are used for the cancel button below, so both text buttons
		// look alike.
		certainBtnButton.setTextColor(Color.rgb(210, 250, 190));
		certainBtnButton.setTextSize(15);
		certainBtnButton.setOnClickListener(listener);
		buttonLayout.addView(certainBtnButton);

	}

	/**
	 * 设置取消按钮上的文字和相关事件
	 */
	public void setNegativeButton(String text,
			final View.OnClickListener listener) {
		cancelBtn = new Button(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelBtn.setLayoutParams(params);
		cancelBtn.setBackgroundResource(R.drawable.button);
		cancelBtn.setText(text);
		cancelBtn.setTextColor(Color.rgb(210, 250, 190));
		cancelBtn.setTextSize(15);
		cancelBtn.setOnClickListener(listener);
		// If a button is already present, cancel is inserted at index 1 right after it, with a
		// 20-pixel left margin as a gap. Otherwise it is appended with no margin.
		if (buttonLayout.getChildCount() > 0) {
			params.setMargins(20, 0, 0, 0);
			cancelBtn.setLayoutParams(params);
			buttonLayout.addView(cancelBtn, 1);
		} else {
			cancelBtn.setLayoutParams(params);
			buttonLayout.addView(cancelBtn);
		}

	}

	/**
	 * The shared flag is cleared before the dialog closes. The close button, Back, and each Enter
	 * or Menu branch all end here.
	 */
	public void dismiss() {
		ConstantValue.isInDialog = false;
		dialog.dismiss();
	}
}
