/*
 * Builds an X509 trust manager from a key store file and hands every client check, server check
 * and accepted-issuer query to it. The constructor loads the store, closes the file even when
 * loading fails, and keeps the first X509TrustManager that the default factory yields for that
 * store.
 */
package com.belretec.lib.connect;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain only when the named key store holds it (its certificate or the issuer it
 * chains to); any other chain is refused with a CertificateException.
 */
public class NLTrustManager implements X509TrustManager {
	private X509TrustManager trustManager;

	public NLTrustManager(String keyStoreType, String keyStoreFile,
			String keyStorePassword) throws Exception {
		KeyStore ks = KeyStore.getInstance(keyStoreType);
		InputStream in = new FileInputStream(keyStoreFile);
		try {
			// A wrong password or store type throws here, and the exception leaves the constructor
			// after the finally closes the file.
			ks.load(in, keyStorePassword.toCharArray());
		} finally {
			in.close();
		}
		// 只用这个库里的证书作信任锚，不用系统的CA
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				trustManager = (X509TrustManager) tm;
				break;
			}
		}
		// Throws instead of leaving trustManager null, which would otherwise make each later check
		// fail with a NullPointerException.
		if (trustManager == null) {
			throw new Exception("BelreTec: No X509TrustManager for " + keyStoreFile);
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
