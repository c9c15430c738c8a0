/*
 * Unchecked JAX-RS exception that carries HTTP 403 Forbidden with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class ClusterRegistryNoAccessException extends WebApplicationException {
  public ClusterRegistryNoAccessException(String message) {
    super(message, 403);
  }
}
