/*
 * Mapper for CrnSyntaxException, built with the matching status, 400.
 */
package io.confluent.rbacapi.errormappers;

public class CrnSyntaxExceptionMapper extends StatusExceptionMapper<CrnSyntaxException> {
  public CrnSyntaxExceptionMapper() {
    super(400);
  }
}
