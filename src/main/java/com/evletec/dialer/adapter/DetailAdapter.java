/*
 * Binds a filtered list of call and message log entries to a RecyclerView and lets a recorded call
 * row flip over to an inline player. selectPosition sets pendingPlayPos and selectedPos, and
 * onBindViewHolder reads them to flip the matching rows through bindPlaybackItem. startPlayback
 * finds the recording, decrypts it to a cache file and prepares one shared MediaPlayer, while
 * playingHolder, playingRecord and playingPos track the single open row. A Handler repeats
 * scheduleProgress every second to move the seek bar, and the small listener classes reach back
 * into these package-private fields.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evletec.dialer.CallLogManager;
import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.FlipAnimation;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.MessageHelper;
import com.evletec.dialer.RecordDao;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.listener.ValueListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ThemeColors themeColors = null;
    private LogEntryList items;
    private RecyclerView recyclerView;
    /**
     * Bound to the looper of the thread that creates the adapter; each ProgressUpdater is posted
     * here, so progress updates run on that thread.
     */
    private final Handler handler = new Handler();
    private CallLogManager dataLoader;
    /**
     * True turns the speakerphone on and plays on the music stream; false turns it off and plays
     * on the voice-call stream.
     */
    private boolean useSpeaker;


    /**
     * Row to flip on its next bind, or -1; selectPosition sets it and onBindViewHolder clears it
     * once handled.
     */
    private int pendingPlayPos = -1;
    /**
     * Row to flip closed on its next bind, or -1.
     */
    int selectedPos = -1;
    /**
     * Row whose player face is open, or -1; onBindViewHolder keeps that face shown whenever this
     * row is bound again.
     */
    int playingPos = -1;
    /**
     * Holder showing the player; preparePlayer, showError, startPlay and updateProgress read it
     * and need it set before they run.
     */
    CallViewHolder playingHolder = null;
    MediaPlayer mediaPlayer = null;
    RecordDao recordStore;
    /**
     * Record behind the open player; supplies the length in ms for progress and the lock flag.
     */
    AppInfo playingRecord = null;
    private boolean showRingTime = true;
    private int dateFormat = 0;
    /**
     * Only missed calls that started after this time get the ring-time label and missed color.
     */
    private long dbDate = 0;
    /**
     * Screen width in dp, used to estimate how wide a message's text can be.
     */
    private float widthDp = -1;
    private float density = 0;
    private int timeColor = 0xffcbced3;
    /**
     * Handed to the password dialog, which reports the chosen position back through
     * SelectCallback.
     */
    ValueListener selectListener = new SelectCallback(this);

    // Counts how many lines the view's text wraps into at the given width.
    private int countLines(TextView tv, int maxWidth) {
        int result = 0;
        Paint textPaint = tv.getPaint();
        textPaint.setTextSize(tv.getTextSize());
        // A width of zero or less counts no lines, so bindSmsItem treats the text as single-line.
        if (maxWidth > 0) {
            // Padding is taken off so only the text area is measured.
            maxWidth -= tv.getPaddingLeft() + tv.getPaddingRight();
            String[] lines = tv.getText().toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                String now = lines[i];
                // An empty line still takes a row; a space makes breakText count it once.
                if (now.length() == 0) {
                    lines[i] = now = " ";
                }
                int len;
                do {
                    // breakText gives how many characters fit in maxWidth; each pass drops that
                    // many and counts a line, e.g. 50 characters fitting 20 per line give passes
                    // of 20, 20 and 10, so three lines.
                    len = textPaint.breakText(lines[i], true, maxWidth, null);
                    if (len > 0) {
                        lines[i] = lines[i].substring(len);
                        result++;
                    }
                } while (len > 0);
            }
        }
        return result;
    }

    /**
     * The RecyclerView must use a LinearLayoutManager, since selectPosition casts to it. items
     * stays null until setItems or replaceItems runs, and getItemCount reads it.
     */
    public DetailAdapter(Context context, RecyclerView r) {
        recyclerView = r;
        recordStore = new RecordDao(context);
        dataLoader = new CallLogManager(context);
        loadSettings(context);
    }

    /**
     * Gives the row layout number used by onCreateViewHolder(ViewGroup, int): 0 for types 1 and 3, 1 for type 2, 2
     * for types 11 and 21, 3 for types 12 and 22. Null or any other type gives 0. The same value
     * is stored as the entry mark; mark 4 means the player is open.
     */
    private int typeOf(LogEntry e) {
        int t = 0;
        if (e != null) {
            int type = e.getType();
            if (type == 1 || type == 3) {
                t = 0;
            } else if (type == 11 || type == 21) {
                t = 2;
            } else if (type == 2) {
                t = 1;
            } else if (type == 12 || type == 22) {
                t = 3;
            }
        }
        return t;
    }

    /**
     * Reads display and playback options from the app's private settings and the screen size; rows
     * already bound keep the old values until they are bound again.
     */
    public void loadSettings(Context context) {
        SharedPreferences setting = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        showRingTime = setting.getBoolean("display_ring_time", true);
        dateFormat = setting.getInt("display_date", 0);
        dbDate = setting.getLong("db_date", 0);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(metrics);
        // For example 1080 px at density 3.0 gives 360 dp.
        widthDp = metrics.widthPixels / metrics.density;
        density = metrics.density;
        timeColor = setting.getInt("time_color", 0xffcbced3);
        useSpeaker = setting.getBoolean("use_spk_ph", true);
    }

    /**
     * Draws a call row's summary face and resets its mark to the layout number, dropping any
     * open-player mark. Only playable rows get a click listener, with their holder as the tag it
     * reads back.
     */
    private void bindCallItem(CallViewHolder holder, LogEntry entry) {
        holder.itemView.setBackgroundColor(0xEEEEEE);
        entry.setMark(typeOf(entry));
        int type = entry.getType();
        View itemView = holder.itemView.findViewById(R.id.layoutItem);
        if (isPlayable(entry)) {
            itemView.setTag(holder);
            itemView.setOnClickListener(new DetailRowClickListener(this));
        } else {
            itemView.setTag(null);
            itemView.setOnClickListener(null);
        }

        if (type == 1) {
            String file = entry.getNote();
            if (file != null && file.length() > 0)
                holder.icon.setImageResource(R.drawable.call_in_rec);
            else
                holder.icon.setImageResource(R.drawable.call_in);
        }
        else if (type == 2) {
            // For outgoing and missed calls a positive state is used as a background drawable
            // resource id.
            int state = entry.getState();
            if (state > 0)
                itemView.setBackgroundResource(state);
            String file = entry.getNote();
            if (file != null && file.length() > 0)
                holder.icon.setImageResource(R.drawable.call_out_rec);
            else
                holder.icon.setImageResource(R.drawable.call_out);
        }
        else if (type == 3) {
            int state = entry.getState();
            if (state > 0)
                itemView.setBackgroundResource(state);
            holder.icon.setImageResource(R.drawable.call_miss);
        }
        long d = entry.getStartTime();
        // Missed calls show the duration line only when ring time display is on; otherwise the
        // duration view is not touched here.
        if (showRingTime || type != 3) {
            String duration = FormatUtils.formatElapsed(null, entry.getEndTime());
            Resources res = holder.durationText.getResources();
            // Label and color change only for missed calls newer than dbDate; with dbDate 0 every
            // missed call qualifies.
            if (showRingTime && type == 3 && d > dbDate)
                holder.durationText.setTextColor(res.getColor(R.color.log_missed_duration));
            else
                holder.durationText.setTextColor(res.getColor(R.color.log_text_detail));
            if (showRingTime && type == 3 && d > dbDate) {
                String rt = res.getString(R.string.log_ring_time);
                holder.durationText.setText(rt+" "+duration);
            } else
                holder.durationText.setText("통화 시간 " + duration);
        }
        String timestamp = FormatUtils.formatTimestamp(holder.dateText.getContext(), entry.getStartTime(), dateFormat, 2);
        holder.dateText.setText(timestamp);
        holder.dateText.setTextColor(timeColor);
    }

    /**
     * Draws a message row: body text for types below 20, subject for the rest, then picks the open
     * or closed bubble icon by whether the text wraps past one line.
     */
    private void bindSmsItem(SmsViewHolder holder, LogEntry entry) {
        holder.itemView.setBackgroundColor(0xEEEEEE);
        int type = entry.getType();
        String content;
        if (type < 20)
            content = MessageHelper.getMessageBody(holder.smsText.getContext(), entry);
        else
            content = MessageHelper.getMessageSubject(holder.smsText.getContext(), entry);
        if (content == null)
            content = "";
        holder.smsText.setText(content);
        // available text width in pixels
        int w = (int)((widthDp-8-4-32-32-8)*density);
        // The fixed margins total 84 dp, so a 360 dp screen at density 3.0 leaves (360 - 84) * 3 =
        // 828 px for the text.
        int line = countLines(holder.smsText, w);
        // The state records the bubble chosen: 41 and 42 for left bubbles that wrap or fit one
        // line, 43 and 44 for right ones.
        if (type == 11 || type == 21) {
            if (line > 1) {
                holder.icon.setImageResource(R.drawable.sms_left_open);
                entry.setState(41);
            } else {
                holder.icon.setImageResource(R.drawable.sms_left);
                entry.setState(42);
            }
        } else if (type == 12 || type == 22) {
            if (line > 1) {
                holder.icon.setImageResource(R.drawable.sms_right_open);
                entry.setState(43);
            } else {
                holder.icon.setImageResource(R.drawable.sms_right);
                entry.setState(44);
            }
        }
        String timestamp = FormatUtils.formatTimestamp(holder.dateText.getContext(), entry.getStartTime(), dateFormat, 2);
        holder.dateText.setText(timestamp);
        holder.dateText.setTextColor(timeColor);
    }

    /**
     * Needs playingHolder and a new, unprepared mediaPlayer. On any exception it returns false,
     * and showError releases and nulls mediaPlayer.
     */
    private boolean preparePlayer(Uri uri) {
        boolean result = true;
        View v = playingHolder.itemView;
        try {
            mediaPlayer.setDataSource(v.getContext(), uri);
            mediaPlayer.setOnCompletionListener(new DetailCompletionListener(this));
            AudioManager m = (AudioManager)v.getContext().getSystemService(Context.AUDIO_SERVICE);
            // setSpeakerphoneOn changes the device-wide audio routing, not only this player.
            if (useSpeaker) {
                m.setSpeakerphoneOn(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                m.setSpeakerphoneOn(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
            showError();
        }
        return result;
    }

    /**
     * Opens the player face on a holder: finds the record by the entry's note, checks its file
     * exists, then fills the player views and listeners. With createPlayer true it replaces the
     * shared MediaPlayer and starts it; with false, used when the open row is bound again, it only
     * resumes progress updates on the existing player. Returns false when the record is missing or
     * can't be prepared.
     */
    private boolean startPlayback(CallViewHolder holder, LogEntry entry, boolean createPlayer) {
        boolean result = true;
        AppInfo record = null;
        if (isPlayable(entry)) {
            record = recordStore.findByFile(entry.getNote());
        }
        // A record without a file path counts as missing.
        if (record != null && record.getFile() != null)
            result = CallRecUtils.fileExists(record.getFile());
        else
            result = false;
        Context context = holder.itemView.getContext();
        if (!result) {
            Toast.makeText(context, context.getResources().getString(R.string.rec_error), Toast.LENGTH_SHORT).show();
        } else {
            ThemeColors themeColors = new ThemeColors(context);
            holder.itemView.setBackgroundColor(themeColors.getLightColor());
            // mark 4: the item shows its player
            entry.setMark(4);
            holder.playTime.setText("00:00");
            // The length is stored in ms and formatElapsed gets seconds, e.g. 95000 ms is passed
            // as 95.
            String playMax = FormatUtils.formatElapsed("", record.getDuration()/1000);
            holder.playMax.setText(playMax);
            holder.playMax.setTextColor(themeColors.getMainColor());
            // The bar runs 0 to 99 as a percentage; updateProgress and SeekListener convert to and
            // from ms on the same scale.
            holder.seekBar.setMax(99);
            holder.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            holder.playIcon.setOnClickListener(new PlayClickListener(this));
            holder.backImage.setOnClickListener(new StopClickListener(this));
            if (record.getLock() == 1) {
                holder.lockIcon.setImageResource(R.drawable.ic_menu_rec_lock);
            } else {
                holder.lockIcon.setImageResource(R.drawable.ic_menu_rec_unlock);
            }
            holder.lockIcon.setOnClickListener(new LockClickListener(this));
            // Set before the player is built, because preparePlayer and showError take the row's
            // context from it.
            playingHolder = holder;
            if (createPlayer) {
                // Only one MediaPlayer exists at a time, so an older one is stopped and freed
                // first.
                if (mediaPlayer != null)
                    releasePlayer();
                playingRecord = record;
                mediaPlayer = new MediaPlayer();
                String fpath = CallRecUtils.decryptRecordingToCache(context, record.getFile(),
                        entry.getType(), false);
                Uri uri = null;
                if (fpath != null) {
                    uri = Uri.parse("file://"+fpath);
                } else {
                    showError();
                }
                // On failure the row returns to its summary state; showError has already released
                // and nulled mediaPlayer in both cases.
                if (uri == null || !preparePlayer(uri)) {
                    playingHolder = null;
                    playingRecord = null;
                    entry.setMark(typeOf(entry));
                    holder.itemView.setBackgroundColor(0xEEEEEE);
                    result = false;
                } else {
                    startPlay();
                }
            } else {
                // The existing player keeps running; only the one-second progress loop is
                // restarted against the new holder.
                scheduleProgress();
            }
        }
        return result;
    }

    /**
     * Flips a call row between faces: a mark other than 4 opens the player, returning early if
     * startPlayback fails; mark 4 redraws the summary face, which resets the mark, and flips back.
     * The animation runs from the shown face to the hidden one.
     */
    private void bindPlaybackItem(CallViewHolder holder, LogEntry entry) {
        int mark = entry.getMark();
        View from = null, to = null;
        if (mark != 4) {
            if (!startPlayback(holder, entry, true))
                return;
            from = holder.itemView.findViewById(R.id.layoutItem);
            to = holder.itemView.findViewById(R.id.layoutPlay);
        } else {
            bindCallItem(holder, entry);
            from = holder.itemView.findViewById(R.id.layoutPlay);
            to = holder.itemView.findViewById(R.id.layoutItem);
        }
        if (from != null && to != null) {
            FlipAnimation animation = new FlipAnimation(from, to);
            holder.itemView.startAnimation(animation);
        }
    }

    /**
     * Only incoming or outgoing calls (types 1 and 2) with a non-empty note, which findByFile uses
     * as the recording key, can open the player.
     */
    private boolean isPlayable(LogEntry entry) {
        boolean result = false;
        if (entry != null && (entry.getType() == 1 || entry.getType() == 2)) {
            String file = entry.getNote();
            if (file != null && file.length() > 0)
                result = true;
        }
        return result;
    }

    /**
     * Swaps the play icon for pause and starts the progress loop; does nothing once mediaPlayer is
     * null, e.g. after a failed prepare.
     */
    final void startPlay() {
        if (mediaPlayer != null) {
            ((ImageView)playingHolder.itemView.findViewById(R.id.ivPlay)).setImageResource(R.drawable.rec_pause);
            mediaPlayer.start();
            scheduleProgress();
        }
    }

    /**
     * Each run updates the bar and posts a ProgressUpdater one second later, which calls back
     * here; the loop ends when the player, record or holder is cleared.
     */
    final void scheduleProgress() {
        if (mediaPlayer != null && playingRecord != null && playingHolder != null) {
            updateProgress(mediaPlayer.getCurrentPosition());
            Runnable r = new ProgressUpdater(this);
            handler.postDelayed(r, 1000);
        }
    }

    /**
     * Flags the row being closed (the playing one, or none when selectedPos already equals it) and
     * the row being opened. Rows inside first..last keep their flag for onBindViewHolder(ViewHolder, int) to act on. For
     * rows outside that range, the mark is toggled here and the flag cleared.
     */
    final void selectPosition(int position) {
        if (selectedPos != playingPos)
            selectedPos = playingPos;
        else
            selectedPos = -1;
        pendingPlayPos = position;
        // For example with rows 3 to 9 visible, a flag on row 12 has its mark flipped here and is
        // cleared, while a flag on row 5 stays for the next bind.
        LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        if (selectedPos >= 0 && selectedPos < items.size()) {
            if (selectedPos >= first && selectedPos <= last) {
                // notifyItemChanged makes RecyclerView bind the row again, where onBindViewHolder
                // acts on the flag.
                notifyItemChanged(selectedPos);
            } else {
                LogEntry entry = items.get(selectedPos);
                if (entry.getMark() != 4)
                    entry.setMark(4);
                else
                    entry.setMark(typeOf(entry));
                notifyItemChanged(selectedPos);
                selectedPos = -1;
            }
        }
        if (pendingPlayPos >= 0 && pendingPlayPos < items.size()) {
            if (pendingPlayPos >= first && pendingPlayPos <= last) {
                notifyItemChanged(pendingPlayPos);
            } else {
                LogEntry entry = items.get(pendingPlayPos);
                if (entry.getMark() != 4)
                    entry.setMark(4);
                else
                    entry.setMark(typeOf(entry));
                notifyItemChanged(pendingPlayPos);
                pendingPlayPos = -1;
            }
        }
    }

    /**
     * Needs playingHolder set and mediaPlayer non-null; afterwards mediaPlayer is null and callers
     * must not use it.
     */
    private void showError() {
        Context context = playingHolder.itemView.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.rec_error), Toast.LENGTH_SHORT).show();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Turns a position in ms into a percent of the recording length, e.g. 30000 of 120000 ms gives
     * 25, and shows the elapsed seconds. A length of zero leaves the views unchanged.
     */
    final void updateProgress(int ms) {
        if (playingRecord != null) {
            int total = playingRecord.getDuration();
            if (total > 0 && playingHolder.seekBar != null && playingHolder.playTime != null) {
                int progress = (int)((float) ms / total * 100f);
                playingHolder.seekBar.setProgress(progress);
                String time = FormatUtils.formatElapsed(null, ms/1000);
                playingHolder.playTime.setText(time);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The view type is the layout number from typeOf, so an open row keeps its call layout and
     * only swaps visibility inside it.
     */
    @Override
    public int getItemViewType(int position) {
        return typeOf(getItem(position));
    }

    /**
     * Inflates one of four row layouts by view type: left and right call rows get a
     * CallViewHolder, left and right message rows an SmsViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        switch (viewType) {
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_call_left, parent, false);
                vh = new CallViewHolder(v, viewType);
            } break;
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_call_right, parent, false);
                vh = new CallViewHolder(v, viewType);
            } break;
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_sms_left, parent, false);
                vh = new SmsViewHolder(v, viewType);
            } break;
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_sms_right, parent, false);
                vh = new SmsViewHolder(v, viewType);
            } break;
        }
        return vh;
    }

    /**
     * Frees the player when the recording ends, then selectPosition with the old playingPos flags
     * that row so its next bind flips it back; the positions are reset to -1 right after, before
     * that bind runs.
     */
    public void onPlaybackComplete(MediaPlayer mp) {
        if (mediaPlayer != null) {
            releasePlayer();
            playingHolder = null;
            playingRecord = null;
            selectPosition(playingPos);
            playingPos = -1;
            selectedPos = -1;
        }
    }

    /**
     * Picks one of four paths for a call row: a pending flip, a closing flip, keeping the open
     * player face, or the plain summary; message rows always go to bindSmsItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder base = (BaseViewHolder)holder;
        base.position = position;
        LogEntry entry = getItem(position);
        // types below 10 are calls, the rest are messages
        if (entry.getType() < 10) {
            CallViewHolder vh = (CallViewHolder) holder;
            boolean playable = isPlayable(entry);
            // The pending check comes first; after the flip, playingPos follows the resulting
            // mark, so opening sets it and closing clears it.
            if (playable && pendingPlayPos != -1 && pendingPlayPos == position) {
                bindPlaybackItem(vh, entry);
                pendingPlayPos = -1;
                if (entry.getMark() == 4)
                    playingPos = position;
                else
                    playingPos = -1;
            } else if (playable && selectedPos != -1 && selectedPos == position) {
                bindPlaybackItem(vh, entry);
                selectedPos = -1;
            } else if (position == playingPos) {
                // Any other bind of the open row shows the player face without animation and
                // reattaches to the running MediaPlayer.
                base.itemView.findViewById(R.id.layoutItem).setVisibility(View.GONE);
                base.itemView.findViewById(R.id.layoutPlay).setVisibility(View.VISIBLE);
                startPlayback(vh, entry, false);
            } else {
                // A recycled holder may come from an open row, so both faces are set explicitly.
                base.itemView.findViewById(R.id.layoutItem).setVisibility(View.VISIBLE);
                base.itemView.findViewById(R.id.layoutPlay).setVisibility(View.GONE);
                bindCallItem(vh, entry);
            }
        }else {
            bindSmsItem((SmsViewHolder) holder, entry);
        }
    }

    public void setItems(ItemGroup data) {
        // Only swaps the list; replaceItems also calls notifyDataSetChanged().
        items = dataLoader.getEntriesByFilter(data, true);
    }

    /**
     * Pauses the shared player; updateIcon false lets PlayClickListener set the icon itself. The
     * progress loop keeps posting while paused, since it only checks that the player exists.
     */
    public void pausePlayback(boolean updateIcon) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (updateIcon)
                playingHolder.playIcon.setImageResource(R.drawable.ic_menu_play_clip);
        }
    }

    public void replaceItems(ItemGroup data) {
        items = dataLoader.getEntriesByFilter(data, true);
        notifyDataSetChanged();
    }

    /**
     * Stops, resets and frees the player; playingHolder, playingRecord and the positions are left
     * for the caller to clear.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Out-of-range positions, such as NO_POSITION (-1), give null, which typeOf maps to layout 0.
     */
    public LogEntry getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }
}
