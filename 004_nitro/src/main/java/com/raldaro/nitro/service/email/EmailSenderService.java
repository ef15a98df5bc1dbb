/*
 * Sends email requests through a Spring JavaMailSender that is built lazily from values read from
 * the registry service. createJavaMailSender reads the protocol, port, host, timeouts,
 * credentials, debug, STARTTLS and SSL settings, and falls back to defaults when an optional value
 * is missing or unusable. getJavaMailSender caches the result under the object lock. startService
 * subscribes this object to registry notifications, and each notification clears the cache so that
 * the next send rebuilds the sender from current values. setRegistryService must be called before
 * startService or sendMail, because both dereference the registry.
 */
package com.raldaro.nitro.service.email;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.email.EmailException;
import com.raldaro.nitro.service.sl.interfaces.email.EmailRequest;
import com.raldaro.nitro.service.sl.interfaces.email.EmailService;

import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.util.StringUtils;

public class EmailSenderService extends AbstractNitrogenService implements EmailService, EmailSenderServiceMBean,
        NotificationListener
{
    /**
     * Source of every mail setting and of the from address. It is read at sender build time and
     * again for each message.
     */
    private RegistryServiceMBean mRegistryService;

    /**
     * Registry keys read by createJavaMailSender and sendMail. They are lookup names only and are
     * never put into the JavaMail properties.
     */
    private static final String MAIL_PROTOCOL_REGISTRY = "mail.transport.protocol";
    private static final String MAIL_HOST_REGISTRY = "mail.host";
    private static final String MAIL_PORT_REGISTRY = "mail.port";
    private static final String MAIL_USERNAME_REGISTRY = "mail.user";
    private static final String MAIL_PASSWORD_REGISTRY = "mail.password";
    private static final String MAIL_ADDRESS_FROM_REGISTRY = "mail.from";
    private static final String MAIL_DEBUG_REGISTRY = "mail.debug";

    /**
     * These registry values are Integer seconds, which createJavaMailSender multiplies by 1000 to
     * build millisecond strings.
     */
    private static final String MAIL_SOCKET_TIMEOUT = "mail.socket.timeout";
    private static final String MAIL_CONNECTION_TIMEOUT = "mail.connection.timeout";
    /**
     * Serves both as the registry key and as the JavaMail property name, so the looked-up value is
     * stored under this same name.
     */
    private static final String MAIL_SMTP_START_TLS = "mail.smtp.starttls.enable";
    private static final String MAIL_USE_SSL = "mail.use.ssl";
     
    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    public static final String MIME_TYPE_TEXT_HTML = "text/html";
    
    /**
     * Millisecond defaults kept as strings because the timeout values are put into Properties as
     * text.
     */
    public static final String SMTP_CONNECTION_TIMEOUT_MS = "20000";
    public static final String SMTP_SOCKET_TIMEOUT_MS = "10000";

    private static final LogCategory CAT = LogCategory.getInstance(EmailSenderService.class);

    /**
     * Cached sender. Null means the next getJavaMailSender call builds a new one; it is accessed
     * only through the synchronized accessors.
     */
    private JavaMailSender mailSender = null;

    /**
     * Builds a fresh sender on every call, leaving caching to the caller. It throws EmailException
     * only when the host lookup succeeds but returns blank text; every other problem is logged and
     * a default is kept.
     */
    private JavaMailSender createJavaMailSender() throws EmailException
    {
        Properties connectionProperties = new Properties();
        JavaMailSenderImpl newMailSender = new JavaMailSenderImpl();

        // Mail protocol is optional, use default smtp
        String protocol = null;
        try
        {
            protocol = (String) mRegistryService.lookupDefault(MAIL_PROTOCOL_REGISTRY);
        }
        catch (RegistryException e)
        {
            CAT.ignoreException("Mail protocol is not configured. Using default smtp.", e);
        }
        // hasText rejects null, empty and whitespace-only values, so the JavaMailSenderImpl
        // default protocol stays in place.
        if (StringUtils.hasText(protocol))
        {
            newMailSender.setProtocol(protocol);
        }

        // Mail port is optional, use default port 25
        String port = null;
        try
        {
            // A lookup exception, a null value or non-numeric text all land in the catch, leaving
            // the sender's default port. The port variable still holds whatever raw string was
            // read, and the SSL step below uses it.
            port = (String) mRegistryService.lookupDefault(MAIL_PORT_REGISTRY);
            int portInt = Integer.parseInt(port);
            newMailSender.setPort(portInt);
        }
        catch (Exception e)
        {
            CAT.ignoreException("Mail port is not configured. Using default 25.", e);
        }

        // Mail host is mandatory
        try
        {
            // A blank host throws out of this method, but a RegistryException from the lookup is
            // only logged, and the sender is then returned with no host set.
            String host = (String) mRegistryService.lookupDefault(MAIL_HOST_REGISTRY);
            if (StringUtils.hasText(host))
            {
                newMailSender.setHost(host);
            }
            else
            {
                throw new EmailException("Email Host is not configured. Please configure the " + MAIL_HOST_REGISTRY
                        + " registry variable.");
            }
        }
        catch (RegistryException e)
        {
            CAT.ignoreException("Email Host is not configured. Please configure the " + MAIL_HOST_REGISTRY
                    + " registry variable.", e);
        }

        // Connection timeout is optional, use default of 20000 ms
        String connectionTimeout = SMTP_CONNECTION_TIMEOUT_MS;
        try
        {
            // Expects an Integer count of seconds; for example, 30 becomes "30000". A missing key,
            // a null value or a non-Integer value throws inside the try, so the default is kept.
            connectionTimeout = (((Integer) mRegistryService.lookupDefault(MAIL_CONNECTION_TIMEOUT))) * 1000 + "";
        }
        catch (Throwable e)
        {
            CAT.ignoreException("Connection timeout is not configured. Using default: " + connectionTimeout, e);
        }

        // Socket timeout is optional, use default of 10000 ms
        String socketTimeout = SMTP_SOCKET_TIMEOUT_MS;
        try
        {
            socketTimeout = (((Integer) mRegistryService.lookupDefault(MAIL_SOCKET_TIMEOUT))) * 1000 + "";
        }
        catch (Throwable e)
        {
            CAT.ignoreException("Socket timeout is not configured. Using default: " + socketTimeout, e);
        }

        // Names are built from the sender's effective protocol, giving
        // "mail.smtp.connectiontimeout" when none was configured. This is why it must run after
        // setProtocol.
        connectionProperties.put("mail." + newMailSender.getProtocol() + ".connectiontimeout", connectionTimeout);
        connectionProperties.put("mail." + newMailSender.getProtocol() + ".timeout", socketTimeout);

        // Username is optional; when set, authentication is enabled
        try
        {
            String username = (String) mRegistryService.lookupDefault(MAIL_USERNAME_REGISTRY);
            if (StringUtils.hasText(username))
            {
                // Authentication is switched on only by a username with text. The password below
                // is set independently of this.
                connectionProperties.put("mail." + newMailSender.getProtocol() + ".auth", "true");
                newMailSender.setUsername(username);
            }
        }
        catch (RegistryException e)
        {
            CAT.ignoreException("User credentials are not configured. Assuming no authorization needed.", e);
        }

        // Password is optional
        try
        {
            Object objPassword = mRegistryService.lookupDefault(MAIL_PASSWORD_REGISTRY);
            // Any non-null value is accepted and converted with toString.
            if (objPassword != null)
            {
                String password = objPassword.toString();
                newMailSender.setPassword(password);
            }
        }
        catch (RegistryException e)
        {
            CAT.ignoreException("User credentials are not configured. Not using any.", e);
        }

        // Debug is not required
        boolean debug = false;
        try
        {
            // Unboxing a null or a non-Boolean value throws, which the Throwable catch absorbs, so
            // debug stays false.
            debug = (Boolean) mRegistryService.lookupDefault(MAIL_DEBUG_REGISTRY);
        }
        catch (Throwable e)
        {
            CAT.ignoreException("Debug is not set. Assuming not a debug.", e);
        }
        // Stored as a Boolean object rather than a string.
        connectionProperties.put("mail.debug", debug);
        //Enable TLS
        try
        {
            Boolean tls = (Boolean) mRegistryService.lookupDefault(MAIL_SMTP_START_TLS);
            // Stored as "true" or "false". A missing value throws on toString, so the property is
            // left absent.
            connectionProperties.put(MAIL_SMTP_START_TLS, tls.toString());
        }
        catch (Throwable e)
        {
            CAT.ignoreException("Start TLS is not configured. Assuming no TLS needed.", e);
        }

      //Enable SSL 
        try
        {
            // The SSL property names use a fixed smtp prefix regardless of the configured
            // protocol.
            Boolean ssl = (Boolean) mRegistryService.lookupDefault(MAIL_USE_SSL);
            if (ssl)
            {
                // Uses the raw port string from the registry. If the port was never configured
                // the socket factory port is left unset, so the connection port applies.
                if (port != null)
                {
                    connectionProperties.put("mail.smtp.socketFactory.port", port);
                }
                // With fallback set to false, JavaMail does not retry over a plain socket when the
                // SSL socket factory fails.
                connectionProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                connectionProperties.put("mail.smtp.socketFactory.fallback", "false");
            }
        }
        catch (Throwable e)
        {
            CAT.ignoreException("Use SSL is not configured. Assuming no SSL needed.", e);
        }

        // Applied last, so every property gathered above reaches the session the sender creates.
        newMailSender.setJavaMailProperties(connectionProperties);
        return newMailSender;
    }

    private synchronized void setJavaMailSender(JavaMailSender sender)
    {
        mailSender = sender;
    }

    /**
     * The lock ensures that concurrent first sends build only one sender. If createJavaMailSender
     * throws, the field stays null and the next call tries again.
     */
    private synchronized JavaMailSender getJavaMailSender() throws EmailException
    {
        if (null == mailSender)
        {
            JavaMailSender newSender = createJavaMailSender();
            mailSender = newSender;
        }
        return mailSender;
    }

    @Override
    public void sendMail(final EmailRequest email) throws EmailException
    {
        // The preparator runs inside send, so the from address is looked up again for each message
        // rather than cached with the sender.
        MimeMessagePreparator preparator = new MimeMessagePreparator()
        {
            @Override
            public void prepare(MimeMessage mimeMessage) throws Exception
            {
                // Passing true makes the message multipart, which addAttachment below requires.
                MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true);

                // The recipient list is parsed with strict checking, while the cc and bcc lists
                // below use non-strict parsing.
                message.setTo(InternetAddress.parse(email.getRecipients()));
                // Keeps the subject header on one line; for example, "Hi\r\nthere" becomes "Hi
                // there".
                message.setSubject(removeLineBreakes(email.getSubject()));
                try
                {
                    message.setFrom(new InternetAddress((String) mRegistryService.lookupDefault(MAIL_ADDRESS_FROM_REGISTRY)));
                }
                catch (Exception e)
                {
                    // Any lookup or address failure becomes a MessagingException, which aborts
                    // preparation and therefore the send.
                    throw new MessagingException("The email from address is not configured.", e);
                }

                if (StringUtils.hasText(email.getCc()))
                {
                    message.setCc(InternetAddress.parse(email.getCc(), false));
                }

                if (StringUtils.hasText(email.getBcc()))
                {
                    message.setBcc(InternetAddress.parse(email.getBcc(), false));
                }

                if (email.getBody() != null)
                {
                    // Any type other than exactly "text/plain" is sent as HTML; for example,
                    // "text/plain; charset=UTF-8" gives isHtml true.
                    boolean isHtml = !email.getBodyMimeType().equals(MIME_TYPE_TEXT_PLAIN);
                    message.setText(email.getBody(), isHtml);
                }

                if (email.getAttachment() != null)
                {
                    // The attachment bytes are wrapped with their declared type and added under
                    // the request's file name.
                    DataSource source = new ByteArrayDataSource(email.getAttachment(), email.getAttachmentMimeType());
                    message.addAttachment(email.getFileName(), source);
                }
            }
        };

        // Obtaining the sender may build it and can throw EmailException. Failures during sending
        // surface as Spring's unchecked mail exceptions.
        getJavaMailSender().send(preparator);
    }

    private String removeLineBreakes(String data)
    {
        // Each CR and each LF becomes one space, so a CRLF pair becomes two spaces.
        return data.replace("\r", " ").replace("\n", " ");
    }

    public void setRegistryService(RegistryServiceMBean registryService)
    {
        mRegistryService = registryService;
    }

    @Override
    protected void startService() throws Exception
    {
        // With a null filter, every registry notification reaches handleNotification. Registration
        // happens before the superclass start.
        mRegistryService.addNotificationListener(this, null, null);
        super.startService();
    }

    @Override
    public void handleNotification(Notification notification, Object handback)
    {
        // Any notification, whatever its type, drops the cached sender. A send that already holds
        // the old sender keeps using it.
        setJavaMailSender(null);
    }
}
