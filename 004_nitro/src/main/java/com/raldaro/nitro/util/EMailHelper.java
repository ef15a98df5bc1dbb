/*
 * Sends one e-mail whose whole setup comes from a Properties object. sendMail logs the settings
 * without the password, checks the host, sender and recipient, builds a javax.mail Session from
 * the same properties, connects a Transport, builds the message and sends it over that connection.
 * A null attachment gives a single-part message whose body is plain text or HTML; otherwise the
 * message has two parts, the text body and the attachment bytes. The helpers keep no state beyond
 * the static logger, and each call builds its own session and connection.
 */
package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public final class EMailHelper {
    public static final String MAIL_STORE_PROTOCOL_SMTP = "smtp";

    public static final String MAIL_STORE_PROTOCOL_IMAP4 = "imap4";

    public static final String MAIL_TRANSPORT_PROTOCOL_SMTP = "smtp";

    public static final String MAIL_TRANSPORT_PROTOCOL_IMAP4 = "imap4";

    public static final String MAIL_TRANSPORT_PROTOCOL_POP3 = "pop3";

    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    public static final String DEFAULT_CONTENT_TYPE = CONTENT_TYPE_TEXT_PLAIN;

    /**
     * Keys read from the settings passed to sendMail; the whole object also builds the Session, so
     * the standard mail.* keys among them reach javax.mail as well.
     */
    public static final String MAIL_TRANSPORT_PROTOCOL = "mail.transport.protocol";

    public static final String MAIL_HOST = "mail.host";

    public static final String MAIL_STORE_PROTOCOL = "mail.store.protocol";

    public static final String MAIL_USER = "mail.user";

    public static final String MAIL_FROM = "mail.from";

    public static final String MAIL_PROTOCOL_HOST = "mail.protocol.host";

    public static final String MAIL_PROTOCOL_USER = "mail.protocol.user";

    public static final String MAIL_DEBUG = "mail.debug";

    public static final String MAIL_RECIPIENT = "mail.recipient";

    public static final String MAIL_CONTENT_TYPE = "mail.content.type";

    public static final String MAIL_PORT = "mail.port";

    public static final String MAIL_PASSWORD = "mail.password";

    public static final String MAIL_CC = "mail.cc";

    public static final String MAIL_BCC = "mail.bcc";

    public static final String MAIL_SUBJECT = "mail.subject";

    public static final String MAIL_MESSAGE = "mail.message";

    public static final String MAIL_ATTACHMENT = "mail.attachment";

    public static final String MAIL_ATTACHMENT_FILE_NAME = "mail.attachment.file.name";

    public static final String MAIL_ATTACHMENT_MIME_TYPE = "mail.attachment.mime.type";

    private static final LogCategory CAT = LogCategory.getInstance(EMailHelper.class);

    /*
     * HTML DataSource class to facilitate sending email with HTML content.
     */
    private static class HTMLDataSource implements DataSource {
        /**
         * Body text served as HTML, kept as given and turned into bytes on each read.
         */
        private final String mHtmlStr;

        public HTMLDataSource(final String htmlStr) {
            mHtmlStr = htmlStr;
        }

        // Return html string in an InputStream.
        // A new stream must be returned each time.
        public InputStream getInputStream() throws IOException {
            // A null body fails only when read; setPartTextContent passes an empty string instead
            // of null, so that path never reaches this throw.
            if (mHtmlStr == null) {
                throw new IOException("Null HTML!");
            }
            return new ByteArrayInputStream(mHtmlStr.getBytes());
        }

        public OutputStream getOutputStream() throws IOException {
            // Read-only: the body can be read out for sending but never written into.
            throw new IOException("This DataHandler cannot write HTML!");
        }

        public String getContentType() {
            // Fixed type, so this part is labeled text/html whatever the settings hold.
            return "text/html";
        }

        public String getName() {
            return "JAF text/html dataSource to send e-mail only!";
        }
    }

    /**
     * Same as sendMail with a null attachment, which yields a single-part message.
     */
    public static void sendMailWithoutAttachment(final Properties mailConfigProps) throws MessagingException {
        sendMail(mailConfigProps, null);
    }

    /**
     * Steps run in a fixed order: log, validate, connect, then build the message. Bad settings
     * therefore fail with IllegalArgumentException before any network work, and a connection
     * failure happens before the message is built.
     */
    public static void sendMail(final Properties mailConfigProps, final byte[] attachment)
            throws MessagingException {

        logParams(mailConfigProps);
        validateParams(mailConfigProps);

        // Session.getInstance makes a new session from these settings rather than the shared
        // default one, so each call uses its own host, protocol and debug flag.
        final Session session = Session.getInstance(mailConfigProps);

        final Transport transport = prepareTransport(session, mailConfigProps);

        Message message;
        // Only a null attachment selects the single-part path; any other array, even an empty one,
        // builds a two-part message.
        if (attachment == null) {
            message = prepareMessage(session, mailConfigProps);
        }
        else {
            try {
                message = prepareMultipartMessage(session, mailConfigProps, attachment);
            }
            catch (IOException e) {
                // An IOException from building the two-part message is rewrapped, so callers
                // handle a single exception type.
                throw new MessagingException("Could not open the attachment.", e);
            }
        }
        CAT.debug("Sending out email message to " + Arrays.toString(message.getAllRecipients()) + " ...");
        // send over the already connected transport so the configured port and credentials are used
        message.saveChanges();
        // The recipient list here is the To list plus any Cc and Bcc set in setMessageAttributes.
        transport.sendMessage(message, message.getAllRecipients());
        transport.close();
    }

    private static Message prepareMultipartMessage(final Session session,
                                                   final Properties mailConfigProps,
                                                   final byte[] attachment) throws MessagingException, IOException {

        Message message = new MimeMessage(session);
        setMessageRecipients(mailConfigProps, message);
        // Recipients go first, then sender, Cc, Bcc, subject and date, the same steps
        // prepareMessage takes.
        message = setMessageAttributes(message,
                                       mailConfigProps.getProperty(MAIL_FROM),
                                       mailConfigProps.getProperty(MAIL_CC),
                                       mailConfigProps.getProperty(MAIL_BCC),
                                       mailConfigProps.getProperty(MAIL_SUBJECT));

        final Multipart multipart = new MimeMultipart();

        BodyPart messageBodyPart = new MimeBodyPart();
        // A missing message text becomes an empty body.
        final String text = mailConfigProps.getProperty(MAIL_MESSAGE) == null ? "" : mailConfigProps
                .getProperty(MAIL_MESSAGE);
        // The content type comes from the settings, defaulting to plain text when missing, without
        // the plain-or-HTML check used for single-part mail.
        final DataSource msgSource = new ByteArrayDataSource(text, mailConfigProps.getProperty(MAIL_CONTENT_TYPE,
                                                                                               DEFAULT_CONTENT_TYPE));
        messageBodyPart.setDataHandler(new DataHandler(msgSource));
        multipart.addBodyPart(messageBodyPart);

        // The second part carries the raw attachment bytes with the configured MIME type and file
        // name.
        messageBodyPart = new MimeBodyPart();
        final DataSource source = new ByteArrayDataSource(attachment, mailConfigProps
                .getProperty(MAIL_ATTACHMENT_MIME_TYPE));
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(mailConfigProps.getProperty(MAIL_ATTACHMENT_FILE_NAME));
        multipart.addBodyPart(messageBodyPart);

        message.setContent(multipart);
        return message;
    }

    private static void logParams(final Properties mailConfigProps) {
        // keep the password out of the logged session properties
        final Properties loggedProps = (Properties) mailConfigProps.clone();
        // Removing from the clone, not the original, keeps the password available for the later
        // transport connect.
        loggedProps.remove(MAIL_PASSWORD);
        // The copy still holds mail.recipient, mail.message and the other keys, so those values
        // appear twice: once in the property dump and again in the named list.
        CAT.debug("Requested to send email ..." + "\nmail session properties :\n" + loggedProps.toString()
                + "\n" + "other properties :\n" + "recipient=" + mailConfigProps.getProperty(MAIL_RECIPIENT)
                + ", " + "contentType=" + mailConfigProps.getProperty(MAIL_CONTENT_TYPE) + ", " + "port="
                + mailConfigProps.getProperty(MAIL_PORT) + ", " + "password not displayed, " + "cc="
                + mailConfigProps.getProperty(MAIL_CC) + ", " + "bcc=" + mailConfigProps.getProperty(MAIL_BCC)
                + ", " + "subject=" + mailConfigProps.getProperty(MAIL_SUBJECT) + ", " + "text="
                + mailConfigProps.getProperty(MAIL_MESSAGE));
    }

    /**
     * Builds a single-part message; saveChanges here fixes its headers, and sendMail calls it
     * again before sending.
     */
    private static Message prepareMessage(final Session session, final Properties mailConfigProps)
            throws MessagingException {

        Message message = new MimeMessage(session);
        setMessageRecipients(mailConfigProps, message);
        message = setMessageAttributes(message,
                                       mailConfigProps.getProperty(MAIL_FROM),
                                       mailConfigProps.getProperty(MAIL_CC),
                                       mailConfigProps.getProperty(MAIL_BCC),
                                       mailConfigProps.getProperty(MAIL_SUBJECT));

        setPartTextContent(mailConfigProps, message);
        message.saveChanges();
        return message;
    }

    /**
     * Picks the body type from mail.content.type, matching exactly text/plain or text/html,
     * case-sensitively. Anything else, including a missing value or text/HTML, falls back to plain
     * text.
     */
    private static void setPartTextContent(final Properties mailConfigProps, final Part message)
            throws MessagingException {
        String text = mailConfigProps.getProperty(MAIL_MESSAGE);
        text = text == null ? "" : text;
        final String contentType = mailConfigProps.getProperty(MAIL_CONTENT_TYPE);
        if (CONTENT_TYPE_TEXT_PLAIN.equals(contentType)) {
            message.setContent(text, CONTENT_TYPE_TEXT_PLAIN);
        }
        else if (CONTENT_TYPE_TEXT_HTML.equals(contentType)) {
            // HTML goes through HTMLDataSource, so the part is tagged text/html.
            message.setDataHandler(new DataHandler(new HTMLDataSource(text)));
        }
        else {
            message.setContent(text, CONTENT_TYPE_TEXT_PLAIN);
        }
    }

    private static void setMessageRecipients(final Properties mailConfigProps, final Message message)
            throws MessagingException {
        // Parsing is strict and splits a comma-separated list, so a value with two comma-separated
        // addresses gives two To recipients.
        final InternetAddress[] addresses = InternetAddress.parse(mailConfigProps.getProperty(MAIL_RECIPIENT));
        message.setRecipients(Message.RecipientType.TO, addresses);
    }

    private static Transport prepareTransport(final Session session, final Properties mailConfigProps)
            throws MessagingException {
        // The protocol name comes from mail.transport.protocol, for example smtp.
        final Transport transport = session.getTransport(mailConfigProps.getProperty(MAIL_TRANSPORT_PROTOCOL));
        int p = 0;
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric port. So
            // "25" connects on port 25, while null or "abc" takes the fallback below.
            p = Integer.parseInt(mailConfigProps.getProperty(MAIL_PORT));

            transport.connect(mailConfigProps.getProperty(MAIL_HOST),
                              p,
                              mailConfigProps.getProperty(MAIL_USER),
                              mailConfigProps.getProperty(MAIL_PASSWORD));
        }
        catch (final NumberFormatException nfe) {
            nfe.getMessage();
            // The fallback connects without a port, so the default port for the protocol is used.
            transport.connect(mailConfigProps.getProperty(MAIL_HOST),
                              mailConfigProps.getProperty(MAIL_USER),
                              mailConfigProps.getProperty(MAIL_PASSWORD));
        }
        return transport;
    }

    /**
     * Checks run in order and the first failure throws, so with both host and sender missing only
     * the host error is reported.
     */
    private static void validateParams(final Properties mailConfigProps) {
        if (mailConfigProps.getProperty(MAIL_HOST) == null || mailConfigProps.getProperty(MAIL_HOST).equals("")) {
            throw new IllegalArgumentException("Mail server is mandatory and has to be specified!");
        }
        else if (mailConfigProps.getProperty(MAIL_FROM) == null || mailConfigProps.getProperty(MAIL_FROM).equals("")) {
            throw new IllegalArgumentException("Sender is mandatory and has to be specified.");
        }
        else if (!mailConfigProps.getProperty(MAIL_FROM).matches("^.*@.*\\..*$")) {
            throw new IllegalArgumentException("Sender is not a valid e-mail address.");
        }
        else if (mailConfigProps.getProperty(MAIL_RECIPIENT) == null
                || mailConfigProps.getProperty(MAIL_RECIPIENT).equals("")) {
            throw new IllegalArgumentException("Recipient is mandatory and has to be specified.");
        }
    }

    /**
     * Sets the sender, optional Cc and Bcc, subject and send date, and returns the same message
     * object it was given.
     */
    private static Message setMessageAttributes(final Message message,
                                                final String from,
                                                final String cc,
                                                final String bcc,
                                                final String subject) throws MessagingException {
        message.setFrom(new InternetAddress(from));
        // Empty or missing Cc and Bcc are skipped; when present they are parsed leniently, unlike
        // the strict To list.
        if (cc != null && !cc.equals("")) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
        }
        if (bcc != null && !bcc.equals("")) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
        }
        // A missing subject becomes empty rather than leaving the header unset.
        message.setSubject(subject == null ? "" : subject);
        // The date is stamped when the message is built, before the send.
        message.setSentDate(new Date());
        return message;
    }

    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private EMailHelper() {
    }

}
