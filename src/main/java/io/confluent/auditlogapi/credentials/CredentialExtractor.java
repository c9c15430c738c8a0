package io.confluent.auditlogapi.credentials;

import java.util.*;
import java.util.stream.Collectors;

/** The host:port addresses of the advertised listeners ("NAME://host:port,..."). */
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
