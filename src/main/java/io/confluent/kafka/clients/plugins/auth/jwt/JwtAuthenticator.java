package io.confluent.kafka.clients.plugins.auth.jwt;

import java.security.PublicKey;
import java.util.List;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.*;

/** Checks a token's signature, issuer, expiry and audience; a jti claim when asked. */
public class JwtAuthenticator {
  private final JwtConsumer consumer;

  public JwtAuthenticator(JwtAuthenticatorConfig config) {
    this(config.getString(JwtAuthenticatorConfig.ISSUER), keyResolver(
        JwtAuthenticatorConfig.publicKey(config.getString(JwtAuthenticatorConfig.PUBLIC_KEY_PATH))),
        null, false, false);
  }

  public JwtAuthenticator(String issuer, CloseableVerificationKeyResolver keyResolver,
                          List<String> audience, boolean allowMissingExpiration,
                          boolean jtiValidationEnabled) {
    JwtConsumerBuilder builder = new JwtConsumerBuilder().setExpectedIssuer(issuer)
        .setVerificationKeyResolver(keyResolver);
    if (audience == null || audience.isEmpty()) {
      builder.setSkipDefaultAudienceValidation();
    } else {
      builder.setExpectedAudience(audience.toArray(new String[0]));
    }
    if (!allowMissingExpiration) {
      builder.setRequireExpirationTime();
    }
    if (jtiValidationEnabled) {
      builder.setRequireJwtId();
    }
    this.consumer = builder.build();
  }

  private static CloseableVerificationKeyResolver keyResolver(PublicKey key) {
    return (jws, nestingContext) -> key;
  }

  public JwtClaims authenticate(String token) throws InvalidJwtException {
    return consumer.processToClaims(token);
  }
}
