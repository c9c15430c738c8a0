package io.confluent.rbacapi.exceptions;

public class CrnSyntaxException extends RuntimeException {
  public CrnSyntaxException(String message) {
    super(message);
  }
}
