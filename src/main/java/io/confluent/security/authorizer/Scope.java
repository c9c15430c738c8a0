package io.confluent.security.authorizer;

import java.util.Map;

/** Where a binding or an action applies: the clusters by kind, or a registered cluster's name. */
public record Scope(String clusterName, Map<String, String> clusters) {
  public static Scope kafkaClusterScope(String clusterId) {
    return new Scope(null, Map.of("kafka-cluster", clusterId));
  }
}
