/*
 * Unchecked JAX-RS exception that carries status 401 and the given message.
 */
package io.confluent.oidc.errormappers;

import javax.ws.rs.WebApplicationException;

public class InvalidCodeException extends WebApplicationException {
  public InvalidCodeException(String message) {
    super(message, 401);
  }
}
