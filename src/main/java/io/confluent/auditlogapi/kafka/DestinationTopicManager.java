/*
 * Plugs into Kafka reconfiguration while claiming no configs, so configure,
 * validateReconfiguration and reconfigure accept any map and change nothing.
 * getTopicRetentionMillis and update throw UnsupportedOperationException for every argument,
 * including null.
 */
package io.confluent.auditlogapi.kafka;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import java.util.*;

import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.common.*;

public class DestinationTopicManager implements Reconfigurable {
  public DestinationTopicManager(ConfluentAdmin admin) {
  }

  public Long getTopicRetentionMillis(String topic) {
    throw new UnsupportedOperationException("Audit-log destination topics are not managed yet");
  }

  public KafkaFuture<Void> update(AuditLogConfigSpec spec) {
    throw new UnsupportedOperationException("Audit-log destination topics are not managed yet");
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    // An empty set means no dynamic config change is routed to this object.
    return Set.of();
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) {
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
  }

  @Override
  public void configure(Map<String, ?> configs) {
  }
}
