/*
 * Unchecked JAX-RS exception that carries HTTP 500 with the given message.
 */
package io.confluent.oidc.errormappers;

import javax.ws.rs.WebApplicationException;

public class EncryptionFailedException extends WebApplicationException {
  public EncryptionFailedException(String message) {
    super(message, 500);
  }
}
