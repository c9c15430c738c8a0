package org.glassfish.jersey.logging;

import java.io.IOException;
import java.util.List;
import java.util.logging.*;

import javax.ws.rs.container.*;
import javax.ws.rs.ext.*;

public class MDSLoggingFilter
    implements ContainerRequestFilter, ContainerResponseFilter, WriterInterceptor {
  private final ServerLoggingFilter filter;

  public MDSLoggingFilter(Logger logger, Level level, LoggingFeature.Verbosity verbosity,
                          int maxEntitySize) {
    this.filter = new ServerLoggingFilter(LoggingFeature.builder().withLogger(logger).level(level)
        .verbosity(verbosity).maxEntitySize(maxEntitySize).redactHeaders(List.of("Authorization")));
  }

  @Override
  public void filter(ContainerRequestContext request) throws IOException {
    filter.filter(request);
  }

  @Override
  public void filter(ContainerRequestContext request, ContainerResponseContext response)
      throws IOException {
    filter.filter(request, response);
  }

  @Override
  public void aroundWriteTo(WriterInterceptorContext context) throws IOException {
    filter.aroundWriteTo(context);
  }
}
