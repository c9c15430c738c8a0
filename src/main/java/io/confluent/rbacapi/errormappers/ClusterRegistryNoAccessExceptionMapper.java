/*
 * Mapper for ClusterRegistryNoAccessException, built with the exception's own status, 403.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryNoAccessExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryNoAccessException> {
  public ClusterRegistryNoAccessExceptionMapper() {
    super(403);
  }
}
