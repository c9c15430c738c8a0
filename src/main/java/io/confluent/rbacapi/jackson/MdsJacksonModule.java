/*
 * Jackson module that writes each KafkaPrincipal as the single string from its toString, such as
 * User:alice, rather than as a JSON object.
 */
package io.confluent.rbacapi.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class MdsJacksonModule extends SimpleModule {
  public MdsJacksonModule() {
    addSerializer(KafkaPrincipal.class, ToStringSerializer.instance);
  }
}
