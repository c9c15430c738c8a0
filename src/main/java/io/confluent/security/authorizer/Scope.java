/*
 * A scope made of an optional registered cluster name and a map from cluster type to cluster id.
 * kafkaClusterScope builds an unnamed scope.
 */
package io.confluent.security.authorizer;

import java.util.Map;

public record Scope(String clusterName, Map<String, String> clusters) {
  public static Scope kafkaClusterScope(String clusterId) {
    return new Scope(null, Map.of("kafka-cluster", clusterId));
  }
}
