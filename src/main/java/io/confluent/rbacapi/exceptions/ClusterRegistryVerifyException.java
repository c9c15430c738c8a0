package io.confluent.rbacapi.exceptions;

public class ClusterRegistryVerifyException extends RuntimeException {
  public ClusterRegistryVerifyException(String message) {
    super(message);
  }
}
