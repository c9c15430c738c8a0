/*
 * Mapper for EncryptionFailedException, built with status 500, the same status the exception
 * carries.
 */
package io.confluent.oidc.errormappers;

import io.confluent.rbacapi.errormappers.StatusExceptionMapper;

public class EncryptionFailedExceptionMapper
    extends StatusExceptionMapper<EncryptionFailedException> {
  public EncryptionFailedExceptionMapper() {
    super(500);
  }
}
