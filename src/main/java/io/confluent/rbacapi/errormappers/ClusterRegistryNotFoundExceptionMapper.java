/*
 * Mapper for ClusterRegistryNotFoundException, built with the exception's own status, 404.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryNotFoundExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryNotFoundException> {
  public ClusterRegistryNotFoundExceptionMapper() {
    super(404);
  }
}
