/*
 * Hosts a single EditText in a 1x1 focusable PopupWindow and streams its contents to Lua. Each
 * text change, and the window's dismissal, posts a JSON object with the key textValue to the Lua
 * event ShowEditText on the Lua thread. Done, Enter and Back all call close.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.tv.dangbei.R;

import java.util.TreeMap;

/**
* @ClassName: ShowEditTextPopuWindow
* @Description: TODO(显示文本框popupwindow)
 */
public class ShowEditTextPopuWindow extends PopupWindowBase {
	/**
	 * Edited field; the text watcher and the dismiss listener both read its current text.
	 */
	private EditText eidttext = null;
	private Activity context;

	public ShowEditTextPopuWindow(Activity ac) {
		this.context = ac;
		initView();
	}

	protected void initView() {
		View helpview = LayoutInflater.from(
				context.getApplicationContext())
				.inflate(R.layout.showedittext, null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		eidttext = (EditText) helpview
				.findViewById(R.id.show_text);
		// Returning false leaves focus, cursor and keyboard handling to the EditText itself.
		eidttext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Done from the soft keyboard, or a hardware Enter key-down, hides the keyboard and calls
		// close. Any other action returns false, so default handling continues.
		eidttext.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId,  
		            KeyEvent event) {  
		        boolean handled = false;  
		        if (actionId == EditorInfo.IME_ACTION_DONE) {  
	                InputMethodManager imm = (InputMethodManager) v.getContext()
	                        .getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        		close();
	                handled = true;  
		        }else if (null != event && KeyEvent.ACTION_DOWN == event.getAction()) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						close();
						handled = true;
						break;
					default:
						break;
					}
				}
		        return handled;  
		    }  
		}); 
		eidttext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The JSON string is built on the UI thread before posting, so the Lua thread
				// receives the text as it was at this change.
				TreeMap<String,Object> map = new TreeMap<String, Object>(); 
		 		map.put("textValue",eidttext.getText()); 
				JsonUtil textValueJson = new JsonUtil(map); 
				final String textValueStr=textValueJson.toString(); 
		        AppActivity.mActivity.runOnLuaThread(new Runnable() {
		        	@Override
					public void run() {
		        		HandMachine.getHandMachine().luaCallEvent("ShowEditText", textValueStr);
		        	}
		           });
			}
		}) ;
		
		eidttext.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	boolean handled = false;
		    	switch (keyCode) {
		    	case KeyEvent.KEYCODE_BACK:
		    		close();
		    		break;
				default:
					break;
				}
		    	return handled;
		    		
		    }
		});
		// A 1x1 window created with focusable true lets the EditText take keyboard input while the
		// popup itself is nearly invisible.
		popupWindow = new PopupWindow(helpview, 1, 1, true);
		helpview.setFocusableInTouchMode(true);
		popupWindow.setContentView(helpview);
		// Dismissal sends the final text once more under the same event, so Lua gets the value
		// even when no further edit happened.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				TreeMap<String,Object> map = new TreeMap<String, Object>(); 
		 		map.put("textValue",eidttext.getText()); 
				JsonUtil textValueJson = new JsonUtil(map); 
				final String textValueStr=textValueJson.toString(); 
		        AppActivity.mActivity.runOnLuaThread(new Runnable() {
		        	@Override
					public void run() {
		        		HandMachine.getHandMachine().luaCallEvent("ShowEditText", textValueStr);
		        	}
		           });
			}
		});
		// A non-null background lets PopupWindow handle outside touches and Back dismissal on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

}
