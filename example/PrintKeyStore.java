/*
 * Loads the client key store for each environment named on the command line and prints the first
 * entry's alias, key algorithm and certificate subject.
 */
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import net.pelranex.hms.security.HmsDefaultClientKeyStore;

/**
 * Prints the alias, key algorithm and certificate subject of each environment's client key store.
 */
public class PrintKeyStore {

	public static void main(String[] args) throws Exception {
		for (String environment : args) {
			KeyStore keyStore = new HmsDefaultClientKeyStore().getKeyStore(environment);
			// Only the first alias is read; a store with no entries makes nextElement throw
			// NoSuchElementException.
			String alias = keyStore.aliases().nextElement();
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
			System.out.println(alias + " " + keyStore.getKey(alias, null).getAlgorithm() + " "
					+ certificate.getSubjectX500Principal().getName());
		}
	}
}
