/*
 * Answers 400 with every violation message sorted and joined by "; ", so "b bad" and "a bad" give
 * "a bad; b bad" whatever the set's order.
 */
package io.confluent.rbacapi.errormappers;

import java.util.stream.Collectors;

import javax.validation.*;
import javax.ws.rs.core.Response;

public class ConstraintViolationExceptionMapper
    extends StatusExceptionMapper<ConstraintViolationException> {
  public ConstraintViolationExceptionMapper() {
    super(400);
  }

  @Override
  public Response toResponse(ConstraintViolationException exception) {
    return error(400, exception.getConstraintViolations().stream()
        .map(ConstraintViolation::getMessage).sorted().collect(Collectors.joining("; ")));
  }
}
