package io.confluent.auditlogapi.kafka;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import java.util.*;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.*;
import org.apache.kafka.common.*;
import org.apache.kafka.common.config.*;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;

/** Creates the audit-log destination topics and keeps their retention, through the admin. */
public class DestinationTopicManager implements Reconfigurable {
  public static final String REPLICAS_CONFIG = "audit.log.destination.topic.replicas";
  private final ConfluentAdmin admin;
  private volatile short replicas = 3;

  public DestinationTopicManager(ConfluentAdmin admin) {
    this.admin = admin;
  }

  /** The topic's retention, or null when there is no such topic. */
  public Long getTopicRetentionMillis(String topic) {
    ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
    try {
      ConfigEntry entry = admin.describeConfigs(List.of(resource)).all().get().get(resource)
          .get(TopicConfig.RETENTION_MS_CONFIG);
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
    Map<ConfigResource, java.util.Collection<AlterConfigOp>> alterations = new HashMap<>();
    spec.destinations().topics().forEach((topic, config) -> {
      String retention = String.valueOf(config.retentionMs());
      if (getTopicRetentionMillis(topic) == null) {
        newTopics.add(new NewTopic(topic, Optional.empty(), Optional.of(replicas))
            .configs(Map.of(TopicConfig.RETENTION_MS_CONFIG, retention)));
      } else {
        alterations.put(new ConfigResource(ConfigResource.Type.TOPIC, topic), List.of(
            new AlterConfigOp(new ConfigEntry(TopicConfig.RETENTION_MS_CONFIG, retention),
                AlterConfigOp.OpType.SET)));
      }
    });
    return KafkaFuture.allOf(admin.createTopics(newTopics).all(),
        admin.incrementalAlterConfigs(alterations).all());
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(REPLICAS_CONFIG);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) {
    if (configs.get(REPLICAS_CONFIG) != null) {
      Short.parseShort(configs.get(REPLICAS_CONFIG).toString());
    }
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    if (configs.get(REPLICAS_CONFIG) != null) {
      replicas = Short.parseShort(configs.get(REPLICAS_CONFIG).toString());
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }
}
