package net.pelranex.hms.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The Class HmsDefaultClientKeyStore.
 */
public final class HmsDefaultClientKeyStore {
	
	/** The key factory. */
	private SecretKeyFactory keyFactory;
	
	/** The cipher. */
	private Cipher cipher;
	
	/** The load count. */
	public static int loadCount = 0;

	/** The encoded string table. */
	private static final String[] STRINGS;

	static {
		String[] table = new String[21];
		int count = 0;
		// Two blobs of length-prefixed segments, each segment XOR-masked
		String blob = "Q1HJp5\u0014\u0016?=\u0004Ob2[Q&K\u000bg#I\u0014 MJo/@\u0014\u000f\u0019?W\u0006`*S\u0014<P\u0006p'V\u0005\u001b!\u0010a|j2R9?EHP\u000e{Cg\u0012jm\"{4\u0001{\u00196p\u0007\\1HBf(N\u0006!\u0019gx2t 23JEl2\u001a\u00027VBb*S\u000b7\u0004JmfS\u001f!PJm%_Q=B\u000b";
		int blobLength = blob.length();
		int segmentLength = 7;
		int pos = -1;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 58;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < blobLength) {
				segmentLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			blob = "\u0012>MNm2\u001a\u001a7]\u000bp2U\u00037\u0004[b5IQ\"LYb5_\u000f\u0019?W\u0006`*S\u0014<P\u0006p'V\u0005\u0008\u0012:EEd#S\u0005\u001c\u0012>MNm2\u001a\u001a7]\u000bp2U\u00037\u0004[b5IQ\"LYb5_\u0010\u0019?W\u0006`*S\u0014<P\u0006j0\u0017@d\u0003\u00157R\u001b!\u0010a|j2R9?EHP\u000e{Cg\u0012jm\"{4\u0001{\u00196p\u0002\u00003\u0003\u00043P\u0005\u0002&ELf\u0007\u0002&ELj(]\u0010\u0019?W\u0006`*S\u0014<P\u0006j0\u0017@d\u001aQ1K^o\"\u001a\u001f=P\u000ba#\u001a\u00027VBb*S\u000b7@\u0011#\u0004\u0001 KO";
			blobLength = blob.length();
			segmentLength = 28;
			pos = -1;
		}
		STRINGS = table;
	}
	
	/**
	 * Instantiates a new HMS default client key store.
	 *
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public HmsDefaultClientKeyStore() throws NoSuchAlgorithmException, NoSuchPaddingException {
		boolean flag = EncodedValue.flag;
		keyFactory = SecretKeyFactory.getInstance(STRINGS[13]);
	    cipher = Cipher.getInstance(STRINGS[3]);
	    // Flip the shared flag once key stores have been counted
	    if (loadCount != 0) {
	    	EncodedValue.flag = !flag;
	    }
	}
	
	/**
	 * Gets the key store.
	 *
	 * @param env the env
	 * @return the key store
	 * @throws KeyStoreException the key store exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws CertificateException the certificate exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidKeySpecException the invalid key spec exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws ClassNotFoundException the class not found exception
	 */
	public KeyStore getKeyStore(String env) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
			InvalidKeyException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException, ClassNotFoundException {
		EncodedValue encodedValue = resolveEnvironment(env);
		KeyStore ks = KeyStore.getInstance(STRINGS[5]);
		boolean flag = EncodedValue.flag;
		ks.load(null, STRINGS[9].toCharArray());
		PrivateKey privateKey = decodePrivateKey(encodedValue.getKey());
		Certificate[] certificates = decodeCertificates(encodedValue.getCerts());
		ks.setKeyEntry(env + STRINGS[4], privateKey, null, certificates);
		if (flag) loadCount++;
		return ks;
	}

	/**
	 * Resolve environment.
	 *
	 * @param env the env
	 * @return the encoded value
	 */
	private EncodedValue resolveEnvironment(String env) {
        if (env == null || env.trim().length() == 0) {
            return EncodedValue.PROD; // Default to PROD if input is null or empty
        }		
		String lower = env.toLowerCase();
		if (lower.equals(STRINGS[12])) {
			return EncodedValue.DEV;
		} else if (lower.equals(STRINGS[14])) {
			return EncodedValue.QA;
		} else if (lower.equals(STRINGS[17])) {
			return EncodedValue.UAT;
		} else if (lower.equals(STRINGS[16])) {
			return EncodedValue.UAT;
		} else if (lower.equals(STRINGS[15])) {
			return EncodedValue.UAT;
		} else if (lower.equals(STRINGS[20])) {
			return EncodedValue.PROD;
		} else {
			return EncodedValue.PROD;
		}

	}

	/**
	 * Decode private key.
	 *
	 * @param val the value
	 * @return the private key
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidKeySpecException the invalid key spec exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws ClassNotFoundException the class not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private PrivateKey decodePrivateKey(String val) throws InvalidKeyException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, ClassNotFoundException,
			IOException {
		byte[] decodedBytes = Base64.getDecoder().decode(val.getBytes());
		return (PrivateKey) deserialize(decrypt(decodedBytes));
	}

	/**
	 * Decode certificates.
	 *
	 * @param val the string
	 * @return the certificate[]
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidKeySpecException the invalid key spec exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws ClassNotFoundException the class not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Certificate[] decodeCertificates(String val) throws InvalidKeyException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, ClassNotFoundException,
			IOException {
		byte[] decodedBytes = Base64.getDecoder().decode(val.getBytes());
		return (Certificate[]) deserialize(decrypt(decodedBytes));
	}

	/**
	 * Encrypt.
	 *
	 * @param obj the obj
	 * @return the byte[]
	 * @throws InvalidKeySpecException the invalid key spec exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws BadPaddingException the bad padding exception
	 */
	private byte[] encrypt(Object obj) throws InvalidKeySpecException, InvalidKeyException,
			InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException {
		// Convert object to byte array
		byte[] input = serialize(obj);
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(STRINGS[18].getBytes(StandardCharsets.UTF_8));
		byte[] saltBytes = STRINGS[2].getBytes(StandardCharsets.UTF_8);
		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 10000, ivSpec);
		KeySpec keySpec = new PBEKeySpec(STRINGS[10].toCharArray(), saltBytes, 10000);
		SecretKey key = this.keyFactory.generateSecret(keySpec);
		this.cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		return cipher.doFinal(input);

	}

	/**
	 * Decrypt.
	 *
	 * @param input the input
	 * @return the byte[]
	 * @throws InvalidKeySpecException the invalid key spec exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 */
	private byte[] decrypt(byte[] input) throws InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(STRINGS[11].getBytes(StandardCharsets.UTF_8));
		byte[] saltBytes = STRINGS[8].getBytes(StandardCharsets.UTF_8);
		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 10000, ivSpec);
		KeySpec keySpec = new PBEKeySpec(STRINGS[7].toCharArray(), saltBytes, 10000);
		SecretKey key = this.keyFactory.generateSecret(keySpec);
		this.cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		return cipher.doFinal(input);

	}

	/**
	 * Serialize.
	 *
	 * @param obj the obj
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static byte[] serialize(Object obj) throws IOException {
		// Ensure the object is serializable
		if (!(obj instanceof Serializable)) {
			throw new NotSerializableException(STRINGS[6] + obj.getClass().getName() + STRINGS[0]);
		}

		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos)) {

			out.writeObject(obj); // Serialize the object
			out.flush();

			// Return the byte array
			return bos.toByteArray();
		} catch (NotSerializableException e) {
			// Enhanced error message
			throw new NotSerializableException(
					obj.getClass().getName() + STRINGS[19] + e.getMessage());
		}
	}

	/**
	 * Deserialize.
	 *
	 * @param byteArr the byte arr
	 * @return the object
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */
	private Object deserialize(byte[] byteArr) throws IOException, ClassNotFoundException {
		// Validate the input byte array
		if (byteArr == null || byteArr.length == 0) {
			throw new NullPointerException(STRINGS[1]);
		}

		// Try-with-resources to ensure proper resource management
		try (ByteArrayInputStream bis = new ByteArrayInputStream(byteArr);
				ObjectInputStream in = new ObjectInputStream(bis)) {

			// Deserialize and return the object
			return in.readObject();
		}
	}

}
