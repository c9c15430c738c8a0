package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryNoAccessException;

public class ClusterRegistryNoAccessExceptionMapper extends StatusExceptionMapper<ClusterRegistryNoAccessException> {
  public ClusterRegistryNoAccessExceptionMapper() {
    super(403);
  }
}
