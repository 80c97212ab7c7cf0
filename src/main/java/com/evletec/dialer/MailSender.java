package com.evletec.dialer;

/**
 * Sends mail through SMTP. (skeleton: completed by the recording work)
 */
public class MailSender extends javax.mail.Authenticator {
}
