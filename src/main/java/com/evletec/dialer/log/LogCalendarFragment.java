/*
 * Shows a month calendar above the call log of one selected day, inside a SaLScrollView that
 * scrolls the month block and the log list as two items. The selected date is held in static
 * fields, so a new instance keeps it. Listener classes in this package read and change the
 * package-private fields directly. Reloads follow a set order: loadDay refills the adapter,
 * fitListHeight sizes the list to all of its rows, and resetScrollLayout passes that height to the
 * scroll container.
 */
package com.evletec.dialer.log;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.CallLogViewHolder;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.SaLScrollView;
import com.evletec.dialer.adapter.CalendarAdapter;
import com.evletec.dialer.adapter.LogListAdapter;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.listener.ItemFilter;
import com.evletec.dialer_lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LogCalendarFragment extends Fragment implements IndexListener,ItemFilter {
    LogListAdapter logAdapter = null;
    ListView logList = null;
    CallLogViewHolder actionHelper = null;
    /**
     * Selected date shared by every instance. month is zero-based as in Calendar, and year 1990
     * marks the date as unset, which onCreateView replaces with today.
     */
    static int year = 1990;
    static int month = 0;
    static int day = 0;
    CalendarAdapter calendarAdapter;
    private GridView calendarGrid;
    SaLScrollView scrollLayout = null;
    private View rootView;
    private View monthLayout = null;
    /**
     * Last height that fitListHeight returned, also passed to scrollLayout.setSpeed.
     */
    int logListHeight = 0;
    public Handler handler = new CalendarHandler(this);
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * Set in onCreateView to 80 dp and 40 dp converted to pixels.
     */
    float verticalSlop;
    float horizontalSwipeThreshold;
    boolean touchPressed = false;
    GestureDetector gestureDetector;

    View.OnTouchListener touchListener = new CalendarTouchListener(this);

    /**
     * Sizes the list to its full content rather than letting it scroll on its own: the adapter's
     * summed row heights plus one divider between each pair of rows. For example, rows totalling
     * 500 px, 4 rows and 2 px dividers give 506 px. With no rows, Math.max keeps the divider count
     * at 0.
     */
    int fitListHeight(ListView targetListView) {
        int calHeight = logAdapter.getTotalHeight();
        calHeight += targetListView.getDividerHeight() * Math.max(0, logAdapter.getCount() - 1);
        ViewGroup.LayoutParams p = targetListView.getLayoutParams();
        p.height = calHeight;
        targetListView.setLayoutParams(p);
        targetListView.requestLayout();
        return calHeight;
    }

    /**
     * Advances one month, wrapping December (11) to January (0) of the next year, and reloads the
     * log using the kept day number.
     */
    final void nextMonth() {
        month++;
        if (month > 11) {
            year++;
            month = 0;
        }
        // The reload has to run before resetScrollLayout, because fitting the height needs the new
        // rows.
        logAdapter.loadDay(year, month, day);
        resetScrollLayout();
        calendarAdapter.setYearMonth(year, month);
        updateMonthTitle();
        logList.setSelection(0);
        calendarGrid.invalidateViews();
    }

    final void previousMonth() {
        month--;
        if (month < 0) {
            year--;
            month = 11;
        }
        logAdapter.loadDay(year, month, day);
        resetScrollLayout();
        calendarAdapter.setYearMonth(year, month);
        updateMonthTitle();
        logList.setSelection(0);
        calendarGrid.invalidateViews();
    }

    /**
     * Korean gets its own year-and-month pattern, Hindi gets a numeric month, and any other
     * language gets an English month name. The title formats the first day of the selected month.
     */
    private void updateMonthTitle() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        SimpleDateFormat df;
        if (lang.compareTo("ko") == 0) {
            df = new SimpleDateFormat("yyyy년 MM월", Locale.KOREA);
        } else if (lang.compareTo("hi") == 0) {
            df = new SimpleDateFormat("M - yyyy", Locale.US);
        } else {
            df = new SimpleDateFormat("MMMM yyyy", Locale.US);
        }
        final String time = df.format(new GregorianCalendar(year, month, 1).getTime());
        TextView txtMonth = rootView.findViewById(R.id.tvMonth);
        txtMonth.setText(time);
    }

    /**
     * Reads the log_update preference and clears it when set, returning whether it was set, so
     * each setting of the flag triggers at most one reload.
     */
    private boolean consumeLogUpdateFlag() {
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_setting), Context.MODE_PRIVATE);
        boolean result = pref.getBoolean("log_update", false);
        if (result) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("log_update", false);
            edit.apply();
        }
        return result;
    }

    /**
     * Refits the list, passes its height to the scroll container and scrolls back to the top. Call
     * it after any reload.
     */
    final void resetScrollLayout() {
        logListHeight = fitListHeight(logList);
        scrollLayout.setSpeed(1, logListHeight);
        scrollLayout.setScrollY(0);
        scrollLayout.requestLayout();
    }

    /**
     * Resizes the grid to the adapter's grid height, then makes the month block that height plus a
     * 43 dp header. The log list's top margin and the second scroll item's top move down by the
     * same amount.
     */
    final void relayoutCalendar() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) calendarGrid.getLayoutParams();
        params.height = calendarAdapter.getGridHeight();
        calendarGrid.setLayoutParams(params);
        calendarGrid.requestLayout();
        // For example, at density 2 with a 600 px grid this gives 86 + 600 = 686 px.
        final int monthHeight = (int) (43.0F * MainActivity.displayDensity) + calendarAdapter.getGridHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) monthLayout.getLayoutParams();
        lp.height = monthHeight;
        monthLayout.setLayoutParams(lp);
        monthLayout.requestLayout();
        lp = (FrameLayout.LayoutParams) logList.getLayoutParams();
        lp.topMargin = monthHeight;
        logList.setLayoutParams(lp);
        logList.requestLayout();
        scrollLayout.setTop(1, monthHeight);
        scrollLayout.requestLayout();
    }

    /**
     * Index 0 reloads the calendar and the day's log, then refits the height 100 ms later once the
     * rows are laid out. Index 2 goes to the adapter's settings handler, and other indices are
     * ignored.
     */
    @Override
    public void onIndexChanged(int index) {
        if (index == 0) {
            calendarAdapter.setYearMonth(year, month);
            logAdapter.loadDay(year, month, day);
            Message msg = Message.obtain(handler, CalendarHandler.MSG_FITHEIGHT);
            handler.sendMessageDelayed(msg, 100);
        } else if (index == 2) {
            logAdapter.onSettingChanged(index);
        }
    }

    /**
     * For index 0, an open action panel is closed and the method returns true, and with no panel
     * open it returns false. Every other index returns true.
     */
    @Override
    public boolean accept(int index) {
        if (index == 0) {
            if (actionHelper.isShowing()) {
                actionHelper.hide();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_log_calendar, container, false);
        logList = rootView.findViewById(R.id.lvLog);
        logAdapter = new LogListAdapter(logList.getContext(), 1, logList);
        logAdapter.setUpdateTarget(this);
        logList.setAdapter(logAdapter);
        actionHelper = new CallLogViewHolder(rootView, this, 0);
        // Same background colour as the calendar grid below.
        logList.setBackgroundColor(-1250068);
        logList.setOnItemClickListener(new CalendarItemClickListener(this));
        logList.setOnScrollListener(new CalendarScrollListener(this));
        logList.setOnItemLongClickListener(new CalendarItemLongClickListener(this));
        GregorianCalendar calendar = new GregorianCalendar();
        // On the first creation in the process the date starts at today. Later instances keep the
        // date chosen before.
        if (year == 1990) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        updateMonthTitle();
        logAdapter.loadDay(year, month, day);
        // The log was just loaded, so any pending update flag is cleared without a second reload.
        consumeLogUpdateFlag();

        calendarAdapter = new CalendarAdapter(rootView.getContext(), calendar, year, month, day);

        calendarGrid = rootView.findViewById(R.id.gvCalendar);
        calendarGrid.setAdapter(calendarAdapter);
        calendarGrid.setBackgroundColor(-1250068);
        calendarAdapter.setListener(this);
        calendarGrid.setOnTouchListener(touchListener);
        // The detector only reports taps. Swipes are tracked by hand in CalendarTouchListener.
        gestureDetector = new GestureDetector(rootView.getContext(), new CalendarGestureListener(this));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Multiplying by density turns dp into pixels. For example, at density 2 the slop is 160
        // px and the swipe threshold is 80 px.
        verticalSlop = 80 * dm.density;
        horizontalSwipeThreshold = 40 * dm.density;

        ImageView btnPrev = rootView.findViewById(R.id.ivPrev);
        btnPrev.setOnClickListener(new PreviousMonthClickListener(this));
        ImageView btnNext = rootView.findViewById(R.id.ivNext);
        btnNext.setOnClickListener(new NextMonthClickListener(this));

        scrollLayout = rootView.findViewById(R.id.salLayout);
        monthLayout = rootView.findViewById(R.id.monthLaout);
        // The month block's height, a 43 dp header plus the grid, is also where the log list
        // starts in the scroll container. relayoutCalendar keeps both values in step.
        scrollLayout.addScrollItem(monthLayout, 0, (int) (43.0F * MainActivity.displayDensity) + calendarAdapter.getGridHeight());
        logListHeight = fitListHeight(logList);
        scrollLayout.addScrollItem(logList, (int) (43.0F * MainActivity.displayDensity) + calendarAdapter.getGridHeight(), logListHeight);
        resetScrollLayout();
        return rootView;
    }

    @Override
    public void onDestroy() {
        logAdapter.stopPlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the action panel and stops or pauses any playback.
        if (actionHelper.isShowing()) {
            actionHelper.hide();
        }
        logAdapter.stopOrPausePlayback(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when log_update was set since the last check. Reading the flag clears it.
        if (consumeLogUpdateFlag()) {
            logAdapter.loadDay(year, month, day);
            resetScrollLayout();
        }
    }
}
