/*
 * Mapper for InvalidCodeException, built with the matching status, 401.
 */
package io.confluent.oidc.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class InvalidCodeExceptionMapper extends StatusExceptionMapper<InvalidCodeException> {
  public InvalidCodeExceptionMapper() {
    super(401);
  }
}
