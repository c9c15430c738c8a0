/*
 * Unwraps ExecutionExceptions thrown while waiting on futures. If the cause is a Kafka
 * ApiException, it is mapped to a status through its own KafkaApiExceptionMapper; otherwise the
 * whole ExecutionException goes to the fallback mapper supplied by the constructor.
 */
package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.app.CPRbacApiAppConfig;

import java.util.concurrent.ExecutionException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.kafka.common.errors.ApiException;

public class KafkaExecutionExceptionMapper implements ExceptionMapper<ExecutionException> {
  private final KafkaApiExceptionMapper apiExceptionMapper;
  private final ExceptionMapper<Throwable> fallback;

  public KafkaExecutionExceptionMapper(CPRbacApiAppConfig config,
                                       ExceptionMapper<Throwable> fallback) {
    this.apiExceptionMapper = new KafkaApiExceptionMapper(config);
    this.fallback = fallback;
  }

  @Override
  public Response toResponse(ExecutionException exception) {
    // Only the direct cause is checked, so an ApiException nested one level deeper, or a null
    // cause, goes to the fallback.
    return exception.getCause() instanceof ApiException
        ? apiExceptionMapper.toResponse((ApiException) exception.getCause())
        : fallback.toResponse(exception);
  }
}
