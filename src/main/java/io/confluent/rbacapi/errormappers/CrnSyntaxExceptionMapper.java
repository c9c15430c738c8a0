package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.CrnSyntaxException;

public class CrnSyntaxExceptionMapper extends StatusExceptionMapper<CrnSyntaxException> {
  public CrnSyntaxExceptionMapper() {
    super(400);
  }
}
