// Stand-in for the outside REST framework: runs an application's hooks on a Jetty server.
package io.confluent.rest;

import javax.ws.rs.core.Configurable;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.*;
import org.eclipse.jetty.servlet.*;
import org.eclipse.jetty.util.component.*;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public abstract class Application<T extends RestConfig> {
  protected final T config;
  private final String path;
  protected ApplicationServer server;

  public Application(T config, String path) {
    this.config = config;
    this.path = path;
  }

  public abstract void setupResources(Configurable<?> context, T appConfig);

  protected void configurePreResourceHandling(ServletContextHandler context) {
  }

  /**
   * This stub registers no JSON provider, whereas the framework's version registers its
   * Jackson-based one.
   */
  protected void registerJsonProvider(Configurable<?> context, T config, boolean mappers) {
  }

  /**
   * This stub registers no exception mappers, whereas the framework's version registers its
   * default mappers.
   */
  protected void registerExceptionMappers(Configurable<?> context, T config) {
  }

  protected void configureSecurityHandler(ServletContextHandler context) {
  }

  protected ConstraintSecurityHandler createSecurityHandler() {
    return new ConstraintSecurityHandler();
  }

  public String requestLogFormat() {
    return CustomRequestLog.EXTENDED_NCSA_FORMAT;
  }

  public void onShutdown() {
  }

  public void start() throws Exception {
    server = new ApplicationServer(config);
    var context = new ServletContextHandler();
    context.setContextPath(path);
    var resources = new ResourceConfig();
    registerJsonProvider(resources, config, true);
    registerExceptionMappers(resources, config);
    setupResources(resources, config);
    configurePreResourceHandling(context);
    context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
    configureSecurityHandler(context);
    server.setHandler(context);
    server.setRequestLog(new CustomRequestLog(new Slf4jRequestLogWriter(), requestLogFormat()));
    server.addLifeCycleListener(new AbstractLifeCycle.AbstractLifeCycleListener() {
      @Override
      public void lifeCycleStopped(LifeCycle event) {
        onShutdown();
      }
    });
    server.start();
  }

  public void join() throws InterruptedException {
    server.join();
  }

  public void stop() throws Exception {
    server.stop();
  }
}
