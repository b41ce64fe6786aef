/*
 * Loads a PKCS#12 stream and walks its aliases in the store's own order, keeping the first key
 * entry and its certificate. Any later entries are ignored. When no key entry yields a key, the
 * constructor throws, so a built instance never has a null private key.
 */
package com.adobe.adobepass.apps.anvato;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The requester's signing key pair, read from a PKCS#12 file: the first entry that holds a
 * private key, with its certificate.
 */
public class SigningCredential {
	private PrivateKey privateKey;
	private X509Certificate certificate;

	public SigningCredential(InputStream pkcs12, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The same password unlocks the store here and the key entry below, so a file with a
		// separate key password fails.
		keyStore.load(pkcs12, password.toCharArray());
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				certificate = (X509Certificate) keyStore.getCertificate(alias);
				break;
			}
		}
		if (privateKey == null) {
			throw new Exception("no private key in the PKCS#12 file");
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
