/*
 * Picks a delegate by credential type instead of by user name: certificate chains go to the X.509
 * service and every other credential goes to the HTTP service.
 */
package io.confluent.common.security.jetty;

import java.security.cert.X509Certificate;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;

public class CompositeLoginService extends JwtWithFallbackLoginService {
  public CompositeLoginService(LoginService httpLoginService, LoginService x509LoginService) {
    super(httpLoginService, x509LoginService);
  }

  @Override
  public UserIdentity login(String username, Object credentials, ServletRequest request) {
    LoginService service = credentials instanceof X509Certificate[] ? second : first;
    // A null delegate yields null, which Jetty treats as a failed login.
    return service == null ? null : service.login(username, credentials, request);
  }
}
