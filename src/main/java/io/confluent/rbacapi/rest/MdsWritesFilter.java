/*
 * Servlet filter that decides for each request whether to serve it locally or hand it to the
 * leader proxy. Its only state is the application it asks about leadership.
 */
package io.confluent.rbacapi.rest;

import java.io.IOException;
import java.util.Set;

import javax.servlet.*;
import javax.servlet.http.HttpServletRequest;

/** Where another node leads, passes the API's writes to the proxy at /leader/*. */
public class MdsWritesFilter implements Filter {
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
    var request = (HttpServletRequest) req;
    // Only POST, PUT and DELETE are rerouted, so GET is always served locally. A request already
    // dispatched to the /leader servlet has a non-empty servlet path and does not match again.
    if (Set.of("POST", "PUT", "DELETE").contains(request.getMethod())
        && request.getServletPath().isEmpty() && !application.isLeader()) {
      // The forward keeps the original request and response. For example, a DELETE with path info
      // /1.0/principals/User:a/roles/R goes to /leader/1.0/principals/User:a/roles/R.
      request.getRequestDispatcher("/leader" + request.getPathInfo()).forward(req, res);
    } else {
      chain.doFilter(req, res);
    }
  }
}
