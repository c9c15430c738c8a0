/*
 * Jetty error pages built by this handler leave out stack traces and the servlet name.
 */
package io.confluent.rbacapi.errorhandlers;

import org.eclipse.jetty.server.handler.ErrorHandler;

public class NoJettyDefaultStackTraceErrorHandler extends ErrorHandler {
  public NoJettyDefaultStackTraceErrorHandler() {
    setShowStacks(false);
    setShowServlet(false);
  }
}
