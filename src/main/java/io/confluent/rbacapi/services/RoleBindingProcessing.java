package io.confluent.rbacapi.services;

import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.*;

import java.util.*;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public record RoleBindingProcessing(Authorizer authorizer, AuthCache authCache) {
  /** The roles' operations on the resource's type that the authorizer allows the principal. */
  public List<String> operations(KafkaPrincipal principal, Scope scope, String type, String name) {
    return authCache.rbacRoles().roles().values().stream()
        .flatMap(role -> role.getOrDefault(type, Set.of()).stream()).distinct().sorted()
        .filter(op -> !op.equals("All") && authorizer.authorize(principal,
            List.of(new Action(scope, type, name, op))).get(0) == AuthorizeResult.ALLOWED)
        .collect(Collectors.toList());
  }
}
