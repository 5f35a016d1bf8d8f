package net.pelranex.hms.security;

import java.io.IOException;

public final class HmsDefaultClientKeyStore {

    public static int loadCount = 0;

    private static final String[] STRINGS;

    static {
        // The string table is packed into two XOR-encoded blocks; every chunk after the first is preceded by its length.
        String[] table = new String[21];
        int count = 0;
        String[] blocks = { "G{\u000f^wUE9\u0016`StRE)\u001beB\u001bfXc?3\u000ea~wG\u000b\u00092H\u0004/\u0010)4\u001eHsIyZoL\u0010^wUE9\u0016`StRE3\u000c$\u0007,\u0014\u0016sUH4\u0015}\u0016iC\u001a3\u001be_`G\n6\u001f\u001cUvO\r4\u000e)]\u007f_H)\u000efD\u007f\u0006\u0018;\u0009z\u0016jN\u001a;\u0009l\u0003C{R", "UvO\r4\u000e)]\u007f_H)\u000efD\u007f\u0006\u0018;\u0009z\u0016jN\u001a;\u0009l\u001bfXc?3\u000ea~wG\u000b\u00092H\u0004/\u0010)4\u001eHsIyZoL$u{H\u00065\u000e)E\u007fT\u0001;\u0016`L\u007f\u0006\u00094ZfTpC\u000b.ZfP:E\u0004;\u0009z\u0016\u0008UrG\u0006=\u001f`B\u0006fQe;kH\u0016xu\u0006\u000c;\u000eh\u0016nIH>\u001fzShO\u00096\u0013sS\u0003R\u007fP\u0005EnG\u000f?\u0004FhI\u000c\u0007\u001byJ\u0001?\u0014}\u0010^wUE9\u0016`StRE3\u000c$\u0007,\u000f^wUE9\u0016`StRE)\u001beB\u001a\u0016yI\u001d6\u001e)XuRH8\u001f)E\u007fT\u0001;\u0016`L\u007fBRz\u0007EnG\u000f3\u0014n" };
        char[] firstChunkLengths = { '\u0002', '\u001c' };
        for (int block = 0; block < blocks.length; block++) {
            String packed = blocks[block];
            int length = packed.length();
            int chunkLength = firstChunkLengths[block];
            int position = -1;
            while (true) {
                position++;
                table[count++] = decode(packed.substring(position, position + chunkLength));
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                chunkLength = packed.charAt(position);
            }
        }
        STRINGS = table;
    }

    private javax.crypto.SecretKeyFactory keyFactory;

    private javax.crypto.Cipher cipher;

    private static String decode(final String chunk) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 90;
                    break;
                case 5:
                    key = 122;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public HmsDefaultClientKeyStore() throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        this.keyFactory = javax.crypto.SecretKeyFactory.getInstance(STRINGS[2]);
        this.cipher = javax.crypto.Cipher.getInstance(STRINGS[8]);
    }

    public java.security.KeyStore getKeyStore(String environment) throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.cert.CertificateException, java.io.IOException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, java.security.InvalidAlgorithmParameterException, ClassNotFoundException {
        var env = getEnvironment(environment);
        var keyStore = java.security.KeyStore.getInstance(STRINGS[11]);
        keyStore.load(null, STRINGS[10].toCharArray());
        final java.security.PrivateKey privateKey = loadPrivateKey(env.getKey());
        final java.security.cert.Certificate[] certs = loadCertificates(env.getCerts());
        keyStore.setKeyEntry(environment + STRINGS[16], privateKey, null, certs);
        return keyStore;
    }

    private EncodedValue getEnvironment(final String environment) {

        if (environment == null || environment.trim().length() == 0) {
            return EncodedValue.PROD;
        }

        var env = environment.toLowerCase();

        if (env.equals(STRINGS[13])) {
            return EncodedValue.DEV;
        }
        if (env.equals(STRINGS[0])) {
            return EncodedValue.QA;
        }
        if (env.equals(STRINGS[6]) || env.equals(STRINGS[14]) || env.equals(STRINGS[20])) {
            return EncodedValue.UAT;
        }
        return EncodedValue.PROD;
    }

    private java.security.PrivateKey loadPrivateKey(final String content) throws java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, java.security.InvalidAlgorithmParameterException, ClassNotFoundException, IOException {
        final byte[] decryptData = decrypt(java.util.Base64.getDecoder().decode(content.getBytes()));
        return (java.security.PrivateKey) deserialize(decryptData);
    }

    private java.security.cert.Certificate[] loadCertificates(final String content) throws java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, java.security.InvalidAlgorithmParameterException, ClassNotFoundException, IOException {
        final byte[] decryptData = decrypt(java.util.Base64.getDecoder().decode(content.getBytes()));
        return (java.security.cert.Certificate[]) deserialize(decryptData);
    }

    private byte[] encrypt(final Object data) throws java.security.spec.InvalidKeySpecException, java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, IOException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
        final byte[] serializedData = serialize(data);
        final javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(STRINGS[3].getBytes(java.nio.charset.StandardCharsets.UTF_8));
        final byte[] salt = STRINGS[18].getBytes(java.nio.charset.StandardCharsets.UTF_8);

        final int iterationCount = 10000;
        final javax.crypto.spec.PBEParameterSpec pbeParamSpec = new javax.crypto.spec.PBEParameterSpec(salt, iterationCount, iv);
        final javax.crypto.spec.PBEKeySpec pbeKeySpec = new javax.crypto.spec.PBEKeySpec(STRINGS[5].toCharArray(), salt, iterationCount);
        final javax.crypto.SecretKey key = keyFactory.generateSecret(pbeKeySpec);

        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, pbeParamSpec);
        return cipher.doFinal(serializedData);
    }

    private byte[] decrypt(final byte[] message) throws java.security.spec.InvalidKeySpecException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
        final javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(STRINGS[17].getBytes(java.nio.charset.StandardCharsets.UTF_8));
        final byte[] salt = STRINGS[1].getBytes(java.nio.charset.StandardCharsets.UTF_8);

        final int iterationCount = 10000;
        javax.crypto.spec.PBEParameterSpec pbeParamSpec = new javax.crypto.spec.PBEParameterSpec(salt, iterationCount, iv);
        javax.crypto.spec.PBEKeySpec pbeKeySpec = new javax.crypto.spec.PBEKeySpec(STRINGS[7].toCharArray(), salt, iterationCount);
        javax.crypto.SecretKey key = keyFactory.generateSecret(pbeKeySpec);

        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, pbeParamSpec);
        return cipher.doFinal(message);
    }

    private static byte[] serialize(final Object obj) throws IOException {
        if (!(obj instanceof java.io.Serializable)) {
            throw new java.io.NotSerializableException(STRINGS[9] + obj.getClass().getName() + STRINGS[4]);
        }

        final var out = new java.io.ByteArrayOutputStream();

        final var os = new java.io.ObjectOutputStream(out);
        try {
            os.writeObject(obj);
        } catch (final java.io.NotSerializableException ex) {
            throw new java.io.NotSerializableException(obj.getClass().getName() + STRINGS[19] + ex.getMessage());
        }
        out.close();

        return out.toByteArray();
    }

    private Object deserialize(final byte[] data) throws IOException, ClassNotFoundException {
        if (data == null || data.length == 0) {
            throw new NullPointerException(STRINGS[12]);
        }
        final var in = new java.io.ByteArrayInputStream(data);

        final var is = new java.io.ObjectInputStream(in);
        final var obj = is.readObject();
        in.close();

        return obj;
    }

}
