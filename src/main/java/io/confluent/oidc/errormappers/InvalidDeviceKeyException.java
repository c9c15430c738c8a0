/*
 * JAX-RS exception that carries HTTP 400 Bad Request with the given message.
 */
package io.confluent.oidc.errormappers;

import javax.ws.rs.WebApplicationException;

public class InvalidDeviceKeyException extends WebApplicationException {
  public InvalidDeviceKeyException(String message) {
    super(message, 400);
  }
}
