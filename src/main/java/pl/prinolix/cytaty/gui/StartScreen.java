/*
 * Splash activity. onCreate stores a handler and the citation extra, and onStart launches one
 * CloseTimer thread. After sleeping, that thread sends a message to the handler, so showMainMenu
 * runs on the UI thread, initializes Application, starts the app and finishes.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

/**
 * Splash screen: after showTime ms it passes the START_CITATION_ID extra, possibly null, to
 * Application.startApp and finishes.
 */
public class StartScreen extends Activity {

	private long showTime = 1300;
	private CloseTimer closeTimer;
	/**
	 * Static, and replaced on every onCreate; the timer reads it only when sending.
	 */
	private static Handler closeHandler;
	
	/**
	 * Overwritten in onCreate by the extra, which is null when absent.
	 */
	private String startCitationId = "0";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set layout
		this.setContentView(R.layout.start);

		// set close handler
		closeHandler = new Handler() {
			public void handleMessage(Message msg) {
				showMainMenu();
			}
		};
		
		// get starting citation
		this.startCitationId = this.getIntent().getStringExtra(Application.START_CITATION_ID);
		
	}

	public void onStart() {
		super.onStart();
		
		// start closing
		if(this.closeTimer == null) {
			// The null check keeps a single timer even if onStart runs again on the same instance.
			this.closeTimer = new CloseTimer();
			this.closeTimer.start();
		}
	}
	
	private void showMainMenu() {
		Application.init(this.getApplicationContext());
		Application.getInstance().startApp(this.startCitationId);
		this.finish();
	}
	
	private class CloseTimer extends Thread {
		
		public CloseTimer() {
			
		}
		
		public void run() {
			try {
				Thread.sleep(showTime);
			} catch(InterruptedException ie) {
				// An interruption is only logged; the close message is still sent below.
				Log.e("StartScreen", "close timer error:"+ie.getMessage());
			}
			// send close message
			if(closeHandler != null)
				closeHandler.sendMessage(closeHandler.obtainMessage());
		}
	}
	
}
