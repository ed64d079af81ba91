/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS7 padding, for whole streams and for
 * Base64 strings. A paired encrypt and decrypt Cipher is set up once in the constructor, and every
 * public method reuses it. The key is either a random 128-bit key that lives only inside this
 * instance, or one built from the MD5 text of a password, so equal passwords give equal keys
 * across instances. Stream methods copy through a 1024-byte buffer and close the output stream
 * they are given.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class LibraryCrypto {
	
	/**
	 * Both ciphers are set up with the same key by setupLibraryCrypto. A constructor throws
	 * LibraryCryptoException if that fails, so a built instance always has both ready.
	 */
	private Cipher ecipher;
	private Cipher dcipher;
	byte[] buf = new byte[1024];
	
	public LibraryCrypto() throws LibraryCryptoException{
		KeyGenerator keygen;
		try {
			// The generated key is only passed to setupLibraryCrypto and never stored elsewhere,
			// so data encrypted this way can be decrypted only through this same object.
			keygen = KeyGenerator.getInstance("AES");
		    keygen.init(128);
		    SecretKey generatedKey = keygen.generateKey();
		    setupLibraryCrypto(generatedKey);            
		}
		catch (Exception e) {
			throw new LibraryCryptoException(e);
		} 

	}
	
	public LibraryCrypto(String password) throws LibraryCryptoException{
        // The key bytes are the characters of the MD5 text, encoded with the platform default
        // charset because getBytes has no argument.
        SecretKeySpec secretKey = new SecretKeySpec(MD5Utils.calculateMD5(password).getBytes(), "AES");
        setupLibraryCrypto(secretKey);
	}
	
	private void setupLibraryCrypto(SecretKey key) throws LibraryCryptoException{
		try {
			//Create Cipher
		    ecipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		    dcipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		    
		    //Init Cipher
		    ecipher.init(Cipher.ENCRYPT_MODE, key);
		    dcipher.init(Cipher.DECRYPT_MODE, key);
			
		}
		catch (Exception e) {
			throw new LibraryCryptoException(e);
		}

	}
	
	public void encrypt(InputStream in, OutputStream out) throws LibraryCryptoException {
	    try {
	        // Bytes written to out will be encrypted
	        out = new CipherOutputStream(out, ecipher);
	
	        // Read in the cleartext bytes and write to out to encrypt
	        int numRead = 0;
	        while ((numRead = in.read(buf)) >= 0) {
	            out.write(buf, 0, numRead);
	        }
	        // Closing the CipherOutputStream runs the final cipher step, which writes the last
	        // padded block; without it the tail of the data would be lost. This also closes the
	        // caller's out.
	        out.close();
	    } catch (IOException e) {
	    	throw new LibraryCryptoException(e);
	    }
	}
	
    public String encrypt(String str) throws LibraryCryptoException {
    	String resultBase64 = null;
    	// A null input gives a null result, with no exception.
    	if(str == null){
    		resultBase64 = null;
    	}
    	else{
    		try {
    			// Encode the string into bytes using utf-8
    			byte[] utf8 = str.getBytes("UTF8");
 	    	
    			// Encrypt
    			byte[] enc = ecipher.doFinal(utf8);
 	    	
    			// Encode bytes to base64 to get a string
    			resultBase64 = new String(Base64.encode(enc, Base64.DEFAULT));    		
    		} 
    		catch (Exception e) {
    			throw new LibraryCryptoException(e);
    		}
    	}
        
        return resultBase64;
    }
    
	public void decrypt(InputStream in, OutputStream out) throws LibraryCryptoException {
	    try {
	        // Bytes read from in will be decrypted
	        in = new CipherInputStream(in, dcipher);
	
	        // Read in the decrypted bytes and write the cleartext to out
	        int numRead = 0;
	        while ((numRead = in.read(buf)) >= 0) {
	            out.write(buf, 0, numRead);
	        }
	        // The decrypted data is fully written before out is closed. As with encrypt, the
	        // caller's stream is closed and the input is not.
	        out.close();
	    } catch (IOException e) {
	    	throw new LibraryCryptoException(e);
	    }
	}
    
    public String decrypt(String str) throws LibraryCryptoException {
        try {
            // Decode base64 to get bytes
            byte[] dec = Base64.decode(str.getBytes(), Base64.DEFAULT);

            // Decrypt
            byte[] utf8 = dcipher.doFinal(dec);

            // Decode using utf-8
            return new String(utf8, "UTF8");

        } catch (Exception e) {
        	throw new LibraryCryptoException(e);
        }
    }
    
    /**
     * Takes raw ciphertext bytes with no Base64 step, and decodes the plaintext as UTF-8.
     */
    public String decrypt(byte[] dec) throws LibraryCryptoException {
        try {

            // Decrypt
            byte[] utf8 = dcipher.doFinal(dec);

            // Decode using utf-8
            return new String(utf8, "UTF8");

        } catch (Exception e) {
        	throw new LibraryCryptoException(e);
        }
    }

	/**
	 * Prints the MD5 text of a sample password, then the Base64 ciphertext of a sample string
	 * under the key built from it, with its length.
	 */
	public static void main(String[] argvs){
		try{
			System.out.println(MD5Utils.calculateMD5("password"));
			LibraryCrypto desCrypto = new LibraryCrypto("password");
			
			String strPlain = "TEXT_TO_ENCODE";
			
			String strEncrypted = desCrypto.encrypt(strPlain);
			System.out.println(strEncrypted + " " + strEncrypted.length());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
