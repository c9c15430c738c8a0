/*
 * Read side of the auth metadata: the RBAC role definitions, a user's groups, and the role
 * bindings within a scope.
 */
package io.confluent.security.auth.metadata;

import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.*;

import java.util.*;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public interface AuthCache {
  RbacRoles rbacRoles();

  Set<KafkaPrincipal> groups(KafkaPrincipal user);

  Collection<RoleBinding> roleBindings(Scope scope);
}
