/*
 * Tries two token login services in order and returns the first identity, or null if both reject;
 * it ignores the parent's routing by user name.
 */
package io.confluent.common.security.jetty;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.server.UserIdentity;

public class MultiJwtLoginService extends JwtWithFallbackLoginService {
  public MultiJwtLoginService(JwtLoginService first, JwtLoginService second) {
    super(first, second);
  }

  @Override
  public UserIdentity login(String username, Object credentials, ServletRequest request) {
    UserIdentity user = first.login(username, credentials, request);
    return user != null ? user : second.login(username, credentials, request);
  }
}
