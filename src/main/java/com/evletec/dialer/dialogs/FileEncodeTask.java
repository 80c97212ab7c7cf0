/*
 * Encrypts selected recordings in the background behind a horizontal progress dialog. For each
 * record with a 3gp or m4a extension, it gets a new path from CallRecUtils.renameToGre. If a file
 * exists at that path, it encrypts the file, points the record store and the call log at the new
 * path, and updates the record. The selection is cleared on every record, encoded or not. When
 * done, it dismisses the dialog, shows a toast and reports code 1 to the optional listener.
 */
package com.evletec.dialer.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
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

public class FileEncodeTask extends AsyncTask<RangeList, Void, Void>{

	private TaskCallback listener = null;
	
	private Context context;
	    
	private ProgressDialog progressDialog;
	
	public FileEncodeTask(Context context){
		this.context = context;		
	}
	
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getString(R.string.file_enc));
			progressDialog.show();	
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(RangeList... params) {
			return encodeFiles(params);
		}
		
		protected Void encodeFiles(RangeList... params){				
			// Only the first list passed to execute is processed.
			RangeList records = params[0];
			
		    int total = records.size();
			
		    RecordDao saver = new RecordDao (context);
			CallLogManager db = new CallLogManager(context);
		    	    
		    progressDialog.setMax(total);
			    					
			for (int i = 0; i < records.size(); i++){
				AppInfo info = records.get(i);
				info.setSelected(false);				
				
				// A null extension skips the record, and so does any extension other than these
				// two.
				String type = CallRecUtils.getExtension(info.getFile());
				
				if (type != null && (type.equals("3gp") || type.equals("m4a"))){					
				
					String newFileName = CallRecUtils.renameToGre(info.getFile());
					
					File f = new File (newFileName);
					
					// A record whose renamed path does not exist is left untouched.
					if (f.exists()){
						CallRecUtils.encryptFile(context, newFileName);							
					
						// Both stores look up the old path, so info.setFile must come after these
						// two calls.
						saver.updateFile(info.getFile(), newFileName);
	    				db.updateMessage(info.getFile(), newFileName);	
	    				
	    				info.setFile(newFileName);
					}
				}		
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
			
			String msg = res.getString(R.string.file_enc_done);
		    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			
			if (listener != null)
		        listener.onTaskDone(1);
		    
		}
}
