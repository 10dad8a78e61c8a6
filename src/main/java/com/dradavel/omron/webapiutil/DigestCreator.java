/*
 * Builds a signed token from an id and a secret. The current time in milliseconds is joined with
 * the method and path, URL-encoded, signed with HMAC-SHA1 under the secret, and Base64-encoded.
 * The same timestamp string goes into both the signed data and the output, which has the form
 * id:timestamp:signature.
 */
package com.dradavel.omron.webapiutil;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DigestCreator {
	
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	
	/**
	 * Returns "id:timestamp:signature". The signature is Base64 HMAC-SHA1, keyed by secret, over
	 * the URL-encoded "method+path+timestamp".
	 */
	public static String newDigest(String id, String secret, String method, String path) {
	    String result;
	    long timestamp = new Date().getTime();
	    String timestamps = Long.toString(timestamp);
	    try {
	        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA1_ALGORITHM);
	        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
	        mac.init(signingKey);
	        // Example: method GET, path /v1/members/42 and timestamp 1000 give
	        // GET+/v1/members/42+1000, which URL-encoding turns into
	        // GET%2B%2Fv1%2Fmembers%2F42%2B1000 before it is signed.
	        String data = method+"+"+path+"+"+timestamps;
			String encodedData = "";
			try {
				encodedData = URLEncoder.encode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				//noop
			}

			byte[] rawHmac = mac.doFinal(encodedData.getBytes());
	        // NO_WRAP: a header value must not end in a newline.
	        result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
	        return id+":"+timestamps+":"+result;
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (InvalidKeyException e) {
	        e.printStackTrace();
	    }
	    
	    // Reached only after a NoSuchAlgorithmException or InvalidKeyException; the caller then
	    // gets this literal string instead of a token.
	    return "exception";
	}
}
