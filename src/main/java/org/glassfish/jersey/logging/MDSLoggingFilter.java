/*
 * A LoggingFeature subclass that passes the logger, level, verbosity and entity size limit
 * straight through.
 */
package org.glassfish.jersey.logging;

import java.util.logging.*;

public class MDSLoggingFilter extends LoggingFeature {
  public MDSLoggingFilter(Logger logger, Level level, Verbosity verbosity, int maxEntitySize) {
    super(logger, level, verbosity, maxEntitySize);
  }
}
