/*
 * Mapper for ClusterRegistryGenericClientErrorException, built with the matching status, 400.
 */
package io.confluent.rbacapi.errormappers;

public class ClusterRegistryGenericClientErrorExceptionMapper
    extends StatusExceptionMapper<ClusterRegistryGenericClientErrorException> {
  public ClusterRegistryGenericClientErrorExceptionMapper() {
    super(400);
  }
}
