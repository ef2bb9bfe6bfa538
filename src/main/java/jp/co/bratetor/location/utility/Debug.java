package jp.co.bratetor.location.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.state.LocationManagerState;

/**
 * This utility class is used for debugging source code.
 * <br>
 * When the mode is set to true, will be used outputs the debug information.
 *
 */
public class Debug {

	/**
	 * Starts false, so every wrapper below is a no-op until setDebugMode(true) is called.
	 */
	private static boolean DEBUG = false;


	/**
	 * Get DEBUG mode.
	 * @return true : debug mode<br>
	 * 			false : release mode
	 */
    public static boolean getDebugMode() {
		return DEBUG;
	}

	/**
     * Set DEBUG Mode.<br>
     * @li true : debug mode<br>
     * @li false : release mode<br>
	 * @param isDebug <b>DEBUG Mode</b>
	 */
	public static void setDebugMode(boolean isDebug) {
		DEBUG = isDebug;
	}


    /**
     * Wrapper method for Log.d().<br>
     * If the DEBUG mode is true,will be output the log message.<br>
     * @param Tag <b>Log Tag</b>
     * @param message <b>Log message</b>
     */
	public static void Log(String Tag, String message){
		if(DEBUG){
			Log.d(Tag,message);
		}
	}

    /**
     * Wrapper method for Log.w().<br>
     * If the DEBUG mode is true,will be output the log message.<br>
     * @param Tag <b>Log Tag</b>
     * @param message <b>Log message</b>
     */
	public static void Warn(String Tag, String message){
		if(DEBUG){
			Log.w(Tag,message);
		}
	}

    /**
     * Wrapper method for Log.e().<br>
     * If the DEBUG mode is true,will be output the log message.<br>
     * @param Tag <b>Log Tag</b>
     * @param message <b>Log message</b>
     */
	public static void Error(String Tag, String message){
		if(DEBUG){
			Log.e(Tag,message);
		}
	}


	/**
	 * Wrapper method for Toast.<br>
	 * If the DEBUG mode is true,will be output the toast message.<br>
	 * @param context The context to use. Usually your android.app.Application or android.app.Activity object.
	 * @param text The text to show. Can be formatted text.
	 * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
	 */
	public static void showToast(Context context, CharSequence text, int duration){
		if(DEBUG){
			Toast.makeText(context, text, duration).show();
		}
	}


    /**
     * Wrapper method for Log.i().<br>
     * If the DEBUG mode is true,will be output the log message.<br>
     * @param Tag <b>Log Tag</b>
     * @param message <b>Log message</b>
     */
	public static void Info(String Tag, String message){
		if(DEBUG){
			Log.i(Tag,message);
		}
	}

	/**
	 * Output the beep sound.<br>
	 * If the DEBUG mode is true,will be output the beep sound.<br>
	 * @param beep Beep information. Please refer to ToneGenerator.TONE_CDMA_NORMAL_L.
	 */
	public static void beepTone(int beep){
		if(DEBUG){
		    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
			tg.startTone(beep);
			// Released once the beep has played; releasing at once would cut it off.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
				    tg.release();
				}
			}, 1000);
		}
	}

	/**
	 * Stop a thread by thread sleep method.<br>
	 * If the DEBUG mode is true and isOnSleep is true,will be sop the thread.<br>
	 * @param millis How many milliseconds to stop thread.
	 * @param isOnSleep The boolean flag.<br>
	 * 					If thread want to stop on the way,mark that the isOnSleep is true.
	 */
	public static void threadSleep(long millis, boolean isOnSleep){
		if(DEBUG && isOnSleep){
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}




	/**
	 *  Show a change state message toast.
	 * @param changedState The changed state.
	 * @param stateChangeCause The state change cause.
	 * @param stateChangeResult The state next state.
	 */
	public static void showChangeStateToast(
			int changedState, int stateChangeCause, int stateChangeResult){
		StringBuffer string = new StringBuffer();
        string.append(LocationManagerState.stateToString(changedState));
        string.append("\n");
        string.append(LocationManagerState.stateChangeCauseToString(stateChangeCause));
        string.append("\n");
        string.append(LocationManagerState.stateChangeCauseResultToString(
        		stateChangeCause, stateChangeResult));
        string.append("\n");
        Context context = LocationRequestService.getAppContext();
		showToast(context, string, Toast.LENGTH_LONG);
	}

	/**
	 * Show a toast message.
	 * @param message The string. toast message.
	 */
	public static void showToastMessage(String message){
        Context context = LocationRequestService.getAppContext();
		showToast(context, message, Toast.LENGTH_LONG);
	}
}
