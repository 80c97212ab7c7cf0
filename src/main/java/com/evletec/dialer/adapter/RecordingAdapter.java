/*
 * Binds call recordings to RecyclerView rows, each with an info side (layoutItem) and a player
 * side (layoutPlay); the side shown is stored on the AppInfo as 0 or 1. toggleExpanded marks the
 * rows that must flip, notifyItemChanged triggers onBindViewHolder, and flipItem then swaps the
 * sides with a FlipAnimation, starting playback through playItem when it flips to the player. A
 * single MediaPlayer is shared, and playingPosition, playingHolder and playingItem name the one
 * row that plays; onPlaybackCompleted, and removeItem when the playing row goes, release the
 * player and clear all three. Progress text and seek bar are refreshed by scheduleProgress, which
 * posts a ProgressRunnable on the adapter's Handler one second later.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.FlipAnimation;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.RecordDao;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.listener.ValueListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.RangeList;
import com.evletec.dialer_lite.R;

/**
 * RecordingAdapter connects the data store to the RecyclerView
 * It also creates and binds the viewholders for each row
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ThemeColors themeHelper = null;
    private RangeList recordings;

    AppInfo selectedItem = null;
    View.OnClickListener externalClickListener = null;
    /**
     * Row to flip on its next bind; set by toggleExpanded and consumed in onBindViewHolder.
     */
    private int pendingPosition = -1;
    /**
     * Row to flip back from the player on its next bind; -1 when none.
     */
    int expandedPosition = -1;
    /**
     * Row whose player side stays shown when it is rebound without a flip.
     */
    int playingPosition = -1;
    /**
     * Holder whose views receive play state, time and progress; preparePlayer, startPlayback and
     * showPlayError read it.
     */
    LogViewHolder playingHolder = null;

    MediaPlayer player = null;
    AppInfo playingItem = null;
    private RecyclerView recyclerView;
    RecordDao recordDao;
    private ContactsCache contactHelper;
    private int recCallDuring;
    private int timeColor = 0xffcbced3;
    private boolean useSpeaker = true;
    ValueListener callback = new PositionSelectListener(this);
    /**
     * Created on the constructing thread and bound to its looper, so the posted progress ticks run
     * there.
     */
    private final Handler handler = new Handler();

    public RecordingAdapter(RangeList recordings, Context context, RecyclerView recyclerView) {
        this.recordings = recordings;
        this.recyclerView = recyclerView;
        this.recordDao = new RecordDao(context);
        this.contactHelper = new ContactsCache(context, false);
        // No refresh here, since no rows are bound yet.
        loadPreferences(context, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View, which defines the UI of the list item
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rec_list, parent, false);

        // Return a new holder instance
        return new LogViewHolder(itemView);
    }

    /**
     * Reads the period passed to getRemainingTime for the expiry icon, the color of the date and
     * size text, and whether playback uses the speaker; with refresh every row is rebound so the
     * new values show.
     */
    public void loadPreferences(Context context, boolean refresh) {
        SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        recCallDuring = sPref.getInt("rec_call_during", 0);
        timeColor = sPref.getInt("time_color", 0xffcbced3);
        useSpeaker = sPref.getBoolean("use_spk_ph", true);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void onPlaybackCompleted(MediaPlayer player) {
        if (this.player != null) {
            releasePlayer();
            playingHolder = null;
            playingItem = null;
            // Clearing playingPosition and expandedPosition after toggleExpanded leaves at most
            // pendingPosition on that row, so its next bind either flips it from the player back
            // to info or, with no marker, binds the info side directly.
            toggleExpanded(playingPosition);
            playingPosition = -1;
            expandedPosition = -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogViewHolder viewHolder = (LogViewHolder) holder;
        AppInfo item = recordings.get(position);

        // After the flip, side tells which side is showing: 1 means the player, so this row
        // becomes the playing one.
        if (pendingPosition != -1 && pendingPosition == position) {
            flipItem(viewHolder, item);
            pendingPosition = -1;
            if (item.getSide() == 1) {
                playingPosition = position;
            } else {
                playingPosition = -1;
            }
        } else if (expandedPosition != -1 && expandedPosition == position) {
            flipItem(viewHolder, item);
            expandedPosition = -1;
        } else {
            // Plain rebinds, such as after scrolling, show the side given by playingPosition with
            // no animation; playItem with false keeps the running player and only rewires the
            // views.
            if (position == playingPosition) {
                View infoLayout = viewHolder.layout.findViewById(R.id.layoutItem);
                infoLayout.setVisibility(View.GONE);
                View playLayout = viewHolder.layout.findViewById(R.id.layoutPlay);
                playLayout.setVisibility(View.VISIBLE);
                playItem(viewHolder, item, false);
            } else {
                View infoLayout = viewHolder.layout.findViewById(R.id.layoutItem);
                infoLayout.setVisibility(View.VISIBLE);
                View playLayout = viewHolder.layout.findViewById(R.id.layoutPlay);
                playLayout.setVisibility(View.GONE);
                bindItem(viewHolder, item);
            }
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        externalClickListener = listener;
    }

    public void removeItem(AppInfo item) {
        // pos is looked up here, so call this while the item is still in recordings;
        // notifyItemRemoved then shifts the rows below. Example: removing row 2 while row 5 plays
        // moves playingPosition to 4.
        int pos = recordings.indexOf(item);
        // When the playing row goes, playback and all markers are cleared first, so no marker is
        // left pointing at the removed row.
        if (playingPosition == pos) {
            releasePlayer();
            playingHolder = null;
            playingItem = null;
            pendingPosition = -1;
            playingPosition = -1;
            expandedPosition = -1;
        } else {
            // Markers below the removed row move up with their rows; one on the removed row goes.
            if (playingPosition > pos)
                playingPosition--;
            pendingPosition = pendingPosition == pos ? -1 : (pendingPosition > pos ? pendingPosition - 1 : pendingPosition);
            expandedPosition = expandedPosition == pos ? -1 : (expandedPosition > pos ? expandedPosition - 1 : expandedPosition);
        }
        notifyItemRemoved(pos);
    }

    /**
     * Side 0 means the info side is showing: start playback and flip to the player, with no flip
     * if playback fails. Side 1 rebinds the info and flips back.
     */
    private void flipItem(LogViewHolder viewHolder, AppInfo item) {
        View fromLayout = null;
        View toLayout = null;
        if (item.getSide() == 0) {
            // On failure playItem has already set the side back to 0, so the row stays unflipped.
            if (!playItem(viewHolder, item, true)) {
                return;
            }
            fromLayout = viewHolder.layout.findViewById(R.id.layoutItem);
            toLayout = viewHolder.layout.findViewById(R.id.layoutPlay);
        } else if (item.getSide() == 1) {
            bindItem(viewHolder, item);
            fromLayout = viewHolder.layout.findViewById(R.id.layoutPlay);
            toLayout = viewHolder.layout.findViewById(R.id.layoutItem);
        }
        if (fromLayout != null && toLayout != null) {
            // Animate the switch from the shown layout to the other one
            final FlipAnimation flipAnimation = new FlipAnimation(fromLayout, toLayout);
            viewHolder.layout.startAnimation(flipAnimation);
        }
    }

    public void setRecordings(RangeList recordings) {
        this.recordings = recordings;
        Context context = this.recyclerView.getContext();
        SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        // Only the time color is reread here; the expiry period and speaker choice keep what
        // loadPreferences last read.
        timeColor = sPref.getInt("time_color", 0xffcbced3);
        notifyDataSetChanged();
    }

    /**
     * Marks the playing row to flip back (or clears that mark) and the given row to flip. Rows
     * outside first..last are not animated: their side is toggled and their marker cleared, so
     * their next bind shows the final side. Example: with playing row 3 and rows 5..10 visible,
     * row 3 just switches side.
     */
    final void toggleExpanded(int position) {
        // Toggles the flip-back mark on the playing row: set it when it differs, clear it when it
        // was already set.
        if (expandedPosition != playingPosition) {
            expandedPosition = playingPosition;
        } else {
            expandedPosition = -1;
        }
        pendingPosition = position;
        // The cast requires the RecyclerView to use a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        // With nothing visible both are -1, so every marked row takes the off-screen path.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The range check also skips markers that are -1.
        if (expandedPosition >= 0 && expandedPosition < recordings.size()) {
            if (expandedPosition < first || expandedPosition > last) {
                AppInfo expandedItem = recordings.get(expandedPosition);
                if (expandedItem.getSide() == 0) {
                    expandedItem.setSide(1);
                } else {
                    expandedItem.setSide(0);
                }
                notifyItemChanged(expandedPosition);
                expandedPosition = -1;
            } else {
                // Visible rows keep their marker so onBindViewHolder animates the flip.
                notifyItemChanged(expandedPosition);
            }
        }
        if (pendingPosition >= 0 && pendingPosition < recordings.size()) {
            if (pendingPosition < first || pendingPosition > last) {
                AppInfo pendingItem = recordings.get(pendingPosition);
                if (pendingItem.getSide() == 0) {
                    pendingItem.setSide(1);
                } else {
                    pendingItem.setSide(0);
                }
                notifyItemChanged(pendingPosition);
                pendingPosition = -1;
            } else {
                notifyItemChanged(pendingPosition);
            }
        }

    }

    final void startPlayback() {
        if (player != null) {
            // playItem sets playingHolder before it creates the player, so the holder is present
            // here.
            ImageView playView = playingHolder.layout.findViewById(R.id.ivPlay);
            playView.setImageResource(R.drawable.rec_pause);
            player.start();
            scheduleProgress();
        }
    }

    public void pausePlayback(boolean updateIcon) {
        if (player != null) {
            player.pause();
            if (updateIcon) {
                // With updateIcon false the player pauses and the icon keeps its current image.
                playingHolder.playIcon.setImageResource(R.drawable.ic_menu_play_clip);
            }
        }
    }

    /**
     * Loads the decrypted file, attaches the completion listener, picks the output route and
     * prepares synchronously; the stream type is set before prepare, as MediaPlayer requires.
     * Speaker on pairs with the music stream, speaker off with the voice-call stream. Any
     * exception shows the error toast, releases the player through showPlayError and returns
     * false.
     */
    private boolean preparePlayer(Uri uri) {
        View itemView = playingHolder.layout;
        boolean success = true;
        try {
            player.setDataSource(itemView.getContext(), uri);
            player.setOnCompletionListener(new CompletionListener(this));

            AudioManager am = (AudioManager) itemView.getContext().getSystemService(Context.AUDIO_SERVICE);

            if (useSpeaker) {
                am.setSpeakerphoneOn(true);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                am.setSpeakerphoneOn(false);
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            player.prepare();
            player.seekTo(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            showPlayError();
            success = false;
        }

        return success;
    }

    /**
     * Binds the player side of a row and, when initPlayback is true, starts a fresh player on the
     * row's decrypted recording. It returns false, after a toast, when the file is missing or
     * playback can't be prepared. With initPlayback false it keeps whatever player runs and only
     * restarts the progress ticks.
     */
    private boolean playItem(LogViewHolder viewHolder, AppInfo item, boolean initPlayback) {
        Context context = viewHolder.layout.getContext();
        boolean success = true;
        boolean fileExists = (item != null && item.getFile() != null) ? CallRecUtils.fileExists(item.getFile()) : false;
        if (!fileExists) {
            Toast.makeText(context, context.getResources().getString(R.string.rec_error), Toast.LENGTH_SHORT).show();
            success = false;
        } else {
            // The player side gets the theme's light color as background; bindItem sets the
            // info-side background again.
            ThemeColors themeHelper = new ThemeColors(context);
            viewHolder.layout.setBackgroundColor(themeHelper.getLightColor());
            item.setSide(1);

            viewHolder.playTimeText.setText("00:00");
            // The duration is in milliseconds and is shown in whole seconds, so
            // 125000 ms displays as 125 s.
            String durationText = FormatUtils.formatElapsed("", item.getDuration() / 1000);
            viewHolder.playMaxText.setText(durationText);
            viewHolder.playMaxText.setTextColor(themeHelper.getMainColor());

            // The bar counts percent of the duration, as set by updateProgress.
            viewHolder.playSeekBar.setMax(99);
            viewHolder.playSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

            // The icon follows the shared player's state; with no player it is left as it was.
            if (player != null) {
                if (player.isPlaying()) {
                    viewHolder.playIcon.setImageResource(R.drawable.rec_pause);
                } else {
                    viewHolder.playIcon.setImageResource(R.drawable.ic_menu_play_clip);
                }
            }
            viewHolder.playIcon.setOnClickListener(new PlayToggleListener(this));

            viewHolder.backIcon.setOnClickListener(new ResetClickListener(this));
            if (item.getLock() == 1) {
                viewHolder.lockItemIcon.setImageResource(R.drawable.ic_menu_rec_lock);
            } else {
                viewHolder.lockItemIcon.setImageResource(R.drawable.ic_menu_rec_unlock);
            }
            viewHolder.lockItemIcon.setOnClickListener(new LockToggleListener(this));
            // Set before the player exists, so preparePlayer and showPlayError can reach the row's
            // context.
            playingHolder = viewHolder;

            if (initPlayback) {
                // Only one recording plays at a time, so a previous player is released first.
                if (player != null) releasePlayer();

                playingItem = item;
                player = new MediaPlayer();
                // The recording is decrypted into a cache file and played from its path; a null
                // path shows the error, which also releases the new player, and preparePlayer is
                // then skipped.
                String filePath = CallRecUtils.decryptRecordingToCache(context, item.getFile(), item.getType(), false);
                Uri uri = null;
                if (filePath != null) {
                    uri = Uri.parse("file://" + filePath);
                } else {
                    showPlayError();
                }
                // On failure the playing state and side are undone, so the row stays on its info
                // side.
                if (uri == null || !preparePlayer(uri)) {
                    success = false;
                    playingHolder = null;
                    playingItem = null;
                    item.setSide(0);
                    viewHolder.layout.setBackgroundColor(0xeeeeee);
                } else {
                    startPlayback();
                }
            } else {
                scheduleProgress();
            }
        }

        return success;
    }

    private void bindItem(LogViewHolder viewHolder, AppInfo item) {
        viewHolder.layout.setBackgroundColor(0xeeeeee);
        // Side 0 marks the info side as showing.
        item.setSide(0);
        if (item.isSelected()) {
            viewHolder.checkIcon.setImageResource(R.drawable.rec_list_check);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.rec_list_rect);
        }
        // The check view carries its item as tag, and the info layout carries its holder at the
        // end of this method.
        viewHolder.checkIcon.setTag(item);
        viewHolder.checkIcon.setOnClickListener(new CheckToggleListener(this));
        ItemGroup contObj;

        String name = null;
        // The contact's label is shown when the number matches one; otherwise the number is
        // formatted, and a null number clears the text.
        contObj = contactHelper.getContactByPhone(item.getNumber());
        if (contObj != null) {
            name = contObj.getLabel();
        }
        if (name != null && name.length() > 0) {
            viewHolder.nameText.setText(name);
        } else {
            if (item.getNumber() != null) {
                String formattedPhone = FormatUtils.formatPhoneNumber(viewHolder.nameText.getContext(), item.getNumber());
                viewHolder.nameText.setText(formattedPhone);
            } else {
                viewHolder.nameText.setText("");
            }
        }

        // The last decimal digit of the type is the call type, so type 1232 ends in 2 and counts
        // as outgoing. Other digits leave the icon unchanged.
        if (item.getType() % 10 == CallLog.Calls.INCOMING_TYPE) {
            viewHolder.typeIcon.setImageResource(R.drawable.call_in_rec);
        } else if (item.getType() % 10 == CallLog.Calls.OUTGOING_TYPE) {
            viewHolder.typeIcon.setImageResource(R.drawable.call_out_rec);
        }

        String result = FormatUtils.formatTimestamp(viewHolder.dateText.getContext(), item.getDate(), 3, 0);
        if (result == null) result = "";
        viewHolder.dateText.setText(result);
        viewHolder.dateText.setTextColor(timeColor);
        // Lock 0 is unlocked; once the remaining time is negative, the delete icon shows. Any
        // other lock value shows the lock icon.
        if (item.getLock() == 0) {
            long diff = CallRecUtils.getRemainingTime(item.getDate(), recCallDuring);
            if (diff < 0) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.lockIcon.setImageResource(R.drawable.ic_delete);
            } else {
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            viewHolder.lockIcon.setImageResource(R.drawable.rec_list_lock);
        }
        // A non-zero getGreFlag shows the enc icon; 0 hides it but keeps its space.
        if (item.getGreFlag() == 0) {
            viewHolder.encIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.encIcon.setVisibility(View.VISIBLE);
            viewHolder.encIcon.setImageResource(R.drawable.rec_list_enc);
        }
        // The duration is in milliseconds and shown in whole seconds, as on the player side.
        result = FormatUtils.formatElapsed("", item.getDuration() / 1000);
        if (result == null) result = "";
        viewHolder.durationText.setText(result);
        // getSize holds the file size in bytes.
        result = FormatUtils.formatFileSize(item.getSize());
        if (result == null) result = "";
        viewHolder.sizeText.setText(result);
        viewHolder.sizeText.setTextColor(timeColor);
        View itemLayout = viewHolder.layout.findViewById(R.id.layoutItem);
        itemLayout.setTag(viewHolder);
        itemLayout.setOnClickListener(new ItemClickListener(this));
    }

    /**
     * position is the playback position in milliseconds: 30000 of a 120000 duration gives progress
     * 25 and an elapsed text of 30 seconds. A duration of 0 or less skips the update and so any
     * division by zero.
     */
    final void updateProgress(int position) {
        if (playingItem != null) {
            int duration = playingItem.getDuration();
            if (duration > 0 && playingHolder.playSeekBar != null && playingHolder.playTimeText != null) {
                playingHolder.playSeekBar.setProgress((int) (((float) position / (float) duration) * 100));
                String elapsedText = FormatUtils.formatElapsed(null, position / 1000);
                playingHolder.playTimeText.setText(elapsedText);
            }
        }
    }

    final void scheduleProgress() {
        // Updates now and posts a ProgressRunnable for one second later; once the player, item or
        // holder is cleared, nothing more is posted from here.
        if (player != null && playingItem != null && playingHolder != null) {
            updateProgress(player.getCurrentPosition());
            handler.postDelayed(new ProgressRunnable(this), 1000);
        }
    }

    /**
     * Called only while player and playingHolder are set: it reads the holder's context and
     * releases the player.
     */
    private void showPlayError() {
        Context context = playingHolder.layout.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.rec_error), Toast.LENGTH_SHORT).show();
        player.release();
        player = null;
    }

    public AppInfo getSelectedItem() {
        return selectedItem;
    }

    /**
     * A second call finds player null and does nothing; holder, item and positions are left for
     * the caller to clear.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }
}
