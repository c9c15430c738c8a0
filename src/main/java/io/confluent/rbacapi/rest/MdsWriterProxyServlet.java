package io.confluent.rbacapi.rest;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.proxy.ProxyServlet;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class MdsWriterProxyServlet extends ProxyServlet {
  public MdsWriterProxyServlet(LeaderAwareApplication application) {
  }

  public void setSslContextFactory(SslContextFactory sslContextFactory) {
  }

  @Override
  protected String rewriteTarget(HttpServletRequest request) {
    return null;
  }
}
