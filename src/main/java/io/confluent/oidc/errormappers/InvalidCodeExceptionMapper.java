package io.confluent.oidc.errormappers;

import io.confluent.oidc.exceptions.InvalidCodeException;
import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class InvalidCodeExceptionMapper extends StatusExceptionMapper<InvalidCodeException> {
  public InvalidCodeExceptionMapper() {
    super(401);
  }
}
