package io.confluent.rbacapi.services;

import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.*;

import java.util.*;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/** A caller sees a cluster where it (or a group of it) has a role, or reads security metadata. */
public class ClusterRegistryGatekeeper {
  private final Authorizer authorizer;
  private final AuthCache authCache;
  private final Action describeMetadata;

  public ClusterRegistryGatekeeper(Authorizer authorizer, AuthCache authCache,
                                   String metadataClusterId) {
    this.authorizer = authorizer;
    this.authCache = authCache;
    this.describeMetadata = new Action(Scope.kafkaClusterScope(metadataClusterId),
        "SecurityMetadata", "security-metadata", "Describe");
  }

  public boolean mayView(KafkaPrincipal caller, ClusterInfo cluster) {
    Set<KafkaPrincipal> principals = new HashSet<>(authCache.groups(caller));
    principals.add(caller);
    return authCache.roleBindings(cluster.scope()).stream()
        .anyMatch(b -> principals.contains(b.principal()))
        || authorizer.authorize(caller, List.of(describeMetadata)).get(0) == AuthorizeResult.ALLOWED;
  }
}
