/*
 * Mapper for InvalidStateException, built with the matching status, 400.
 */
package io.confluent.oidc.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class InvalidStateExceptionMapper extends StatusExceptionMapper<InvalidStateException> {
  public InvalidStateExceptionMapper() {
    super(400);
  }
}
