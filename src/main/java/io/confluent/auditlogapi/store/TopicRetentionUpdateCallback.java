/*
 * The interface has one abstract method, so a lambda or DestinationTopicManager::update fits it.
 */
package io.confluent.auditlogapi.store;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import org.apache.kafka.common.KafkaFuture;

public interface TopicRetentionUpdateCallback {
  KafkaFuture<Void> update(AuditLogConfigSpec spec);
}
