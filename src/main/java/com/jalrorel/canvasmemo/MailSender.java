/*
 * Sends plain-text mail through an authenticated SMTP session. The constructor stores the id and
 * password and builds the session with this object as its Authenticator. sendMail builds a
 * MimeMessage on that session, and Transport.send asks getPasswordAuthentication for the stored
 * credentials.
 */
package com.jalrorel.canvasmemo;

import android.content.Context;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Supplies the id and password given at construction as SMTP credentials for a session that uses
 * SSL with authentication, on the host and port of the system properties canvasmemo.smtp.host and
 * canvasmemo.smtp.port (smtp.gmail.com and 465 by default).
 */
public class MailSender extends Authenticator {

    /**
     * Session property keys; STARTTLS and the SSL socket factory are both set, on the same port.
     */
    private final String TTLS = "mail.smtp.starttls.enable";
    private final String PROTOCOL = "mail.transport.protocol";
    private final String HOST_ADDR = "mail.smtp.host";
    private final String TRUE = "true";
    private final String PORT = "mail.smtp.port"; 
    private final String AUTH = "mail.smtp.auth";
    private final String SOCKET = "mail.smtp.socketFactory.class";
    private final String SOCKET_PORT = "mail.smtp.socketFactory.port";
    private final String SOCKET_CLASS = "javax.net.ssl.SSLSocketFactory";
    private final String MAIL_MIME = "text/plain";
    /**
     * The id serves both as the login name and as the From address.
     */
    private final String ID;
    private final String PW;
    
    private Context mContext;
    private Session mSession;
    
    /**
     * Read once, when the instance is created.
     */
    private String host = System.getProperty("canvasmemo.smtp.host", "smtp.gmail.com");
    private String port = System.getProperty("canvasmemo.smtp.port", "465");
    private String smtp = "smtp";
    
    public MailSender(Context con,String id,String pw) {
        
        mContext = con;
        ID = id;
        PW = pw;
        
        Properties props = new Properties();
        
        props.put(TTLS, TRUE);
        props.put(PROTOCOL, smtp);
        props.put(HOST_ADDR, host);
        props.put(PORT, port); 
        props.put(AUTH, TRUE);
        props.setProperty(SOCKET, SOCKET_CLASS);
        props.setProperty(SOCKET_PORT, port);
        
        mSession = Session.getInstance(props,this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(ID, PW);
    }


    /**
     * Synchronized, so one instance sends one message at a time. Returns false when the message
     * could not be sent.
     */
    public synchronized boolean sendMail(String subject, String content, String senderName, String recipients){
        
        try {
            MimeMessage message = new MimeMessage(mSession);
            
            // The content is turned into bytes with the platform default charset.
            DataHandler handler = new DataHandler(
                    new MailContentDataSource(content.getBytes(), MAIL_MIME));
            
            InternetAddress sender = new InternetAddress();
            sender.setAddress(ID);
            sender.setPersonal(senderName);
            
            message.setFrom(sender);
            message.setSubject(subject);
            message.setDataHandler(handler);
            message.setSentDate(new Date());
            // A comma after the first character makes the string a list, so "a@x,b@y" gives two
            // recipients; anything else is one address.
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            
            Transport.send(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
}
