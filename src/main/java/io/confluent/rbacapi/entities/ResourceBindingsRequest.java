/*
 * Pairs one scope with a list of resource patterns.
 */
package io.confluent.rbacapi.entities;

import io.confluent.security.authorizer.*;

import java.util.List;

public record ResourceBindingsRequest(Scope scope, List<ResourcePattern> resourcePatterns) {
}
