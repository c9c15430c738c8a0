/*
 * Mapper for ClusterRegistryUpdateException, built with the exception's own status, 500.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryUpdateExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryUpdateException> {
  public ClusterRegistryUpdateExceptionMapper() {
    super(500);
  }
}
