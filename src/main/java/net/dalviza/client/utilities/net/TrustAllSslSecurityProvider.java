/*
 * Defines a JCA security provider that registers a TrustManagerFactory under the algorithm name
 * TrustAllCertificates, and install makes that name the JVM's default trust manager algorithm. The
 * registered factory returns managers that forward every certificate check to the platform's PKIX
 * trust manager, which is built from the default trust store.
 */
package net.dalviza.client.utilities.net;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public class TrustAllSslSecurityProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * Private, so instances are created only by install.
	 */
	private TrustAllSslSecurityProvider() {
		super("TrustAllSslSecurityProvider", 1.0, "Trust all SSL certificates");

		// Maps service type and algorithm to the factory's binary class name; the JCA loads that
		// class by reflection and calls its public no-argument constructor when the algorithm is
		// requested.
		put("TrustManagerFactory.TrustAllCertificates", TrustAllManagerFactory.class.getName());
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		// Adds no behaviour: the lookup and its result are exactly those of Provider.
		Service service = super.getService(type, algorithm);

		return service;
	}

	public static void install() {
		// addProvider places the provider after all installed ones, and returns -1 without adding
		// it if a provider with the same name is already present, so repeated calls register it
		// only once.
		Security.addProvider(new TrustAllSslSecurityProvider());
		// Only default-algorithm lookups made after this line, such as
		// TrustManagerFactory.getDefaultAlgorithm, see the new name; trust managers that were
		// already created are not replaced.
		Security.setProperty("ssl.TrustManagerFactory.algorithm", "TrustAllCertificates");
	}

	protected static class TrustAllManagerFactory extends TrustManagerFactorySpi {

		/**
		 * Must stay public with no arguments so that the reflective creation set up in the
		 * provider constructor can succeed.
		 */
		public TrustAllManagerFactory() {

		}

		@Override
		protected TrustManager[] engineGetTrustManagers() {
			return new TrustManager[] { new TrustAllManager() };
		}

		/**
		 * Ignored, as is the parameters overload, because each manager always builds its delegate
		 * from the default trust store.
		 */
		@Override
		protected void engineInit(KeyStore store) throws KeyStoreException {

		}

		@Override
		protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException {

		}

	}

	protected static class TrustAllManager implements X509TrustManager {

		/**
		 * Created as each manager is constructed; any setup failure is thrown from the constructor
		 * as IllegalStateException.
		 */
		private final X509TrustManager platformTrustManager = createPlatformTrustManager();

		private static X509TrustManager createPlatformTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
				// A null key store makes PKIX load the platform's default trust store.
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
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
