package io.confluent.auditlogapi.credentials;

import java.util.*;
import java.util.stream.Collectors;

public class CredentialExtractor {
  private final List<String> bootstrapServers;

  public CredentialExtractor(String advertisedListeners) {
    this.bootstrapServers = Arrays.stream(advertisedListeners.split(","))
        .map(listener -> listener.trim().replaceFirst("^.*://", "")).collect(Collectors.toList());
  }

  public List<String> bootstrapServers() {
    return bootstrapServers;
  }
}
