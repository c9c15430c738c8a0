package io.confluent.auditlogapi.store;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import org.apache.kafka.common.KafkaFuture;

/** Brings the destination topics in line with a new audit-log config. */
public interface TopicRetentionUpdateCallback {
  KafkaFuture<Void> update(AuditLogConfigSpec spec);
}
