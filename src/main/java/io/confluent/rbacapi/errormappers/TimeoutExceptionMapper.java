/*
 * Reports a java.util.concurrent TimeoutException, such as a timed-out wait on a store write, as
 * 504.
 */
package io.confluent.rbacapi.errormappers;

import java.util.concurrent.TimeoutException;

public class TimeoutExceptionMapper extends StatusExceptionMapper<TimeoutException> {
  public TimeoutExceptionMapper() {
    super(504);
  }
}
