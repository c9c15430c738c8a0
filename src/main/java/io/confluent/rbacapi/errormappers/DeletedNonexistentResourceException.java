/*
 * Unchecked JAX-RS exception that carries HTTP 404 Not Found with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class DeletedNonexistentResourceException extends WebApplicationException {
  public DeletedNonexistentResourceException(String message) {
    super(message, 404);
  }
}
