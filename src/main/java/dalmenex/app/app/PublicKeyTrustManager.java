/*
 * Pins one public key for TLS. Server checks look only at the first certificate of the chain,
 * client checks always fail, and no accepted issuers are offered.
 */
package dalmenex.app.app;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when the first certificate of its chain carries the given public key
 * (hex of the key's encoded form) and is within its validity dates.
 */
public class PublicKeyTrustManager implements X509TrustManager {

	private final String publicKey;

	public PublicKeyTrustManager(String publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// An empty chain raises IllegalArgumentException, not CertificateException.
		if (chain == null || chain.length == 0)
			throw new IllegalArgumentException("Empty certificate chain");

		// An expired or not-yet-valid leaf throws a CertificateException subtype before the key is
		// compared.
		chain[0].checkValidity();
		// BigInteger with signum 1 reads the encoded key as a positive number, and toString(16)
		// drops leading zeros. The pinned string must be made the same way, as the tests do; the
		// comparison ignores case.
		String encoded = new BigInteger(1, chain[0].getPublicKey().getEncoded()).toString(16);
		if (!publicKey.equalsIgnoreCase(encoded))
			throw new CertificateException("Server public key does not match: " + encoded);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("Client certificates are not trusted");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
