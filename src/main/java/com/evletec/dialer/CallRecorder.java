/*
 * Records a phone call to a file with MediaRecorder, taking the audio source, container, encoder
 * and sample rate from the settings preferences. start() maps the stored source setting and calls
 * startRecording. That method tears down any recorder still open, asks buildFileName for a free
 * path, then configures, prepares and starts a new recorder. If that attempt fails, start()
 * retries once with the microphone. The recorder and output path are static, so all instances
 * share one recording, and stopRecording ends whichever one is running.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;

import com.evletec.dialer.listener.PanelListener;
import com.evletec.dialer_lite.R;

import java.io.File;

public class CallRecorder implements MediaRecorder.OnErrorListener,MediaRecorder.OnInfoListener {
	// shared recorder
	private static MediaRecorder recorder = null;
	/**
	 * Path chosen by the last startRecording call; it keeps that value after the recording stops
	 * and is null when storage was not mounted.
	 */
	private static String outputPath = "";
	
	private Context context = null;
	private PanelListener listener = null;
	/**
	 * Rate of this instance's recording: 8000 for the 3GP format, otherwise the AAC rate picked
	 * from "rec_call_sampling"; 0 until this instance starts.
	 */
	private int sampleRate = 0;
	
	public CallRecorder(Context context) {
		this.context = context;
	}
	
	public static String getRecordDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecord";
	}
	
	// build file name with call number
	public static String buildFileName(Context context, boolean sample) {
		// Joins a timestamp with the optional number, contact name and call direction parts, then
		// finds a free path. When sample is true, a fixed number and the literal "Name" replace
		// the stored number and the contact lookup.
		SharedPreferences prefs = context.getSharedPreferences(
										context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
		// Format 0 gives .3gp and any other value gives .m4a, matching the encoder choice in
		// startRecording.
		int format = prefs.getInt("rec_call_format", 0);
		boolean inclNum = prefs.getBoolean("file_name_call_num", false);
		boolean inclName = prefs.getBoolean("file_name_call_name", false);
		boolean inclType = prefs.getBoolean("file_name_call_type", false);
		// Any call type other than incoming gets the outgoing label below.
		int callType = prefs.getInt("call_type", android.provider.CallLog.Calls.INCOMING_TYPE);
		// number
		String numStr = (sample == true) ? "01-2345-6789" : prefs.getString("call_number", null);
		// file extension
		String fileExt = (format == 0) ? ".3gp" : ".m4a";
		// check external storage mounted
		boolean mounted = isStorageMounted();
		// Without mounted external storage no path is built and null is returned, which makes
		// startRecording report failure.
		if(mounted == true) {
			// external mounted, changing file path
			String fullPath = getRecordDirectory();
			// create folder
			File recFolder = new File(fullPath);
			if(!recFolder.exists()) {
				recFolder.mkdirs();
			}
			// make file name
			String fileName = FormatUtils.formatTimestamp(context,
							System.currentTimeMillis(), 4, 0);
			// add call number
			if(inclNum == true) {
				fileName += "_" + numStr;
			}
			// add contact name
			if(sample == true) {
				if(inclName == true) {
					fileName += "_" + "Name";
				}
			}
			else if(inclName && numStr != null && numStr.length()>0) {
				// The contact lookup runs only for a real call with a nonempty number.
				String contactName = new ContactsCache(context, false).getContactName(numStr);
				if(contactName != null && contactName.length()>0) {
					// A path separator in the name would point into a folder that does not exist.
					fileName += "_" + contactName.replace(File.separatorChar, '_');
				}
			}
			// call type
			if(inclType == true) {
				if(callType == android.provider.CallLog.Calls.INCOMING_TYPE) {
					fileName += "_" + context.getResources().getString(R.string.file_name_call_in);
				}
				else {
					fileName += "_" + context.getResources().getString(R.string.file_name_call_out);
				}
			}
			// suffix
			for(int sfx=0; ; sfx++) {
				File file = null;
				if(sfx == 0) {
					file = new File(recFolder.getAbsolutePath() + "/" + fileName + fileExt);
				}
				else {
					file = new File(recFolder.getAbsolutePath() + "/" + fileName + "_" + sfx + fileExt);
				}
				if(!file.exists()) {
					fullPath = file.getAbsolutePath();
					break;
				}
			}
			// fullPath now holds the chosen file rather than the folder it started as.
			return fullPath;
		}
		else {
			return null;
		}
	}
	
	// start recording
	private boolean startRecording(int source) {
		// clear previous recording
		if(recorder != null) {
			// A recording left running by any instance is torn down before a new one starts.
			// stop() throws when nothing was recorded; the recorder is still reset and released.
			try {
				recorder.stop();
			}
			catch(RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		
		// build file name
		outputPath = buildFileName(context, false);
		// A null path means no storage, so no recorder is created and false is returned.
		if(outputPath != null) {
			SharedPreferences prefs = context.getSharedPreferences(
							context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
			int format = prefs.getInt("rec_call_format", 0);
			int sampling = prefs.getInt("rec_call_sampling", 0);
			// Old sampling values above 3 are shifted down by 3, so 4 maps to 1 and gives 32000
			// Hz; 3 is 48000 Hz.
			if(sampling > 3) {
				sampling = sampling-3;
			}
			
			// create recorder
			recorder = new MediaRecorder();
			
			// recording
			recorder.setAudioSource(source);
			// set sample
			sampleRate = 8000;	// default
			// Format 0 uses 3GP with AMR-NB and keeps the 8000 default, so no sampling rate or bit
			// rate is set on the recorder.
			if(format == 0) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				// AAC sampling
				switch(sampling) {
				case 0:
					sampleRate = 22050;
					break;
				case 1:
					sampleRate = 32000;
					break;
				case 2:
					sampleRate = 44100;
					break;
				case 3:
					sampleRate = 48000;
					break;
				// Any value outside 0 to 3, including negative ones, falls back to 22050 Hz.
				default:
					sampleRate = 22050;
					break;
				}
				recorder.setAudioSamplingRate(sampleRate);
				// AAC output uses a fixed 96000 bits per second whatever the sample rate.
				recorder.setAudioEncodingBitRate(96000);
			}
			recorder.setOutputFile(outputPath);
			recorder.setMaxFileSize(0);	// no limitation
			
			recorder.setOnInfoListener(this);
			recorder.setOnErrorListener(this);
			
			// start
			try {
				// prepare must run before start. If either throws, the recorder is released and
				// nulled so the next attempt builds a fresh one.
				recorder.prepare();
				recorder.start();
				return true;
			}
			catch(Exception e) {
				recorder.release();
				recorder = null;
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	private static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Maps "audio_source" as follows: 0 is DEFAULT, 1 is MIC, and any other value, including the
	 * default 2 when unset, is VOICE_CALL.
	 */
	public boolean start() {
		// check audio source in settings
		int source = MediaRecorder.AudioSource.DEFAULT;
		SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
		int audioSrc = prefs.getInt("audio_source", 2);
		switch(audioSrc) {
		case 0:
			source = MediaRecorder.AudioSource.DEFAULT;
			break;
		case 1:
			source = MediaRecorder.AudioSource.MIC;
			break;
		default:
			source = MediaRecorder.AudioSource.VOICE_CALL;
			break;
		}
		boolean started = startRecording(source);
		if(started == false) {
			// If the chosen source fails to start (for example VOICE_CALL throwing in prepare),
			// one more attempt is made with MIC, and its result is returned.
			started = startRecording(MediaRecorder.AudioSource.MIC);
		}
		
		return started;
	}
	
	public void stopRecording() {
		// stop recording
		if(recorder != null) {
			// When stop throws, only release runs, and recorder ends up null on both paths.
			try {
				recorder.stop();
				recorder.reset();
				recorder.release();
			}
			catch(Exception e) {
				recorder.release();
				recorder = null;
				e.printStackTrace();
			}
			recorder = null;
		}
	}
	
	public String getOutputPath() {
		// Static, so this reports the last path chosen by any instance, or null if storage was
		// missing.
		return outputPath;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Only unknown errors and a dead media server stop the recording and call
		// listener.onClose; other codes are ignored.
		switch(what) {
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
				stopRecording();
				if(listener != null) {
					listener.onClose();
				}
			break;
		}
	}
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Reaching the duration or size limit stops the recording and calls listener.onOpen;
		// setMaxFileSize(0) sets no size limit.
		switch(what) {
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				stopRecording();
				if(listener != null) {
					listener.onOpen();
				}
			break;
		}
	}
	
}
