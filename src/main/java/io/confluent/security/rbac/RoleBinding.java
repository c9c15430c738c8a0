/*
 * Immutable value that binds a principal to a role within a scope, limited to the listed resource
 * patterns.
 */
package io.confluent.security.rbac;

import io.confluent.security.authorizer.*;

import java.util.List;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public record RoleBinding(KafkaPrincipal principal, String role, Scope scope,
                          List<ResourcePattern> resources) {
}
