package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryUpdateException;

public class ClusterRegistryUpdateExceptionMapper extends StatusExceptionMapper<ClusterRegistryUpdateException> {
  public ClusterRegistryUpdateExceptionMapper() {
    super(500);
  }
}
