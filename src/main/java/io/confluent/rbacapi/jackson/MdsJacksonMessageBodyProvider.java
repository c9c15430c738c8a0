/*
 * JAX-RS JSON reader and writer built on the given ObjectMapper, so request and response bodies
 * follow that mapper's settings.
 */
package io.confluent.rbacapi.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

public class MdsJacksonMessageBodyProvider extends JacksonJsonProvider {
  public MdsJacksonMessageBodyProvider(ObjectMapper objectMapper) {
    super(objectMapper);
  }
}
