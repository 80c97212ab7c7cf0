/*
 * Holds one message's subject, body, sender and recipients for a single sendMail call made when
 * the thread runs.
 */
package com.evletec.dialer;

import android.util.Log;

/**
 * Sends the PIN mail off the main thread.
 */
class PasswordMailTask implements Runnable {
    final MailSender sender;
    final String subject;
    final String body;
    final String from;
    final String to;

    PasswordMailTask(MailSender sender, String subject, String body, String from, String to) {
        this.sender = sender;
        this.subject = subject;
        this.body = body;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        try {
            sender.sendMail(subject, body, from, to);
        } catch (Exception e) {
            // Any failure, such as a network or login error, is only logged; the service that
            // started the thread gets no result.
            Log.e("CallRecService", "sending the password failed", e);
        }
    }
}
