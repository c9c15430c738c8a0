/*
 * Reports any IllegalArgumentException as a 400 error with its message.
 */
package io.confluent.rbacapi.errormappers;

public class Mds400ExceptionMapper extends StatusExceptionMapper<IllegalArgumentException> {
  public Mds400ExceptionMapper() {
    super(400);
  }
}
