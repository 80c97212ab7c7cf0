package com.evletec.dialer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evletec.dialer.CallLogManager;
import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.FlipAnimation;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.MessageHelper;
import com.evletec.dialer.RecordDao;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.listener.ValueListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer.log.LogCalendarFragment;
import com.evletec.dialer_lite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A custom adapter for the call log list
 */
public class LogListAdapter extends BaseAdapter {

	private final int batchSize = 100;
	private int[] itemStates;
	private int dateDisplay; // date display mode
	private int dateVariant = 0;
	private boolean showRingTime = true; // option to display ring duration on a missed call
	android.support.v4.util.ArrayMap<Integer, Bitmap> photoCache = new android.support.v4.util.ArrayMap<Integer, Bitmap>();
	private int rangeEnd = -1;
	private int totalCount;
	private int rangeStart = -1;
	private float dpScale;
	private float screenWidthDp = -1;
	private int selectedPosition = -1; // position of an expanded item
	private int pendingPosition = -1;
	private int previousPosition = -1;
	private int expandedHeight = -1;
	private int playPosition = -1;
	private ItemViewHolder playingHolder = null;
	MediaPlayer mediaPlayer = null;
	AppInfo playingRecord = null;
	private int durationColor = 0xFFCBCED3; // color for call duration and date text
	private boolean useSpeaker = true; // option to send playback to loudspeaker
	private LogCalendarFragment updateTarget = null;
	ValueListener confirmListener = new SelectionListener(this);
	private final Handler uiHandler = new Handler();
	private LogEntryList logList = new LogEntryList();
	private CallLogManager callLogDb;
	RecordDao recordingLookup;
	private ContactsCache contactLookup;
	private Context context;
	private ListView listView;
	private final int RANGE_BLOCK_SIZE = 3; // number of 100-item blocks loaded at once
	private final int NEAR_MARGIN = 100; // number of items loaded when scrolling past the loaded range

	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param listView the ListView this adapter is created for
	 */
	public LogListAdapter(Context context, int dateVariant, ListView listView) {
		dpScale = MainActivity.displayDensity;
		this.dateVariant = dateVariant;
		this.listView = listView;
		this.context = context;
		
		loadSettings();
		
		contactLookup = new ContactsCache(context, false);
		callLogDb = new CallLogManager(context);
		totalCount = (int) callLogDb.getTotalCount();
		resetItemStates(totalCount);
		callLogDb.clearNotifications(context, 3);
		recordingLookup = new RecordDao(context);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenWidthDp = ((float) dm.widthPixels)/dm.density;
	}

	/**
	 * Sets call pair tags for entries in a list
	 * @param list the list to process
	 */
	private void markCallPairs(LogEntryList list) {
		int count = list.size();
		for (int pos = 0; pos < count; pos++) {
			LogEntry entry = list.get(pos);
			// only missed calls are linked
			if ((entry == null) || (entry.getType() != 3))
				continue;
			// The partner found is always above the missed call (idx < pos). The missed call gets
			// the upward line and the callback gets the downward one. Both are stored as drawable
			// resource ids in the entry state.
			int idx = findLinkedIndex(list, entry, pos, 1);
			if ((idx < 0) || (idx >= list.size()))
				continue;
			LogEntry otherItem = list.get(idx);
			if (otherItem == null)
				continue;
			if (idx == pos-1) {
				entry.setState(R.drawable.call_line_up);
				otherItem.setState(R.drawable.call_line_down);
			} else {
				entry.setState(R.drawable.call_line_up);
				otherItem.setState(R.drawable.call_line_down);
			}
		}
	}
	/**
	 * Finds an outgoing call to the same number placed after this item
	 * @param list of call records
	 * @param entry call record for which to search linked item
	 * @param index to start searching
	 * @param days number of days after the call to search
	 * @return the index of found record or -1
	 */
	private int findLinkedIndex(LogEntryList list, LogEntry entry, int index, int days) {
		if ((list == null) || (entry == null) || (index < 0) || (index >= list.size()))
			return -1;
		long thisTime = entry.getStartTime();
		String thisNum = entry.getNumber();
		GregorianCalendar gC = new GregorianCalendar();
		gC.setTimeInMillis(thisTime);
		// Calendar arithmetic adds calendar days, so the window follows local day boundaries
		// rather than a fixed number of milliseconds.
		gC.add(Calendar.DATE, days);
		long otherTime = gC.getTimeInMillis();
		// Positions below index hold later calls, because the list is newest first. Only the first
		// entry with the same number inside the window counts. If that entry is not an outgoing
		// call, there is no link, even if an outgoing call comes after it.
		for (int pos = index-1; pos >= 0; pos--) { 
			LogEntry curEntry = list.get(pos);
			long time = curEntry.getStartTime();
			String curNum = curEntry.getNumber();
			if (time >= thisTime && time <= otherTime && curNum != null && curNum.equals(thisNum)) {
				// item found, linked only if it is an outgoing call
				return curEntry.getType() == 2 ? pos : -1;
			}
		}
		return -1;
	}
	
	
	/**
	 * Returns a selected item in a list view referenced by the adapter 
	 * @return the current selected position
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**
	 * Sets the selected position. A negative position clears the expanded height.
	 */
	public void setSelectedPosition(int position) {
		if (position < 0) {
			expandedHeight = -1;
		}
		selectedPosition = position;
	}
	
	/**
	 * Returns the expanded view height of the selected position
	 * @return the calculated height
	 */
	public int getExpandedHeight() {
		return expandedHeight;
	}
	
	/**
	 * Calculates the expected total view height for all call log items
	 * @return total height
	 */
	public int getTotalHeight() {
		int normalSize = (int)(72*dpScale);
		// Every row is 72 dp except the selected one. Example: density 2, 10 rows, expanded 224
		// px: 144*9 + 224 = 1520. expandedHeight stays -1 until the selected message row has been
		// bound.
		return selectedPosition != -1 ? normalSize * (getCount()-1) + expandedHeight : normalSize * getCount();
	}
	
	/**
	 * Returns the expected height for non-expanded status
	 */
	public int getItemHeight() {
		return (int)(72*dpScale);
	}
	
	/**
	 * Called when an item in a list view is clicked.
	 * Asks for the password first when required.
	 */
	public void onItemClicked(int position) {
		if ((position < 0) || (position >= this.getCount()))
			return;
		
		// With the password option on, the dialog receives the position and confirmListener
		// continues the click after confirmation.
		if (MainActivity.recPasswordChecked)
			CallRecUtils.showPasswordDialog(context, confirmListener, position);
		else
			collapseOffscreen(position);
	}
	
	/**
	 * Marks the clicked item and the playing item for flipping.
	 * Items out of view are switched directly.
	 */
	final void collapseOffscreen(int position) {
		// If the previous item already is the playing one, it has been queued for collapse, so it
		// is cleared to avoid flipping it twice.
		if (previousPosition != playPosition)
			previousPosition = playPosition; // collapse the playing item
		else
			previousPosition = -1;
		pendingPosition = position;
		int first, last;
		first = listView.getFirstVisiblePosition();
		last = listView.getLastVisiblePosition();
		// Rows outside the visible range get no getView call to run the flip, so their state is
		// toggled here directly. Visible rows keep their marker and are flipped by getView.
		if ((previousPosition >= 0) && (previousPosition < logList.size()) && 
				((previousPosition < first) || (previousPosition > last))) {
			// previous item is out of view, switch view state directly
			if (itemStates[previousPosition] == 0)
				itemStates[previousPosition] = 1;
			else
				itemStates[previousPosition] = 0;
			previousPosition = -1;
		}
		if ((pendingPosition >= 0) && (pendingPosition < logList.size()) && 
				((pendingPosition < first) || (pendingPosition > last))) {
			// clicked item is out of view, switch view state directly
			if (itemStates[pendingPosition] == 0)
				itemStates[pendingPosition] = 1;
			else
				itemStates[pendingPosition] = 0;

			pendingPosition = -1;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Starts or resumes audio playback
	 */
	final void startPlayer() {
		if (mediaPlayer != null) {
			// Requires playingHolder whenever a player exists. startPlayback sets it before any
			// player is created.
			ImageView ivPlay = playingHolder.rootView.findViewById(R.id.ivPlay);
			ivPlay.setImageResource(R.drawable.rec_pause);
			mediaPlayer.start();
			scheduleProgressUpdate();

		}
	}
	
	
	/**
	 * Updates progress bar and playback time
	 */
	final void updatePlayProgress(int pos) {
		if (playingRecord == null)
			return;
		// getDuration holds the recording length in ms. Example: pos 30000 of 120000 gives
		// progress 25 and the time text 00:30.
		int len = playingRecord.getDuration();
		if ((len <= 0) || (playingHolder.progressBar == null) || (playingHolder.playTimeText == null))
			return;
		int progress = (int)((float)pos/(float)len*100);
		playingHolder.progressBar.setProgress(progress);
		String ts = FormatUtils.formatElapsed(null, pos/1000);
		playingHolder.playTimeText.setText(ts);
	}
	
	/**
	 * Adds a progress update task to UI thread handler queue
	 */
	final void scheduleProgressUpdate() {
		// Each update posts the next one 1 s later. The chain ends once the player, record or
		// holder is cleared, because this check returns before posting.
		if ((mediaPlayer == null) || (playingRecord == null) || (playingHolder == null))
			return;
		int pos = mediaPlayer.getCurrentPosition();
		updatePlayProgress(pos);
		RefreshRunnable updater = new RefreshRunnable(this);
		uiHandler.postDelayed(updater, 1000);
	}
	
	/**
	 * Animates flipping from one view to another
	 * position, the position of current list item
	 * view, current view
	 * item, the data source related to current list
	 * item view       
	 */
	private View toggleItem(int position, View view, LogEntry item, AppInfo playItem) {
		ItemViewHolder holder;
		holder = (ItemViewHolder) view.getTag();
		View to = null;
		View from = null;		
		if (itemStates[position] == 0) {
			// display play/pause item
			if (startPlayback(view, playItem, true, position) == null)
				return view;
			from = holder.rootView.findViewById(R.id.layoutItem);
			to = holder.rootView.findViewById(R.id.layoutPlay);
			itemStates[position] = 1; // item state = flipped
		} else
			if (itemStates[position] == 1) { // display call log info again
				view = refreshItem(position, view);
				from = holder.rootView.findViewById(R.id.layoutPlay);
				to = holder.rootView.findViewById(R.id.layoutItem);
				itemStates[position] = 0; // this item state = displayed call log info 
				holder.rootView.setBackgroundColor(0xEEEEEE);
			}
		
		if ((to != null) && (from != null)) {
			FlipAnimation flipAnimation = new FlipAnimation(from, to);
			holder.rootView.startAnimation(flipAnimation);
		}
		
		return view;
	}
	
	/**
	 * Sets up the play/pause view for an item that was clicked
	 *
	 * view, current view
	 * item, the recording related to current list item view
	 * play, true to start a new playback
	 * position, the position of current list item view
	 * returns null if the recording cannot be played
	 */
	private View startPlayback(View view, AppInfo item, boolean play, int position) {
		ItemViewHolder holder;
		holder = (ItemViewHolder) view.getTag();
		if ((item != null) && (item.getFile() != null) && CallRecUtils.fileExists(item.getFile())) {
			ThemeColors theme = new ThemeColors(context);
			holder.rootView.setBackgroundColor(theme.getLightColor());
			itemStates[position] = 1;
			holder.playTimeText.setText("00:00");
			String maxTime = FormatUtils.formatElapsed("", item.getDuration()/1000);
			holder.playMaxText.setText(maxTime);
			holder.playMaxText.setTextColor(theme.getMainColor());
			holder.progressBar.setMax(99);
			holder.progressBar.setOnSeekBarChangeListener(new ProgressListener(this));

			holder.playIcon.setOnClickListener(new PlayPauseListener(this));

			holder.backIcon.setOnClickListener(new SwitchClickListener(this));
			if (item.getLock() == 1)
				holder.lockIcon.setImageResource(R.drawable.ic_menu_rec_lock);
			else
				holder.lockIcon.setImageResource(R.drawable.ic_menu_rec_unlock);
			holder.lockIcon.setOnClickListener(new LogListLockClickListener(this));
			// The holder must be set before the decryption and prepare steps, because
			// showRecordError and prepareMedia both read playingHolder.rootView.
			playingHolder = holder;
			if (play) {
				// Only one player exists at a time. Starting a new recording stops and releases
				// the current one.
				if (mediaPlayer != null)
					stopPlayer(); // release existing mediaPlayer object
				playingRecord = item;
				mediaPlayer = new MediaPlayer();
				Uri fileUri = null;
				String rName = CallRecUtils.decryptRecordingToCache(context, item.getFile(), item.getType(), false);
				if (rName != null)
					fileUri = Uri.parse("file://" + rName);
				else
					showRecordError();
				
				if ((fileUri != null) && prepareMedia(fileUri)) {
					startPlayer();
				} else {
					playingHolder = null;
					playingRecord = null;
					itemStates[position] = 0;
					playPosition = -1;
					holder.rootView.setBackgroundColor(0xEEEEEE);
					view = null;
				}
			} else
				scheduleProgressUpdate();
		} else {
			String err = context.getResources().getString(R.string.rec_error);
			Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
			view = null;
		}
		return view;
	}
	
	/**
	 * Prepares the MediaPlayer object for playback
	 * @param fileUri a Uri referencing the file to play
	 * @return true if the media was successfully prepared for playback  
	 */
	private boolean prepareMedia(Uri fileUri) {
		boolean result = false;
		View rootView = playingHolder.rootView;

		try {
			mediaPlayer.setDataSource(rootView.getContext(), fileUri);
			mediaPlayer.setOnCompletionListener(new LogListCompletionListener(this));
			AudioManager am = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
			// With the speaker the music stream is used. Without it the voice call stream sends
			// audio to the earpiece. The speakerphone setting affects the whole device.
			if (useSpeaker) {
				am.setSpeakerphoneOn(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				am.setSpeakerphoneOn(false);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			mediaPlayer.prepare();
			mediaPlayer.seekTo(0);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRecordError();
			result = false;
		}
		return result;
	}
	

	@Override
	public int getCount() {
		// This is the full row count, not the size of the loaded window. Rows outside the window
		// are fetched on demand by getEntry.
		return totalCount; 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds the call log info to an item view
	 */
	private View refreshItem(int position, View view) {
		return bindItemView(position, view);
	}
	
	/**
	 * An initializer. Sets item states to 0 (collapsed)
	 * @param count number of items
	 */
	private void resetItemStates(int count) {
		// itemStates is indexed by absolute list position, so it must be resized whenever
		// totalCount changes.
		if (count > 0) {
			itemStates = new int[count];
			for (int i=0; i<count; i++)
				itemStates[i] = 0;
		} else
			itemStates = new int[] {};
	}
	
	@Override
	public Object getItem(int index) {
		return getEntry(index);
	}

	/**
	 * Retrieves a list entry at specified index.
	 * @param index position of entry in the list
	 * @return the retrieved entry
	 */
	private LogEntry getEntry(int index) {
		LogEntry result = null;
		
		// if scrolled too far reload object list
		if ((index < rangeStart - NEAR_MARGIN) || (index > rangeEnd + NEAR_MARGIN)) {
			rangeStart = -1;
			rangeEnd = -1;
		}
		
		if ((index < 0) || (index >= totalCount)) {
			Log.i("LogListAdt", "getLog item = null");
			return null;
		}
		
		if ((rangeStart < 0) || (rangeEnd < 0)) {
			// entry list initialization 
			int blockSize = RANGE_BLOCK_SIZE*batchSize;
			// The window starts on a 300-row boundary (RANGE_BLOCK_SIZE blocks of 100), e.g. index
			// 457 loads rows 300..599; rangeEnd comes from the rows actually returned, so a short
			// final block ends the window early.
			rangeStart = index/blockSize*blockSize;
			logList = callLogDb.getEntriesRange(context, rangeStart, blockSize);
			rangeEnd = rangeStart + logList.size() - 1;
			markCallPairs(logList);
		}
		
		if (index < rangeStart) {
			// loading a set above the current set (scrolled up)
			if (index >= 0) {
				// The list is ordered newest first, so scrolling up fetches up to NEAR_MARGIN
				// entries newer than the current first one.
				long lastTime = logList.get(0).getStartTime();
				
				LogEntryList newset = callLogDb.getEntriesAfter(lastTime, NEAR_MARGIN);
				int addedCount = newset.size();
				if (addedCount > 0) {
					// Dropping as many rows from the tail as were added keeps the window size
					// constant; a short final block has fewer and is dropped whole. rangeStart
					// shifts by the added count and rangeEnd follows the rows now held, so
					// absolute positions still map to index - rangeStart.
					logList.removeRange(Math.max(0, logList.size()-addedCount), logList.size()); // remove last addedCount items
					logList.addAll(0, newset);
					// Pairs are recomputed over the whole window because a newly added row can be
					// the partner of a row already loaded.
					markCallPairs(logList);
					rangeStart -= addedCount;
					rangeEnd = rangeStart + logList.size() - 1;
				}
			}
		} else
		if ((index > rangeEnd) && (index < totalCount)) {
			// loading a set below the current set (scrolled down)
			long startTime = logList.get(logList.size()-1).getStartTime();
			LogEntryList newset = callLogDb.getEntriesBefore(startTime, NEAR_MARGIN);
			int addedCount = newset.size();
			if (addedCount > 0) {
				// This is the mirror of the scroll-up case: older entries are appended and the
				// same number of rows are dropped from the head.
				logList.removeRange(0, addedCount); // remove first addedCount items
				logList.addAll(newset);
				markCallPairs(logList);
				rangeStart += addedCount;
				rangeEnd += addedCount;
			}
		}
		
		// Even after a slide, a jump larger than one batch can leave the index outside the window.
		// In that case null is returned and the caller has to tolerate a null entry.
		if ((index >= rangeStart) && (index <= rangeEnd)) {
			result = logList.get(index - rangeStart);
		}
		
		if (result == null)
			Log.i("LogListAdt", "getLog item = null");
		
		return result;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		LogEntry logItem = getEntry(position);
		
		AppInfo playItem = null;
		boolean hasRecord = false;
		
		
		// find associated recording, if any
		if (logItem != null) {
			boolean hasRec = false;
			int type = logItem.getType();
			// Only in- and outgoing calls can have a recording. The note holds the recording file
			// name, and an empty note means no recording.
			if ((type == 1) || (type == 2)) {
				String fName = logItem.getNote();
				if ((fName != null) && (fName.length() > 0)) {
					hasRec = true;
					playItem = recordingLookup.findByFile(fName);
				}
			}	
			hasRecord = hasRec;
		}
		
		view = newItemView(view, viewGroup);
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		
		// Order of precedence: a pending click flips first, then the item being collapsed, then a
		// running playback is redrawn, and otherwise the row shows call info. itemStates is
		// rewritten in every branch to match what is shown.
		if (hasRecord && (pendingPosition != -1) && (pendingPosition == position)) { 
			// flip the clicked item and start playback
			view = toggleItem(position, view, logItem, playItem);
			pendingPosition = -1;
			if (itemStates[position] == 1)
				playPosition = position;
			else
				playPosition = -1;
		} else
		if (hasRecord && (previousPosition != -1) && (previousPosition == position)) {
			// flip the previously playing item back
			view = toggleItem(position, view, logItem, playItem);
			previousPosition = -1;
		} else
		if (position == playPosition) {
			// playback is running; insert play/pause view
			holder.rootView.findViewById(R.id.layoutItem).setVisibility(View.GONE);
			holder.rootView.findViewById(R.id.layoutPlay).setVisibility(View.VISIBLE);
			view = startPlayback(view, playItem, false, position);
			itemStates[position] = 1;
		} else {
			holder.rootView.findViewById(R.id.layoutItem).setVisibility(View.VISIBLE);
			holder.rootView.findViewById(R.id.layoutPlay).setVisibility(View.GONE);
			view = refreshItem(position, view);
			itemStates[position] = 0;
		}
		return view;
	}
	
	/**
	 * Builds an item view by inflating resources
	 * @param view a view to reuse, or null to inflate a new one
	 * @param viewGroup a ViewGroup to apply the view
	 * @return the view with assigned tag
	 */
	private View newItemView(View view, ViewGroup viewGroup) {
		// A holder is built only for newly inflated views. Recycled views keep the holder stored
		// in their tag.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ItemViewHolder holder = new ItemViewHolder(this);
			view = layoutInflater.inflate(R.layout.item_log_list, viewGroup, false);
			holder.iconView = view.findViewById(R.id.ivPerson);
			holder.titleView = view.findViewById(R.id.tvItemName);
			holder.rootView = view.findViewById(R.id.layoutLogListItem);
			holder.typeIcon = view.findViewById(R.id.ivIcon);
			holder.durationText = view.findViewById(R.id.tvItemDuration);
			holder.dateText = view.findViewById(R.id.tvItemDate);
			holder.wrapTextView = view.findViewById(R.id.tvItemSms);
			holder.loadTask = null;
			holder.backIcon = view.findViewById(R.id.ivBack);
			holder.lockIcon = view.findViewById(R.id.ivLockItem);
			holder.playIcon = view.findViewById(R.id.ivPlay);
			holder.playTimeText = view.findViewById(R.id.tvPlayTime);
			holder.playMaxText = view.findViewById(R.id.tvPlayMax);
			holder.progressBar = view.findViewById(R.id.seekBarPlay);
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Loads a list entry view for a specified index.
	 * @param index position of entry in the list
	 * @return the retrieved view
	 */
	public View bindItemView(int index, View view) {
		Rect rect = new Rect();
		
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		holder.position = index;
		
		// A literal 0xEEEEEE has no alpha byte, so this colour is fully transparent.
		holder.rootView.setBackgroundColor(0xEEEEEE);
		
		LogEntry logItem = getEntry(index);
		if (logItem == null)
			return view;
		String number = logItem.getNumber();
		if (number == null)
			return view;

		ItemGroup group = contactLookup.getContactByPhone(number);

		if (holder.loadTask != null) {
			// detach a pending icon loading task from an icon view ready for reuse
			holder.loadTask.cancel(true);
			holder.loadTask = null;
		}

		// Rank 0 is treated like an unknown contact and keeps the default icon.
		if ((group == null) || (group.getRank() == 0)) {
			holder.iconView.setImageResource(R.drawable.log_person);
		} else {
			int photoId = group.getId();
			Bitmap icon = photoCache.get(photoId);
			if (icon == null) {
				//icon is not loaded yet, load it in background
				holder.iconView.setImageResource(R.drawable.log_person);
				holder.loadTask = new ImageLoadTask(this, holder.iconView);
				holder.loadTask.execute(group);
			} else
				holder.iconView.setImageBitmap(icon);
		}

		// calls with a recording get a click listener on the icon
		int type = logItem.getType();
		if (((type != 1) && (type != 2)) ||
				(logItem.getNote() == null) || (logItem.getNote().length() <= 0)) {
			holder.iconView.setTag(null);
			holder.iconView.setOnClickListener(null);
		} else {
			holder.iconView.setTag(holder);
			holder.iconView.setOnClickListener(new LogIconClickListener(this));
		}

		// display name
		String itemName = group != null ? group.getLabel() : null;
		if (itemName == null)
			itemName = FormatUtils.formatPhoneNumberLocalized(view.getContext(), number, false);

		holder.titleView.setText(itemName);
		holder.titleView.setTypeface(null, Typeface.NORMAL);

		// set item read, if the type is "missed call"
		if ((type == 3) && (logItem.getFlags() == 0)) {
			callLogDb.markReadByDate(context, logItem.getStartTime());
			holder.titleView.setTypeface(null, Typeface.BOLD);
			logItem.setFlags(1); // read
		}

		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		params.height = (int)(72*dpScale);

		// display info text
		int bMargin = 0; // reserve horizontal space when info text and duration overlap
		long startTime = logItem.getStartTime();
		// Types below 10 are calls (1 in, 2 out, 3 missed). Types 10..29 are messages: below 20
		// the body is shown, from 20 the subject. 11 and 21 are laid out on the left side, 12 and
		// 22 on the right.
		if (type < 10) {
			// display time text
			holder.wrapTextView.setVisibility(View.GONE);
			boolean displayDuration = showRingTime || (type != 3);
			if (displayDuration) {
				holder.durationText.setVisibility(View.VISIBLE);
				// getEndTime is passed as whole seconds, the same unit formatElapsed gets for
				// playback.
				String timeStr = FormatUtils.formatElapsed(null, logItem.getEndTime());
				Resources res = context.getResources();
				if (showRingTime && (type == 3) && (startTime > dbDate))
					holder.durationText.setTextColor(res.getColor(R.color.log_missed_duration));
				else
					holder.durationText.setTextColor(durationColor);
				// might show ring duration on a missed call
				if (showRingTime && (type == 3) && (startTime > dbDate)) {
					String ringStr = res.getString(R.string.log_ring_time);
					holder.durationText.setText("("+ ringStr + timeStr + ")");
				}
				else
					holder.durationText.setText("(" + timeStr + ")");
				String text = holder.durationText.getText().toString();
				holder.durationText.getPaint().getTextBounds(text, 0, text.length(), rect);
				int typeWidth = rect.width();
				// The date text's right margin reserves the width of the duration text plus 2 dp,
				// so that the two texts do not overlap on right-aligned rows.
				bMargin = (int)(2 * dpScale) + typeWidth;
				RelativeLayout.LayoutParams dParams = (RelativeLayout.LayoutParams) holder.durationText.getLayoutParams();
				if (type != 2) {
					// In RelativeLayout rules, -1 is TRUE and 0 removes the rule. Both sides are
					// set explicitly because the params object is reused across rows of different
					// types.
					dParams.addRule(RelativeLayout.LEFT_OF, 0);
					dParams.addRule(RelativeLayout.RIGHT_OF, 0);
					dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					dParams.setMargins(0, 0, (int)(8*dpScale), 0);
				} else {
					dParams.addRule(RelativeLayout.LEFT_OF, 0);
					dParams.addRule(RelativeLayout.RIGHT_OF, holder.dateText.getId());
					dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					dParams.setMargins(0, 0, (int)(4*dpScale), 0);
				}
			} else {
				holder.durationText.setVisibility(View.GONE);
			}
		}
		// get formatted date and time
		String text = FormatUtils.formatTimestamp(view.getContext(), logItem.getStartTime(), dateDisplay, dateVariant);
		holder.dateText.setText(text);
		holder.dateText.setTextColor(durationColor);
		holder.dateText.getPaint().getTextBounds(text, 0, text.length(), rect);
		int infoWidth = rect.width() + (int)(8 * dpScale);
		RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) holder.dateText.getLayoutParams();
		iParams.width = infoWidth;
		if ((type == 1) || (type == 3) || (type == 11) || (type == 21)) {
			iParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			iParams.setMargins(0, (int)(41*dpScale), bMargin + (int)(4*dpScale), 0);
		} else {
			iParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			iParams.setMargins((int)(4*dpScale), (int)(41*dpScale), 0, 0);
		}

		if ((type >= 10) && (type < 30)) {
			holder.durationText.setVisibility(View.GONE);
			holder.wrapTextView.setVisibility(View.VISIBLE);
			String msg = logItem.getNote();
			if (msg == null)
				msg = "";
			// load the text for the selected item or when no note is stored
			if ((index == selectedPosition) || (msg.length() == 0)) {
				if (type < 20)
					msg = MessageHelper.getMessageBody(context, logItem);
				else
					msg = MessageHelper.getMessageSubject(context, logItem);
				if (msg == null)
					msg = "";
			}
			holder.wrapTextView.setText(msg);
			RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) holder.wrapTextView.getLayoutParams();
			// screen width - row borders - icon - padding - time width...
			int maxWidth = (int)((screenWidthDp - 5 - 48 - 8 - 34 - 8 - 4 - (int)(infoWidth / dpScale)) * dpScale);
			holder.wrapTextView.getPaint().getTextBounds(msg, 0, msg.length(), rect);
			int tWidth = rect.width();
			if (tWidth > maxWidth)
				tParams.width = maxWidth;
			else
				tParams.width = tWidth + (int)(2 * dpScale);

			int calcHeight = holder.wrapTextView.measureLinesHeight(maxWidth);
			if (index == selectedPosition) {
				holder.wrapTextView.setSingleLine(false);
				// The collapsed row already holds one line, so only the extra lines are added.
				// Example: density 2, three lines of 40 px: 144 + 120 - 40 = 224 px.
				// getTotalHeight relies on this value.
				expandedHeight = (int)(72 * dpScale) + calcHeight - holder.wrapTextView.getLineHeight();
				params.height = expandedHeight;
				tParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				if (updateTarget != null) {
					// The fragment is notified after the expanded height is known. The 100 ms
					// delay lets the layout pass run first.
					Message msgUi = Message.obtain(updateTarget.handler, 0);
					updateTarget.handler.sendMessageDelayed(msgUi, 100);
				}
			} else {
				holder.wrapTextView.setSingleLine(true);
				tParams.height = (int)(39 * dpScale);
			}
			if ((type != 11) && (type != 21)) {
				tParams.addRule(RelativeLayout.LEFT_OF, holder.typeIcon.getId());
				tParams.addRule(RelativeLayout.RIGHT_OF, 0);
				tParams.setMargins(0, 0, (int)(4*dpScale), 0);
			} else {
				tParams.addRule(RelativeLayout.LEFT_OF, 0);
				tParams.addRule(RelativeLayout.RIGHT_OF, holder.typeIcon.getId());
				tParams.setMargins((int)(4*dpScale), 0, 0, 0);
			}
			holder.wrapTextView.setTypeface(null, Typeface.NORMAL);
			if (logItem.getFlags() == 0) {
				// possibly unread
				int numLines = holder.wrapTextView.getWrappedLineCount();
				holder.wrapTextView.setTypeface(null, Typeface.BOLD);
				// An unread message is marked read only when all of its text is visible: either it
				// fits on one line or its row is expanded. A truncated message stays bold and
				// unread.
				if ((numLines <= 1) || ((numLines > 1) && (index == selectedPosition))) {
					callLogDb.markReadByExt(context, logItem.getEndMillis(), logItem.getStartTime());
					// From API 19 the app cannot write the message read flag itself, so only the
					// local log is marked there.
					if (Build.VERSION.SDK_INT <= 18) {
						MessageHelper.markAsRead(context, logItem.getEndMillis());
					}
					logItem.setFlags(1); // read
				}
			}
		}

		View cView = view.findViewById(R.id.layoutLog);
		cView.setBackgroundResource(0);
		if (type == 1) {
			// configure icon view for incoming call
			String noteStr = logItem.getNote();
			if ((noteStr != null) && (noteStr.length() > 0))
				holder.typeIcon.setImageResource(R.drawable.call_in_rec);
			else
				holder.typeIcon.setImageResource(R.drawable.call_in);
		} else
		if (type == 2) {
			// For calls the state holds a drawable id set by markCallPairs, and 0 means no pair.
			// For message types the state is overwritten with 41..44 below, so it is only used as
			// a background here, for types 2 and 3.
			if (logItem.getState() > 0)
				cView.setBackgroundResource(logItem.getState());
			// configure icon view for outgoing call
			String noteStr = logItem.getNote();
			if ((noteStr != null) && (noteStr.length() > 0))
				holder.typeIcon.setImageResource(R.drawable.call_out_rec);
			else
				holder.typeIcon.setImageResource(R.drawable.call_out);

		} else
		if (type == 3) {
			if (logItem.getState() > 0)
				cView.setBackgroundResource(logItem.getState());
			// configure icon view for missed call
			holder.typeIcon.setImageResource(R.drawable.call_miss);
		} else
		if ((type == 12) || (type == 22)) {
			if (holder.wrapTextView.getWrappedLineCount()>1) {
				holder.typeIcon.setImageResource(R.drawable.sms_right_open);
				logItem.setState(43);
			} else {
				holder.typeIcon.setImageResource(R.drawable.sms_right);
				logItem.setState(44);
			}
		} else
		if ((type == 11) || (type == 21)) {
			if (holder.wrapTextView.getWrappedLineCount()>1) {
				holder.typeIcon.setImageResource(R.drawable.sms_left_open);
				logItem.setState(41);
			} else {
				holder.typeIcon.setImageResource(R.drawable.sms_left);
				logItem.setState(42);
			}
		}
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.typeIcon.getLayoutParams();
		if ((type == 1) || (type == 3) || 
				(type == 11) || (type == 21)) {
			lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lParams.setMargins((int)(4*dpScale), (int)(41*dpScale), 0, 0);
		} else {
			lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lParams.setMargins(0, (int)(41*dpScale), (int)(4*dpScale), 0);
		}
		return view;
	}

	private long dbDate = 0; // database date setting; newer missed calls show the ring time

	private void loadSettings() {
		// get values from settings
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		// date display and ring duration settings
		showRingTime = prefs.getBoolean("display_ring_time", true);
		dateDisplay = prefs.getInt("display_date", 0);
		// color setting
		durationColor = prefs.getInt("time_color", 0xFFCBCED3);
		// speaker setting
		useSpeaker = prefs.getBoolean("use_spk_ph", true);
		dbDate = prefs.getLong("db_date", 0);
	}
	
	/**
	 * Resets the adapter to use the records of one day as a data source.
	 * @param yr - year of the day
	 * @param mon - month of the day
	 * @param day - day of the month
	 */
	public void loadDay(int yr, int mon, int day) {
		loadSettings();
		// get the records and time period details
		GregorianCalendar gcFrom = new GregorianCalendar(yr, mon, day, 0, 0, 0);
		GregorianCalendar gcTo = new GregorianCalendar(yr, mon, day, 0, 0, 0);
		// The window runs from midnight to midnight + 24 h. The range covers the whole list, so
		// getEntry never pages from the database in day mode.
		gcTo.setTimeInMillis(gcFrom.getTimeInMillis() + 86400000L); // + 1 day
		logList = callLogDb.getEntriesBetween(gcFrom.getTimeInMillis(), gcTo.getTimeInMillis());
		rangeStart = 0;
		rangeEnd = logList.size() - 1;
		totalCount = logList.size();

		resetItemStates(totalCount);
		selectedPosition = -1;
		resetPlayback(true);
		notifyDataSetChanged();
	}
	
	/**
	 * Releases MediaPlayer object when playback has finished
	 * @param mPlayer the player that finished
	 */
	public void onPlayerStopped(MediaPlayer mPlayer) {
		if (mediaPlayer != null) {
			// dereference release owned mediaPlayer
			stopPlayer();
			playingHolder = null;
			playingRecord = null;
			collapseOffscreen(playPosition);
			playPosition = -1;
			previousPosition = -1;
		}
	}
	
	/**
	 * Stops MediaPlayer object and releases it
	 */
	public void stopPlayer() {
		if (mediaPlayer != null) {
			// The player is set to null after release so that later null checks treat playback as
			// stopped.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null; // ...and dereference
		}
	}
	
	/**
	 * Shows "Recording is lost" message
	 */
	private void showRecordError() {
		Context context = playingHolder.rootView.getContext();
		String err = context.getResources().getString(R.string.rec_error);
		Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	/**
	 * Sets or clears update notify class (LogCalendarFragment)
	 *
	 * @param fragment the object for update notification or null (to clear the object reference)     
	 */
	public void setUpdateTarget(LogCalendarFragment fragment) {
		// if fragment is null just set to null
		updateTarget = fragment;
	}
	
	public void stopOrPausePlayback(boolean destructive) {
		// A non-destructive call only pauses, and the player is kept so startPlayer can resume it.
		if (destructive) {
			// if destructive, stop and release the player object
			if (mediaPlayer != null) {
				stopPlayer();
			}
			playingHolder = null;
			playingRecord = null;
			// reset playback position
			if (playPosition != -1) {
				// if already there is unclosed playing list item, close it
				itemStates[playPosition] = 0;
				notifyDataSetChanged();
			}
			playPosition = -1;
			pendingPosition = -1;
		} else {
			// do not release the player object
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Notify of settings changed
	 */
	public void onSettingChanged(int notifyId) {
		// 0 reloads the full log and leaves day mode. 2 only rereads the speaker flag, which takes
		// effect at the next prepareMedia.
		if (notifyId == 0) {
			totalCount = (int) callLogDb.getTotalCount();
			resetItemStates(totalCount);
			// reset display params accessed in getview
			loadSettings();
			// reset cached log list
			logList.clear();
			rangeStart = -1;
			rangeEnd = -1;
			callLogDb.clearNotifications(context, 3);
			// clear playback
			resetPlayback(true);
		} else
		if (notifyId == 2) {
			// reset the playback speaker flag
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
			useSpeaker = prefs.getBoolean("use_spk_ph", true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stops playback if running and collapses the playing item.
	 * @param destructive - true to also reset all position indices
	 */
	public void resetPlayback(boolean destructive) {
		if (mediaPlayer != null) {
			stopPlayer();
			playingHolder = null;
			playingRecord = null;
			collapseOffscreen(playPosition);
			playPosition = -1;
			previousPosition = -1;
		}
		if (destructive) {
			playPosition = -1;
			pendingPosition = -1;
			previousPosition = -1;
		}
	}
}
