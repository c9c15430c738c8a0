package io.confluent.auditlogapi.store;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.auditlogapi.entities.AuditLogConfigSpec;
import io.confluent.mds.DynamicConfigurator;
import io.confluent.rbacapi.jackson.MdsObjectMapperProvider;
import io.confluent.rbacapi.services.ClusterRegistryService;

import java.util.*;

import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;

/** The audit-log config, kept as JSON in the dynamic config audit.log.config. */
public class DynamicConfigAuditLogConfigStore implements Reconfigurable {
  public static final String CONFIG = "audit.log.config";
  private final ObjectMapper objectMapper = MdsObjectMapperProvider.getObjectMapper();
  private final DynamicConfigurator dynamicConfigurator;

  public DynamicConfigAuditLogConfigStore(ClusterRegistryService clusterRegistryService,
                                          DynamicConfigurator dynamicConfigurator) {
    this.dynamicConfigurator = dynamicConfigurator;
  }

  /** The stored config, or null when none is. */
  public AuditLogConfigSpec get() throws Exception {
    String json = dynamicConfigurator.get(CONFIG);
    return json == null ? null : objectMapper.readValue(json, AuditLogConfigSpec.class);
  }

  public void put(AuditLogConfigSpec spec) throws Exception {
    dynamicConfigurator.set(CONFIG, objectMapper.writeValueAsString(spec));
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(CONFIG);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) throws ConfigException {
    checked(configs);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    AuditLogConfigSpec spec = checked(configs);
    if (spec != null) {
      try {
        put(spec);
      } catch (Exception e) {
        throw new IllegalStateException("The audit-log config could not be saved", e);
      }
    }
  }

  private AuditLogConfigSpec checked(Map<String, ?> configs) {
    Object json = configs.get(CONFIG);
    try {
      return json == null ? null : objectMapper.readValue(json.toString(), AuditLogConfigSpec.class);
    } catch (Exception e) {
      throw new ConfigException(CONFIG, json, e.toString());
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }
}
