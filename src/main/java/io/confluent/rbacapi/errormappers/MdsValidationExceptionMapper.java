/*
 * Reports javax.validation ValidationExceptions as 400 errors with the exception's message.
 */
package io.confluent.rbacapi.errormappers;

import javax.validation.ValidationException;

public class MdsValidationExceptionMapper extends StatusExceptionMapper<ValidationException> {
  public MdsValidationExceptionMapper() {
    super(400);
  }
}
