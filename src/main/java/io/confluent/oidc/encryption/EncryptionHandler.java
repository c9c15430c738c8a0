package io.confluent.oidc.encryption;

import io.confluent.oidc.exceptions.EncryptionFailedException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.jose4j.jwe.*;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.JoseException;

/** Encrypts with AES-GCM under a key from the secret confluent.oidc.encryption.secret. */
public class EncryptionHandler {
  public static final String SECRET_CONFIG = "confluent.oidc.encryption.secret";
  private AesKey key;

  public void configure(Map<String, ?> configs) {
    Object secret = configs.get(SECRET_CONFIG);
    if (secret == null) {
      throw new ConfigException(SECRET_CONFIG + " is needed for single sign-on");
    }
    try {
      key = new AesKey(MessageDigest.getInstance("SHA-256")
          .digest(secret.toString().getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new ConfigException(e.toString());
    }
  }

  public String encrypt(String plainText) {
    var jwe = new JsonWebEncryption();
    jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.DIRECT);
    jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
    jwe.setKey(key);
    jwe.setPlaintext(plainText);
    try {
      return jwe.getCompactSerialization();
    } catch (JoseException e) {
      throw new EncryptionFailedException("Encryption failed: " + e);
    }
  }

  /** Fails on text that this handler's key did not encrypt. */
  public String decrypt(String encrypted) throws JoseException {
    var jwe = new JsonWebEncryption();
    jwe.setAlgorithmConstraints(new org.jose4j.jwa.AlgorithmConstraints(
        org.jose4j.jwa.AlgorithmConstraints.ConstraintType.PERMIT,
        KeyManagementAlgorithmIdentifiers.DIRECT));
    jwe.setCompactSerialization(encrypted);
    jwe.setKey(key);
    return jwe.getPayload();
  }
}
