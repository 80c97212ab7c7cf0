/*
 * Exercises the dial pad with Robolectric against contacts and call counts that are seeded before
 * launch. Tests press and hold keys, type into the search field and answer speech requests. They
 * read the rows back by building each list row through the adapter. Assertions cover the formatted
 * text and cursor, which contacts survive a number or Hangul name filter and in what order, the
 * intents for calls and speech, the speed-dial labels drawn on the canvas, and the fragment the
 * sms action opens. Each test seeds its data and then launches on drawer row 2, so the data is in
 * place when the screen first loads.
 */
package com.evletec.dialer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.log.RecordDetailFragment;
import com.evletec.dialer_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dial pad (drawer row 2): keys, contact search, send/sms/voice, speed dial, contact rows. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest extends DialScreen {

    /**
     * Only the third contact has calls, 2 of them, so its row sorts first.
     */
    void people() {
        contact(1, "김동수", "010-2345-6789");
        contact(2, "Alice Park", "010-5555-0101");
        contact(3, "Bob Lee", "010-7777-8888");
        calls("01077778888", 2);
    }

    /** Rows of the contact list as shown: the name, with the number and call count if full. */
    List<String> rows(boolean full) {
        ListView list = (ListView) view(R.id.lvContact);
        List<String> rows = new ArrayList<>();
        // Builds each row through getView, since the unlaid-out list may have no children; the
        // full form joins name, number and call-count text with single spaces, for example Bob Lee
        // 010-7777-8888 2 calls.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + (full ? " "
                    + ((TextView) row.findViewById(R.id.tvCall)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvCallCnt)).getText() : ""));
        }
        return rows;
    }

    List<String> rows() {
        return rows(true);
    }

    List<String> names() {
        return rows(false);
    }

    EditText field() {
        return (EditText) view(R.id.etName);
    }

    void type(String text) {
        field().setText(text);
    }

    /** Answers the speech request with one result, as the framework would. */
    void speak(String result) {
        // Fails unless the last activity started for a result was a speech request, then returns
        // the single result in the recognizer's result list with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList(result)));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void keysTypeFormatDeleteAndFilterByNumber() throws Exception {
        people();
        launch(2);
        assertEquals(asList("Bob Lee 010-7777-8888 2 calls", "Alice Park 010-5555-0101 0 calls",
                "김동수 010-2345-6789 0 calls"), rows());
        press("1", "del"); // a first press loads classes, and hold 0 is timed by the wall clock
        press("0", "1", "0", "5");
        // A dash appears as digits are typed, and only the contact whose digits contain 0105
        // remains.
        assertEquals("010-5", field().getText().toString());
        assertEquals(asList("Alice Park"), names());
        // Deleting back to 010 matches all three numbers again.
        press("del");
        assertEquals("010", field().getText().toString());
        assertEquals(3, rows().size());
        // The * and # keys are appended with no extra dash.
        press("*", "#");
        assertEquals("010*#", field().getText().toString());
        // Holding del clears the whole field, and holding 0 enters a plus sign.
        hold("del");
        assertEquals("", field().getText().toString());
        hold("0");
        assertEquals("+", field().getText().toString());
    }

    @Test
    public void nameSearchByKeyboardAndSortToggle() {
        people();
        launch(2);
        // Clicking the field switches to keyboard search and hides the key pad and bottom bar.
        field().performClick();
        assertEquals(View.GONE, view(R.id.layoutDailKey).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutBottom).getVisibility());
        // Bare initial consonants match Hangul syllables that start with them.
        type("ㄱㄷ");
        assertEquals(asList("김동수"), names());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back during keyboard search is consumed and restores the bottom bar; a second
        // one is passed on.
        assertTrue(field().onKeyPreIme(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.VISIBLE, view(R.id.layoutBottom).getVisibility());
        assertFalse(field().onKeyPreIme(KeyEvent.KEYCODE_BACK, back));

        // Here the sort icon clears the text and orders the rows by name, and consonant filtering
        // still works under the new order.
        view(R.id.ivSort).performClick();
        assertEquals("", field().getText().toString());
        assertEquals(asList("Alice Park", "Bob Lee", "김동수"), names());
        type("ㄷㅅ");
        assertEquals(asList("김동수"), names());
    }

    @Test
    public void sendSmsAndVoice() throws Exception {
        people();
        launch(2);
        // A spoken name fills the field and filters by name; spoken digits separated by spaces are
        // joined and formatted like typed ones.
        press("voc");
        speak("김동수");
        assertEquals("김동수", field().getText().toString());
        assertEquals(asList("김동수"), names());
        hold("del");
        press("voc");
        speak("010 5555 0101");
        assertEquals("010-5555-0101", field().getText().toString());
        assertEquals(asList("Alice Park"), names());

        // The dial icon calls the formatted text, and ivSort then opens a record detail whose
        // title is cn_sms, two spaces and the matched contact's name.
        view(R.id.ivDial).performClick();
        assertEquals("010-5555-0101", placedCall());
        view(R.id.ivSort).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof RecordDetailFragment);
        assertEquals(app.getString(R.string.cn_sms) + "  Alice Park", activity.getTitle().toString());
    }

    @Test
    public void speedDialOnHeldKeys() throws Exception {
        people();
        // Attaches a photo data row to contact 1 through the contacts provider.
        ContentValues photo = new ContentValues();
        photo.put("contact_id", 1);
        photo.put("mimetype", "vnd.android.cursor.item/photo");
        photo.put("data15", Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OQQ0AAAgEoGtm"
                + "NKNZzRbOBxsBSPW8EiEhISEhISEhISEhISEhISEhISEhISEhISGhOws+xWXEgC9Y1gAAAABJRU5ErkJggg==", 0));
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), photo);
        // 9: a number whose contact is gone
        dialPrefs().edit().putString("dial1", "01023456789").putString("dial2", "01055550101")
                .putString("dial9", "01099998888").commit();
        launch(2);
        // Draws the pad onto a shadow canvas: labels show the contact's name, or the stored number
        // when no contact has it, and key 1 draws no name text but does draw something at its own
        // bounds.
        Canvas canvas = draw();
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            texts.add(drawn.getDrawnTextEvent(i).text);
        assertTrue(texts.toString(), texts.containsAll(asList("Alice Park", "01099998888")));
        assertFalse(texts.contains("김동수"));
        RectF one = key("1").getBounds();
        assertTrue(drawn.getDescription().contains("at (" + one.left + "," + one.top + ") with height=" + one.height()));

        // Holding an assigned key calls its number and leaves the field empty; holding an
        // unassigned key only shows a toast.
        hold("2");
        assertEquals("01055550101", placedCall());
        assertEquals("", field().getText().toString());
        hold("3");
        assertEquals(app.getString(R.string.speed_dial_unassign_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", field().getText().toString());
        // Once the field holds digits, a hold types its digit instead of speed dialling, so no
        // activity starts.
        press("5");
        hold("2");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("52", field().getText().toString());
    }

    @Test
    public void contactRowLongPressAndCallIcon() {
        people();
        launch(2);
        ListView list = (ListView) view(R.id.lvContact);
        // A long press on the top row, first by call count, calls that number directly; with an
        // empty field its call icon is hidden.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("01077778888", placedCall());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivCallConnect).getVisibility());
        // After typing 55 the top row is the match, and its icon shows and calls that number.
        press("5", "5");
        View icon = list.getAdapter().getView(0, null, list).findViewById(R.id.ivCallConnect);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertEquals("01055550101", placedCall());
    }

    @Test
    public void formatsWhileTypingAndMapsTheCursor() {
        launch(2);
        press("1", "del"); // see keysTypeFormatDeleteAndFilterByNumber
        // Digits 0101234 format as 010-123-4.
        press("0", "1", "0", "1", "2", "3", "4");
        assertEquals("010-123-4", field().getText().toString());
        // Inserting 9 with the cursor at 3 gives 010-912-34, and the cursor stays after the same
        // four digits, 0109, which is index 5 once the dash is counted.
        field().setSelection(3);
        press("9");
        assertEquals("010-912-34", field().getText().toString());
        assertEquals(5, field().getSelectionStart());
        // Deleting the 9 restores the text, and the cursor follows three digits, so it sits at 3.
        press("del");
        assertEquals("010-123-4", field().getText().toString());
        assertEquals(3, field().getSelectionStart());
        field().setSelection(4); // right after the dash: the dash and the digit before it go
        press("del");
        // Removing the dash and the 0 leaves digits 011234, formatted as 011-234, with the cursor
        // after 01.
        assertEquals("011-234", field().getText().toString());
        assertEquals(2, field().getSelectionStart());

        field().performClick(); // the soft keyboard: the field's watcher formats
        // A 02 prefix gets a two-digit group, and a four-digit number such as 1588 becomes
        // 1588-1234.
        type("0212345678");
        assertEquals("02-1234-5678", field().getText().toString());
        type("15881234");
        assertEquals("1588-1234", field().getText().toString());
        type("0101234");
        field().setSelection(3);
        // Inserting straight into the Editable must map the cursor the same way the key path does.
        field().getText().insert(3, "9");
        assertEquals("010-912-34", field().getText().toString());
        assertEquals(5, field().getSelectionStart());
    }

    @Test
    public void numberFilterMatchesSubstringsSortedByCalls() {
        contact(1, "김동수", "010-2345-6789");
        contact(2, "Alice Park", "010-5555-0101");
        contact(3, "Bob Lee", "010-7777-8888");
        contact(4, "이영희", "02-123-4567");
        // The same contact with two numbers appears as two rows.
        contact(4, "이영희", "010-4567-0000");
        calls("01023456789", 3);
        calls("01045670000", 2);
        calls("01077778888", 1);
        launch(2);
        // Rows are ordered by call count, highest first.
        assertEquals(asList("김동수 010-2345-6789 3 calls", "이영희 010-4567-0000 2 calls", "Bob Lee 010-7777-8888 1 calls",
                "Alice Park 010-5555-0101 0 calls", "이영희 02-123-4567 0 calls"), rows());
        // 4567 matches anywhere in the digits, and the call-count order is kept.
        press("4", "5", "6", "7");
        assertEquals(asList("김동수 010-2345-6789 3 calls", "이영희 010-4567-0000 2 calls", "이영희 02-123-4567 0 calls"), rows());
    }

    @Test
    public void hangulNameMatching() {
        contact(1, "김동수", "010-2345-6789");
        contact(2, "기민", "010-1000-0001");
        contact(3, "이영희", "02-123-4567");
        contact(4, "Alice Park", "010-5555-0101");
        launch(2);
        field().performClick();
        type("기"); // an open syllable matches any final consonant
        assertEquals(asList("기민", "김동수"), names());
        type("김"); // a closed one only itself
        assertEquals(asList("김동수"), names());
        // Consonants can match several syllables of a name.
        type("ㅇㅎ");
        assertEquals(asList("이영희"), names());
        // A full syllable can be mixed with a bare consonant.
        type("동ㅅ");
        assertEquals(asList("김동수"), names());
        // Latin matching is case sensitive: park finds nothing, while Park finds the name.
        type("park");
        assertEquals(asList(), names());
        type("Park");
        assertEquals(asList("Alice Park"), names());
    }
}
