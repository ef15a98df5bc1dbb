package com.raldaro.nitro.service.federation;

import com.raldaro.common.util.Hex;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class UserInfo implements Serializable {
	
	private static final long serialVersionUID = -1197933583384947612L;
	
	private final String mEncUsername;
	private final String mEncPassword;
	
	private static final String ENCODING_UTF_8 = "UTF-8";
	
	public UserInfo( String username, String password ) {
		try {
			mEncUsername = scramble( username );
			mEncPassword = scramble( password );
		}
		catch( Exception ex ){
			// all clients will see is "unchecked" exceptions
			throw new IllegalStateException( ex );
		}
	}
	
	public String getUsername() {
		return unscramble( mEncUsername );
	}
	
	public String getPassword() {
		return unscramble( mEncPassword );
	}

	/**
	 * Output is hex of [n1, n2, value bytes], chained by XOR. Because the two leading bytes come
	 * from the clock, the same value gives different text on each call.
	 */
	private static String scramble( String value ) {
		if ( value == null ) {
			return null;
		}
		try {
			// Preinitialize the array with a surplus of 2 bytes to accept two bytes derived from System.nanoTime()
			byte[] strBytes = value.getBytes( ENCODING_UTF_8 );
			byte[] bytes = new byte[ strBytes.length + 2 ];
			
			// Copy the string bytes to the byte array but leave the first 2 bytes empty
			System.arraycopy( strBytes, 0, bytes, 2, strBytes.length );
			
			// Derive the 2 leading bytes from System.nanoTime(); they act as the initialization vector
			long nanoTime = System.nanoTime();
			bytes[ 0 ] = (byte)( nanoTime >> 5 );
			bytes[ 1 ] = (byte)( nanoTime >> 7 );

			// Chain each byte with the previous one by XOR
			for ( int i = 1; i < bytes.length; i++ ) {
				bytes[ i ] ^= bytes[ i - 1 ];
			}
			
			return Hex.hexify( bytes );
		}
		catch( UnsupportedEncodingException ex ) {
			throw new IllegalStateException( ENCODING_UTF_8 + " encoding is not available", ex );
		}
	}
	
	private static String unscramble( String encoded ) {
		if ( encoded == null ) {
			return null;
		}
		try {
			// Please see scramble() for an explanation about the 2 leading bytes
			byte[] bytes = Hex.dehexify( encoded );
			
			// This must run from the end backwards so that each step XORs with a byte that is
			// still encoded. For "101352": 0x52^0x13 gives 0x41, then 0x13^0x10 gives 0x03. The
			// first two bytes are then dropped.
			for ( int i = bytes.length - 1; i > 0 ; i--) {
				bytes[ i ] ^= bytes[ i - 1 ];
			}
			return new String( bytes, 2, bytes.length - 2, ENCODING_UTF_8 );
		}
		catch( UnsupportedEncodingException ex ) {
			throw new IllegalStateException( ENCODING_UTF_8 + " encoding is not available", ex );
		}
	}

}
