/*
 * Jackson module that registers no serializers or deserializers of its own.
 */
package io.confluent.security.authorizer.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;

public class KafkaModule extends SimpleModule {
}
