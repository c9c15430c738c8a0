/*
 * Jetty proxy servlet that sends each request on to the current leader. It rebuilds the target URL
 * from the leader's URL for the request's scheme, followed by the original context path, path info
 * and query.
 */
package io.confluent.rbacapi.rest;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.proxy.ProxyServlet;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class MdsWriterProxyServlet extends ProxyServlet {
  private final LeaderAwareApplication application;
  private SslContextFactory sslContextFactory;

  public MdsWriterProxyServlet(LeaderAwareApplication application) {
    this.application = application;
  }

  /**
   * Must be called before the servlet creates its HTTP client, because newHttpClient passes this
   * field straight into the client.
   */
  public void setSslContextFactory(SslContextFactory sslContextFactory) {
    this.sslContextFactory = sslContextFactory;
  }

  @Override
  protected HttpClient newHttpClient() {
    return new HttpClient(sslContextFactory);
  }

  @Override
  protected String rewriteTarget(HttpServletRequest request) {
    return application.getLeader(request.getScheme()) + request.getContextPath()
        + request.getPathInfo() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
  }
}
