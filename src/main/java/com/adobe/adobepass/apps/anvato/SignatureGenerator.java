/*
 * Both operations read the private key from the shared SigningCredential and build a fresh
 * Signature or Cipher on each call, so an instance holds nothing but the credential. Every
 * failure, from algorithm lookup to bad Base64 or padding, becomes an AccessEnablerException
 * carrying only the exception's text.
 */
package com.adobe.adobepass.apps.anvato;

import android.util.Base64;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Signs the requester id with the credential's private key (SHA256withRSA, Base64) and decrypts
 * encrypted user metadata (Base64 RSA ciphertext) with the same key.
 */
public class SignatureGenerator {
	private SigningCredential credential;

	public SignatureGenerator(SigningCredential credential) {
		this.credential = credential;
	}

	public String generateSignature(String requestorId) throws AccessEnablerException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(credential.getPrivateKey());
			// The signed bytes are the UTF-8 encoding of the id, so a caller must pass exactly the
			// same string the verifier expects.
			signature.update(requestorId.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new AccessEnablerException(e.toString());
		}
	}

	public String decryptCiphertext(String ciphertext) throws AccessEnablerException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, credential.getPrivateKey());
			// The ciphertext is Base64-decoded with default flags, decrypted, and the resulting
			// bytes are read back as UTF-8 text.
			return new String(cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			throw new AccessEnablerException(e.toString());
		}
	}
}
