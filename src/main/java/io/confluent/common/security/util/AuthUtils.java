package io.confluent.common.security.util;

import io.confluent.common.security.jetty.*;
import io.confluent.common.security.jetty.initializer.AuthenticationHandler.SecurityHandlerConfig;
import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.kafka.clients.plugins.auth.jwt.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.function.*;

import javax.servlet.*;

import org.apache.kafka.common.security.ssl.SslPrincipalMapper;
import org.eclipse.jetty.security.*;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.*;
import org.eclipse.jetty.util.security.*;
import org.jose4j.jwk.HttpsJwks;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;

public class AuthUtils {
  public static final String METADATA_SERVER_URL_CONFIG = "metadata.server.url";

  public static ConstraintSecurityHandler getOAuthSecurityHandler(SecurityHandlerConfig config) {
    Constraint constraint = new Constraint(null, Constraint.ANY_AUTH);
    constraint.setAuthenticate(!config.allowAnonymousUser());
    ConstraintMapping mapping = new ConstraintMapping();
    mapping.setConstraint(constraint);
    mapping.setPathSpec("/*");
    ConstraintSecurityHandler handler = new ConstraintSecurityHandler();
    handler.addConstraintMapping(mapping);
    return handler;
  }

  public static Authenticator createCompositeAuthenticator(SecurityHandlerConfig config) {
    return new OAuthOrBasicAuthenticator(new BasicAuthenticator(), List.of()) {
      @Override
      public Authentication validateRequest(ServletRequest req, ServletResponse res,
          boolean mandatory) throws ServerAuthException {
        var certs = (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
        UserIdentity user = certs == null ? null
            : login(certs[0].getSubjectX500Principal().getName(), certs, req);
        return user != null ? new UserAuthentication("CLIENT_CERT", user)
            : super.validateRequest(req, res, mandatory);
      }
    };
  }

  public static LoginService createX509LoginService(SecurityHandlerConfig config,
      MetricsContainer metrics) {
    var mapper = SslPrincipalMapper.fromRules(
        config.getString(SecurityHandlerConfig.SSL_PRINCIPAL_MAPPING_RULES_PROP));
    return loginService(config, "ssl", metrics, subject -> {
      try {
        return mapper.getName(subject);
      } catch (IOException e) {
        return null;
      }
    }, (user, certificates) -> true);
  }

  public static JwtLoginService getConfluentJwtLoginService(String realm, String issuer,
      String publicKeyPath, MetricsContainer metrics) {
    var service = new JwtLoginService(realm, issuer,
        List.of(JwtAuthenticatorConfig.publicKey(publicKeyPath)), "");
    service.setMetrics(metrics, "confluent-jwt");
    return service;
  }

  public static JwtLoginService getIdpJwtLoginService(String realm, String issuer,
      List<String> audience, String subClaimName, String groupsClaimName,
      SecurityHandlerConfig config, MetricsContainer metrics) {
    var keys = new HttpsJwksVerificationKeyResolver(new HttpsJwks(
        config.getString(SecurityHandlerConfig.OAUTHBEARER_JWKS_ENDPOINT_URL)));
    var service = new JwtLoginService(realm, new JwtAuthenticator(issuer, keys::resolveKey,
        audience, false, config.getBoolean(SecurityHandlerConfig.OAUTHBEARER_JTI_VALIDATION_ENABLED)),
        subClaimName, groupsClaimName);
    service.setMetrics(metrics, "idp-jwt");
    return service;
  }

  public static LoginService getMdsBasicLoginService(SecurityHandlerConfig config,
      MetricsContainer metrics) {
    String url = config.originals().get(METADATA_SERVER_URL_CONFIG) + "/security/1.0/authenticate";
    return loginService(config, "basic", metrics, user -> user, (user, password) -> {
      try {
        var connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
        return connection.getResponseCode() == 200;
      } catch (IOException e) {
        return false;
      }
    });
  }

  private static LoginService loginService(SecurityHandlerConfig config, String mechanism,
      MetricsContainer metrics, UnaryOperator<String> userName, BiPredicate<String, Object> check) {
    var service = new AbstractLoginService() {
      @Override
      protected String[] loadRoleInfo(UserPrincipal user) {
        return new String[0];
      }

      @Override
      protected UserPrincipal loadUserInfo(String username) {
        String name = userName.apply(username);
        return name == null ? null : new UserPrincipal(name, new Credential() {
          @Override
          public boolean check(Object credentials) {
            return MetricsContainer.record(metrics, mechanism, check.test(username, credentials));
          }
        });
      }
    };
    service.setName(config.getString(SecurityHandlerConfig.AUTHENTICATION_REALM_CONFIG));
    return service;
  }
}
