/*
 * Mapper for IdpAuthException, built with the exception's own status, 401.
 */
package io.confluent.oidc.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class IdpAuthExceptionMapper extends StatusExceptionMapper<IdpAuthException> {
  public IdpAuthExceptionMapper() {
    super(401);
  }
}
