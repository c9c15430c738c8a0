/*
 * Declares the two token settings: the PEM key path, which has no default and so must be given,
 * and the expected issuer, which has a default.
 */
package io.confluent.kafka.clients.plugins.auth.jwt;

import java.nio.file.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.*;

public class JwtAuthenticatorConfig extends AbstractConfig {
  private static final ConfigDef CONFIG = new ConfigDef()
      .define("public.key.path", Type.STRING, Importance.HIGH, "PEM public key of the issuer.")
      .define("token.issuer", Type.STRING, "Confluent", Importance.HIGH, "Expected issuer.");

  public JwtAuthenticatorConfig(Map<?, ?> originals) {
    super(CONFIG, originals, false);
  }

  public static PublicKey publicKey(String path) {
    try {
      // The regex removes the BEGIN and END marker lines, the MIME decoder skips line breaks, and
      // the bytes are read as an X.509 RSA public key; any failure becomes a ConfigException
      // naming the path.
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64
          .getMimeDecoder().decode(Files.readString(Path.of(path)).replaceAll("-----.*-----", ""))));
    } catch (Exception e) {
      throw new ConfigException("No PEM public key at " + path + ": " + e);
    }
  }
}
