/*
 * Immutable holder whose only component is the advertised listeners string.
 */
package io.confluent.auditlogapi.credentials;

public record CredentialExtractor(String advertisedListeners) {
}
