/*
 * Unchecked exception for failures while issuing a token, with or without a cause.
 */
package io.confluent.tokenapi.errormappers;

public class AuthenticationTokenException extends RuntimeException {
  public AuthenticationTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
