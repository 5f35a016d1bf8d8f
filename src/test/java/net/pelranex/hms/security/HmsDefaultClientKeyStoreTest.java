/*
 * Checks that the default client key store gives each environment exactly one key entry whose
 * certificate subject names it. The first test proves key and certificate belong together by
 * signing and verifying; the second checks how varied or missing names are mapped.
 */
package net.pelranex.hms.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class HmsDefaultClientKeyStoreTest {

	@Test
	void eachEnvironmentGivesItsOwnSigningKeyAndCertificate() throws Exception {
		for (String env : List.of("dev", "qa", "uat", "prod")) {
			KeyStore ks = new HmsDefaultClientKeyStore().getKeyStore(env);
			List<String> aliases = Collections.list(ks.aliases());
			assertEquals(1, aliases.size(), env);
			String alias = aliases.get(0);
			// The alias must begin with the environment name and hold a private key, not only a
			// certificate.
			assertTrue(alias.startsWith(env) && ks.isKeyEntry(alias), alias);
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			assertEquals("CN=" + env, cert.getSubjectX500Principal().getName());

			byte[] data = ("signed by " + env).getBytes(StandardCharsets.UTF_8);
			Signature signer = Signature.getInstance("SHA256withECDSA");
			signer.initSign((PrivateKey) ks.getKey(alias, null));
			signer.update(data);
			byte[] signature = signer.sign();
			Signature verifier = Signature.getInstance("SHA256withECDSA");
			verifier.initVerify(cert.getPublicKey());
			verifier.update(data);
			// Verification with the certificate's public key passes only if it pairs with the key
			// that signed.
			assertTrue(verifier.verify(signature), env);
		}
	}

	@Test
	void environmentNamesIgnoreCaseAcceptUatAliasesAndFallBackToProd() throws Exception {
		// Each pair is input then expected CN: case is ignored, stage and staging give uat, and
		// null, empty, blank or unknown names give prod.
		String[][] cases = { { "DEV", "dev" }, { "Qa", "qa" }, { "UaT", "uat" }, { "stage", "uat" },
				{ "staging", "uat" }, { null, "prod" }, { "", "prod" }, { "  ", "prod" }, { "unknown", "prod" } };
		for (String[] c : cases) {
			KeyStore ks = new HmsDefaultClientKeyStore().getKeyStore(c[0]);
			X509Certificate cert = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
			assertEquals("CN=" + c[1], cert.getSubjectX500Principal().getName(), c[0]);
		}
	}
}
