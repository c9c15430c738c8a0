package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.ClusterRegistryVerifyException;

public class ClusterRegistryVerifyExceptionMapper extends StatusExceptionMapper<ClusterRegistryVerifyException> {
  public ClusterRegistryVerifyExceptionMapper() {
    super(400);
  }
}
