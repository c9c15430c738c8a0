package io.confluent.rbacapi.utils;

import io.confluent.security.authorizer.Scope;

public enum ClusterType {
  KAFKA_CLUSTER(null), CONNECT_CLUSTER("connect-cluster"), KSQL_CLUSTER("ksql-cluster"),
  SCHEMA_REGISTRY_CLUSTER("schema-registry-cluster");

  private final String scopeKey;

  ClusterType(String scopeKey) {
    this.scopeKey = scopeKey;
  }

  public boolean matches(Scope scope) {
    return scopeKey == null ? scope.clusters().size() == 1 : scope.clusters().containsKey(scopeKey);
  }
}
