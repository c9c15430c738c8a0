package io.confluent.oidc.encryption;

import io.confluent.oidc.exceptions.EncryptionFailedException;

import java.security.MessageDigest;
import java.util.Map;

import org.jose4j.jwe.*;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.JoseException;

public class EncryptionHandler {
  private AesKey key;

  public void configure(Map<String, ?> configs) {
    try {
      key = new AesKey(MessageDigest.getInstance("SHA-256").digest(
          configs.get("confluent.oidc.encryption.secret").toString().getBytes()));
    } catch (Exception e) {
      throw new IllegalArgumentException("confluent.oidc.encryption.secret is needed", e);
    }
  }

  public String encrypt(String plainText) {
    try {
      return jwe(null, plainText).getCompactSerialization();
    } catch (JoseException e) {
      throw new EncryptionFailedException("Encryption failed: " + e);
    }
  }

  public String decrypt(String encrypted) throws JoseException {
    return jwe(encrypted, null).getPayload();
  }

  private JsonWebEncryption jwe(String encrypted, String plainText) throws JoseException {
    var jwe = new JsonWebEncryption();
    jwe.setKey(key);
    if (encrypted != null) {
      jwe.setCompactSerialization(encrypted);
    } else {
      jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.DIRECT);
      jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
      jwe.setPlaintext(plainText);
    }
    return jwe;
  }
}
