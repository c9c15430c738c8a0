/*
 * Unchecked JAX-RS exception that carries HTTP 500 with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class ClusterRegistryUpdateException extends WebApplicationException {
  public ClusterRegistryUpdateException(String message) {
    super(message, 500);
  }
}
