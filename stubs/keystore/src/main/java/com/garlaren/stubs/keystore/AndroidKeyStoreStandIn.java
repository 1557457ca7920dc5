// Stand-in for the device keystore ("AndroidKeyStore" provider), which is a part of the Android host that
// Robolectric and the JVM lack. A java.security Provider under that name: a KeyStore holding its keys in memory
// and an AES KeyGenerator that takes a KeyGenParameterSpec and stores the new key under the spec's alias, so that
// security-crypto's MasterKeys.getOrCreate and tink's AndroidKeysetManager / AndroidKeystoreAesGcm work.
// Keys are plain AES keys (SecretKeySpec), used through the JVM's own "AES/GCM/NoPadding" cipher; they last as
// long as the JVM. Install it once before the app first opens its encrypted preferences: install().
package com.garlaren.stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Unlike the device keystore, keys here are ordinary AES keys whose getEncoded gives their bytes,
 * only AES generation is offered (no RSA or EC key pairs), and nothing outlives the process.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final Map<String, Key> keys = new ConcurrentHashMap<>();
    private static final Map<String, Date> created = new ConcurrentHashMap<>();

    /** Registers the provider (once per JVM). */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreStandIn());
    }

    @SuppressWarnings("deprecation")
    public AndroidKeyStoreStandIn() {
        super(NAME, 1.0, "In-memory stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }

        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }

        @Override public Certificate engineGetCertificate(String alias) { return null; }

        @Override public Date engineGetCreationDate(String alias) { return created.get(alias); }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // The device keystore also takes private keys with a certificate chain; this store
            // rejects all but secret keys.
            if (!(key instanceof SecretKey)) throw new KeyStoreException("only secret keys are kept here");
            keys.put(alias, key);
            created.put(alias, new Date());
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded key entries are not supported");
        }

        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override public void engineDeleteEntry(String alias) {
            keys.remove(alias);
            created.remove(alias);
        }

        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }

        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }

        @Override public int engineSize() { return keys.size(); }

        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }

        @Override public boolean engineIsCertificateEntry(String alias) { return false; }

        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android keystore can't be exported");
        }

        @Override public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("the Android keystore loads with no stream");
        }
    }

    /** AES keys from a KeyGenParameterSpec (read by reflection, so any class loader's copy of it will do). */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;
        private SecureRandom random;

        @Override protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params == null || !params.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec"))
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            try {
                // Only the alias and size are read; purposes, block modes, padding and
                // user-authentication settings in the spec are ignored here, while the device
                // keystore enforces them when the key is used.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                keySize = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            if (keySize == -1) keySize = 128;
            if (keySize != 128 && keySize != 192 && keySize != 256)
                throw new InvalidAlgorithmParameterException("unsupported AES key size " + keySize);
            this.random = random != null ? random : new SecureRandom();
        }

        @Override protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("not initialized");
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            created.put(alias, new Date());
            return key;
        }
    }
}
