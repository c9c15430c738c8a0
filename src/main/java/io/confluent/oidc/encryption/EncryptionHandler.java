package io.confluent.oidc.encryption;

import io.confluent.oidc.exceptions.EncryptionFailedException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import org.apache.kafka.common.config.ConfigException;

/** AES-GCM with a key from the secret confluent.oidc.encryption.secret; URL-safe text out. */
public class EncryptionHandler {
  public static final String SECRET_CONFIG = "confluent.oidc.encryption.secret";
  private static final SecureRandom RANDOM = new SecureRandom();
  private SecretKeySpec key;

  public void configure(Map<String, ?> configs) {
    if (configs.get(SECRET_CONFIG) == null) {
      throw new ConfigException(SECRET_CONFIG + " is needed for single sign-on");
    }
    try {
      key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(
          configs.get(SECRET_CONFIG).toString().getBytes(StandardCharsets.UTF_8)), "AES");
    } catch (GeneralSecurityException e) {
      throw new ConfigException(e.toString());
    }
  }

  public String encrypt(String plainText) {
    try {
      byte[] iv = new byte[12];
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(
          ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    } catch (GeneralSecurityException e) {
      throw new EncryptionFailedException("Encryption failed: " + e);
    }
  }

  /** Fails on text that this handler's key did not encrypt. */
  public String decrypt(String encrypted) throws GeneralSecurityException {
    byte[] all = Base64.getUrlDecoder().decode(encrypted);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
    return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
  }
}
