package com.evletec.dialer;

import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through an SMTP server with login, using STARTTLS when the server offers
 * it. Host, port and account are given by the caller.
 */
public class MailSender extends javax.mail.Authenticator {
    private String user;
    private String password;
    private Session session;

    static {
        // Appended last, so the JVM's own providers still come first.
        Security.addProvider(new JsseProvider());
    }

    public MailSender(String host, int port, String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", String.valueOf(port));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");

        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may hold several addresses separated by commas.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        DataHandler handler = new DataHandler(new ByteArrayDataSource(this, body.getBytes(), "text/plain"));
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setDataHandler(handler);
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        Transport.send(message);
    }
}
