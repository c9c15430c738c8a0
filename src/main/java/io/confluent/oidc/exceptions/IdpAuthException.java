package io.confluent.oidc.exceptions;

public class IdpAuthException extends RuntimeException {
  public IdpAuthException(String message) {
    super(message);
  }
}
