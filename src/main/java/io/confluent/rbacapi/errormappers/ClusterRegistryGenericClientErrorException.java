/*
 * JAX-RS exception that carries HTTP 400 Bad Request for any client error with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class ClusterRegistryGenericClientErrorException extends WebApplicationException {
  public ClusterRegistryGenericClientErrorException(String message) {
    super(message, 400);
  }
}
