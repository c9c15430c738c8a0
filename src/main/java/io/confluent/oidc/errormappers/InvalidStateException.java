/*
 * Unchecked JAX-RS exception that carries status 400 and the given message.
 */
package io.confluent.oidc.errormappers;

import javax.ws.rs.WebApplicationException;

public class InvalidStateException extends WebApplicationException {
  public InvalidStateException(String message) {
    super(message, 400);
  }
}
