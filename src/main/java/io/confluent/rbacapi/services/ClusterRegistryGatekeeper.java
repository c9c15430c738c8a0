package io.confluent.rbacapi.services;

import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.*;

import java.util.*;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public record ClusterRegistryGatekeeper(Authorizer authorizer, AuthCache authCache,
                                        String metadataClusterId) {
  public boolean mayView(KafkaPrincipal caller, ClusterInfo cluster) {
    Set<KafkaPrincipal> principals = new HashSet<>(authCache.groups(caller));
    principals.add(caller);
    return authCache.roleBindings(cluster.scope()).stream()
        .anyMatch(b -> principals.contains(b.principal()))
        || authorizer.authorize(caller, List.of(new Action(Scope.kafkaClusterScope(
            metadataClusterId), "SecurityMetadata", "security-metadata", "Describe")))
        .get(0) == AuthorizeResult.ALLOWED;
  }
}
