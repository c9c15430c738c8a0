package io.confluent.oidc.exceptions;

public class InvalidCodeException extends RuntimeException {
  public InvalidCodeException(String message) {
    super(message);
  }
}
