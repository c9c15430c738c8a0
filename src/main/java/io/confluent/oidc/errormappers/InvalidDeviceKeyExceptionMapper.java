/*
 * Mapper for InvalidDeviceKeyException, built with status 400, the same status the exception
 * carries.
 */
package io.confluent.oidc.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class InvalidDeviceKeyExceptionMapper
    extends StatusExceptionMapper<InvalidDeviceKeyException> {
  public InvalidDeviceKeyExceptionMapper() {
    super(400);
  }
}
