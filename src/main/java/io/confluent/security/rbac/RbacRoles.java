/*
 * Role definitions loaded from the rbac_roles.json classpath resource, mapping role name to
 * resource type to allowed operations. resourceTypes and operations flatten that nesting into
 * union sets. For example, {R: {Topic: [Read]}, S: {Group: [Read, Write]}} gives types {Topic,
 * Group} and operations {Read, Write}.
 */
package io.confluent.security.rbac;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.*;
import java.util.*;
import java.util.stream.Collectors;

public record RbacRoles(Map<String, Map<String, Set<String>>> roles) {
  public static RbacRoles load() {
    try {
      return new RbacRoles(new ObjectMapper().readValue(
          RbacRoles.class.getResource("/rbac_roles.json"), new TypeReference<>() { }));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Set<String> resourceTypes() {
    return roles.values().stream().flatMap(r -> r.keySet().stream()).collect(Collectors.toSet());
  }

  public Set<String> operations() {
    return roles.values().stream().flatMap(r -> r.values().stream()).flatMap(Set::stream)
        .collect(Collectors.toSet());
  }
}
