/*
 * Supplies trust manager factory code whose managers send every certificate decision to the
 * platform's PKIX trust manager. The factory ignores its init inputs and returns a new wrapper on
 * each call. Each wrapper builds its delegate once, when it is constructed, and forwards the
 * client check, the server check and the issuer list to it unchanged.
 */
package net.dalviza.client.utilities.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public class SslTrustAllManagerFactory extends TrustManagerFactorySpi {

	@Override
	protected TrustManager[] engineGetTrustManagers() {
		// Nothing is cached in the factory, so each call builds a new wrapper and with it a new
		// PKIX delegate.
		return new TrustManager[] { new TrustAllManager() };

	}

	/**
	 * Both init overloads do nothing: the key store or parameters passed in never reach the
	 * delegate.
	 */
	@Override
	protected void engineInit(KeyStore store) throws KeyStoreException {

	}

	@Override
	protected void engineInit(ManagerFactoryParameters parameters) {

	}

	private static class TrustAllManager implements X509TrustManager {

		/**
		 * Built as each wrapper is constructed, so a setup failure is thrown from the constructor.
		 */
		private final X509TrustManager platformTrustManager = createPlatformTrustManager();

		private static X509TrustManager createPlatformTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
				// A null KeyStore makes the PKIX factory load the platform's default trust store.
				factory.init((KeyStore) null);
				// The first X509TrustManager found is used; if there is none, the loop ends and
				// the exception below is thrown.
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				// Checked setup failures become unchecked because a field initializer cannot throw
				// checked exceptions.
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException("No X509TrustManager available");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			platformTrustManager.checkClientTrusted(certificates, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			platformTrustManager.checkServerTrusted(certificates, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return platformTrustManager.getAcceptedIssuers();
		}

	}

}
