package io.confluent.rbacapi.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.mds.DynamicConfigurator;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.exceptions.*;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.authorizer.Scope;

import java.util.*;
import java.util.stream.Collectors;

import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;

/** The registered clusters, kept as JSON in the dynamic config cluster.registry.clusters. */
public class ClusterRegistryService implements Reconfigurable {
  public static final String CLUSTERS_CONFIG = "cluster.registry.clusters";
  private final ObjectMapper objectMapper;
  private final ClusterRegistryGatekeeper gatekeeper;
  private final DynamicConfigurator dynamicConfigurator;

  public ClusterRegistryService(ObjectMapper objectMapper, ClusterRegistryGatekeeper gatekeeper,
                                DynamicConfigurator dynamicConfigurator) {
    this.objectMapper = objectMapper;
    this.gatekeeper = gatekeeper;
    this.dynamicConfigurator = dynamicConfigurator;
  }

  /** All clusters of the type (all when it is null), whoever asks. */
  public List<ClusterInfo> getUnrestrictedClusters(ClusterType type) {
    return read().stream().filter(c -> type == null || ClusterType.of(c.scope()) == type)
        .collect(Collectors.toList());
  }

  public List<ClusterInfo> getClusters(KafkaPrincipal caller, ClusterType type) {
    return getUnrestrictedClusters(type).stream().filter(c -> gatekeeper.mayView(caller, c))
        .collect(Collectors.toList());
  }

  public ClusterInfo getCluster(KafkaPrincipal caller, String clusterName) {
    ClusterInfo cluster = find(clusterName);
    if (!gatekeeper.mayView(caller, cluster)) {
      throw new ClusterRegistryNoAccessException(caller + " may not see cluster " + clusterName);
    }
    return cluster;
  }

  /** The scope of the registered cluster that a scope names, or the scope itself. */
  public Scope resolve(Scope scope) {
    return scope.clusterName() == null ? scope : find(scope.clusterName()).scope();
  }

  public synchronized void addClusters(List<ClusterInfo> clusters) {
    List<ClusterInfo> all = new ArrayList<>(read());
    for (ClusterInfo cluster : clusters) {
      if (cluster.clusterName() == null || cluster.scope() == null
          || cluster.scope().clusters() == null) {
        throw new ClusterRegistryGenericClientErrorException("A cluster needs a name and a scope");
      }
      if (!cluster.scope().clusters().containsKey("kafka-cluster")) {
        throw new ClusterRegistryVerifyException(
            "The scope of " + cluster.clusterName() + " names no kafka-cluster");
      }
      List<ClusterInfo> clashes = all.stream().filter(c -> c.clusterName()
          .equals(cluster.clusterName()) || c.scope().equals(cluster.scope()))
          .collect(Collectors.toList());
      if (clashes.stream().anyMatch(c -> !c.equals(cluster))) {
        throw new ClusterRegistryConflictException(cluster.clusterName()
            + " clashes with a registered cluster of the same name or scope");
      }
      if (clashes.isEmpty()) {
        all.add(cluster);
      }
    }
    write(all);
  }

  public synchronized void deleteCluster(String clusterName) {
    List<ClusterInfo> all = new ArrayList<>(read());
    all.remove(find(clusterName));
    write(all);
  }

  private ClusterInfo find(String clusterName) {
    return read().stream().filter(c -> c.clusterName().equals(clusterName)).findFirst()
        .orElseThrow(() -> new ClusterRegistryNotFoundException(
            "No cluster named " + clusterName + " is registered"));
  }

  private List<ClusterInfo> read() {
    try {
      return parse(dynamicConfigurator.get(CLUSTERS_CONFIG));
    } catch (Exception e) {
      throw new IllegalStateException("The cluster registry could not be read", e);
    }
  }

  private List<ClusterInfo> parse(String json) throws Exception {
    return json == null ? List.of() : objectMapper.readValue(json, new TypeReference<>() { });
  }

  private void write(List<ClusterInfo> clusters) {
    try {
      dynamicConfigurator.set(CLUSTERS_CONFIG, objectMapper.writeValueAsString(clusters));
    } catch (Exception e) {
      throw new ClusterRegistryUpdateException("The cluster registry could not be saved: " + e);
    }
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(CLUSTERS_CONFIG);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) throws ConfigException {
    checked(configs);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    if (configs.get(CLUSTERS_CONFIG) != null) {
      write(checked(configs));
    }
  }

  private List<ClusterInfo> checked(Map<String, ?> configs) {
    try {
      return parse((String) configs.get(CLUSTERS_CONFIG));
    } catch (Exception e) {
      throw new ConfigException(CLUSTERS_CONFIG, configs.get(CLUSTERS_CONFIG), e.toString());
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }
}
