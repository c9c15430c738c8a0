/*
 * Adds Closeable to a jose4j key resolver; the no-op default close leaves one abstract method, so
 * a lambda fits, as JwtAuthenticator shows.
 */
package io.confluent.kafka.clients.plugins.auth.jwt;

import java.io.Closeable;

import org.jose4j.keys.resolvers.VerificationKeyResolver;

public interface CloseableVerificationKeyResolver extends VerificationKeyResolver, Closeable {
  @Override
  default void close() {
  }
}
