/*
 * Runs as a started, unbindable Android service that reacts to three intent actions. Phone-state
 * intents store ring timing in shared preferences, start and save call recordings, and, when a
 * call ends, post end-of-call messages. Activity-run intents queue sync message codes and register
 * content observers. Received-message intents queue further codes. Every message goes to one
 * SyncHandler on a background HandlerThread, so they are handled one at a time in posting order.
 * The model type is probed once and cached in preferences, and it decides which observers and
 * codes apply. Range callbacks refresh the call log database, notify the activity or widget, and
 * stop the service once nothing uses it.
 */
package com.evletec.dialer;

import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evletec.dialer.listener.RangeListener;
import com.evletec.dialer_lite.R;

import java.io.File;

public class LogService extends Service implements RangeListener {    
    /**
     * Set to true by the ACTIVITY_RUN intent and cleared again in onRangeEnd.
     */
    public  static boolean activityRunning = false;
    /**
     * True only between a successful recorder.start() and stopRecording().
     */
    public  static boolean recording = false;

    CallLogManager callLogDb;
    
    /**
     * Set by detectModelType to 0, 1 or 2; 1 or 2 means that OEM message provider answered a
     * query.
     */
    private int modelType = 0;	// 0 : 일반폰
    /**
     * Stays -1 when modelType is 0, because detectModelType only probes for it on a nonzero type;
     * otherwise it is 1 if the mms-sms conversations query returned a cursor and 0 if not.
     */
    private int addOma = -1;
    /**
     * Each observer is created and registered lazily, at most once while the field is non-null,
     * and is unregistered in onDestroy.
     */
    private ContentObserver logObserver = null;
    private ContentObserver omaObserver = null;
    private ContentObserver oemObserver = null;
    private ContentObserver contactObserver = null;

    private Looper syncLooper = null;
    SyncHandler syncHandler;

    //call recording
    private CallRecorder recorder = null;
    /**
     * Starts at IDLE, so an IDLE intent arriving right after creation does not count as a call
     * ending.
     */
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;
    
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("LogService", "onBind()");
		
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("LogService", "onCreate()");
		logObserver = null;
		// detectModelType also sets addOma, so it must run before the SyncHandler is built with
		// both values.
		modelType = detectModelType();
		
		// The thread must be started before getLooper(), which returns null for a thread that is
		// not alive.
		HandlerThread syncThread = new HandlerThread("UpdateSyncThread");
		syncThread.start();
		callLogDb = new CallLogManager(getBaseContext());		
		syncLooper = syncThread.getLooper();
		syncHandler = new SyncHandler(this, modelType, addOma, getBaseContext(), syncLooper);
	}
	
	@Override
	public void onDestroy() {
		Log.d("LogService", "onDestroy()");
		
		if (syncLooper != null) {
			// Quitting ends the background thread and drops any sync messages still queued.
			syncLooper.quit();			
		}
		
		if (logObserver != null) {
			getBaseContext().getContentResolver().unregisterContentObserver(logObserver);
			Log.d("LogService", "onDestroy() -> observerLogs unregister");
			logObserver = null;
		}
		if (omaObserver != null) {
			getBaseContext().getContentResolver().unregisterContentObserver(omaObserver);
			Log.d("LogService", "onDestroy() -> observerOma unregister");
			omaObserver = null;
		}
		if (oemObserver != null) {
			getBaseContext().getContentResolver().unregisterContentObserver(oemObserver);
			Log.d("LogService", "onDestroy() -> observerOem unregister");
			oemObserver = null;
		}
		if (contactObserver != null) {
			getBaseContext().getContentResolver().unregisterContentObserver(contactObserver);
			Log.d("LogService", "onDestroy() -> observerContact unregister");
			contactObserver = null;
		}
		// If a call is still being recorded, the recording is stopped and inserted into the record
		// database before the service goes away.
		if (recorder != null) {
			saveRecording();
			Log.d("LogService", "onDestroy() -> 통화 녹음중인데 서비스 종료됨 T..T");
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or action is ignored; the return value is left to the base class.
		if (intent != null && intent.getAction() != null) {
			Log.d("LogService", "onStartCommand(), auction = " + intent.getAction());
			if (intent.getAction().equals("com.evletec.dialer_comm.PHONE_STATE")) {
				handlePhoneState(intent);
			} else if (intent.getAction().equals("com.evletec.dialer_comm.ACTIVITY_RUN")) {
				activityRunning = true;
				sendSyncMessages();		// 그동안 동기화 안한 부분 체크
				
				// The MMS observer is used on plain models or on OEM models that also expose the
				// mms-sms provider; the OEM observer is used only on OEM models.
				if (modelType == 0 || addOma == 1) {
					registerMmsObserver();
				}
				if (modelType != 0) {
					registerOemObserver();
				}
				registerContactObserver();				
			} else if (intent.getAction().equals("com.evletec.dialer_comm.RECV_MSG") && android.os.Build.VERSION.SDK_INT >= 18) {
				Message msg = Message.obtain(syncHandler, 9, 0, 0);
				syncHandler.sendMessage(msg);
				msg = Message.obtain(syncHandler, 9, 0, 0);
				syncHandler.sendMessageDelayed(msg, 1000);
				if (modelType == 0) {
					msg = Message.obtain(syncHandler, 10, 0, 0);
					syncHandler.sendMessage(msg);
					msg = Message.obtain(syncHandler, 10, 0, 0);
					syncHandler.sendMessageDelayed(msg, 2000);
				}				
			}
		}
		return super.onStartCommand(intent, flags, startId); 
	}
	
	/**
	 * Codes 1, 2 and 5 are always queued, 3 and 6 only under the same condition as the MMS
	 * observer, and 4 only while rec_sync_call_log is true (default true).
	 */
	private void sendSyncMessages() {
		// 그동안 동기화 안한 부분 체크
		Message msg = Message.obtain(syncHandler, 1, 0, 0);
		syncHandler.sendMessage(msg);
		msg = Message.obtain(syncHandler, 2, 0, 0);
		syncHandler.sendMessage(msg);
		
		if (modelType == 0 || addOma == 1) {
			msg = Message.obtain(syncHandler, 3, 0, 0);
			syncHandler.sendMessage(msg);
		}
		
		SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
		if (pref.getBoolean("rec_sync_call_log", true) == true) {
			msg = Message.obtain(syncHandler, 4, 0, 0);
			syncHandler.sendMessage(msg);
		}
		msg = Message.obtain(syncHandler, 5, 0, 0);
		syncHandler.sendMessage(msg);
		
		if (modelType == 0 || addOma == 1) {
			msg = Message.obtain(syncHandler, 6, 0, 0);
			syncHandler.sendMessage(msg);
		}
	}
    
	/**
	 * RINGING stores the ring start and sets isRingMode; OFFHOOK clears isRingMode and may start
	 * recording; IDLE ends the call only when the previous state was not IDLE.
	 */
	private void handlePhoneState(Intent intent) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		String prevPhoneState = phoneState;
		if (intent != null) {
			phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			
			// If the intent has no state extra, nothing is stored or ended, and the state is kept.
			if (phoneState != null) {
				pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
				editor = pref.edit();
					
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                	Log.i("LogService", "ProcPhoneState() RINGING, time = " + System.currentTimeMillis());
            		editor.putLong("ringStart", System.currentTimeMillis());
            		// Resetting ringTime to 0 makes endCall derive the ring length from ringStart.
            		editor.putLong("ringTime", 0);
                	editor.putBoolean("isRingMode", true);
                	editor.apply();
                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                	Log.i("LogService", "ProcPhoneState() OFFHOOK");
                	
                	editor.putBoolean("isRingMode", false);
                	editor.apply();
                	
                	// 녹음기능
                	if (pref.getBoolean("rec_call_use", true) == true) {
                		// The null check stops a repeated OFFHOOK from starting a second recorder.
                		if (recorder == null) {
                			startRecording();
                		}
                	}
                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                	Log.i("LogService", "ProcPhoneState() IDLE");
                	
                	// Skips repeated IDLE intents, so one call produces a single endCall.
                	if (!prevPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
	                	if (recorder != null) {
	                		saveRecording();
	                	}
                		if (pref.getBoolean("rec_call_use", true) == true) {
                			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                			// Clears any low-space warning shown by showLowSpaceNotification under
                			// the same id.
                			nm.cancel(197404);
                		}
                		endCall(pref);
                	}
                }
			} else {
				phoneState = prevPhoneState;
			}
		}
	}

	/**
	 * If isRingMode is still set at IDLE, no OFFHOOK followed the ringing, so code 8 is sent with
	 * the ring length in seconds as arg2; otherwise code 7 is sent with 0. Example: ringStart
	 * 10000 and now 25500 give 15500 ms, so duration is 15. Each message is posted twice, the
	 * second time after 2 s.
	 */
	private void endCall(SharedPreferences pref) {
		Message msg;

		long start = pref.getLong("ringStart", 0);
		long ringTime = pref.getLong("ringTime", 0);
		boolean isRingMode = pref.getBoolean("isRingMode", false);
		
		int what = 0;
		int duration = 0;
		
		Log.i("LogService", "callEnd() : call logs " + System.currentTimeMillis());
		
		if (isRingMode) {
			if (ringTime == 0) {
				ringTime = System.currentTimeMillis() - start;
			}
			// Ring times over 10 minutes or below zero, as after a clock change, are reported as
			// 0.
			if (ringTime > 10*60*1000 || ringTime < 0) {
				ringTime = 0;
			}
			Log.i("LogService", "callEnd() : 부재중 전화 send msg duration = " + ringTime);
			
			duration = (int)(ringTime / 1000);
			what = 8;
		} else {
			Log.i("LogService", "callEnd() : 전화 send msg");
			what = 7;
		}
		
		msg = Message.obtain(syncHandler, what, 0, duration);
		syncHandler.sendMessage(msg);
		msg = Message.obtain(syncHandler, what, 0, duration);
		syncHandler.sendMessageDelayed(msg, 2000);
	}

    /**
     * When MainActivity is resumed, the action is broadcast to it; otherwise the given preference
     * key is set to true so the change can be picked up later. The widget is refreshed in both
     * cases whenever it is running.
     */
    private void notifyUpdate(String action, String pref) {
    	Context context = getBaseContext();
    
    	if (MainActivity.resumed == true) {
    		context.sendBroadcast(new Intent(action));
    		Log.i("LogService", "notifyUpdate() -> send broadcast to activity : auction = "+ action);
    	} else {
    		SharedPreferences pref_setting = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting), MODE_PRIVATE);
    		SharedPreferences.Editor editor = pref_setting.edit();
    		editor.putBoolean(pref, true);
    		editor.apply();
    		Log.i("LogService", "notifyUpdate() -> set sharedPref : key = " + pref);
    	}
        
    	// update widget
    	if (Widget.isWidgetRunning(context) == true) {
    		Intent intent = new Intent(context, Widget.class);
    		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    		context.sendBroadcast(intent);
    	}
    }

    /**
     * Stops the service only when neither the widget nor MainActivity is running.
     */
    private void stopServiceIfUnused() {
        if (!Widget.isWidgetRunning(getBaseContext()) && !MainActivity.isRunning(getBaseContext())) {
        	stopSelf();
              
    	}
    }
    
    private void registerMmsObserver() {
    	// mms
		if (omaObserver == null) {
			omaObserver = new SmsMmsObserver(LogService.this, new Handler());
			Uri mmsUri = Uri.parse("content://mms-sms/conversations");
	
			// Passing true also delivers changes to URIs below conversations.
			getContentResolver().registerContentObserver(mmsUri, true, omaObserver);
		}
    }
    
    private void registerOemObserver() {
    	// sms OEM
		if (oemObserver == null) {
			oemObserver = new SmsObserver(LogService.this, new Handler());
			Uri oemSmsUri = null;
			// Any other modelType leaves the URI null, so the observer object exists but is never
			// registered.
			switch (modelType) {
				case 1:		oemSmsUri = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms");
							break;
				case 2:		oemSmsUri = Uri.parse("content://com.sec.mms.provider/message");
							break;
			}
			
			if (oemSmsUri != null) {	
				getContentResolver().registerContentObserver(oemSmsUri, true, oemObserver);
			}
		}
    }
    
    private void registerContactObserver() {
    	// contact
		if (contactObserver == null) {
			contactObserver = new ContactObserver(LogService.this, new Handler());
			getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactObserver);
		}
    }
    
    /**
     * A cached model_type of -1 means no detection has run yet. The second probe runs after the
     * first, so if both providers answer, the type ends up 2. The result is saved, and on nonzero
     * types addOma is probed once and cached as well.
     */
    private int detectModelType() {
    	  SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
    	  int type = pref.getInt("model_type", -1);
          Uri root;
          Cursor cursor;
          
          if (type == -1) {
        	  type = 0;
	
	          // check btb_sms
	          root = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
	          cursor = getContentResolver().query(root, null, null, null, null);
	          if (cursor != null) {
	        	  type = 1;
		          cursor.close();
	          }
	          
	          // check sec_mms
	          root = Uri.parse("content://com.sec.mms.provider/message/");
	          cursor = getContentResolver().query(root, null, null, null, null);
	          if (cursor != null) {
	        	  type = 2;
		          cursor.close();
	          }
	          
	          //save model type
	          SharedPreferences.Editor editor = pref.edit();
	    	  editor.putInt("model_type", type);
	    	  editor.apply();
          }
          
          if (type != 0) {
        	  addOma = pref.getInt("add_oma", -1);
        	  if (addOma == -1) {
        		  root = Uri.parse("content://mms-sms/conversations");
		          cursor = getContentResolver().query(root, null, null, null, null);
		          if (cursor != null) {
		        	  addOma = 1;
		        	  cursor.close();
		          } else {
		        	  addOma = 0;
		          }
		          SharedPreferences.Editor editor = pref.edit();
			      editor.putInt("add_oma", addOma);
			      editor.apply();
        	  }	        	  
          }
          Log.i("LogService", "getModelType(), add_oma = " + addOma);
  	      return type;
    }

	/**
	 * Returns 0 and shows the low-space warning when fewer than 1,000,000 bytes are free, -1 when
	 * the recorder fails to start (recorder is reset to null), and 1 once recording has started.
	 */
	private int startRecording() {
		int ret = 1;
		
		if (CallRecUtils.getFreeStorageBytes() < 1000000) {
			showLowSpaceNotification();
			ret = 0;
		} else {	
            recorder = new CallRecorder(getBaseContext());
            if (recorder.start()) {
            	recording = true;
            	showRecordingNotification();
            } else {
            	Toast.makeText(getBaseContext(), getResources().getString(R.string.rec_start_error), Toast.LENGTH_LONG).show();
            	recorder = null;
            	ret = -1;
            }
		}
		return ret;
	}
	
	/**
	 * Saves the output path under rec_file_path, clears recorder and cancels the ongoing recording
	 * notification; returns null when no recorder exists.
	 */
	private String stopRecording() {
		String filePath = null;
		if (recorder != null) {
			recorder.stopRecording();
			recording = false;
            filePath = recorder.getOutputPath();
            
            // save file path
            SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
    		editor.putString("rec_file_path", filePath);
    		editor.apply();
            
            recorder = null;
            
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(197403);
		}
		return filePath;
	}

	private void saveRecording() {
		if (recorder != null) {
			// The sample rate must be read first, because stopRecording sets recorder to null.
			int sampleRate = recorder.getSampleRate();
			String filePath = stopRecording();
            
	        if (filePath != null && filePath.length() > 0) {
	        	// get duration
	        	try {
	        		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	        		retriever.setDataSource(filePath);
        	
	        		String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	        		retriever.release();
	        		if (durationStr != null) {
	        			long size = new File(filePath).length();
	        			
	        			// shared pref
	        			SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
	        			// The stored type is call_type plus 10 when rec_call_format is 1. For
	        			// example, call_type 2 with format 1 gives 12, and with format 0 gives 2.
	        			int type = pref.getInt("call_type", 1);
	        			String number = pref.getString("call_number", null);
	        			int fileForm = pref.getInt("rec_call_format", 0);
	        			if (fileForm == 1) {
	        				fileForm = 10;
	        			}
	        			
	        			RecordDao db = new RecordDao(getBaseContext());
	        			// A failing setDataSource or parseInt is caught below, so the record is
	        			// skipped and only a stack trace is printed.
	        			db.insert(type + fileForm, filePath, Integer.parseInt(durationStr), 
	        					System.currentTimeMillis(), size, 0, sampleRate, number);	        			
	        		}	
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
	}
	
	private void showRecordingNotification() {	
    	Context context = getBaseContext();
    	android.support.v4.app.NotificationCompat.Builder notiBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
		notiBuilder.setSmallIcon(R.drawable.notification_rec);
		notiBuilder.setContentTitle(getString(R.string.rec_call_noti_title));
		notiBuilder.setContentText(getString(R.string.rec_call_noti_msg));
		notiBuilder.setTicker(getString(R.string.rec_call_noti_ticker));
		// Ongoing, so the user cannot dismiss it; stopRecording cancels it by id.
		notiBuilder.setOngoing(true);
	
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(197403, notiBuilder.build());
	}
	
	private void showLowSpaceNotification() {	
    	Context context = getBaseContext();
    	android.support.v4.app.NotificationCompat.Builder notiBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
		notiBuilder.setSmallIcon(R.drawable.notification_rec);
		notiBuilder.setContentTitle(getString(R.string.rec_call_noti_title));
		notiBuilder.setContentText(getString(R.string.rec_space_warning));
		notiBuilder.setTicker(getString(R.string.rec_space_warning));
		// Also ongoing; it is cleared when a call ends while recording is enabled.
		notiBuilder.setOngoing(true);
	
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(197404, notiBuilder.build());
	}

	@Override
	public void onRangeStart(int changeCount) {
    	// Refreshes only when changeCount is positive.
    	if (changeCount > 0) {
    		// notifyUpdate runs only when the refresh reports true.
    		if (callLogDb.refreshUseDatabase(getBaseContext())) {
    			notifyUpdate("com.evletec.dialer.LOG_UPDATE", "log_update");
    		}
    	}
	}

	@Override
	public void onRangeEnd(int changeCount) {
    	Context context = getBaseContext();
    	
		// When refresh returns false, mark the database ready and show the ready toast. The update
		// is sent only for a positive changeCount.
		if (callLogDb.refreshUseDatabase(context) == false) {
			callLogDb.markDatabaseReady(context);
			if (changeCount > 0) {
				notifyUpdate("com.evletec.dialer.LOG_UPDATE", "log_update");
			}
			Toast.makeText(context, getResources().getString(R.string.srv_ready_db), Toast.LENGTH_SHORT).show();
		}
		
		// Clears the flag that the ACTIVITY_RUN intent set.
		if (activityRunning) {
			activityRunning = false;
		}
		// Once a range ends, the service ends itself if no widget or activity still needs it.
		stopServiceIfUnused();
	}
}
