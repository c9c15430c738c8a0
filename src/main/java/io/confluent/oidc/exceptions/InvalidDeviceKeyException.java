package io.confluent.oidc.exceptions;

public class InvalidDeviceKeyException extends RuntimeException {
  public InvalidDeviceKeyException(String message) {
    super(message);
  }
}
