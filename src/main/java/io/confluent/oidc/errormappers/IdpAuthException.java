/*
 * JAX-RS exception that carries HTTP 401 Unauthorized with the given message.
 */
package io.confluent.oidc.errormappers;

import javax.ws.rs.WebApplicationException;

public class IdpAuthException extends WebApplicationException {
  public IdpAuthException(String message) {
    super(message, 401);
  }
}
