/*
 * Reports Jackson failures to bind JSON onto request types as 400 errors with Jackson's message.
 */
package io.confluent.rbacapi.errormappers;

import com.fasterxml.jackson.databind.JsonMappingException;

public class MdsJacksonBindingErrorMapper extends StatusExceptionMapper<JsonMappingException> {
  public MdsJacksonBindingErrorMapper() {
    super(400);
  }
}
