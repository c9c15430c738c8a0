package io.confluent.mds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.*;

import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;

/** A value kept as JSON in one dynamic config; reconfiguring that config sets the value. */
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

  /** The stored value, or null when there is none. */
  public T get() throws Exception {
    return parse(dynamicConfigurator.get(name));
  }

  public void put(T value) throws Exception {
    dynamicConfigurator.set(name, objectMapper.writeValueAsString(value));
  }

  private T parse(Object json) throws Exception {
    return json == null ? null : objectMapper.readValue(json.toString(), type);
  }

  private T checked(Map<String, ?> configs) {
    try {
      return parse(configs.get(name));
    } catch (Exception e) {
      throw new ConfigException(name, configs.get(name), e.toString());
    }
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return Set.of(name);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) {
    checked(configs);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    T value = checked(configs);
    try {
      if (value != null) {
        put(value);
      }
    } catch (Exception e) {
      throw new ConfigException(name, configs.get(name), e.toString());
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {
    reconfigure(configs);
  }
}
