package io.confluent.auditlogapi.kafka;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import java.util.*;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.*;
import org.apache.kafka.common.*;
import org.apache.kafka.common.config.*;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;

/** Creates the audit-log destination topics and sets their retention, through the admin. */
public class DestinationTopicManager implements Reconfigurable {
  private static final String REPLICAS = "audit.log.destination.topic.replicas";
  private static final String RETENTION = "retention.ms";
  private final ConfluentAdmin admin;
  private volatile short replicas = 3;

  public DestinationTopicManager(ConfluentAdmin admin) {
    this.admin = admin;
  }

  /** The topic's retention, or null when there is no such topic. */
  public Long getTopicRetentionMillis(String topic) {
    var resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
    try {
      ConfigEntry entry = admin.describeConfigs(List.of(resource)).all().get().get(resource)
          .get(RETENTION);
      return entry == null ? null : Long.valueOf(entry.value());
    } catch (ExecutionException e) {
      if (e.getCause() instanceof UnknownTopicOrPartitionException) {
        return null;
      }
      throw new IllegalStateException(e.getCause());
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  public KafkaFuture<Void> update(AuditLogConfigSpec spec) {
    List<NewTopic> newTopics = new ArrayList<>();
    Map<ConfigResource, Collection<AlterConfigOp>> alterations = new HashMap<>();
    spec.destinations().topics().forEach((topic, config) -> {
      String retention = String.valueOf(config.retentionMs());
      if (getTopicRetentionMillis(topic) == null) {
        newTopics.add(new NewTopic(topic, Optional.empty(), Optional.of(replicas))
            .configs(Map.of(RETENTION, retention)));
      } else {
        alterations.put(new ConfigResource(ConfigResource.Type.TOPIC, topic), List.of(
            new AlterConfigOp(new ConfigEntry(RETENTION, retention), AlterConfigOp.OpType.SET)));
      }
    });
    return KafkaFuture.allOf(admin.createTopics(newTopics).all(),
        admin.incrementalAlterConfigs(alterations).all());
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(REPLICAS);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) {
    replicas(configs);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    replicas = replicas(configs);
  }

  private short replicas(Map<String, ?> configs) {
    Object value = configs.get(REPLICAS);
    return value == null ? replicas : (Short) ConfigDef.parseType(REPLICAS, value, ConfigDef.Type.SHORT);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }
}
