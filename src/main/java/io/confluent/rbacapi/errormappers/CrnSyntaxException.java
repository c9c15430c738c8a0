/*
 * JAX-RS exception that carries status 400 with the given message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;

public class CrnSyntaxException extends WebApplicationException {
  public CrnSyntaxException(String message) {
    super(message, 400);
  }
}
