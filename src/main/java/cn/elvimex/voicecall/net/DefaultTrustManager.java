/*
 * Wraps the platform's default X509 trust manager so that TlsSocketFactory's SSLContext checks
 * certificates the same way the system does. Client checks, server checks and the list of accepted
 * issuers are all passed straight to it.
 */
package cn.elvimex.voicecall.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 认证信任管理，交由系统默认的证书校验
 */
final class DefaultTrustManager implements X509TrustManager {
	final TlsSocketFactory owner;

	private final X509TrustManager systemManager;
	
	DefaultTrustManager(TlsSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
		this.owner = factory;
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the system's default CA certificates.
		tmf.init((KeyStore) null);
		// Only the first manager is kept and cast; if it is not an X509TrustManager the
		// constructor throws ClassCastException.
		this.systemManager = (X509TrustManager) tmf.getTrustManagers()[0];
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String arg1) throws CertificateException {
		systemManager.checkClientTrusted(cert, arg1);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] cert, String arg1) throws CertificateException {
		systemManager.checkServerTrusted(cert, arg1);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return systemManager.getAcceptedIssuers();
	}
}
