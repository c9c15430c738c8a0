/*
 * Classifies scopes. KAFKA_CLUSTER matches only scopes whose clusters map has exactly one key,
 * kafka-cluster.
 */
package io.confluent.rbacapi.utils;

import io.confluent.security.authorizer.Scope;

import java.util.Set;

public enum ClusterType {
  KAFKA_CLUSTER;

  public boolean matches(Scope scope) {
    return scope.clusters().keySet().equals(Set.of("kafka-cluster"));
  }
}
