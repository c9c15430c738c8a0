/*
 * Catch-all mapper for any Throwable. It logs the exception with its stack trace and answers 500
 * with a fixed message.
 */
package io.confluent.rbacapi.errormappers;

import javax.ws.rs.core.Response;

import org.slf4j.*;

public class MdsUncaughtExceptionMapper extends StatusExceptionMapper<Throwable> {
  private static final Logger log = LoggerFactory.getLogger(MdsUncaughtExceptionMapper.class);

  public MdsUncaughtExceptionMapper() {
    super(500);
  }

  @Override
  public Response toResponse(Throwable exception) {
    log.error("Unhandled exception", exception);
    // The exception's own message is not put in the response, so its details appear only in the
    // log.
    return error(500, "Internal Server Error");
  }
}
