package io.confluent.rbacapi.exceptions;

public class DeletedNonexistentResourceException extends RuntimeException {
  public DeletedNonexistentResourceException(String message) {
    super(message);
  }
}
