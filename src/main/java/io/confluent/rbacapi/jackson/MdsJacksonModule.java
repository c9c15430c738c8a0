package io.confluent.rbacapi.jackson;

import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.SecurityUtils;

public class MdsJacksonModule extends SimpleModule {
  public MdsJacksonModule() {
    addSerializer(KafkaPrincipal.class, ToStringSerializer.instance);
    addDeserializer(KafkaPrincipal.class, new FromStringDeserializer<>(KafkaPrincipal.class) {
      @Override
      protected KafkaPrincipal _deserialize(String value, com.fasterxml.jackson.databind.DeserializationContext context) {
        return SecurityUtils.parseKafkaPrincipal(value);
      }
    });
  }
}
