package io.confluent.rbacapi.services;

import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.*;

import java.util.*;
import java.util.stream.*;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public record RoleBindingProcessing(Authorizer authorizer, AuthCache authCache) {
  public List<String> operations(KafkaPrincipal principal, Scope scope, String resourceType,
      String resourceName) {
    List<String> operations = authCache.rbacRoles().roles().values().stream()
        .flatMap(r -> r.getOrDefault(resourceType, Set.of()).stream())
        .filter(op -> !op.equals("All")).distinct().sorted().collect(Collectors.toList());
    List<AuthorizeResult> results = authorizer.authorize(principal, operations.stream()
        .map(op -> new Action(scope, resourceType, resourceName, op)).collect(Collectors.toList()));
    return IntStream.range(0, operations.size()).filter(i -> results.get(i) == AuthorizeResult.ALLOWED)
        .mapToObj(operations::get).collect(Collectors.toList());
  }
}
