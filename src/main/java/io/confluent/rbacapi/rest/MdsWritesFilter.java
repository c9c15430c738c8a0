package io.confluent.rbacapi.rest;

import java.io.IOException;
import java.util.Set;

import javax.servlet.*;
import javax.servlet.http.HttpServletRequest;

public class MdsWritesFilter implements Filter {
  private static final Set<String> WRITES = Set.of("POST", "PUT", "DELETE");
  private final LeaderAwareApplication application;

  public MdsWritesFilter(LeaderAwareApplication application) {
    this.application = application;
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
    HttpServletRequest request = (HttpServletRequest) req;
    if (WRITES.contains(request.getMethod()) && !request.getServletPath().equals("/leader")
        && !application.isLeader()) {
      request.getRequestDispatcher("/leader" + request.getServletPath()
          + (request.getPathInfo() == null ? "" : request.getPathInfo())).forward(req, res);
    } else {
      chain.doFilter(req, res);
    }
  }
}
