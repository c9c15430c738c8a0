package io.confluent.rbacapi.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.mds.*;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.exceptions.*;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.authorizer.Scope;

import java.util.*;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class ClusterRegistryService extends DynamicJsonConfig<List<ClusterInfo>> {
  private final ClusterRegistryGatekeeper gatekeeper;

  public ClusterRegistryService(ObjectMapper objectMapper, ClusterRegistryGatekeeper gatekeeper,
      DynamicConfigurator dynamicConfigurator) {
    super("cluster.registry.clusters", new TypeReference<>() { }, objectMapper,
        dynamicConfigurator);
    this.gatekeeper = gatekeeper;
  }

  public List<ClusterInfo> getUnrestrictedClusters(ClusterType type) {
    return clusters().stream().filter(c -> type == null || type.matches(c.scope()))
        .collect(Collectors.toList());
  }

  public List<ClusterInfo> getClusters(KafkaPrincipal caller, ClusterType type) {
    return getUnrestrictedClusters(type).stream().filter(c -> gatekeeper.mayView(caller, c))
        .collect(Collectors.toList());
  }

  public ClusterInfo getCluster(KafkaPrincipal caller, String clusterName) {
    ClusterInfo cluster = find(clusterName);
    if (!gatekeeper.mayView(caller, cluster)) {
      throw new ClusterRegistryNoAccessException(caller + " may not see " + clusterName);
    }
    return cluster;
  }

  public Scope resolve(Scope scope) {
    return scope.clusterName() == null ? scope : find(scope.clusterName()).scope();
  }

  public synchronized void addClusters(List<ClusterInfo> added) {
    List<ClusterInfo> all = clusters();
    for (ClusterInfo cluster : added) {
      if (cluster.clusterName() == null || cluster.scope() == null) {
        throw new ClusterRegistryGenericClientErrorException("A cluster needs a name and a scope");
      }
      if (!cluster.scope().clusters().containsKey("kafka-cluster")) {
        throw new ClusterRegistryVerifyException(cluster.clusterName() + " has no kafka-cluster");
      }
      if (all.stream().anyMatch(c -> !c.equals(cluster) && (c.scope().equals(cluster.scope())
          || c.clusterName().equals(cluster.clusterName())))) {
        throw new ClusterRegistryConflictException(cluster.clusterName()
            + " clashes with a cluster of the same name or scope");
      }
      if (!all.contains(cluster)) {
        all.add(cluster);
      }
    }
    save(all);
  }

  public synchronized void deleteCluster(String clusterName) {
    List<ClusterInfo> all = clusters();
    all.remove(find(clusterName));
    save(all);
  }

  private ClusterInfo find(String clusterName) {
    return clusters().stream().filter(c -> c.clusterName().equals(clusterName)).findFirst()
        .orElseThrow(() -> new ClusterRegistryNotFoundException("No cluster " + clusterName));
  }

  private List<ClusterInfo> clusters() {
    try {
      return new ArrayList<>(Objects.requireNonNullElse(get(), List.of()));
    } catch (Exception e) {
      throw new IllegalStateException("The cluster registry is unreadable", e);
    }
  }

  private void save(List<ClusterInfo> clusters) {
    try {
      put(clusters);
    } catch (Exception e) {
      throw new ClusterRegistryUpdateException("The cluster registry was not saved: " + e);
    }
  }
}
