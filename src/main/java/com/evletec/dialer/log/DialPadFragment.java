/*
 * Dial pad screen that keeps one edit field, a contact list controller and an on-screen key view
 * in step. Key presses arrive through onItemSelectedWithFlag, which edits the text at the cursor,
 * reformats it as a phone number and maps the cursor onto the new text; each text change then
 * reaches DialTextWatcher, which filters the contact list by number or by name. The soft keyboard,
 * the dial-key layout and the bottom toolbar share the lower screen, and the show/hide helpers
 * switch between them, guarded by inputActive and the key layout's visibility. onCreateView must
 * run before any handler, since every handler uses the views and controller it creates.
 */
package com.evletec.dialer.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.ContactListController;
import com.evletec.dialer.DialKeysView;
import com.evletec.dialer.EditTextDial;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.listener.FlagListener;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.listener.ItemFilter;
import com.evletec.dialer.listener.TextListener;
import com.evletec.dialer_lite.R;

import java.util.ArrayList;

public class DialPadFragment extends Fragment implements OnClickListener, TextListener, IndexListener, ItemFilter, FlagListener {

    /**
     * Package-private because DialTextWatcher reads its visibility to decide whether typed text is
     * reformatted there.
     */
    View dialKeyLayout;
    /**
     * Also read by DialTextWatcher for its context and selection; set in onCreateView before the
     * watcher is attached.
     */
    EditTextDial editText;
    /**
     * Filtered by number or by name from here and from DialTextWatcher.
     */
    ContactListController contactList;

    /**
     * Switched between 1 and 2 by the sort icon; passed to the edit field and used by
     * DialTextWatcher when deciding whether the text is a phone number.
     */
    int sortMode = 2;	// 1: name, 2: number

    private Animation showAnimation;
    private Animation hideAnimation;

    private View bottomLayout;
    private View rootView;

    private DialKeysView dialKeysView;
    /**
     * True while the soft keyboard has been requested; showInput and hideInput act only when it
     * changes.
     */
    private boolean inputActive = false;

    /**
     * Set once in onCreateView from the locale language; picks the Korean variant of the name-sort
     * icon.
     */
    private boolean isKorean = false;


    /**
     * Opens the soft keyboard on the edit field. Visible dial keys are hidden first, without
     * animation, and the bottom bar is hidden while typing.
     */
    private void showInput() {
        if (!inputActive) {
            if (dialKeyLayout.getVisibility() == View.VISIBLE)
                dialKeyLayout.setVisibility(View.GONE);

            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);

            bottomLayout.setVisibility(View.GONE);

            inputActive = true;
        }
    }

    /**
     * Closes the soft keyboard using the field's window token and brings the bottom bar back; it
     * does nothing when input is not active.
     */
    private void hideInput() {
        if (inputActive) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            bottomLayout.setVisibility(View.VISIBLE);

            inputActive = false;
        }
    }

    /**
     * Shows the dial keys with the slide-in animation and hands the key view the root layout
     * again; it does nothing when they are already shown.
     */
    private void showDialKeys() {
        if (dialKeyLayout.getVisibility() == View.GONE) {
            dialKeyLayout.setVisibility(View.VISIBLE);

            dialKeyLayout.startAnimation(showAnimation);

            dialKeysView.setLayoutRoot(rootView);
        }
    }

    /**
     * Hides the dial keys with the exit animation, restores the bottom bar and resets the toolbar
     * icons; it does nothing when they are already hidden.
     */
    private void hideDialKeys() {
        if (dialKeyLayout.getVisibility() == View.VISIBLE) {
            dialKeyLayout.setVisibility(View.GONE);

            dialKeyLayout.startAnimation(hideAnimation);

            bottomLayout.setVisibility(View.VISIBLE);

            updateSortIcons();
        }
    }

    /**
     * Puts back the default time and dial icons and sets the sort icon to match sortMode, choosing
     * the Korean name icon when isKorean is set.
     */
    private void updateSortIcons() {
        ((ImageView)rootView.findViewById(R.id.ivTime)).setImageResource(R.drawable.ic_action_time);
        ((ImageView)rootView.findViewById(R.id.ivDial)).setImageResource(R.drawable.ic_action_dial_pad);

        ImageView iv_sort = rootView.findViewById(R.id.ivSort);
        if(sortMode == 1) {
            if(isKorean) iv_sort.setImageResource(R.drawable.dial_name_ko);
            else iv_sort.setImageResource(R.drawable.dial_name);
        } else {
            iv_sort.setImageResource(R.drawable.dial_number);
        }
    }

    /**
     * Index 0 refreshes this page: the contact list is searched again with the current text, and
     * the speed-dial labels on the keys are reloaded and redrawn. Other indexes are ignored.
     */
    @Override
    public void onIndexChanged(int recentIndex) {

        if(recentIndex == 0) {
            String query = editText.getText().toString();

            if(query == null || query.length() <= 0) {
                query = new String();
            }

            contactList.search(query);

            dialKeysView.loadSpeedDialLabels();
            dialKeysView.invalidate();
        }
    }

    /**
     * Speed dial. It acts only when the field holds exactly one character and a non-empty key
     * label arrives. The label builds the preference key, so label "3" reads "dial3" from the dial
     * preferences. A stored number is called; otherwise a toast says the key is unassigned. In
     * both cases the field is emptied.
     */
    @Override
    public void onItemSelected(String text) {
        if(editText.getText().toString().length() == 1 && text != null && text.length() > 0) {
            Context context = editText.getContext();
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);

            String number = prefs.getString("dial" + text, null);
            if(number != null) {
                CallRecUtils.callNumber(this, number);
            } else {
                Resources res = context.getResources();
                String emsg = res.getString(R.string.speed_dial_unassign_msg);
                Toast.makeText(context, emsg, Toast.LENGTH_SHORT).show();
            }
            editText.setText("");
            editText.setSelection(0, 0);
            editText.invalidate();
        }
    }

    /**
     * Main key handler. With action true, text is a command (send, sms, del, delAll, voc, +) or
     * characters to insert at the cursor, and the result is reformatted with the selection mapped
     * onto it. With action false, text replaces the field whole, formatted, with the cursor at its
     * end. The field is rewritten only when name ends up non-null.
     */
    @Override
    public void onItemSelectedWithFlag(String text, boolean action) {
        String name = null;
        Editable e = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        if(action) {
            if(text.compareTo("send") == 0) {
                CallRecUtils.callNumber(this, e.toString());
            } else if(text.compareTo("sms") == 0) {
                String address = e.toString();
                // Separators are stripped so the SMS address holds only the raw number.
                address = FormatUtils.stripPhoneSeparators(address);
                MainActivity context = (MainActivity)getActivity();
                CallRecUtils.sendSmsToNumber(context, address, contactList.getContactSource());
            } else if(text.compareTo("del") == 0) {
                // With no selection this acts as backspace. A '-' just before the deleted
                // character goes with it: "010-1234" with the cursor at 4 becomes "011234" with
                // the cursor at 2, before reformatting.
                if(end == start) {
                    start--;
                    if(start > 0 && e.charAt(start) == '-') start--;
                }
                if(start >= 0 && end > start) {
                    e.delete(start, end);
                    name = e.toString();
                }

                // A backspace at position 0 deletes nothing and only clamps the cursor back to 0.
                if(start < 0) start = 0;
                end = start;
            } else if(text.compareTo("delAll") == 0) {
                // delAll empties the field and plays the click sound; the cursor goes to 0.
                e.clear();
                start = 0;
                end = start;

                CallRecUtils.playClickSound(editText);
            } else if(text.compareTo("voc") == 0) {
                // Returns without touching the field; the recognised speech is handled later in
                // onActivityResult.
                CallRecUtils.startVoiceRecognition(this, editText.getContext());
                return;
            } else if(text.compareTo("+") == 0) {
                // The + key only turns a '0' just before the cursor into '+', so "0" with the
                // cursor at 1 becomes "+". The cursor does not move, and with nothing before the
                // cursor nothing changes.
                if(start > 0) {
                    if(e.charAt(start-1) == '0') {
                        e.replace(start-1, start, "+");
                    }
                }
            } else {
                // Other text is inserted at the selection start and both selection ends move past
                // it. Any selected text stays in the field.
                e.insert(start, text);
                start += text.length();
                end += text.length();
            }
            // Formatting can add or drop separators, so mapCursorPositions moves the raw cursor to
            // the matching place in the formatted text.
            if(e.length() > 0) {
                name = FormatUtils.formatPhoneNumber(editText.getContext(), e.toString());
                int[] res = FormatUtils.mapCursorPositions(e.toString(), name, start, end);
                start = res[0];
                end = res[1];
            }
        } else {
            // A whole value, such as a picked number, is formatted and the cursor is placed at its
            // end.
            name = FormatUtils.formatPhoneNumber(editText.getContext(), text);
            start = name.length();
            end = name.length();
        }

        if(name != null) {
            editText.setText(name);
            editText.setSelection(start, end);
            editText.invalidate();
        }
    }

    /**
     * Only the first result is used. If it holds only digits, '-' and spaces, its digits are typed
     * as a single key press, so "010 1234-5678" becomes "01012345678"; a result of only separators
     * yields no digits and is ignored. Any other phrase is shown as it is and the contact list is
     * filtered by name.
     */
    public void handleSpeechResults(ArrayList strResults) {
        boolean isNumber = true;
        if(strResults != null && strResults.size() > 0) {
            String result = (String)strResults.get(0);
            if(result != null && result.length() > 0) {
                for(int i=0; i<result.length(); i++) {
                    char ch = result.charAt(i);
                    if((ch < '0' || ch > '9') && ch != '-' && ch != ' ') {
                        isNumber = false;
                        break;
                    }
                }
                if(isNumber) {
                    String voicePhoneNumber = new String();
                    for(int i=0; i<result.length();i++) {
                        char ch = result.charAt(i);
                        if(ch >= '0' && ch <= '9') {
                            voicePhoneNumber += ch;
                        }
                    }
                    if(voicePhoneNumber.length() > 0) {
                        onItemSelectedWithFlag(voicePhoneNumber, true);
                    }
                } else {
                    editText.setText(result);
                    editText.setSelection(result.length(), result.length());
                    contactList.filterByName(result);
                }
            }
        }
    }

    /**
     * The dial keys are hidden in both cases; the flag only decides whether the soft keyboard is
     * opened or closed.
     */
    @Override
    public void onFlagChanged(boolean openKeyboard) {
        if(openKeyboard) {
            showInput();
            hideDialKeys();
        } else {
            hideInput();
            hideDialKeys();
        }
    }

    /**
     * Returns true when this call closed something or the id is not handled here. Id 0 resets an
     * active contact helper and hides visible dial keys, and returns false when neither was open.
     * Id 1 closes an open keyboard and restores the icons, and otherwise returns false.
     */
    @Override
    public boolean accept(int id) {
        boolean accepted = true;
        if(id == 0) {
            accepted = false;
            if(contactList.isHelperActive()) {
                contactList.resetHelper();
                accepted = true;
            }
            if(dialKeyLayout.getVisibility() == View.VISIBLE) {
                hideDialKeys();
                accepted = true;
            }
        } else if(id == 1) {
            if(inputActive) {
                hideInput();
                updateSortIcons();
            } else {
                accepted = false;
            }
        }
        return accepted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1997 is read. Its EXTRA_RESULTS list holds the
        // recognised phrases, best match first.
        if (requestCode == 1997 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            handleSpeechResults(results);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes clicks from the edit field and the three toolbar icons. While the dial keys are
     * visible, the time and sort icons trade roles by key placement: in placements 0 and 2, time
     * opens page 0 and sort sends an SMS, and placement 1 reverses this. Any other placement makes
     * both do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.etName) {
            if(!inputActive) {
                if(contactList.isHelperActive()) {
                    contactList.resetHelper();
                }
                showInput();
            }
        } else if(id == R.id.ivDial) {
            // The dial icon first opens the keys; once they are visible it acts as the call
            // button.
            if(dialKeyLayout.getVisibility() == View.GONE) {
                if(contactList.isHelperActive()) {
                    contactList.resetHelper();
                }
                showDialKeys();
            } else {
                onItemSelectedWithFlag("send", true);
            }
        } else if(id == R.id.ivTime) {
            MainActivity context = (MainActivity)getActivity();
            if(dialKeyLayout.getVisibility() == View.VISIBLE) {
                switch(dialKeysView.getPlacement()) {
                    case 0:
                    case 2:
                        context.pushFragment(0, null);
                        break;
                    case 1:
                        // send SMS
                        onItemSelectedWithFlag("sms", true);
                        break;
                }
            } else {
                context.pushFragment(0, null);
            }
        } else if(id == R.id.ivSort) {
            MainActivity context = (MainActivity)getActivity();
            if(dialKeyLayout.getVisibility() == View.VISIBLE) {
                switch(dialKeysView.getPlacement()) {
                    case 0:
                    case 2:
                        // send SMS
                        onItemSelectedWithFlag("sms", true);
                        break;
                    case 1:
                        context.pushFragment(0, null);
                        break;
                }
            } else {
                // With the keys hidden, the sort icon clears the field and switches between name
                // and number filtering. The list is reset with an empty filter, and the icon and
                // the field's mode are updated to match.
                if(contactList.isHelperActive()) {
                    contactList.resetHelper();
                }

                editText.setText("");
                editText.setSelection(0, 0);
                editText.invalidate();

                ImageView iv_sort = rootView.findViewById(R.id.ivSort);
                if(sortMode == 2) {
                    contactList.filterByName("");
                    sortMode = 1;
                    if(isKorean) iv_sort.setImageResource(R.drawable.dial_name_ko);
                    else iv_sort.setImageResource(R.drawable.dial_name);
                } else {
                    contactList.filterByNumber("");
                    sortMode = 2;
                    iv_sort.setImageResource(R.drawable.dial_number);
                }
                editText.setMode(sortMode);
            }
        }
    }

    /**
     * Builds the views and wires this fragment in as click handler, back-press handler, key event
     * handler and contact callback. The contact list starts filtered by number to match the
     * initial sortMode of 2.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_dial, container, false);

        ThemeColors themeColors = new ThemeColors(rootView.getContext());
        bottomLayout = rootView.findViewById(R.id.layoutBottom);
        themeColors.applyViewBackground(bottomLayout);

        contactList = new ContactListController(rootView, 3, this);
        contactList.setCallback(this);
        contactList.filterByNumber("");

        dialKeysView = rootView.findViewById(R.id.dial_keys_view);
        DisplayMetrics metrics = new DisplayMetrics();
        // The key view gets the density of the current display so it can size its keys.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dialKeysView.setDensity(metrics.density);
        dialKeysView.setEventHandler(this);
        dialKeyLayout = rootView.findViewById(R.id.layoutDailKey);
        dialKeysView.setLayoutRoot(rootView);
        showAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.show_dialkey);
        hideAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.hide_dialkey);

        editText = rootView.findViewById(R.id.etName);
        editText.setBackPressHandler(this);
        editText.setOnClickListener(this);
        editText.setMode(sortMode);
        // The watcher reads editText, dialKeyLayout, contactList and sortMode, so it is attached
        // only after all of them are set.
        editText.addTextChangedListener(new DialTextWatcher(this));

        ((ImageView)rootView.findViewById(R.id.ivDial)).setOnClickListener(this);
        ((ImageView)rootView.findViewById(R.id.ivTime)).setOnClickListener(this);
        ((ImageView)rootView.findViewById(R.id.ivSort)).setOnClickListener(this);

        Resources res = getResources();
        // Only the language part of the locale is compared, so Korean in any region turns on the
        // Korean icon.
        String lang_code = res.getConfiguration().locale.getLanguage();
        if(lang_code.compareTo("ko") == 0) {
            isKorean = true;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }
}
