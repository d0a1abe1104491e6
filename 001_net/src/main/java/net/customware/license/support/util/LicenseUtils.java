/*
 * Helpers for license signing material in JKS keystores: they make a self-signed DSA certificate,
 * add a certificate to a store, and turn an X.500 name into short HTML. Methods that take streams
 * load the store from the input, change it in memory, and then write the whole store to the
 * output. Their keystore overloads only change the in-memory store, so callers using them must
 * call saveKeyStore themselves. Key and store passwords are turned into char arrays, so a null
 * password throws NullPointerException.
 */
package net.customware.license.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

public final class LicenseUtils
{
  private LicenseUtils()
  {
    super();
  }

  public static String formatX500Principal(X500Principal principal)
  {
    // Example: "CN=Admin, OU=Sales, DC=corp, DC=local" loses its DC parts, giving "CN=Admin,
    // OU=Sales". It then becomes "\nAdmin, \nSales", is trimmed, and ends as "Admin, <br/>Sales".
    // Commas between parts are kept.
    String principalValue = principal.toString();
    principalValue = principalValue.replaceAll(",?\\s*DC\\=[^,]+", "");
    // Any run of capital letters followed by "=" is replaced, including one inside a value.
    principalValue = principalValue.replaceAll("[A-Z]+\\=", "\n").trim();
    principalValue = principalValue.replaceAll("\n", "<br/>");
    return principalValue;
  }

  public static Certificate createCertificate(String alias,
                                              String keyPassword,
                                              X500Name x500Name,
                                              InputStream in,
                                              OutputStream out,
                                              String storePassword)
      throws KeyStoreException,
             NoSuchAlgorithmException,
             CertificateException,
             InvalidKeyException,
             SignatureException,
             NoSuchProviderException,
             IOException
  {
    // The new entry has to be in the loaded store before it is written, so these three steps must
    // run in this order.
    KeyStore keyStore = loadKeyStore(in,
                                     storePassword);
    Certificate cert = createCertificate(alias,
                                         keyPassword,
                                         x500Name,
                                         keyStore);
    saveKeyStore(keyStore,
                 storePassword,
                 out);
    return cert;
  }

  public static KeyStore loadKeyStore(InputStream in,
                                      String storePassword)
      throws KeyStoreException,
             IOException,
             NoSuchAlgorithmException,
             CertificateException
  {
    // Passing a null stream to load gives an empty store, which is how a new keystore can be
    // started.
    KeyStore keyStore = KeyStore.getInstance("JKS");
    keyStore.load(in,
                  storePassword.toCharArray());
    return keyStore;
  }

  public static Certificate createCertificate(String alias,
                                              String keyPassword,
                                              X500Name x500Name,
                                              KeyStore keyStore)
      throws NoSuchAlgorithmException,
             InvalidKeyException,
             CertificateException,
             SignatureException,
             NoSuchProviderException,
             KeyStoreException
  {
    CertAndKeyGen keypair = new CertAndKeyGen("DSA",
                                              "SHA1WithDSA");
    // The key size is fixed at 1024 bits.
    keypair.generate(1024);
    PrivateKey privKey = keypair.getPrivateKey();
    X509Certificate[] chain = new X509Certificate[1];
    // validity is given in seconds
    chain[0] = keypair.getSelfCertificate(x500Name,
                                          604800000L);
    // An existing entry with the same alias is replaced.
    keyStore.setKeyEntry(alias,
                         privKey,
                         keyPassword.toCharArray(),
                         chain);
    // Reading back by alias returns chain[0], the one self-signed certificate that was just
    // stored.
    Certificate cert = keyStore.getCertificate(alias);
    return cert;
  }

  public static void saveKeyStore(KeyStore keyStore,
                                  String storePassword,
                                  OutputStream out)
      throws KeyStoreException,
             IOException,
             NoSuchAlgorithmException,
             CertificateException
  {
    // The store password here protects the integrity of the whole written store, while the key
    // entry keeps its own key password.
    keyStore.store(out,
                   storePassword.toCharArray());
  }

  public static void importCertificate(String alias,
                                       Certificate certificate,
                                       InputStream in,
                                       OutputStream out,
                                       String storePassword)
      throws KeyStoreException,
             NoSuchAlgorithmException,
             CertificateException,
             IOException
  {
    KeyStore keyStore = loadKeyStore(in,
                                     storePassword);
    importCertificate(alias,
                      certificate,
                      keyStore);
    saveKeyStore(keyStore,
                 storePassword,
                 out);
  }

  public static void importCertificate(String alias,
                                       Certificate certificate,
                                       KeyStore keyStore)
      throws KeyStoreException
  {
    // The certificate is stored as a trusted entry without a private key. If the alias already
    // names a key entry, KeyStore throws KeyStoreException.
    keyStore.setCertificateEntry(alias,
                                 certificate);
  }
}
