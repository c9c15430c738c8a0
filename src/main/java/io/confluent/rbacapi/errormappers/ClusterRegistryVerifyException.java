/*
 * Unchecked JAX-RS exception that carries HTTP 400 Bad Request with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class ClusterRegistryVerifyException extends WebApplicationException {
  public ClusterRegistryVerifyException(String message) {
    super(message, 400);
  }
}
