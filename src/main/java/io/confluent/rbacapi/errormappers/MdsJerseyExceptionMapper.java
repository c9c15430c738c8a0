/*
 * Keeps the status already carried by a JAX-RS WebApplicationException, such as 404 or 405. Only
 * the body is rewritten, into the shared JSON error shape with the exception's message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class MdsJerseyExceptionMapper extends StatusExceptionMapper<WebApplicationException> {
  public MdsJerseyExceptionMapper() {
    super(500);
  }

  @Override
  public Response toResponse(WebApplicationException exception) {
    return error(exception.getResponse().getStatus(), exception.getMessage());
  }
}
