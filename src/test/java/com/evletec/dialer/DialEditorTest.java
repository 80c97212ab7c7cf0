/*
 * Drives the dial-pad editor through Robolectric. Helpers click views, drag keys with down, move
 * and up touches, and fetch AlertDialogs from their DialogFragments by tag. The tests then check
 * key positions, sizes and shapes, the speed-dial and user-key dialogs, and what the dial pad
 * shows after switching rows. Most helpers idle the main looper after acting, so fragment
 * transactions and posted work have finished before an assertion reads state. Saved speed-dial
 * numbers are read back from preferences under "dial" followed by the key's digit.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dial-pad editor (drawer row 3), its speed-dial and user-key dialogs, and the key geometry. */
@RunWith(RobolectricTestRunner.class)
public class DialEditorTest extends DialScreen {

    /**
     * Clicks the view, lets queued main-thread work run, then redraws, so key geometry changed by
     * the click is in place before the test reads it.
     */
    void click(int id) {
        view(id).performClick();
        idle();
        draw();
    }

    /**
     * Starts at the key's own centre so the down touch lands on that key, then moves and releases
     * at the target; the key is dropped on release.
     */
    void drag(DialKey key, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, key.getX(), key.getY());
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Idles first because a DialogFragment is shown through a fragment transaction; without that,
     * findFragmentByTag can still return null and the cast chain throws.
     */
    AlertDialog dialog(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row through the adapter rather than reading child views, which an unlaid-out
     * list may not have; every row whose label equals the name is clicked, and no match leaves the
     * dialog unchanged.
     */
    void pick(AlertDialog dialog, String name) {
        ListView list = (ListView) dialog.findViewById(R.id.lvContact);
        for (int i = 0; i < list.getCount(); i++)
            if (((ItemGroup) list.getItemAtPosition(i)).getLabel().equals(name))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * which is one of the DialogInterface BUTTON constants; idling lets the button's handler and
     * any save it triggers finish.
     */
    void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** No key overlaps another or leaves the panel. */
    void assertFree() {
        // Checks every ordered pair, skipping a key against itself, by asking the other key
        // whether it overlaps this key's centre for the current shape; overlaps also reports a
        // spot off the panel, so this catches keys outside it too, and the failure message names
        // the key.
        for (int i = 0; i < keys.buttons.size(); i++)
            for (int j = 0; j < keys.buttons.size(); j++) {
                DialKey a = (DialKey) keys.buttons.get(i);
                assertTrue(a.getLabel(), i == j || !((DialKey) keys.buttons.get(j)).overlaps(a.getX(), a.getY(), keys.getShape()));
            }
    }

    @Test
    public void placementsShapeSizeAndDragSavedForTheDialPad() {
        launch(3);
        SeekBar bar = (SeekBar) view(R.id.seekBarSize);
        // At launch del is left of 1 and the size bar is disabled.
        assertTrue(key("del").getX() < key("1").getX());
        assertFalse(bar.isEnabled());
        click(R.id.imageViewLeft);
        // After imageViewLeft, del lies right of 3.
        assertTrue(key("del").getX() > key("3").getX());
        click(R.id.imageViewRight);
        // With imageViewRight, del starts at least a quarter of the panel width in, and this
        // layout has no send key.
        assertTrue(key("del").getBounds().left >= keys.getWidth() / 4);
        assertNull(key("send"));
        assertFalse(bar.isEnabled());
        // Only the custom placement enables the size bar and adds the send and sms keys.
        click(R.id.imageViewCustom);
        assertTrue(bar.isEnabled());
        assertNotNull(key("send"));
        assertNotNull(key("sms"));

        // The listener is taken from the shadow and called as a user change would call it;
        // progress 5 makes each key the minimum width plus 5.
        SeekBar.OnSeekBarChangeListener sizer = shadowOf(bar).getOnSeekBarChangeListener();
        sizer.onProgressChanged(bar, 5, true);
        assertEquals(keys.getMinw() + 5, key("1").getWidth(), 0);
        click(R.id.imageViewCircle);
        // The target is #'s column and send's row; the size is recorded before leaving, so it can
        // be compared after the row switch.
        float x = key("#").getX(), y = key("send").getY(), size = key("1").getWidth();
        drag(key("1"), x, y);
        assertEquals(x, key("1").getX(), 0);
        assertEquals(y, key("1").getY(), 0);

        // Back on the dial pad, placement 3, the dragged spot and the width must all still hold,
        // so each was saved.
        go(2);
        assertEquals(3, keys.getPlacement());
        assertEquals(x, key("1").getX(), 0);
        assertEquals(y, key("1").getY(), 0);
        assertEquals(size, key("1").getWidth(), 0);
        // Touching inside 5's bounding box but outside its circle must not press 5, so the field
        // ends with only the 1 pressed next.
        RectF five = key("5").getBounds();
        touch(MotionEvent.ACTION_DOWN, five.left + 2, five.top + 2); // a circle's box corner is no key
        touch(MotionEvent.ACTION_UP, five.left + 2, five.top + 2);
        // Send places a call to the field's text.
        press("1", "send");
        assertEquals("1", text(R.id.etName));
        assertEquals("1", placedCall());
    }

    @Test
    public void droppedKeysAreMovedToAFreeSpot() {
        launch(3);
        click(R.id.imageViewCustom);
        DialKey one = key("1"), five = key("5");
        float ox = one.getX(), oy = one.getY();
        // Dragging 1 onto 5's centre makes the two keys collide while moving.
        touch(MotionEvent.ACTION_DOWN, ox, oy);
        touch(MotionEvent.ACTION_MOVE, five.getX(), five.getY());
        assertEquals(1, one.getMode()); // drawn in the collision colour
        // On release the key goes back to mode 0 and is moved to a free spot, still closer to the
        // drop point than 5 is to 1's starting spot.
        touch(MotionEvent.ACTION_UP, five.getX(), five.getY());
        assertEquals(0, one.getMode());
        assertFree();
        assertTrue(one.distanceTo(five.getX(), five.getY()) < five.distanceTo(ox, oy));

        drag(one, keys.getWidth() - 1, keys.getHeight() - 1); // off the panel
        assertFree();
    }

    @Test
    public void keyHitTestsAndOverlapsByShape() {
        DialKey k = new DialKey("5");
        k.setSize(100, 60);
        k.setPosition(200, 100);
        k.setLimits(400, 300);
        // The key spans x 150 to 250 and y 70 to 130; (245,125) is inside that box but 51.5 from
        // the centre, past the circle's radius of 50; (200,140) is below the box but 40 from the
        // centre.
        MotionEvent corner = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 245, 125, 0);
        MotionEvent below = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 140, 0);
        assertTrue(k.isPressedAt(corner, 0));
        assertFalse(k.isPressedAt(corner, 1)); // a circle's radius is half the width
        assertFalse(k.isPressedAt(below, 0));
        assertTrue(k.isPressedAt(below, 1));
        // With a width of 100 and a height of 60, centres exactly 100 apart only touch, 99 apart
        // overlap, and 61 apart vertically clear the rectangles but not the circles; at 360 the
        // key would reach 410, past the limit of 400.
        assertFalse(k.overlaps(300, 100, 0)); // rectangles sharing an edge
        assertTrue(k.overlaps(299, 100, 0));
        assertFalse(k.overlaps(200, 161, 0));
        assertTrue(k.overlaps(200, 161, 1)); // circles less than a width apart
        assertTrue(k.overlaps(360, 250, 0)); // off the panel
    }

    @Test
    public void speedDialDialogPicksClearsAndCancels() {
        contact(1, "김동수", "010-2345-6789");
        contact(2, "Alice Park", "010-5555-0101");
        dialPrefs().edit().putString("dial3", "01099998888").commit(); // its contact is gone
        launch(3);
        // In the editor, pressing a digit opens its speed-dial dialog, titled with two spaces, the
        // digit and a period.
        press("2");
        AlertDialog d = dialog("speed_dial");
        assertEquals(app.getString(R.string.speed_dial_title) + "  2.", shadowOf(d).getTitle().toString());
        assertEquals(app.getString(R.string.speed_dial_unassign), text(d, R.id.tvName));
        // Picking a contact shows the formatted number, and saving stores only its digits.
        pick(d, "Alice Park");
        assertEquals("010-5555-0101", text(d, R.id.tvNumber));
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("01055550101", dialPrefs().getString("dial2", null));

        press("2");
        d = dialog("speed_dial");
        assertEquals("Alice Park", text(d, R.id.tvName));
        pick(d, "김동수");
        // Cancelling discards the new pick.
        button(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("01055550101", dialPrefs().getString("dial2", null));

        press("2");
        d = dialog("speed_dial");
        // Delete followed by OK removes the preference key rather than storing an empty value.
        d.findViewById(R.id.ivDelete).performClick();
        assertEquals(app.getString(R.string.speed_dial_unassign), text(d, R.id.tvName));
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialPrefs().contains("dial2"));

        press("3");
        // A stored number with no contact is shown formatted with dashes.
        assertEquals("010-9999-8888", text(dialog("speed_dial"), R.id.tvNumber));
    }

    @Test
    public void openDialogsCloseWhenTheActivityIsRecreated() {
        ActivityController<com.evletec.dialer_lite.MainActivity> c =
                Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup();
        activity = c.get();
        go(3);
        press("2");
        press(app.getString(R.string.edit_new));
        c.recreate();
        activity = c.get();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("speed_dial"));
        assertNull(activity.getFragmentManager().findFragmentByTag("user_key"));
    }

    @Test
    public void userKeyLabelShowsTheKeyAndDeleteHidesIt() {
        launch(3);
        // The edit_new key opens an empty user-key dialog; saving 12 adds a key whose label and
        // typed text are 12.
        press(app.getString(R.string.edit_new));
        AlertDialog d = dialog("user_key");
        EditText number = (EditText) d.findViewById(R.id.etNumber);
        assertEquals("", number.getText().toString());
        number.setText("12");
        button(d, DialogInterface.BUTTON_POSITIVE);

        go(2);
        press("12");
        assertEquals("12", text(R.id.etName));

        go(3);
        press("12");
        // Pressing the user key in the editor reopens its dialog with the saved number.
        d = dialog("user_key");
        assertEquals("12", ((EditText) d.findViewById(R.id.etNumber)).getText().toString());
        // Here the negative button deletes the key, so the pad drops back to 14 keys.
        button(d, DialogInterface.BUTTON_NEGATIVE);
        go(2);
        assertNull(key("12"));
        assertEquals(14, keys.buttons.size());
    }
}
