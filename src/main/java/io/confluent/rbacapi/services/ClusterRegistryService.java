/*
 * Reads the cluster registry, a JSON list of ClusterInfo stored under the dynamic config key
 * cluster.registry.clusters, and answers lookups against it. resolve replaces a scope that names a
 * cluster with that cluster's registered scope, and getUnrestrictedClusters filters the list by
 * cluster type. Both read through clusters, which treats an absent value as an empty list.
 */
package io.confluent.rbacapi.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.mds.*;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.errormappers.ClusterRegistryNotFoundException;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.authorizer.Scope;

import java.util.*;
import java.util.stream.Collectors;

public class ClusterRegistryService extends DynamicJsonConfig<List<ClusterInfo>> {
  public ClusterRegistryService(ObjectMapper objectMapper, ClusterRegistryGatekeeper gatekeeper,
      DynamicConfigurator dynamicConfigurator) {
    // The anonymous TypeReference records List<ClusterInfo> so that Jackson still knows the
    // element type despite generic erasure.
    super("cluster.registry.clusters", new TypeReference<>() { }, objectMapper,
        dynamicConfigurator);
  }

  public List<ClusterInfo> getUnrestrictedClusters(ClusterType type) {
    return clusters().stream().filter(c -> type.matches(c.scope())).collect(Collectors.toList());
  }

  public Scope resolve(Scope scope) {
    // A scope without clusterName is returned unchanged. Otherwise the first registered cluster
    // with exactly that name supplies the scope. For example, clusterName "prod" resolves to the
    // scope stored for prod, and an unregistered name throws ClusterRegistryNotFoundException.
    return scope.clusterName() == null ? scope : clusters().stream()
        .filter(c -> c.clusterName().equals(scope.clusterName())).findFirst().orElseThrow(() ->
            new ClusterRegistryNotFoundException("No cluster " + scope.clusterName())).scope();
  }

  private List<ClusterInfo> clusters() {
    try {
      // A null config value yields an empty list. Any read or parse failure is rethrown as
      // IllegalStateException, so callers need no checked exception handling.
      return Objects.requireNonNullElse(get(), List.of());
    } catch (Exception e) {
      throw new IllegalStateException("The cluster registry is unreadable", e);
    }
  }
}
