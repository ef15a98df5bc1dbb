package com.raldaro.nitro.admin.ui.auth;

import com.raldaro.common.log.LogCategory;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;

/**
 *	This class contains routines that will assist when the user needs
 *	to log in. It contains routines that will
 *	(a) create the filler attribute
 *
 */
public class LoginUtils {

	private static final LogCategory CAT = LogCategory.getInstance(LoginUtils.class);
	
	private static Random random = null;
	
	static
	{
		try
		{
			// If SHA1PRNG is not available, this is only logged and random stays null. getFiller
			// would then throw a NullPointerException.
			random = SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException e)
		{
			CAT.debug("Error creating instance of random number generator",e);
		}
	}
	
	public static void  setChallengeAttributes(final HttpServletRequest request)
	{
		// getSession() creates a session if none exists. Each call replaces the filler with a new
		// value.
		request.getSession().setAttribute("filler", getFiller());
	}
	
	private static String getFiller()
	{
		// 32 random bytes give a 44-character Base64 string, including one '=' of padding.
		byte [] bytes = new byte[32];	
		random.nextBytes(bytes);
		return new String(Base64.encodeBase64(bytes));
	}
}
