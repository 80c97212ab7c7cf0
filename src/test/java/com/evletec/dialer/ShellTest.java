/*
 * Robolectric tests of the lite MainActivity shell: first-launch page, drawer rows, back key,
 * restored screen, the options-menu dialogs and the intents notifications open. setUp installs
 * PhoneHost's sample data and opens the same named preference store the app uses. launch builds
 * the activity and idles the main looper so posted fragment work runs, and shown idles again
 * before reading the container. start clears new_arrive first so the one-time NewActivity page is
 * not started.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.color.picker.ColorPickerDialog;
import com.evletec.dialer.log.CallRecFragment;
import com.evletec.dialer.log.DialPadFragment;
import com.evletec.dialer.log.EditDialFragment;
import com.evletec.dialer.log.LogCalendarFragment;
import com.evletec.dialer.log.LogListFragment;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.NLService;
import com.evletec.dialer_lite.R;
import com.evletec.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shell: launch, drawer, back key, the options menu's settings, notification intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PhoneHost.installWithSample();
        context = RuntimeEnvironment.getApplication();
        // Store named by the pref_setting string, the one the activity reads and writes.
        prefs = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
    }

    /**
     * setup runs the activity to resumed; idling the main looper then runs posted work such as
     * fragment transactions.
     */
    private ActivityController<com.evletec.dialer_lite.MainActivity> launch(Intent intent) {
        ActivityController<com.evletec.dialer_lite.MainActivity> controller =
                Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private MainActivity start() {
        prefs.edit().putBoolean("new_arrive", false).commit();
        return launch(null).get();
    }

    /**
     * Idles first so pending fragment transactions commit before the container is read.
     */
    private android.app.Fragment shown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the drawer's animation run: it moves only while the view is drawn. */
    private static void settle(MainActivity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        // Five rounds of 200 ms each advance one second of clock, drawing the decor view into a
        // 1080×1920 bitmap every round.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /**
     * A RoboMenuItem carries only the id; idling lets dialogs shown through posted work appear.
     */
    private void menu(MainActivity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchShowsDrawerAndNewPageOnce() {
        // new_arrive is not cleared here, so the first launch starts NewActivity after showing six
        // drawer rows and the log list.
        MainActivity activity = launch(null).get();
        ListView nav = activity.findViewById(R.id.lvNavigation);
        assertEquals(6, nav.getAdapter().getCount());
        assertEquals(context.getString(R.string.nv_log_list), activity.getTitle().toString());
        assertTrue(shown(activity) instanceof LogListFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), next.getComponent().getClassName());

        NewActivity page = Robolectric.buildActivity(NewActivity.class, next).setup().get();
        ((Button) page.findViewById(R.id.confirm)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertFalse(prefs.getBoolean("new_arrive", true));

        // After confirm stored new_arrive false, no started activity of the second launch may be
        // NewActivity; the loop drains them all.
        MainActivity again = launch(null).get();
        Intent started;
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(NewActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void lastScreenIsRestored() {
        // Position 1 restores the calendar, while position 3 comes back as the log list rather
        // than its drawer screen.
        prefs.edit().putInt("fragment position", 1).commit();
        assertTrue(shown(start()) instanceof LogCalendarFragment);
        prefs.edit().putInt("fragment position", 3).commit();
        assertTrue(shown(start()) instanceof LogListFragment);
    }

    @Test
    public void drawerRowsAndBackKey() {
        MainActivity activity = start();
        ListView nav = activity.findViewById(R.id.lvNavigation);
        // Row 4 opens the recording settings activity instead of a fragment, so the loop skips it
        // and checks it separately.
        Class<?>[] screens = { LogListFragment.class, LogCalendarFragment.class, DialPadFragment.class,
                EditDialFragment.class, null, CallRecFragment.class };
        for (int row = 0; row < 6; row++) {
            if (screens[row] == null) continue;
            nav.performItemClick(nav.getChildAt(row), row, row);
            assertTrue(screens[row].isInstance(shown(activity)));
            assertEquals(row, nav.getCheckedItemPosition());
        }
        nav.performItemClick(null, 4, 4);
        assertEquals(RecSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opened without animation; back closes it with animation, hence settle, and the screen
        // stays on the last row clicked, the recordings list.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(nav));
        assertTrue(shown(activity) instanceof CallRecFragment);

        // The dial pad is pushed on top: two backs return to the recordings list, and a third,
        // with nothing left to pop, finishes the activity.
        activity.pushFragment(2, null);
        assertTrue(shown(activity) instanceof DialPadFragment);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);   // the dial pad hides its keys first
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(shown(activity) instanceof CallRecFragment);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingSettingsRowAsksForThePin() {
        // With the PIN gate on, row 4 starts nothing and shows the rec_password_input dialog.
        prefs.edit().putBoolean("rec_chk_password", true).commit();
        MainActivity activity = start();
        ListView nav = activity.findViewById(R.id.lvNavigation);
        nav.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.rec_password_input),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void displaySettingsThemeRecreatesInNewColours() {
        ActivityController<com.evletec.dialer_lite.MainActivity> controller;
        prefs.edit().putBoolean("new_arrive", false).commit();
        controller = launch(null);
        MainActivity activity = controller.get();
        menu(activity, R.id.display_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npColor)).setValue(4);
        dialog.findViewById(R.id.rbDateCurrent).performClick();
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(4, prefs.getInt("color", 0));
        assertEquals(1, prefs.getInt("display_date", 0));
        // The toolbar is read from the activity the controller holds after the theme change.
        MainActivity recreated = controller.get();
        ColorDrawable bar = (ColorDrawable) recreated.findViewById(R.id.toolbar).getBackground();
        assertEquals(context.getColor(R.color.blue_900), bar.getColor());
    }

    @Test
    public void maxCallLogPrunesTheStore() {
        MainActivity activity = start();
        // The store is marked ready first; the dialog's count line then ends with " : 0".
        activity.logHelper.markDatabaseReady(context);
        menu(activity, R.id.max_log_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvCount)).getText().toString().endsWith(" : 0"));
        ((NumberPicker) dialog.findViewById(R.id.npMax)).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(500, prefs.getInt("max_call_log", 1000));

        LogEntryList calls = new LogEntryList();
        for (int i = 0; i < 520; i++) {
            // Distinct numbers and dates one millisecond apart, so date 1000000 is the oldest.
            calls.add(new LogEntry("0101234" + i, 1, 1000000L + i, 10, null, 1));
        }
        activity.logHelper.saveEntries(calls);
        // 520 saved with a cap of 500 leaves 500; the 20 oldest are dropped, among them date
        // 1000000.
        assertEquals(500, activity.logHelper.getInboxCount());
        assertNull(activity.logHelper.getEntryByDate(1000000L));
    }

    @Test
    public void timeColourTintsDates() {
        MainActivity activity = start();
        menu(activity, R.id.time_color_setting);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        int i = 0;
        for (android.view.View v : allViews(picker.getWindow().getDecorView())) {
            // Only the first SeekBar in depth-first order is set to 255 and the rest to 0; the
            // stored 0xFFFF0000 shows that bar drives red and alpha stays at FF.
            if (v instanceof SeekBar) ((SeekBar) v).setProgress(i++ == 0 ? 255 : 0);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFFF0000, prefs.getInt("time_color", 0));

        ListView list = activity.findViewById(R.id.lvLog);
        // Measuring and laying out the list creates its row views, so the first row's date colour
        // can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView date = list.getChildAt(0).findViewById(R.id.tvItemDate);
        assertEquals(0xFFFF0000, date.getCurrentTextColor());
    }

    /**
     * Pre-order, depth-first list of a view and all its descendants, the root first.
     */
    private static java.util.List<android.view.View> allViews(android.view.View v) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(allViews(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void notificationAccessDialogButtons() {
        MainActivity activity = start();
        menu(activity, R.id.notification_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive opens the notification listener settings and stores use_alram_access true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("use_alram_access", false));

        // Cleared so the next started service can only come from the listener; with access on, a
        // posted notification starts LogService with RECV_MSG.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onNotificationPosted(null);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogService.class.getName(), sync.getComponent().getClassName());
        assertEquals("com.evletec.dialer_comm.RECV_MSG", sync.getAction());

        // Cancel turns it off: a posted notification starts no scan.
        menu(activity, R.id.notification_setting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("use_alram_access", true));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        listener.onNotificationPosted(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void notificationIntentsOpenTheListAndClearTheNotice() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = new Notification();
        nm.notify(197401, notice);
        nm.notify(197402, notice);
        // Position 2 would restore the dial pad, so seeing the list proves the calls type chose
        // it; launching also cancels notice 197401.
        prefs.edit().putBoolean("new_arrive", false).putInt("fragment position", 2).commit();

        Intent calls = new Intent(context, com.evletec.dialer_lite.MainActivity.class).setType("vnd.android.cursor.dir/calls");
        ActivityController<com.evletec.dialer_lite.MainActivity> controller = launch(calls);
        assertTrue(shown(controller.get()) instanceof LogListFragment);
        assertNull(shadowOf(nm).getNotification(197401));

        ((MainActivity) controller.get()).showFragment(2, null);
        nm.notify(197402, notice);
        controller.newIntent(new Intent().setType("sms.single"));
        assertTrue(shown(controller.get()) instanceof LogListFragment);
        assertNull(shadowOf(nm).getNotification(197402));
    }
}
