/*
 * Turns token failures into responses. A failure without a cause goes to the parent status mapper,
 * built with status 401; one that wraps a cause goes to the fallback mapper.
 */
package io.confluent.tokenapi.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class AuthenticationTokenExceptionMapper
    extends StatusExceptionMapper<AuthenticationTokenException> {
  private final ExceptionMapper<Throwable> fallback;

  public AuthenticationTokenExceptionMapper(ExceptionMapper<Throwable> fallback) {
    super(401);
    this.fallback = fallback;
  }

  @Override
  public Response toResponse(AuthenticationTokenException exception) {
    return exception.getCause() == null ? super.toResponse(exception)
        : fallback.toResponse(exception);
  }
}
