package io.confluent.auditlogapi.kafka;

import io.confluent.auditlogapi.entities.AuditLogConfigSpec;

import java.util.*;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.*;
import org.apache.kafka.common.*;
import org.apache.kafka.common.config.*;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;

public class DestinationTopicManager implements Reconfigurable {
  private static final String REPLICAS = "audit.log.destination.topic.replicas";
  private final ConfluentAdmin admin;
  private volatile short replicas = 3;

  public DestinationTopicManager(ConfluentAdmin admin) {
    this.admin = admin;
  }

  public Long getTopicRetentionMillis(String topic) {
    var resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
    try {
      return Long.valueOf(admin.describeConfigs(List.of(resource)).all().get().get(resource)
          .get("retention.ms").value());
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
      var retention = new ConfigEntry("retention.ms", "" + config.retentionMs());
      if (getTopicRetentionMillis(topic) == null) {
        newTopics.add(new NewTopic(topic, Optional.empty(), Optional.of(replicas))
            .configs(Map.of(retention.name(), retention.value())));
      } else {
        alterations.put(new ConfigResource(ConfigResource.Type.TOPIC, topic),
            List.of(new AlterConfigOp(retention, AlterConfigOp.OpType.SET)));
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

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }

  private short replicas(Map<String, ?> configs) {
    Object value = configs.get(REPLICAS);
    return value == null ? replicas : (short) ConfigDef.parseType(REPLICAS, value, ConfigDef.Type.SHORT);
  }
}
