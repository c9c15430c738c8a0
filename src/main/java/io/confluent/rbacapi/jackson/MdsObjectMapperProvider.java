/*
 * Builds a new ObjectMapper on every call that leaves null-valued properties out of the JSON it
 * writes.
 */
package io.confluent.rbacapi.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MdsObjectMapperProvider {
  public static ObjectMapper getObjectMapper() {
    return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
  }
}
