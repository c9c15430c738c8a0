package io.confluent.rbacapi.utils;

import io.confluent.security.authorizer.Scope;

import java.util.Arrays;

/** The kinds of registered clusters, by the key that a cluster of the kind adds to its scope. */
public enum ClusterType {
  KAFKA_CLUSTER("kafka-cluster"), CONNECT_CLUSTER("connect-cluster"),
  KSQL_CLUSTER("ksql-cluster"), SCHEMA_REGISTRY_CLUSTER("schema-registry-cluster");

  private final String scopeKey;

  ClusterType(String scopeKey) {
    this.scopeKey = scopeKey;
  }

  public static ClusterType of(Scope scope) {
    return Arrays.stream(values()).skip(1).filter(t -> scope.clusters().containsKey(t.scopeKey))
        .findFirst().orElse(KAFKA_CLUSTER);
  }
}
