package com.raldaro.nitro.service.sl.interfaces.email;

/**
 * Provides a unified service for sending emails.
 */
public interface EmailService {

	/**
	 * Sends an email using using the configured outgoing mail server.
	 * 
	 * @param request The details of email to send.
	 * @throws EmailException If there was a problem sending the email.
	 */
	public void sendMail(EmailRequest request) throws EmailException;
}
