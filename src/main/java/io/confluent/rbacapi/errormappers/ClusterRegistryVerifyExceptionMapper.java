/*
 * Mapper for ClusterRegistryVerifyException, built with the exception's own status, 400.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryVerifyExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryVerifyException> {
  public ClusterRegistryVerifyExceptionMapper() {
    super(400);
  }
}
