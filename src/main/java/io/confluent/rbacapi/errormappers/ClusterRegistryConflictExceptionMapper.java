package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryConflictException;

public class ClusterRegistryConflictExceptionMapper extends StatusExceptionMapper<ClusterRegistryConflictException> {
  public ClusterRegistryConflictExceptionMapper() {
    super(409);
  }
}
