package io.confluent.tokenapi.exceptions;

public class AuthenticationTokenException extends RuntimeException {
  public AuthenticationTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
