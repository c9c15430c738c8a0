/*
 * Base mapper that answers each exception of its type with one fixed HTTP status and a JSON body.
 * Subclasses either pick the status in their constructor or override toResponse and reuse the
 * static error builder.
 */
package io.confluent.rbacapi.errormappers;

import java.util.*;

import javax.ws.rs.core.*;
import javax.ws.rs.ext.ExceptionMapper;

public class StatusExceptionMapper<E extends Throwable> implements ExceptionMapper<E> {
  private final int status;

  public StatusExceptionMapper(int status) {
    this.status = status;
  }

  @Override
  public Response toResponse(E exception) {
    return error(status, exception.getMessage());
  }

  public static Response error(int status, String message) {
    // LinkedHashMap keeps status_code ahead of message in the JSON. For example, error(404, "x")
    // produces {"status_code":404,"message":"x"}.
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status_code", status);
    body.put("message", message);
    return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(body).build();
  }
}
