/*
 * Mapper for ClusterRegistryConflictException, built with the exception's own status, 409.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryConflictExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryConflictException> {
  public ClusterRegistryConflictExceptionMapper() {
    super(409);
  }
}
