package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryNotFoundException;

public class ClusterRegistryNotFoundExceptionMapper extends StatusExceptionMapper<ClusterRegistryNotFoundException> {
  public ClusterRegistryNotFoundExceptionMapper() {
    super(404);
  }
}
