/*
 * Reports any Jackson JsonProcessingException, the common parent of parse and mapping errors, as a
 * 400 error.
 */
package io.confluent.rbacapi.errormappers;

import com.fasterxml.jackson.core.JsonProcessingException;

public class MdsJacksonProcessingErrorMapper
    extends StatusExceptionMapper<JsonProcessingException> {
  public MdsJacksonProcessingErrorMapper() {
    super(400);
  }
}
