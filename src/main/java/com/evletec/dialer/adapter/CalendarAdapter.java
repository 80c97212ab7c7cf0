/*
 * Backs a month calendar grid: the first seven cells are weekday headers and the rest are day
 * cells laid out by MonthDisplayHelper. setYearMonth loads that month's log entries from
 * CallLogManager, counts them per day of month, and works out how many rows the grid needs.
 * getView then styles each day cell as today, selected, in-month or outside the month, and draws a
 * badge on days that have entries. After each data change, the next rendered cell posts one
 * delayed message to the fragment's handler.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletec.dialer.CallLogManager;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer.log.LogCalendarFragment;
import com.evletec.dialer_lite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter {
    private int year;
    private int month;
    private int selectedDay;
    /**
     * Entry count per day of month, stored at index day - 1; 31 slots cover the longest month.
     */
    private int[] eventCounts;
    /**
     * Total grid rows including the weekday header row, either 6 or 7; getCount and getGridHeight
     * both derive from it.
     */
    private int weekRows;
    private MonthDisplayHelper monthHelper;
    private LogCalendarFragment listener;
    private ThemeColors badgeRenderer;
    /**
     * Set by setYearMonth and cleared once getView has posted to the listener, so only one message
     * goes out per data change.
     */
    private boolean pendingRefresh;
    private GregorianCalendar today;
    private CallLogManager eventRepository;
    private LogEntryList eventList;

    public CalendarAdapter(final Context context,
                           final GregorianCalendar todayCal,
                           final int year, final int month, final int day) {
        this.year = 1990;
        this.month = 0;
        this.selectedDay = 0;
        this.eventCounts = new int[31];
        this.eventList = null;
        this.weekRows = 6;
        this.listener = null;
        this.pendingRefresh = true;
        this.year = year;
        this.month = month;
        this.selectedDay = day;
        this.badgeRenderer = new ThemeColors(context);
        this.today = todayCal;
        // The repository must exist before setYearMonth runs, because setYearMonth queries it
        // through loadEvents.
        this.eventRepository = new CallLogManager(context);
        // Fills monthHelper, eventCounts and weekRows, which getCount and getView need before the
        // first draw.
        this.setYearMonth(this.year, this.month);
    }

    // one header row plus five or six week rows
    private void computeWeekRows() {
        // A sixth week row (helper index 5) that starts with a small day number begins in the next
        // month, so five week rows are enough. For example, day 3 there gives 6 rows and day 29
        // gives 7.
        if (this.monthHelper.getDayAt(5, 0) < 14) {
            this.weekRows = 6;
        } else {
            this.weekRows = 7;
        }
    }

    /**
     * Uses fixed heights for the six-row and seven-row grids, multiplied by
     * MainActivity.displayDensity.
     */
    public int getGridHeight() {
        return (this.weekRows <= 6) ? ((int)(232.0f * MainActivity.displayDensity)) :
                ((int)(274.67 * MainActivity.displayDensity));
    }

    public boolean isInCurrentMonth(final int position) {
        boolean inMonth = false;
        // Grid row 0 is the header, so grid row r maps to helper row r - 1.
        final int row = position / 7;
        final int col = position % 7;
        if (row > 0) {
            final int dayAt = this.monthHelper.getDayAt(row - 1, col);
            // In the first week any day above 7 belongs to the previous month, and in the last two
            // week rows any day below 14 belongs to the next month. For example, position 8
            // holding 30 is in row 1, so it is rejected.
            if ((row != 1 || dayAt <= 7) && (row <= 4 || dayAt >= 14)) {
                inMonth = true;
            }
        }
        return inMonth;
    }

    /**
     * Uses the same month test as isInCurrentMonth. Only an in-month cell updates selectedDay;
     * header cells and cells from neighbouring months return 0 and leave the selection unchanged.
     */
    public int selectDayAt(final int position) {
        int selected = 0;
        final int row = position / 7;
        final int col = position % 7;
        if (row > 0) {
            final int dayAt = this.monthHelper.getDayAt(row - 1, col);
            if ((row != 1 || dayAt <= 7) && (row <= 4 || dayAt >= 14)) {
                this.selectedDay = dayAt;
                selected = this.selectedDay;
            }
        }
        return selected;
    }

    public void setYearMonth(final int year, final int month) {
        final GregorianCalendar calendar = new GregorianCalendar();
        this.monthHelper = new MonthDisplayHelper(year, month);
        // Counts are cleared first, then loadEvents refills eventList, and each entry's start time
        // adds one to its day's slot. Year, month and rows are updated only after that, just
        // before the redraw.
        for (int i = 0; i < 31; ++i) {
            this.eventCounts[i] = 0;
        }
        this.loadEvents(year, month);
        for (int j = 0; j < this.eventList.size(); ++j) {
            // The day of month comes from the default time zone of a freshly built
            // GregorianCalendar.
            calendar.setTimeInMillis(this.eventList.get(j).getStartTime());
            // Days 1-31 map to indices 0-30 of the 31-slot array.
            final int k = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            ++this.eventCounts[k];
        }
        this.year = year;
        this.month = month;
        this.computeWeekRows();
        this.pendingRefresh = true;
        this.notifyDataSetChanged();
    }

    public void setListener(final LogCalendarFragment listener) {
        this.listener = listener;
    }

    public void loadEvents(final int year, final int month) {
        // Range runs from the first of the month to the first of the next. Adding one month rolls
        // December into January of the next year.
        final GregorianCalendar monthStart = new GregorianCalendar(year, month, 1);
        final GregorianCalendar nextMonthStart = new GregorianCalendar(year, month, 1);
        nextMonthStart.add(Calendar.MONTH, 1);
        this.eventList = this.eventRepository.getEntriesBetween(monthStart.getTimeInMillis(), nextMonthStart.getTimeInMillis());
        this.notifyDataSetChanged();
    }

    /**
     * Returns -1 for header cells. Cells from neighbouring months still return their own day
     * numbers, which getView shows in grey.
     */
    public int getDayNumber(final int position) {
        final int row = position / 7;
        final int col = position % 7;
        if (row <= 0) {
            return -1;
        }
        return this.monthHelper.getDayAt(row - 1, col);
    }

    public int getCount() {
        return this.weekRows * 7;
    }

    public Object getItem(final int position) {
        return this.getItemId(position);
    }

    public long getItemId(int position) {
        final int row = position / 7;
        final int col = position % 7;
        return this.monthHelper.getDayAt(row - 1, col);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getView ignores convertView and inflates a new layout on every call.
        if (position < 7) {
            convertView = inflater.inflate(R.layout.item_week, parent, false);
            final Resources resources = convertView.getResources();
            final ImageView ivWeekName = convertView.findViewById(R.id.ivWeekName);
            if (position == 0) {
                ivWeekName.setImageResource(R.drawable.cal_sun_bg);
            } else if (position > 0 && position < 6) {
                ivWeekName.setImageResource(R.drawable.cal_mon_bg);
            } else if (position == 6) {
                ivWeekName.setImageResource(R.drawable.cal_sat_bg);
            }
            // The weekday label array is indexed by position, so it needs at least seven entries.
            final String[] stringArray = resources.getStringArray(R.array.tiny_weekday);
            ((TextView)convertView.findViewById(R.id.tvWeekName)).setText(stringArray[position]);
        } else if (position >= 7) {
            convertView = inflater.inflate(R.layout.item_day, parent, false);
            final TextView textView = convertView.findViewById(R.id.tvDay);
            final int dayNumber = this.getDayNumber(position);
            if (this.isInCurrentMonth(position)) {
                // Today is bold gold and takes priority over the selected-day style.
                if (dayNumber == this.today.get(Calendar.DAY_OF_MONTH) && this.month == this.today.get(Calendar.MONTH) && this.year == this.today.get(Calendar.YEAR)) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.Gold));
                } else {
                    int color;
                    if (dayNumber == this.selectedDay) {
                        textView.setTypeface(null, Typeface.BOLD);
                        color = ContextCompat.getColor(convertView.getContext(), R.color.Red);
                    } else {
                        color = ContextCompat.getColor(convertView.getContext(), R.color.Black);
                    }
                    textView.setTextColor(color);
                }
                // The length check keeps dayNumber - 1 inside the 31 slots, and the badge is drawn
                // only for days with at least one entry.
                if (dayNumber <= this.eventCounts.length && this.eventCounts[dayNumber - 1] > 0) {
                    final ImageView ivBgImg = convertView.findViewById(R.id.ivBgImg);
                    this.badgeRenderer.applyCalendarDayBackground(ivBgImg, this.eventCounts[dayNumber - 1]);
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.LightGrey));
            }
            textView.setText(String.valueOf(dayNumber));
        }
        // Only the first cell rendered after a data change posts message code 1 to the fragment's
        // handler, after 100 ms. While no listener is set, the flag stays on, so the first render
        // after setListener sends it.
        if (this.pendingRefresh && this.listener != null) {
            this.pendingRefresh = false;
            final Message msg = Message.obtain(this.listener.handler, 1);
            this.listener.handler.sendMessageDelayed(msg, 100L);
        }
        return convertView;
    }
}
