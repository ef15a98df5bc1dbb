/*
 * Forwards each mail request unchanged to an injected sender MBean, so setEmailSenderService must
 * run before sendMail; any EmailException the sender throws passes straight to the caller.
 */
package com.raldaro.nitro.service.sl.impl.email;

import com.raldaro.nitro.service.email.EmailSenderServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.email.EmailException;
import com.raldaro.nitro.service.sl.interfaces.email.EmailRequest;
import com.raldaro.nitro.service.sl.interfaces.email.EmailService;

public class EmailServiceBean implements EmailService 
{
    private EmailSenderServiceMBean emailSenderService;
    
    public void sendMail(EmailRequest email) throws EmailException
    {
        // Throws NullPointerException if setEmailSenderService was never called.
        emailSenderService.sendMail(email);
    }
    
    public void setEmailSenderService(EmailSenderServiceMBean emailSenderService) {
        this.emailSenderService = emailSenderService;
    }
}
