package io.confluent.security.rbac;

import io.confluent.security.authorizer.*;

import java.util.List;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/** A role bound to a principal at a scope: on the whole scope when resources is empty. */
public record RoleBinding(KafkaPrincipal principal, String role, Scope scope,
                          List<ResourcePattern> resources) {
}
