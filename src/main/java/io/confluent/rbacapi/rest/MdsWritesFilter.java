package io.confluent.rbacapi.rest;

import java.io.IOException;

import javax.servlet.*;

public class MdsWritesFilter implements Filter {
  public MdsWritesFilter(LeaderAwareApplication application) {
  }

  @Override
  public void init(FilterConfig filterConfig) {
  }

  @Override
  public void destroy() {
  }

  @Override
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
      throws IOException, ServletException {
    chain.doFilter(req, res);
  }
}
