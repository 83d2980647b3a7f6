/*
 * Main game activity that owns the start dialog and forwards lifecycle events to GameHelp.
 * onCreate stores the instance for the static getInstance, creates the dialog only on a fresh
 * launch with no saved state, and builds the handler. onStart then shows the dialog. The dialog is
 * closed by a HANDLER_CLOSE_START_DIALOG message, by dismissStartDialog, or in onDestroy.
 */
package com.lanveria.engine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.application.GameHelp;
import com.lanveria.engine.made.AppActivity;

public class Game extends AppActivity {
	public static final int HANDLER_CLOSE_START_DIALOG = 1;
    private AppStartDialog mStartDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the dialog is shown in onStart, because AppStartDialog reads the
		// package name and resources through getInstance.
		mThis = this;
		// A restored activity gets no start dialog.
		if(savedInstanceState == null)
		{
			mStartDialog = new AppStartDialog(this);
		}
		else{
			mStartDialog = null;
		}
		mGameHandle = new GameHandler();
		onCustomCreate(savedInstanceState);
	}
	
	protected void onCustomCreate(Bundle savedInstanceState) {
		 GameHelp.getInstance().onGameCreate(savedInstanceState, this);
	}

	private static Game mThis;
	public static Game getInstance() {
		return mThis;
	}
    public GameHandler mGameHandle;
    
    public  GameHandler getGameHandler() {
        return mGameHandle;
    }
    
	@Override
	public void runOnLuaThread(Runnable ra) {
		super.runOnLuaThread(ra);
	}

	@Override
	protected void clearAllExternalStorageWhenInstall() {
		super.clearAllExternalStorageWhenInstall();
	}

	@Override
	public void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();
	}

	@Override
	public void onBeforeKillProcess() {
		super.onBeforeKillProcess();
	}

	@Override
	public void OnLuaCall() {
		super.OnLuaCall();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// GameHelp is notified before the superclass in resume, pause, activity result and
		// destroy.
		GameHelp.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		GameHelp.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameHelp.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		GameHelp.getInstance().onDestroy();
		super.onDestroy();
        // Closes any start dialog that is still held once the activity is destroyed.
        dismissStartDialog();
	}
	
    private void onHandleMessage(Message msg){
        switch (msg.what) {
            case HANDLER_CLOSE_START_DIALOG:
    		{
            	Log.i("fileName","fileName HANDLER_CLOSE_START_DIALOG");
                dismissStartDialog();
                // Drops further queued close messages, since the dialog reference is already
                // cleared.
                getInstance().getGameHandler().removeMessages(msg.what);
    		}
				break;
            default:
                break;
        }
    }
    
   
    
    /**
     * Does nothing while a dialog reference exists, so repeated calls do not stack dialogs.
     */
    public void showStartDialog(){
    	if (mStartDialog == null) {
			mStartDialog = new AppStartDialog(this);
			mStartDialog.show();
		}
    }
    
    public void dismissStartDialog()
    {
    	// The reference is cleared even when the dialog is not showing, so a later onStart will
    	// not show it again. AppStartDialog.dismiss may still defer the actual close until its
    	// logo video ends.
    	if (mStartDialog != null)
    	{
    		if (mStartDialog.isShowing())
    			mStartDialog.dismiss();
    		mStartDialog = null;
    	}
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Shows the dialog on every start until it has been dismissed.
        if (mStartDialog != null) {
            mStartDialog.show();	
        }
    }
    /**
     * Created on the thread running onCreate and bound to its looper; every message is passed to
     * the owning Game's onHandleMessage.
     */
    @SuppressLint("HandlerLeak")
	public class GameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	Game.this.onHandleMessage(msg);
            super.handleMessage(msg);
        }
    }
    
}
