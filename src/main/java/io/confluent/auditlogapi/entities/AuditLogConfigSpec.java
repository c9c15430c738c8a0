package io.confluent.auditlogapi.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.*;

public record AuditLogConfigSpec(Destinations destinations,
                                 @JsonProperty("default_topics") Map<String, String> defaultTopics,
                                 Map<String, Object> routes) {
  public record Destinations(@JsonProperty("bootstrap_servers") List<String> bootstrapServers,
                             Map<String, Topic> topics) {
  }

  public record Topic(@JsonProperty("retention_ms") Long retentionMs) {
  }

  public AuditLogConfigSpec with(List<String> bootstrapServers, Map<String, Topic> topics) {
    return new AuditLogConfigSpec(new Destinations(bootstrapServers, topics), defaultTopics, routes);
  }
}
