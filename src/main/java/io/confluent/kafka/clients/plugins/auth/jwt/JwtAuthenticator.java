/*
 * Builds a jose4j consumer once from the issuer, key source, audience and claim requirements, then
 * verifies every token with it. The constructors funnel into the last one: a config supplies the
 * issuer and one PEM key, and a key list becomes a resolver.
 */
package io.confluent.kafka.clients.plugins.auth.jwt;

import java.security.PublicKey;
import java.util.List;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.*;
import org.jose4j.lang.JoseException;

public class JwtAuthenticator {
  private final JwtConsumer consumer;

  public JwtAuthenticator(JwtAuthenticatorConfig config) {
    this(config.getString("token.issuer"), List.of(JwtAuthenticatorConfig.publicKey(
        config.getString("public.key.path"))), null);
  }

  public JwtAuthenticator(String issuer, List<PublicKey> keys, List<String> audience) {
    // The resolver sets each key on the token and keeps the first whose signature verifies; if
    // none verifies, the first key is returned and verification fails later. An empty key list
    // makes keys.get(0) throw during resolution.
    this(issuer, (jws, nesting) -> keys.stream().filter(key -> {
      jws.setKey(key);
      try {
        return jws.verifySignature();
      } catch (JoseException e) {
        return false;
      }
    }).findFirst().orElse(keys.get(0)), audience, false, false);
  }

  public JwtAuthenticator(String issuer, CloseableVerificationKeyResolver keyResolver,
      List<String> audience, boolean allowMissingExpiration, boolean jtiValidationEnabled) {
    var builder = new JwtConsumerBuilder().setExpectedIssuer(issuer)
        .setVerificationKeyResolver(keyResolver);
    // A null or empty audience turns off the default audience check instead of demanding an
    // audience.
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
    consumer = builder.build();
  }

  public JwtClaims authenticate(String token) throws InvalidJwtException {
    return consumer.processToClaims(token);
  }
}
