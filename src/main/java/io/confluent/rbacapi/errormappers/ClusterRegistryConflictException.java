/*
 * Unchecked JAX-RS exception that carries HTTP 409 Conflict with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class ClusterRegistryConflictException extends WebApplicationException {
  public ClusterRegistryConflictException(String message) {
    super(message, 409);
  }
}
