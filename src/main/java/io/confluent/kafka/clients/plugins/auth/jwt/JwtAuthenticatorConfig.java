package io.confluent.kafka.clients.plugins.auth.jwt;

import java.io.IOException;
import java.nio.file.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;

/** Verifies tokens with a PEM public key and an expected issuer. */
public class JwtAuthenticatorConfig extends AbstractConfig {
  public static final String PUBLIC_KEY_PATH = "public.key.path";
  public static final String ISSUER = "token.issuer";
  private static final ConfigDef CONFIG = new ConfigDef()
      .define(PUBLIC_KEY_PATH, Type.STRING, Importance.HIGH, "PEM public key of the token issuer.")
      .define(ISSUER, Type.STRING, "Confluent", Importance.HIGH, "Expected token issuer.");

  public JwtAuthenticatorConfig(Map<?, ?> originals) {
    super(CONFIG, originals, false);
  }

  public static PublicKey publicKey(String path) {
    try {
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64
          .getMimeDecoder().decode(Files.readString(Path.of(path)).replaceAll("-----[A-Z ]+-----", ""))));
    } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
      throw new ConfigException("No PEM public key at " + path + ": " + e);
    }
  }
}
