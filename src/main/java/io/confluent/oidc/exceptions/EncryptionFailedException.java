package io.confluent.oidc.exceptions;

public class EncryptionFailedException extends RuntimeException {
  public EncryptionFailedException(String message) {
    super(message);
  }
}
