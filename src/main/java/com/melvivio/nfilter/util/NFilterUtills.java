/*
 * Keeps a lazily created singleton that generates a random local key and wraps NSafer's Base64 and
 * encryption routines. Each key given as a string is first turned into the MD5 digest of its
 * default-charset bytes before it reaches NSafer. The one-argument decrypt applies the local key
 * to Base64 input.
 */
package com.melvivio.nfilter.util;

import com.melvivio.NSafer;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class NFilterUtills {

	/**
	 * Created on first use under the synchronized getInstance; the public constructor can still
	 * make separate instances, each with its own key.
	 */
	private static NFilterUtills nFilterUtills = null;

	/** 키패드 평문을 보호하는 로컬 키: 프로세스마다 새로 만든다 */
	private final String localKey;

	/**
	 * 16 bytes from SecureRandom, stored as a Base64 string so it can serve as a string key.
	 */
	public NFilterUtills() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		localKey = base64Encode(key);
	}

	public String getLocalKey() {
		return localKey;
	}
	
	public static synchronized NFilterUtills getInstance() {
		if ( nFilterUtills == null )
		{
			nFilterUtills = new NFilterUtills();
		}
		
		return nFilterUtills;
	}

	public String base64Encode( byte[] data ) {

		return new NSafer().Base64Encode(data);
	}

	public byte [] base64Decode( String data ) {

		return new NSafer().Base64Decode( data );
	}

	/**
	 * MD5 해시를 계산
	 */
	public byte[] nFilterMD5(byte[] b) {
		// Returns null if the MD5 algorithm is unavailable; callers pass that result on to NSafer.
		byte[] hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			hash = md.digest( b );
		} catch (Exception e) {
			hash = null;
		}
		return hash;
	}

	/**
	 * 암호화
	 */
	public byte[] encrypt ( String str, byte[] data )
	{
		return new NSafer().encrypt( nFilterMD5( str.getBytes() ), data );
	}

	/**
	 * Base64로 Encoding된 문자열을 로컬 키로 복호화
	 */
	public byte[] decrypt ( String str )
	{
		// Since str is a String, this resolves to the decrypt(String, String) overload, so the
		// input is Base64-decoded first.
		return decrypt( localKey, str );
	}

	/**
	 * 복호화
	 */
	public byte[] decrypt (String str,  byte[] data )
	{
		return new NSafer().decrypt ( nFilterMD5( str.getBytes() ), data );
	}

	/**
	 * Encrypts with the MD5 of str, then Base64-encodes the result.
	 */
	public String encryptBase64 ( String str, byte[] data )
	{
		return base64Encode( encrypt (str, data) );
	}

	public byte[] decrypt (String key, String base64Data)
	{
		
		NSafer nsafer = new NSafer();
		byte [] bytes = nsafer.Base64Decode( base64Data );
		
		// The output has the same length as the decoded input, because each step keeps only
		// element 0 of NSafer's result.
		byte [] rtnVal = new byte[bytes.length];
		
		// decrypt one byte at a time, clearing each temporary buffer after use
		for ( int i=0; i<bytes.length; i++ )
		{
			byte[] temp = new byte[]{bytes[i]};
			rtnVal[i] = nsafer.decrypt( nFilterMD5( key.getBytes() ), temp)[0];
			
			temp[0] = 0x00;
		}
		
		return rtnVal;
	}


}
