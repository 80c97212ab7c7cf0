/*
 * Processes selected recordings in the background in one of two modes chosen by the constructor.
 * With share set, each existing file goes through CallRecUtils.decryptRecordingToCache, and each
 * non-null path it returns is collected as a file URI; at the end a send-multiple chooser for
 * audio is started. Without share, each existing file is passed to decryptRecording. When a
 * different path comes back, the record store and call log are repointed, the old file is deleted
 * and the record is updated. The selection is cleared on every record. When done, the dialog
 * closes, a toast shows and code 1 goes to the listener.
 */
package com.evletec.dialer.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.CallLogManager;
import com.evletec.dialer.RecordDao;
import com.evletec.dialer.callback.TaskCallback;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.RangeList;
import com.evletec.dialer_lite.R;

import java.io.File;
import java.util.ArrayList;

public class ShareRecordingTask extends AsyncTask<RangeList, Void, Void>{

	private TaskCallback listener = null;
	
	private Context context;
	private boolean share;
	    
	private ProgressDialog progressDialog;
	
	public ShareRecordingTask(Context context, boolean share){
		this.context = context;
		this.share = share;
	}
	
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getString(R.string.share_dec));
			progressDialog.show();	
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(RangeList... params) {
			return shareFiles(params);
		}
		
		protected Void shareFiles(RangeList... params){				
			// Only the first list passed to execute is processed.
			RangeList records = params[0];
			
		    int total = records.size();
			
		    RecordDao saver = new RecordDao (context);
			CallLogManager db = new CallLogManager(context);
		    	    
		    progressDialog.setMax(total);
			    
			ArrayList<Uri> uris=new ArrayList<Uri>();
			
			for (int i = 0; i < records.size(); i++){
				AppInfo info = records.get(i);
				info.setSelected(false);				
				
				// In both modes, a record with no path or with a missing file is skipped.
				if (info.getFile() != null){					
					File f = new File(info.getFile());					
					if (f.exists()){
						if (share){								
							String outputPath = CallRecUtils.decryptRecordingToCache(context, info.getFile(), info.getType(), true);
							
							if (outputPath != null){
								// Progress advances only in share mode and only for decrypts that
								// return a path, so the bar can stop short of the total.
								uris.add(Uri.parse("file:///"+outputPath));	
								progressDialog.setProgress(i+1);
							}
						}
						else{
							String outputPath = CallRecUtils.decryptRecording(context, info.getFile(), info.getType());
							// Only a decrypted copy replaces the file: a plain file comes back
							// unchanged and a failed decrypt as null. The saver and the log
							// database are both repointed before the source file is deleted.
							if (outputPath != null && !outputPath.equals(info.getFile())){
								saver.updateFile(info.getFile(), outputPath);
			    				db.updateMessage(info.getFile(), outputPath);	
			    				f.delete();	
			    				info.setFile(outputPath);
							}
						}	
					}	    																							
				}				
			}
			
			if (share){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				intent.setType("audio/*");
				
				context.startActivity(Intent.createChooser(intent, "Share recording file to.."));
			}
			
			return null;
		}
		
		/**
		 * Set this before execute. With a null listener the completion callback is skipped.
		 */
		public void setListener(TaskCallback listener){
			this.listener = listener;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			showResult(param);
		}
		
		protected void showResult(Void param){
			progressDialog.dismiss();
			
			Resources res = context.getResources();
			
			String msg = res.getString(R.string.share_done);
		    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			
			if (listener != null)
		        listener.onTaskDone(1);
		    
		}
}
