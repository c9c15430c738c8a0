/*
 * Validation only parses the incoming value, while reconfiguration parses it and then stores the
 * raw text through the configurator. get reads the text back and parses it, and returns null when
 * the config is unset.
 */
package io.confluent.mds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.*;

import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;

/** A value kept as JSON in the dynamic config of that name, which reconfiguration writes. */
public abstract class DynamicJsonConfig<T> implements Reconfigurable {
  private final String name;
  private final TypeReference<T> type;
  private final ObjectMapper objectMapper;
  private final DynamicConfigurator dynamicConfigurator;

  protected DynamicJsonConfig(String name, TypeReference<T> type, ObjectMapper objectMapper,
      DynamicConfigurator dynamicConfigurator) {
    this.name = name;
    this.type = type;
    this.objectMapper = objectMapper;
    this.dynamicConfigurator = dynamicConfigurator;
  }

  public T get() throws Exception {
    String json = dynamicConfigurator.get(name);
    return json == null ? null : objectMapper.readValue(json, type);
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(name);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) {
    update(configs, false);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    update(configs, true);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Initial configuration goes through the writing path, so a value present at configure time is
    // stored too.
    reconfigure(configs);
  }

  private void update(Map<String, ?> configs, boolean write) {
    Object json = configs.get(name);
    try {
      // An absent or null entry is a no-op. Otherwise the parse result is discarded and only
      // proves the text fits T before anything is written; non-string values are handled as their
      // toString text.
      if (json != null) {
        objectMapper.readValue(json.toString(), type);
        if (write) {
          dynamicConfigurator.set(name, json.toString());
        }
      }
    } catch (Exception e) {
      // Parse and write failures both become a ConfigException naming the config and its value.
      throw new ConfigException(name, json, e.toString());
    }
  }
}
