package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryGenericClientErrorException;

public class ClusterRegistryGenericClientErrorExceptionMapper extends StatusExceptionMapper<ClusterRegistryGenericClientErrorException> {
  public ClusterRegistryGenericClientErrorExceptionMapper() {
    super(400);
  }
}
