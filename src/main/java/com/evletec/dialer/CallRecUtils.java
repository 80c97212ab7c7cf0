/*
 * Static helpers for a call-recording dialer, covering file protection and list or dialog UI. A
 * recording is protected by AES-encrypting only its first bufferSize bytes in place with a
 * per-install random key. That key lives in SharedPreferences, itself AES-encrypted under a key
 * hashed from the app's signing certificate, so getOrCreateKey, encryptString and decryptString
 * must all see the same signature. The decrypt methods accept only .gre names, the suffix
 * renameToGre produces, and write a playable .3gp or .m4a copy. The label helpers write into a
 * tvLabel view and then ask a HideTimerHandler to hide it a second later, and showPasswordDialog
 * leaves its listener and position in static fields for PasswordCheckListener.
 */
package com.evletec.dialer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evletec.dialer.adapter.ContactAdapter;
import com.evletec.dialer.adapter.DetailAdapter;
import com.evletec.dialer.listener.ValueListener;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CallRecUtils
{
    /**
     * Hangul initial consonants in Unicode jamo order, indexed by toInitialConsonant's syllable
     * arithmetic; the 19 entries match the 19 possible leading consonants.
     */
    private static final String[] consonants =
            {"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};

    /**
     * Length of the encrypted head of each recording and the size of every copy buffer; 20496 is
     * 1281 AES blocks of 16 bytes, so the head decrypts with NoPadding on a block boundary.
     */
    private static int bufferSize = 20496;
    /**
     * Shared with PasswordCheckListener: showPasswordDialog stores the listener and the list
     * position here, and a correct password calls callback.onValueChanged(pendingPosition). Only
     * one pending dialog is tracked; opening another overwrites both.
     */
    static ValueListener	callback = null;
    static int	pendingPosition = 0;

    /**
     * Free bytes on the external storage volume. From API 18 the long getters are used; before
     * that the int block count is cast to long before multiplying, so large volumes don't overflow
     * an int product.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "InflateParams"})
    public static long getFreeStorageBytes()
    {
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
        else
            return (long)stat.getFreeBlocks() * stat.getBlockSize();
    }

    /**
     * Milliseconds from now until a recording made at recordTime should expire, negative once
     * past. keepPeriod 0 to 8 selects 3 days, 1, 2 or 3 weeks, 1, 2, 3 or 6 months, or 1 year; any
     * other value adds nothing, giving recordTime minus now. Example: recorded one day ago with
     * keepPeriod 0 leaves about two days, 172800000 ms.
     */
    @SuppressWarnings("incomplete-switch")
    public static long getRemainingTime(long recordTime, int keepPeriod)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(recordTime);
        switch (keepPeriod)
        {
            case 0:
                cal.add(GregorianCalendar.DATE, 3);
                break;
            case 1:
                // Adding to WEEK_OF_MONTH moves the date by whole 7-day weeks, rolling into later
                // months as needed.
                cal.add(GregorianCalendar.WEEK_OF_MONTH, 1);
                break;
            case 2:
                cal.add(GregorianCalendar.WEEK_OF_MONTH, 2);
                break;
            case 3:
                cal.add(GregorianCalendar.WEEK_OF_MONTH, 3);
                break;
            case 4:
                cal.add(GregorianCalendar.MONTH, 1);
                break;
            case 5:
                cal.add(GregorianCalendar.MONTH, 2);
                break;
            case 6:
                cal.add(GregorianCalendar.MONTH, 3);
                break;
            case 7:
                cal.add(GregorianCalendar.MONTH, 6);
                break;
            case 8:
                cal.add(GregorianCalendar.YEAR, 1);
                break;
        }
        GregorianCalendar nowCal = new GregorianCalendar();

        long delta = cal.getTimeInMillis() - nowCal.getTimeInMillis();
        return delta;
    }

    /**
     * Maps a precomposed Hangul syllable (U+AC00 to U+D7A3) to its initial consonant jamo; any
     * other char is returned unchanged as a one-character string.
     */
    private static String toInitialConsonant(char chr)
    {
        String str = new String();

        if (chr >= 0xAC00 && chr <= 0xD7A3)
        {
            chr -= 0xAC00;
            // Each leading consonant owns 21 vowels times 28 finals, 588 syllables, so the offset
            // divided by 588 is the consonants index. Example: '나' U+B098 gives offset 1176, and
            // 1176 / 588 = 2, which is "ㄴ".
            chr = (char)(chr / (21*28));
            str += consonants[chr];
        }
        else
        {
            str += chr;
        }
        return str;
    }

    /**
     * Decrypts a .gre file beside the original and returns the new path, e.g. "/rec/a.gre" becomes
     * "/rec/a.m4a". Non-.gre names come back unchanged. Returns null for an empty name, a missing
     * file or a failed decrypt. type 1 or 2 selects .3gp, anything else .m4a.
     */
    public static String	decryptRecording(Context context, String fileName, int type)
    {
        String	oldName = null;

        if (fileName == null || fileName.length() <= 0)
            return null;

        String	ext = getExtension(fileName);
        if (ext == null || !ext.equals("gre"))
            return fileName;

        File file = new File(fileName);
        if (!file.isFile())
            return null;

        // The extension check above guarantees a '.', so this strips the ".gre" suffix before the
        // new one is appended.
        oldName = fileName.substring(0, fileName.lastIndexOf('.'));
        if (type == 1 || type == 2)
            oldName += ".3gp";
        else
            oldName += ".m4a";

        File	dec = new File(oldName);
        if (!decryptFile(context, file, dec))
            oldName = null;

        return oldName;
    }

    /**
     * Same as decryptRecording, but writes the decrypted copy into the app's cache directory, the
     * external cache when latest is true and the internal one otherwise, keeping the source's base
     * name. Non-.gre names come back unchanged; empty names, missing files and failed decrypts
     * give null.
     */
    public static String	decryptRecordingToCache(Context context, String fileName, int type, boolean latest)
    {
        String	oldName = null;

        if (fileName == null || fileName.length() <= 0)
            return null;

        String	ext = getExtension(fileName);
        if (ext == null || !ext.equals("gre"))
            return fileName;

        File file = new File(fileName);
        if (!file.isFile())
            return null;

        oldName = fileName.substring(0, fileName.lastIndexOf('.'));
        // Keeps the leading '/' of the base name, so appending it to a cache dir path forms a
        // child path: "/rec/a.gre" gives "/a", then "<cacheDir>/a" plus the .3gp or .m4a suffix.
        String	name = oldName.substring(oldName.lastIndexOf('/'), oldName.length());
        if (latest)
            oldName = context.getExternalCacheDir() + name;
        else
            oldName = context.getCacheDir() + name;

        if (type == 1 || type == 2)
            oldName += ".3gp";
        else
            oldName += ".m4a";

        File	dec = new File(oldName);
        if (!decryptFile(context, file, dec))
            oldName = null;

        return oldName;
    }

    /**
     * Shows time as a formatted timestamp in the tvLabel child of v, then restarts the hide
     * countdown.
     */
    public static void updateLabel(long time, View v, HideTimerHandler handler)
    {
        TextView	view = v.findViewById(R.id.tvLabel);
        String text = FormatUtils.formatTimestamp(view.getContext(), time, 2, 0);
        view.setText(text);

        // what 1 with arg1 1000 tells HideTimerHandler to hide the label 1000 ms from now, either
        // starting its timer thread or only moving the wake time.
        Message msg = Message.obtain(handler, 1, 1000, 0);
        handler.sendMessage(msg);
    }

    /**
     * Launches the system speech recognizer for Korean from the fragment; the result arrives in
     * that fragment's onActivityResult under request code 1997.
     */
    public static void startVoiceRecognition(Fragment fragment, Context context)
    {
        Intent	i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "지금 말하기");
        fragment.startActivityForResult(i, 1997);
    }

    /**
     * Places a call straight away (ACTION_CALL, not the dial pad), which needs the CALL_PHONE
     * permission; a null fragment or an empty number does nothing.
     */
    public static void callNumber(Fragment f, String number)
    {
        if (f == null || number == null || number.isEmpty())
            return;

        Intent	i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        f.startActivity(i);
    }

    /**
     * Shows or hides the banner according to the "AdView" setting, which counts as true when never
     * written. A null adView is tolerated on both paths.
     */
    public static void loadAd(Context context, AdView adView)
    {
        SharedPreferences	pref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        boolean openAd = pref.getBoolean("AdView", true);

        if (openAd)
        {
            // The emulator and the listed device IDs are registered as test devices, so requests
            // from them are served test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("F827163FF3F1BF7C4C7595CE158E11CD")
                    .addTestDevice("BC0671C4E4B90C307544804A8CFB84FF")
                    .addTestDevice("7F7AE9C85CCB0F481C8EA7ADA2A25CAD")
                    .build();
            if (adView != null)
            {
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (adView != null)
                adView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a numeric password dialog whose OK button checks the input through
     * PasswordCheckListener and whose other button runs EmailSendListener.
     */
    public static void showPasswordDialog(Context context, ValueListener listener, int position)
    {
        AlertDialog.Builder	builder = new AlertDialog.Builder(context);
        // Must be set before the dialog is shown; the OK listener reads these static fields, not
        // values captured in its constructor.
        callback = listener;
        pendingPosition = position;
        EditText passwordBox = new EditText(context);
        // Digits-only keyboard with the entered characters masked.
        passwordBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(passwordBox);
        passwordBox.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setTitle(context.getString(R.string.rec_password_input));
        builder.setPositiveButton(context.getString(R.string.op_ok), new PasswordCheckListener(passwordBox))
                .setNegativeButton(context.getString(R.string.rec_password_send), new EmailSendListener(passwordBox));

        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to open with the dialog so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }

    /**
     * Context variant of callNumber, with the same ACTION_CALL behaviour and the same silent
     * return on a null context or an empty number.
     */
    public static void callNumber(Context context, String number)
    {
        if (context == null || number == null || number.isEmpty())
            return;

        Intent	i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        context.startActivity(i);
    }

    /**
     * Labels the view with the start time of the entry at lm.findFirstVisibleItemPosition(), after checking that position
     * against the adapter size.
     */
    public static void updateRecyclerLabel(RecyclerView recycler, DetailAdapter adapter, View v, HideTimerHandler handler)
    {
        // The cast requires the recycler to use a LinearLayoutManager or a subclass; any other
        // manager throws ClassCastException.
        LinearLayoutManager	lm = (LinearLayoutManager)recycler.getLayoutManager();
        int pos = lm.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is laid out, which
        // this check rejects.
        if(pos >= 0 && pos < adapter.getItemCount())
        {
            LogEntry entry = adapter.getItem(pos);
            if(entry != null)
            {
                updateLabel(entry.getStartTime(), v, handler);
            }
        }
    }

    /**
     * Plays the key-click sound on v 10 ms later through ClickSoundTask.
     */
    public static void playClickSound(View v)
    {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread.
        Handler h = new Handler();

        h.postDelayed(new ClickSoundTask(v), 10);
    }

    /**
     * ListView counterpart of updateRecyclerLabel: labels the start time of the first visible row;
     * the adapter's items must be LogEntry objects or the cast throws.
     */
    public static void updateListLabel(ListView list, BaseAdapter adapter, View v, HideTimerHandler handler)
    {
        int pos = list.getFirstVisiblePosition();
        int last = list.getCount();
        if(pos >= 0 && pos < last)
        {
            LogEntry entry = (LogEntry)adapter.getItem(pos);
            if(entry != null)
            {
                updateLabel(entry.getStartTime(), v, handler);
            }
        }
    }

    /**
     * Shows the initial consonant of the first visible contact group's label, e.g. "김" shows "ㄱ"
     * while a Latin "A" stays "A"; a null or empty label leaves the view untouched and the hide
     * timer unarmed.
     */
    public static void updateSectionLabel(ListView listView, ContactAdapter contactAdapter, View v, HideTimerHandler timerHandler)
    {
        int pos = listView.getFirstVisiblePosition();
        // The adapter must return ItemGroup items at the first visible position.
        ItemGroup item = (ItemGroup)contactAdapter.getItem(pos);
        String	initial = item.getLabel();
        if (initial == null || initial.length() <= 0)
            return;

        TextView view = v.findViewById(R.id.tvLabel);
        char	label = initial.charAt(0);
        view.setText(CallRecUtils.toInitialConsonant(label));

        Message msg = Message.obtain(timerHandler, 1, 1000, 0);
        timerHandler.sendMessage(msg);
    }

    /**
     * Finds which of contact's entries equals number and records that index through setScore.
     * Builds a title from the SMS label plus the contact's label or, for an unlabeled contact, the
     * localized number, then opens the record detail.
     */
    public static void setSmsLabel(MainActivity context, String number, ItemGroup contact)
    {
        int index;
        for(index = 0;index < contact.getNameCount();index++)
        {
            String phone = contact.getName(index);
            if(number.equals(phone))
                break;
        }
        // No match leaves index equal to getNameCount; resetting to 0 makes the first entry the
        // chosen one.
        if(index >= contact.getNameCount())
            index = 0;
        contact.setScore(index);

        String	name = context.getString(R.string.cn_sms) + "  ";
        String	personName = contact.getLabel();
        if(personName != null)
            name += personName;

        if(number != null && personName == null)
            name += FormatUtils.formatPhoneNumberLocalized(context, number, false);

        context.showRecordDetail(contact, name);
    }

    /**
     * Opens the SMS detail for a number, using the cached contact when one matches; null or empty
     * input is ignored.
     */
    public static void sendSmsToNumber(MainActivity context, String phoneNumber, ContactsCache contactCache)
    {
        if(context == null || phoneNumber == null || contactCache == null || phoneNumber.length() <= 0)
            return;

        ItemGroup contact = contactCache.getContactByPhone(phoneNumber);
        if(contact == null)
        {
            // An unknown number gets a new ItemGroup with id -1 built from the number alone, so
            // the detail still opens.
            contact = new ItemGroup(-1, null, new String[] {phoneNumber});
        }
        setSmsLabel(context, phoneNumber, contact);
    }

    // Only the first bufferSize bytes are encrypted; the rest of the file is copied as is.
    private static boolean	decryptFile(Context context, File src, File dest)
    {
        // A null key skips all work, so saveSize stays 0 and the method reports failure.
        byte[] keyArray = getOrCreateKey(context);
        int readSize = bufferSize;
        int saveSize = 0;
        try
        {
            if(keyArray != null)
            {
                // Any output left by an earlier decrypt is removed before writing.
                if(dest.exists())
                    dest.delete();

                FileInputStream in = new FileInputStream(src);
                FileOutputStream out = new FileOutputStream(dest);

                SecretKeySpec skeySpec = new SecretKeySpec(keyArray, "AES");
                // encryptFile keeps only bufferSize bytes of a longer file's head: its padding
                // block is gone.
                Cipher cipher = Cipher.getInstance(src.length() > bufferSize ? "AES/ECB/NoPadding" : "AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                CipherInputStream cin = new CipherInputStream(in, cipher);
                byte[] buffer = new byte[bufferSize];
                int ndx;

                // readSize counts down from bufferSize, so at most bufferSize decrypted bytes
                // leave this loop; saveSize totals them and decides the return value.
                while ((ndx = cin.read(buffer, 0, readSize)) != -1)
                {
                    out.write(buffer, 0, ndx);
                    readSize -= ndx;
                    saveSize += ndx;
                    if(readSize <= 0)
                        break;
                }
                cin.close();

                // The tail after the encrypted head (bufferSize bytes) is copied from src
                // unchanged, matching encryptFile, which rewrites only the head. A shorter file
                // was encrypted whole, padding included, and has no tail.
                if(saveSize > 0)
                {
                    in = new FileInputStream(src);
                    // Skips exactly bufferSize bytes of ciphertext, the length encryptFile wrote
                    // back over the head.
                    in.skip(bufferSize);

                    while ((ndx = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, ndx);
                    }
                    in.close();
                }

                out.flush();
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any I/O or cipher failure makes the method return false.
            saveSize = 0;
        }

        return (saveSize > 0);
    }

    /**
     * True only for a non-empty path naming something that exists, file or directory.
     */
    public static boolean fileExists(String filePath)
    {
        boolean bExists = false;

        if (filePath != null && filePath.length() > 0)
        {
            try
            {
                File file = new File(filePath);

                if (file != null && file.exists())
                {
                    bExists = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return bExists;
    }

    /**
     * True when every char is a digit or '-', e.g. "010-1234" gives true and "+8210" false. For a
     * null or empty number the result depends only on match_length: false when it is 1, true
     * otherwise.
     */
    public static boolean	isPhoneNumber(String number, int match_length)
    {
        if(number == null || number.length() <= 0)
        {
            if(match_length == 1)
                return false;
            else
                return true;
        }
        boolean find = true;

        for(int idx = 0;idx < number.length();idx++)
        {
            char c = number.charAt(idx);
            if((c >= '0' && c <= '9') || c == '-')
            {

            }
            else
            {
                find = false;
                break;
            }
        }

        return find;
    }

    /**
     * Returns the raw 128-bit AES key for recordings. The first call generates it with
     * SecureRandom, Base64-encodes it, encrypts that text with the signature key and stores it
     * under "key_string"; later calls reverse those steps. Because the stored form depends on the
     * signing certificate, a build signed differently can't recover it.
     */
    @SuppressLint("TrulyRandom")
    private static byte[] getOrCreateKey(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        String keyString = pref.getString("key_string", "");
        byte[] keyArray = null;

        if (keyString.length() <= 0)
        {
            String  encodedKey = null;
            SecureRandom random = new SecureRandom();
            KeyGenerator keyGen;

            try
            {
                keyGen = KeyGenerator.getInstance("AES");
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                return  null;
            }
            keyGen.init(128, random);

            SecretKey  key = keyGen.generateKey();
            keyArray = key.getEncoded();
            encodedKey = Base64.encodeToString(keyArray, Base64.DEFAULT);
            encodedKey = encryptString(context, encodedKey);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("key_string", encodedKey);
            // commit writes synchronously, so the key is on disk before it is returned to be used.
            editor.commit();
        }
        else
        {
            keyString = decryptString(context, keyString);
            keyArray = Base64.decode(keyString, Base64.DEFAULT);
        }

        return keyArray;
    }

    /**
     * Text after the last '.', or null when there is none: "/rec/a.gre" gives "gre".
     */
    public static String getExtension(String filePath)
    {
        if (filePath == null)
            return null;
        int index = filePath.lastIndexOf('.');
        return (index != -1 ? filePath.substring(index + 1, filePath.length()) : null);
    }

    // Key derived from the SHA-256 of the app's first signing certificate.
    private static SecretKey getSignatureKey(Context context)
    {
        try
        {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sig = packageInfo.signatures;

            // Returns inside the first iteration, so only the first certificate counts, and an
            // empty array falls through to null.
            for (int i = 0; i < sig.length; ++i)
            {
                Signature signature = sig[i];
                byte[] certificate = signature.toByteArray();
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(certificate);
                // SHA-256 yields 32 bytes, so this is a 256-bit AES key.
                return new SecretKeySpec(digest.digest(), "AES");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // Encrypts only the first bufferSize bytes of the file in place.
    public static void	encryptFile(Context context, String originalPath)
    {
        // Creates the key on first use, so the first encryption also stores it; without a key or a
        // path the file is left untouched.
        byte[] keyArray = getOrCreateKey(context);
        int saveSize = 0;

        if(keyArray == null || originalPath == null || originalPath.length() <= 0)
            return;

        // Fixed scratch file in the internal cache that holds the encrypted head; it is deleted at
        // the end of the success path.
        String	newPath = context.getCacheDir() + "/enc.gre";
        try
        {
            // "rw" lets the same handle read the head and then overwrite it in place.
            RandomAccessFile origin = new RandomAccessFile(originalPath, "rw");
            FileOutputStream out = new FileOutputStream(newPath);

            SecretKeySpec skeySpec = new SecretKeySpec(keyArray, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            CipherOutputStream cout = new CipherOutputStream(out, cipher);

            byte[] buffer = new byte[bufferSize];
            int readSize = bufferSize;
            int ndx;

            while ((ndx = origin.read(buffer, 0, readSize)) != -1)
            {
                cout.write(buffer, 0, ndx);
                readSize -= ndx;
                saveSize += ndx;
                if(readSize <= 0)
                    break;
            }
            cout.flush();
            cout.close();

            if(saveSize > 0)
            {
                origin.seek(0);
                FileInputStream in = new FileInputStream(newPath);

                // Reads back at most bufferSize bytes. A 30000-byte recording gets its first 20496
                // bytes replaced by the first 20496 of the 20512-byte padded ciphertext, length
                // unchanged, while a 100-byte file is overwritten by all 112 padded bytes and
                // grows.
                ndx = in.read(buffer, 0, bufferSize);
                if(ndx != -1)
                {
                    origin.write(buffer, 0, ndx);
                }
                in.close();
            }

            origin.close();
            File file = new File(newPath);
            file.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * AES-encrypts the string's bytes, in the platform default charset, under the signature key
     * and returns Base64 text. Null or empty input, or any failure, including a missing signature
     * key, gives null.
     */
    public static String encryptString(Context context, String strToEncrypt)
    {
        if(strToEncrypt == null || strToEncrypt.length() == 0)
            return null;

        String encryptedString = null;

        try
        {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, getSignatureKey(context));
            byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes());
            // Base64.DEFAULT wraps long output with newlines, which the matching Base64.decode in
            // decryptString accepts.
            encryptedString = new String(Base64.encodeToString(encrypted, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return encryptedString;
    }

    /**
     * Swaps the extension for .gre, e.g. "/rec/a.m4a" to "/rec/a.gre", and renames the file on
     * disk; the new path is returned whatever renameTo reports.
     */
    public static String renameToGre(String fullPath)
    {
        String	newName = fullPath.substring(0, fullPath.lastIndexOf('.')) + ".gre";

        File	oldFile = new File(fullPath);
        File    newFile = new File(newName);

        oldFile.renameTo(newFile);
        return newName;
    }

    /**
     * Inverse of encryptString: Base64-decodes, decrypts with the signature key and reads the
     * bytes as UTF-8. Null or empty input, a different key or corrupt text give null, which
     * PasswordCheckListener treats as a mismatch.
     */
    public static String decryptString(Context context, String strToDecrypt)
    {
        if(strToDecrypt == null || strToDecrypt.length() == 0)
            return null;

        String decryptedString = null;

        try
        {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, getSignatureKey(context));
            byte[] decrypted = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
            decryptedString = new String(decrypted, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return decryptedString;
    }
}
