/*
 * Management interface exposing sendMail, which EmailSenderService implements by building and
 * sending a MIME message from the request.
 */
package com.raldaro.nitro.service.email;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.email.EmailException;
import com.raldaro.nitro.service.sl.interfaces.email.EmailRequest;

public interface EmailSenderServiceMBean extends AbstractNitrogenServiceMBean
{
    public void sendMail(EmailRequest email) throws EmailException;
}
