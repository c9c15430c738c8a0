/*
 * Maps Kafka client ApiException subclasses to HTTP statuses and answers with the shared JSON
 * error body built from the exception's message.
 */
package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.app.CPRbacApiAppConfig;

import javax.ws.rs.core.Response;

import org.apache.kafka.common.errors.*;

public class KafkaApiExceptionMapper extends StatusExceptionMapper<ApiException> {
  public KafkaApiExceptionMapper(CPRbacApiAppConfig config) {
    super(500);
  }

  @Override
  public Response toResponse(ApiException exception) {
    // The type checks run in order and the first match wins. For example, TopicExistsException
    // gives 409, and any ApiException subtype not listed here falls through to 500.
    int status = exception instanceof AuthorizationException ? 403
        : exception instanceof UnknownTopicOrPartitionException ? 404
        : exception instanceof TopicExistsException ? 409
        : exception instanceof InvalidRequestException
            || exception instanceof InvalidConfigurationException ? 400 : 500;
    return error(status, exception.getMessage());
  }
}
