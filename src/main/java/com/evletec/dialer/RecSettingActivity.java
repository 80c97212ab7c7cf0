/*
 * Shows and stores the call-recording settings. onCreate reads values from the shared preference
 * file named by R.string.pref_setting into fields, loads them into check boxes, a format radio
 * group and two seek bars, and attaches listener objects that each receive this activity. The
 * fields keep the values as loaded, so saveSettings, run from onDestroy, writes only the controls
 * that differ and then sends a REC_SETTING_UPDATE broadcast. The quality bar is tied to the
 * format: updateQualityState and setRecordingControlsEnabled grey it out for 3GP and
 * updateQualityState remembers its position. Source, e-mail and password choices go through
 * AlertDialogs built by the show methods.
 */
package com.evletec.dialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

import java.io.File;
import java.util.ArrayList;

public class RecSettingActivity extends android.support.v7.app.AppCompatActivity {

	private CheckBox useCheckBox;

	private CheckBox onlyCallBox;
	private CheckBox syncCallLogBox;
	private CheckBox callEncBox;
	private CheckBox useSpkPhBox;

	/**
	 * The values as loaded in onCreate; saveSettings compares each control against these, so a
	 * preference is written only when its control was changed.
	 */
	private boolean recUse = true;
	private int format = 0;
	/**
	 * Quality bar position 0..3. While 3GP is selected it holds the backed-up position, so
	 * saveSettings reloads the stored value instead of comparing against this field.
	 */
	private int sampling = 0;
	/**
	 * Retention bar index 0..8, turned into text by updateDuringMessage.
	 */
	private int during = 0;

	/**
	 * showSourceDialog resets both this and audioSource from the stored audio_source each time it
	 * opens.
	 */
	int source = 0;
	private boolean onlyCall = true;
	private boolean syncCallLog = true;
	private boolean callEnc = true;
	private boolean useSpkPh = true;
	private boolean passwordEnabled = false;
	boolean passwordSaved = false;
	int audioSource = 0;
	/**
	 * Refilled on each showEmailDialog call in the same order as the dialog items, so a dialog
	 * index is also an index into this list.
	 */
	ArrayList emailList;
	/**
	 * Null until showPasswordDialog first runs; replaced by a new builder on each call.
	 */
	AlertDialog.Builder passwordDialogBuilder = null;

	private RadioGroup formatGroup;
	private SeekBar qualitySeekBar;
	private SeekBar duringSeekBar;

	CheckBox passwordBox;

	/**
	 * Takes the format index, where 0 is 3GP. For 3GP it saves the bar position into sampling,
	 * shows the 22kHz text and zeroes the bar. For any other value it puts the saved position
	 * back, so a setting of 2 (44kHz) survives a switch to 3GP and back. The three quality views
	 * are then enabled only when the format is not 3GP.
	 */
	void updateQualityState(int format) {
		boolean enable;

		// [Quality] works only for MP4
		if (format == 0) {
			// back up
			sampling = qualitySeekBar.getProgress();

			updateSamplingMessage(0);
			qualitySeekBar.setProgress(0);

			enable = false;

		} else {
			// restore
			updateSamplingMessage(sampling);
			qualitySeekBar.setProgress(sampling);

			enable = true;
		}

		findViewById(R.id.tvQuality).setEnabled(enable);
		findViewById(R.id.tvQualityMsg).setEnabled(enable);
		findViewById(R.id.seekBarQuality).setEnabled(enable);
	}

	/**
	 * Maps bar positions 0, 1, 2 and 3 to the 22, 32, 44 and 48 kHz labels. For any other value
	 * message stays null, so the old text is kept.
	 */
	void updateSamplingMessage(int sampling) {
		String message = null;
		TextView messageView = findViewById(R.id.tvQualityMsg);

		switch (sampling) {
		case 0:
			message = "(22kHz) " +  getString(R.string.rec_call_sampling_22k);
			break;
		case 1:
			message = "(32kHz) " +  getString(R.string.rec_call_sampling_32k);
			break;
		case 2:
			message = "(44kHz) " +  getString(R.string.rec_call_sampling_44k);
			break;
		case 3:
			message = "(48kHz) " +  getString(R.string.rec_call_sampling_48k);
			break;
		}

		if ((messageView != null) && (message != null)) {
			messageView.setText(message);
		}
	}

	/**
	 * Enables or disables the format, quality and retention views together with the recording
	 * toggle. Quality is enabled only when flag is true and 3GP is not the checked button, so with
	 * no button checked it follows flag alone.
	 */
	void setRecordingControlsEnabled(boolean flag) {
		boolean qualityFlag;

		findViewById(R.id.tvFormat).setEnabled(flag);
		findViewById(R.id.rb3GP).setEnabled(flag);
		findViewById(R.id.rbMP4).setEnabled(flag);

		// [Quality] works only for MP4
		if ((formatGroup.getCheckedRadioButtonId() == R.id.rb3GP) || !flag) {
			qualityFlag = false;
		} else {
			qualityFlag = true;
		}
		findViewById(R.id.tvQuality).setEnabled(qualityFlag);
		findViewById(R.id.tvQualityMsg).setEnabled(qualityFlag);
		findViewById(R.id.seekBarQuality).setEnabled(qualityFlag);

		findViewById(R.id.tvDuring).setEnabled(flag);
		findViewById(R.id.tvDuringMsg).setEnabled(flag);
		findViewById(R.id.seekBarDuring).setEnabled(flag);
	}

	/**
	 * Shows the rec_call_during string for indexes 0..8, matching duringSeekBar's max of 8. Any
	 * other index sets an empty string.
	 */
	final void updateDuringMessage(int during) {
		String duringStr = "";
		TextView duringStrView;

		switch (during) {
		case 0:
			duringStr = getString(R.string.rec_call_during_3d);
			break;
		case 1:
			duringStr = getString(R.string.rec_call_during_1w);
			break;
		case 2:
			duringStr = getString(R.string.rec_call_during_2w);
			break;
		case 3:
			duringStr = getString(R.string.rec_call_during_3w);
			break;
		case 4:
			duringStr = getString(R.string.rec_call_during_1m);
			break;
		case 5:
			duringStr = getString(R.string.rec_call_during_2m);
			break;
		case 6:
			duringStr = getString(R.string.rec_call_during_3m);
			break;
		case 7:
			duringStr = getString(R.string.rec_call_during_6m);
			break;
		case 8:
			duringStr = getString(R.string.rec_call_during_1y);
			break;
		}

		duringStrView = findViewById(R.id.tvDuringMsg);
		duringStrView.setText(duringStr);
	}

	/**
	 * Builds the button text as the rec_source label, " : ", then a name. 0, 1 and 2 pick the
	 * default, mic and call names; any other value, including 3 and negatives, picks the auto
	 * name. This is the same index order as the four choices in showSourceDialog.
	 */
	final String getSourceLabel(int source) {
		String sourceInfo = getString(R.string.rec_source);

		switch (source) {
		case 0:
			sourceInfo += " : " + getString(R.string.rec_source_default);
			break;
		case 1:
			sourceInfo += " : " + getString(R.string.rec_source_mic);
			break;
		case 2:
			sourceInfo += " : " + getString(R.string.rec_source_call);
			break;
		default:
			sourceInfo += " : " + getString(R.string.rec_source_auto);
			break;
		}

		return sourceInfo;
	}

	/**
	 * Collects all changes in one editor. When no control differs from its loaded value, nothing
	 * is written and no broadcast is sent.
	 */
	private void saveSettings() {
		SharedPreferences preference;
		SharedPreferences.Editor editor;
		boolean update;
		boolean update_pw_chkbox;
		int val;

		preference = getSharedPreferences(
				getString(R.string.pref_setting), MODE_PRIVATE);
		editor = preference.edit();
		update = false;
		update_pw_chkbox = false;

		if (useCheckBox.isChecked() != recUse) {
			editor.putBoolean("rec_call_use", useCheckBox.isChecked());
			update = true;
		}

		// Radio ids are encoded as 0 for 3GP, 1 for MP4 and -1 when neither is checked, the same
		// encoding onCreate reads back.
		val = formatGroup.getCheckedRadioButtonId();
		if (val == R.id.rb3GP) {
			val = 0;
		} else if (val == R.id.rbMP4) {
			val = 1;
		} else {
			val = -1;
		}
		if (format != val) {
			editor.putInt("rec_call_format", val);
			update = true;
		}
		val = qualitySeekBar.getProgress();
		// Compares against the stored value rather than the field, which updateQualityState may
		// have overwritten. A stored value above 3 matches no bar position, so it gets replaced by
		// the bar position.
		sampling = preference.getInt("rec_call_sampling", 0);
		if (sampling != val) {
			editor.putInt("rec_call_sampling", val);
			update = true;
		}
		val = duringSeekBar.getProgress();
		if (during != val) {
			editor.putInt("rec_call_during", val);
			update = true;
		}

		if (onlyCallBox.isChecked() != onlyCall) {
			editor.putBoolean("rec_only_call", onlyCallBox.isChecked());
			update = true;
		}

		if (syncCallLogBox.isChecked() != syncCallLog) {
			editor.putBoolean("rec_sync_call_log", syncCallLogBox.isChecked());
			update = true;
		}

		if (callEncBox.isChecked() != callEnc) {
			editor.putBoolean("rec_call_enc", callEncBox.isChecked());
			update = true;
		}

		if (useSpkPhBox.isChecked() != useSpkPh) {
			editor.putBoolean("use_spk_ph", useSpkPhBox.isChecked());
			update = true;
		}

		// A change to the password box also adds the changed_pw_chk extra to the broadcast.
		if (passwordBox.isChecked() != passwordEnabled) {
			editor.putBoolean("rec_chk_password", passwordBox.isChecked());
			update = true;
			update_pw_chkbox = true;
		}

		if (update == true) {
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so the broadcast can follow straight away.
			editor.apply();

			// 設定の変更をブロードキャストで通知する。
			Intent sendInt = new Intent("com.evletec.dialer.REC_SETTING_UPDATE");
			if(update_pw_chkbox==true){
				sendInt.putExtra("changed_pw_chk",true);
			}
			this.sendBroadcast(sendInt);
		}
	}

	/**
	 * Lists the four sources in the same index order that getSourceLabel uses and pre-checks the
	 * stored audio_source, which defaults to 2 (VOICE_CALL).
	 */
	final void showSourceDialog() {
		AlertDialog.Builder builder;

		final String[] useSource = { "DEFAULT", "MIC", "VOICE_CALL", "AUTO" };

		SharedPreferences pref = getSharedPreferences(
				getString(R.string.pref_setting), MODE_PRIVATE);
		// Both fields are reset from preferences on every open, so a pick that was never confirmed
		// does not carry over to the next open.
		source = audioSource = pref.getInt("audio_source", 2);

		builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.rec_source));

		builder.setSingleChoiceItems(useSource, audioSource, new AudioSourceSelectListener(this)).setPositiveButton("Ok", new ApplyAudioSourceListener(this))
				.setNegativeButton("Cancel", new NoOpDialogListener(this));

		builder.show();

	}

	/**
	 * Offers each account name that contains '@', plus the stored rec_email. The first account
	 * equal to the stored address is checked. If none matches and the stored address is not empty,
	 * it is appended last and checked: accounts a@x and b@y with stored c@z give [a@x, b@y, c@z]
	 * with item 2 checked. With no stored address, checkedItem stays -1 and nothing is
	 * pre-checked.
	 */
	final void showEmailDialog() {
		AlertDialog.Builder emailDlgBuilder;
		SharedPreferences pref;
		String src_email;
		boolean found_src_email = false;
		int checkedItem = -1;

		pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
		//シェアプリファレンスに保存されているメールアドレスを取得する。
		src_email = pref.getString("rec_email", "");

		// アカウントの一覧を取得する
		emailList = new ArrayList();
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			//アカウントの名前（メールアドレス）取得
			String possibleEmail = account.name; // @が含まれるかチェック
			// Account names without '@' are left out; duplicate names are all kept.
			if ((possibleEmail != null) && (possibleEmail.indexOf('@') != -1)) {
				//設定メールアドレスを選択状態にする
				if ((found_src_email == false) && (src_email != null)) {
					if (possibleEmail.equals(src_email)) {
						found_src_email = true;
						//チェック状態を設定
						checkedItem = emailList.size();
						//メールアドレスをリストに追加
						emailList.add(src_email);
					} else {
						//他のメールアドレスをリストに追加
						emailList.add(possibleEmail);
					}
				} else {
					//他のメールアドレスをリストに追加
					emailList.add(possibleEmail);
				}
			}
		}

		//見つからない場合には設定済みメールアドレスを追加
		if ((found_src_email == false) && (src_email != null) && (src_email.length() > 0)) {
			//チェック状態を設定
			checkedItem = emailList.size();
			//設定済みメールアドレスを追加
			emailList.add(src_email);
		}

		//Stringリストをstring配列に変換
		String[] email_array = (String[]) emailList.toArray(new String[emailList.size()]);


		emailDlgBuilder = new AlertDialog.Builder(this);
		emailDlgBuilder.setTitle(getString(R.string.rec_password_email));

		emailDlgBuilder
				//シングルチェックで表示
				.setSingleChoiceItems(email_array, checkedItem, new EmailSelectListener(this))
						//直接入力ボタンを追加
				.setPositiveButton(getString(R.string.rec_email_direct), new RefreshListListener(this)).setNegativeButton(getString(R.string.op_cancel), new EmailCancelListener(this));

		emailDlgBuilder.show();

	}

	/**
	 * Free-text e-mail entry. The same EditText is handed to both button listeners.
	 */
	final void showEmailInputDialog() {
		final AlertDialog.Builder emailInputDlgBuilder;


		emailInputDlgBuilder = new AlertDialog.Builder(this);
		final EditText emailEditTextView = new EditText(this);
		emailEditTextView.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailInputDlgBuilder.setView(emailEditTextView);
		emailInputDlgBuilder.setTitle(getString(R.string.rec_password_email));

		emailInputDlgBuilder.setPositiveButton(getString(R.string.op_ok), new EmailInputListener(this, emailEditTextView)).setNegativeButton(getString(R.string.op_cancel), new HideKeyboardListener(this, emailEditTextView));

		AlertDialog inputDlg = emailInputDlgBuilder.create();
		// The builder has no soft-input setting, so the dialog is created first and its window
		// asks for the keyboard before show().
		inputDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		inputDlg.show();

	}

	/**
	 * Numeric entry, centred. The EditText goes to the OK and Cancel listeners, and a key listener
	 * is set on the dialog. The dialog is created before show() so that its window can ask for the
	 * keyboard.
	 */
	final void showPasswordDialog() {

		passwordDialogBuilder = new AlertDialog.Builder(this);
		final EditText editView = new EditText(this);
		editView.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		editView.setGravity(Gravity.CENTER_HORIZONTAL);
		passwordDialogBuilder.setView(editView);
		passwordDialogBuilder.setTitle(getString(R.string.rec_password_title));

		passwordDialogBuilder.setPositiveButton(getString(R.string.op_ok),
				new PasswordSetListener(this, editView)).setNegativeButton(
				getString(R.string.op_cancel),
				new CancelKeyboardListener(this, editView)).setOnKeyListener(
				new DialogKeyListener(this));

		AlertDialog passwordDlg = passwordDialogBuilder.create();
		passwordDlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		passwordDlg.show();

	}

	// 録音ファイル名の例を設定する
	void updateFileExample() {
		String file_name;

		// Only the last path part of the built name is shown. A null result leaves the previous
		// example text in place.
		file_name = CallRecorder.buildFileName(getBaseContext(), true);
		if (file_name != null) {
			File file = new File(file_name);
			TextView tv_file_example = findViewById(R.id.tvFileExample);
			tv_file_example.setText(file.getName());
		}
	}

	/**
	 * Loads the stored settings into the fields, then sets each control from them before attaching
	 * its listener, so those first setChecked, check and setProgress calls do not reach the
	 * listeners. updateQualityState runs after the quality listener is attached, so its
	 * setProgress can reach QualitySeekListener. The seek bars and formatGroup must exist before
	 * updateQualityState and setRecordingControlsEnabled, which read them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("RecSettingActivity","onCreate()");
		setContentView(R.layout.activity_rec_setting);

		/** ツールバーを使う。ーーここから**/
		//ToolBarを設定
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ThemeColors t = new ThemeColors(this.getBaseContext());
		t.applyToolbarTheme(this,toolbar);

		//Android5以降の場合にはステータスバーも色変更する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(t.getDarkColor());
		}

		//タイトルを設定
		toolbar.setTitle(getResources().getString(R.string.rec_setting_title));

		//戻るボタン設定
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
		/** ツールバーを使う。ーーここまで**/

		super.onCreate(savedInstanceState);

		SharedPreferences pref;
		boolean file_name_call_num;
		boolean file_name_call_name;
		boolean file_name_call_type;
		pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);



		recUse = pref.getBoolean("rec_call_use", true);
		// 0 selects 3GP and 1 selects MP4. Any other stored value leaves both radio buttons
		// unchecked.
		format = pref.getInt("rec_call_format", 0);
		sampling = pref.getInt("rec_call_sampling", 0);
		// Old stored values above 3 are shifted down by 3 to fit the 0..3 bar (for example, 5
		// becomes 2).
		if (sampling > 3)
			sampling -= 3;
		during = pref.getInt("rec_call_during", 0);

		onlyCall = pref.getBoolean("rec_only_call", true);
		syncCallLog = pref.getBoolean("rec_sync_call_log", true);
		callEnc = pref.getBoolean("rec_call_enc", true);
		useSpkPh = pref.getBoolean("use_spk_ph", true);
		passwordEnabled = pref.getBoolean("rec_chk_password", false);
		passwordSaved = passwordEnabled;
		file_name_call_num = pref.getBoolean("file_name_call_num", false);
		file_name_call_name = pref.getBoolean("file_name_call_name", false);
		file_name_call_type = pref.getBoolean("file_name_call_type", false);

		// On/Off
		useCheckBox = findViewById(R.id.cbUse);
		useCheckBox.setChecked(recUse);
		useCheckBox
				.setOnCheckedChangeListener(new RecordingToggleListener(this));

		// Recording File Format
		formatGroup = findViewById(R.id.radioGroupFormat);
		switch (format) {
		case 0: // 3GP
			formatGroup.check(R.id.rb3GP);
			break;
		case 1: // MP4/AAC
			formatGroup.check(R.id.rbMP4);
			break;
		default:
			break;
		}
		formatGroup.setOnCheckedChangeListener(new FormatChangeListener(this));

		// Quality (Not supported in 3gp)
		qualitySeekBar = findViewById(R.id.seekBarQuality);
		qualitySeekBar.incrementProgressBy(1);
		// Bar positions 0..3 index the sampling labels in updateSamplingMessage.
		qualitySeekBar.setMax(3);
		qualitySeekBar.setProgress(sampling);
		updateSamplingMessage(sampling);
		qualitySeekBar
				.setOnSeekBarChangeListener(new QualitySeekListener(this));

		// During
		duringSeekBar = findViewById(R.id.seekBarDuring);
		duringSeekBar.incrementProgressBy(1);
		// A max of 8 matches the nine cases in updateDuringMessage.
		duringSeekBar.setMax(8);
		duringSeekBar.setProgress(during);
		updateDuringMessage(during);
		duringSeekBar.setOnSeekBarChangeListener(new DuringSeekListener(this));

		// to reflect to controls
		updateQualityState(format);
		setRecordingControlsEnabled(recUse);

		// Call Source
		Button sourceButton = findViewById(R.id.btSource);
		// Uses the same default of 2 as showSourceDialog.
		sourceButton.setText(getSourceLabel(pref.getInt("audio_source", 2)));
		sourceButton.setOnClickListener(new SourceButtonListener(this));

		// Only call
		onlyCallBox = findViewById(R.id.cbOnlyCall);
		onlyCallBox.setChecked(onlyCall);

		syncCallLogBox = findViewById(R.id.cbSyncCallLog);
		syncCallLogBox.setChecked(syncCallLog);

		callEncBox = findViewById(R.id.cbCallEnc);
		callEncBox.setChecked(callEnc);

		useSpkPhBox = findViewById(R.id.cbUseSpkPh);
		useSpkPhBox.setChecked(useSpkPh);

		// Password制御設定チェックボックス
		passwordBox = findViewById(R.id.cbPassword);
		passwordBox.setChecked(passwordEnabled);
		// The password box gets a touch listener instead of a change listener. Its checked state
		// is still what saveSettings compares.
		passwordBox.setOnTouchListener(new PasswordTouchListener(this));

		// メールアドレス登録ボタン
		Button emailButton = findViewById(R.id.btEmail);
		emailButton.setOnClickListener(new EmailButtonListener(this));

		//ファイル名設定チェックボックス読み込み
		CheckBox cb_file_call_num;
		// saveSettings does not read the three file-name boxes, so storing their state is left to
		// their own listeners.
		cb_file_call_num = findViewById(R.id.cbFileCallNum);
		cb_file_call_num.setChecked(file_name_call_num);
		cb_file_call_num.setOnCheckedChangeListener(new CallNumCheckListener(this));

		CheckBox cb_file_call_name;
		cb_file_call_name = findViewById(R.id.cbFileCallName);
		cb_file_call_name.setChecked(file_name_call_name);
		cb_file_call_name.setOnCheckedChangeListener(new SaveCallNameListener(this));


		CheckBox cb_file_call_type;
		cb_file_call_type = findViewById(R.id.cbFileCallType);
		cb_file_call_type.setChecked(file_name_call_type);
		cb_file_call_type.setOnCheckedChangeListener(new SaveCallTypeListener(this));

		// ファイル名サンプルを設定
		updateFileExample();

		// メールアドレス登録情報の状態
		TextView email_msg_tv = findViewById(R.id.tvEmailMsg);
		String email = pref.getString("rec_email", "");
		// An empty stored address leaves the text from the layout.
		if((email != null) && (email.length() > 0)){
			email_msg_tv.setText(email);
		}

	}

	@Override
	public void onDestroy() {
		// Settings are saved only here; onPause saves nothing.
		saveSettings();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
