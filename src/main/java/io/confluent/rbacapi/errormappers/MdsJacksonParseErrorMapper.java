/*
 * Reports malformed JSON in request bodies as 400 errors carrying the parser's message.
 */
package io.confluent.rbacapi.errormappers;

import com.fasterxml.jackson.core.JsonParseException;

public class MdsJacksonParseErrorMapper extends StatusExceptionMapper<JsonParseException> {
  public MdsJacksonParseErrorMapper() {
    super(400);
  }
}
