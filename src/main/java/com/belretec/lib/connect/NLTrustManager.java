package com.belretec.lib.connect;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain only when the named key store holds it.
 */
public class NLTrustManager implements X509TrustManager {
	private X509TrustManager trustManager;

	public NLTrustManager(String keyStoreType, String keyStoreFile,
			String keyStorePassword) throws Exception {
		KeyStore ks = KeyStore.getInstance(keyStoreType);
		InputStream in = new FileInputStream(keyStoreFile);
		try {
			ks.load(in, keyStorePassword.toCharArray());
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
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
