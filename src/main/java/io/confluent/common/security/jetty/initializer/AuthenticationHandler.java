/*
 * Builds the Jetty security handler for a servlet context from a flat config map. The map is first
 * parsed into SecurityHandlerConfig by configure; accept then builds a ConstraintSecurityHandler
 * with a composite authenticator, a composite login service and the unsecured-path constraints.
 * The HTTP login service is chosen by which token schemes are configured: Confluent tokens checked
 * with a public key, tokens from an external identity provider checked through a JWKS endpoint,
 * both, or neither. The optional metrics container lives in a shared field and is passed to every
 * login service built after it.
 */
package io.confluent.common.security.jetty.initializer;

import io.confluent.common.security.jetty.CompositeLoginService;
import io.confluent.common.security.jetty.JwtWithFallbackLoginService;
import io.confluent.common.security.jetty.MultiJwtLoginService;
import io.confluent.common.security.jetty.MultiJwtWithFallbackLoginService;
import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.common.security.util.AuthUtils;
import io.confluent.rest.RestConfig;
import io.confluent.rest.auth.AuthUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * configure must run before accept, because every later step reads the config field and would
 * throw a NullPointerException on null. Each accept call builds a new handler and, when metrics
 * are on, a new metrics container.
 */
public class AuthenticationHandler implements Consumer<ServletContextHandler>, Configurable {

  /**
   * Set only by configure; null until then.
   */
  private SecurityHandlerConfig config;
  /**
   * Stays null when rest.auth.jmx.enabled is false, and that null is what the login service
   * factories then receive.
   */
  private MetricsContainer metricsContainer;

  private static final Logger log = LoggerFactory.getLogger(AuthenticationHandler.class);


  @Override
  public void configure(final Map<String, ?> originals) {
    this.config = new SecurityHandlerConfig(originals);
  }

  @Override
  public void accept(final ServletContextHandler context) {
    // A new handler is built on each call and replaces whatever security handler the context had.
    context.setSecurityHandler(createSecurityHandler());
  }

  protected ConstraintSecurityHandler createSecurityHandler() {

    // This must run before getCompositeLoginService below, since the login services take
    // metricsContainer as an argument when they are built; created later, they would all get null.
    if (config.getBoolean(SecurityHandlerConfig.AUTH_JMX_ENABLED)) {
      metricsContainer = new MetricsContainer(config);
    }
    final ConstraintSecurityHandler securityHandler = AuthUtils.getOAuthSecurityHandler(config);

    // The authenticator and the login service are set separately, and both come from the same
    // config.
    securityHandler.setAuthenticator(AuthUtils.createCompositeAuthenticator(config));
    securityHandler.setLoginService(getCompositeLoginService());
    // Constraint mappings from the config are added last, on top of whatever the base handler
    // already holds.
    AuthUtil.createUnsecuredConstraints(config)
        .forEach(securityHandler::addConstraintMapping);
    return securityHandler;
  }

  /**
   * The X509 login service sits next to the HTTP one whatever happens; the HTTP one may be null
   * when no token scheme is configured.
   */
  protected LoginService getCompositeLoginService() {
    return new CompositeLoginService(
        createHttpLoginService(),
        AuthUtils.createX509LoginService(this.config, metricsContainer)
    );
  }

  // Picks the login service from which of Confluent and IDP OAuth are configured;
  // returns null when neither is.
  protected LoginService createHttpLoginService() {
    final String realm = config.getString(RestConfig.AUTHENTICATION_REALM_CONFIG);
    // Read raw and untrimmed, unlike the OAuth bearer values below, which go through
    // getBaseString.
    final String publicKeyPath = config.getString(SecurityHandlerConfig.TOKEN_PUBLIC_KEY_PATH_PROP);
    // Defaults to "Confluent" when unset.
    final String tokenIssuer = config.getString(SecurityHandlerConfig.TOKEN_ISSUER_PROP);
    final String expectedIssuer =
        getBaseString(SecurityHandlerConfig.OAUTHBEARER_EXPECTED_ISSUER);
    final String subClaimName =
        getBaseString(SecurityHandlerConfig.OAUTHBEARER_SUB_CLAIM_NAME);
    final String groupsClaimName =
        getBaseString(SecurityHandlerConfig.OAUTHBEARER_GROUPS_CLAIM_NAME);
    // Null when oauthbearer.expected.audience is unset; an audience is not needed for the IDP
    // scheme to count as enabled.
    final List<String> expectedAudience =
        getBaseList(SecurityHandlerConfig.OAUTHBEARER_EXPECTED_AUDIENCE);

    final boolean isConfluentOAuthEnabled = isConfluentOAuthEnabled();
    final boolean isIdpOAuthEnabled = isIdpOAuthEnabled();
    log.debug("Confluent OAuth enabled: {}, IDP Oauth is enabled: {}", isConfluentOAuthEnabled,
        isIdpOAuthEnabled);

    // Returning null here does not stop startup; the null goes on into CompositeLoginService.
    if (!isConfluentOAuthEnabled && !isIdpOAuthEnabled) {
      log.error("Neither Confluent OAuth nor IDP OAuth is enabled. Please check your configuration.");
      return null;
    } else if (isConfluentOAuthEnabled && !isIdpOAuthEnabled) {
      return new JwtWithFallbackLoginService(
          AuthUtils.getConfluentJwtLoginService(realm, tokenIssuer, publicKeyPath, metricsContainer),
          AuthUtils.getMdsBasicLoginService(this.config, metricsContainer));
    } else if (!isConfluentOAuthEnabled) {
      return AuthUtils.getIdpJwtLoginService(realm, expectedIssuer, expectedAudience, subClaimName,
          groupsClaimName, config, metricsContainer);
    } else {
      // Both schemes are on: the two JWT services are grouped under MultiJwtLoginService, and MDS
      // basic login is the fallback for the group.
      return new MultiJwtWithFallbackLoginService(new MultiJwtLoginService(
          AuthUtils.getConfluentJwtLoginService(realm, tokenIssuer, publicKeyPath,
              metricsContainer),
          AuthUtils.getIdpJwtLoginService(realm, expectedIssuer, expectedAudience, subClaimName,
              groupsClaimName, config, metricsContainer)),
          AuthUtils.getMdsBasicLoginService(this.config, metricsContainer));
    }
  }

  private boolean isConfluentOAuthEnabled() {
    final String publicKeyPath = config.getString(SecurityHandlerConfig.TOKEN_PUBLIC_KEY_PATH_PROP);
    log.debug("Configured public key path for token validation: {}", publicKeyPath);
    // The path is not trimmed, so a value made only of spaces counts as set.
    return StringUtils.isNotEmpty(publicKeyPath);
  }

  private boolean isIdpOAuthEnabled() {
    final String idpIssuer = getBaseString(SecurityHandlerConfig.OAUTHBEARER_EXPECTED_ISSUER);
    final String idpKeyUrl = getBaseString(SecurityHandlerConfig.OAUTHBEARER_JWKS_ENDPOINT_URL);
    log.debug("Configured IDP issuer: {}, IDP key url: {}", idpIssuer, idpKeyUrl);
    // Both the trimmed issuer and the JWKS URL must be non-empty; an issuer without a URL, or the
    // reverse, leaves IDP OAuth off.
    return StringUtils.isNotEmpty(idpIssuer) && StringUtils.isNotEmpty(idpKeyUrl);
  }

  private String getBaseString(final String key) {
    // This reads the parsed ConfigDef value, so defaults such as "sub" apply here.
    final String res = (String) config.values().get(key);
    // An unset key stays null; otherwise surrounding spaces are removed, so "  sub  " becomes
    // "sub" and a value of only spaces becomes "", which isNotEmpty treats as unset.
    return res == null ? res : res.trim();
  }

  @SuppressWarnings("unchecked")
  private List<String> getBaseList(final String key) {
    final Object res = config.values().get(key);
    // The ConfigDef has already split a comma-separated String into a List; unset yields null.
    if (res instanceof List) {
      // The list is returned as held in the parsed values, not copied.
      return (List<String>) res;
    } else {
      return null;
    }
  }

  /**
   * Adds the token, principal-mapping, anonymous-user, OAuth bearer and metrics keys to the
   * RestConfig base definitions. Unset keys take the defaults given in CONFIG, and typed getters
   * such as getBoolean return the parsed values.
   */
  public static class SecurityHandlerConfig extends RestConfig {

    public static final String TOKEN_ISSUER_PROP = "token.issuer";
    public static final String TOKEN_ISSUER_DEFAULT = "Confluent";
    public static final String TOKEN_ISSUER_DOC = "An identifier for the token issuer.";
    public static final String TOKEN_PUBLIC_KEY_PATH_PROP = "public.key.path";
    public static final String TOKEN_PUBLIC_KEY_PATH_DOC =
        "Location of the PEM encoded public key"
        + " to be used  by a loginService to verify Authentication Tokens."
        + " Since the token service only supports RS256 signatures "
        + " key pairs must be generated using the RSA algorithm.";

    public static final String SSL_PRINCIPAL_MAPPING_RULES_PROP =
        "auth.ssl.principal.mapping.rules";
    /**
     * Used as the mapping rule when auth.ssl.principal.mapping.rules is not given.
     */
    public static final String SSL_PRINCIPAL_MAPPING_RULES_DEFAULT = "DEFAULT";
    public static final String SSL_PRINCIPAL_MAPPING_RULES_DOC =
        "Rules to execute the conversion from the certificate SN into principal name";

    public static final String ALLOW_ANONYMOUS_USER_PROP = "auth.allow.anonymous.user";
    public static final boolean ALLOW_ANONYMOUS_USER_DEFAULT = false;
    public static final String ALLOW_ANONYMOUS_USER_DOC =
        "Decide what to do when no credentials are provided. "
            + "The default behaviour (false) is to request BASIC authorization.";

    /**
     * Declared with defineInternal, so it is parsed and has a default but has no doc string,
     * unlike the public keys.
     */
    private static final String EXPOSE_INTERNAL_CONNECT_ENDPOINTS_CONFIG =
        "expose.internal.connect.endpoints";
    private static final boolean EXPOSE_INTERNAL_CONNECT_ENDPOINTS_DEFAULT = false;

    /**
     * The shared prefix for all OAuth bearer keys, so each key reads like
     * oauthbearer.expected.issuer.
     */
    private static final String OAUTHBEARER_CONFIG_PREFIX = "oauthbearer";

    public static final String OAUTHBEARER_JWKS_ENDPOINT_URL =
        OAUTHBEARER_CONFIG_PREFIX + ".jwks.endpoint.url";
    public static final String OAUTHBEARER_JWKS_ENDPOINT_URL_DOC =
        "The OAuth/OIDC provider URL from which the provider's <a href=\"https://datatracker.ietf"
            + ".org/doc/html/rfc7517#section-5\">JWKS (JSON Web Key Set)</a> can be retrieved. The URL can be "
            + "HTTP(S)-based. The fetched keys, will be cached on for incoming requests. If an "
            + "authentication request is received for a JWT that includes a \"kid\" header claim "
            + "value that isn't yet in the cache, the JWKS endpoint will be queried again on demand.";

    public static final String OAUTHBEARER_EXPECTED_ISSUER =
        OAUTHBEARER_CONFIG_PREFIX + ".expected.issuer";
    public static final String OAUTHBEARER_EXPECTED_ISSUER_DOC =
        "This is required to assure that the JWT was created by the expected issuer. The JWT will "
            + "be inspected for the standard OAuth \"iss\" claim and if this value is set, Server "
            + "will match it exactly against what is in the JWT's \"iss\" claim. If there's no match, the "
            + "broker will reject the JWT and authentication will fail.";

    public static final String OAUTHBEARER_EXPECTED_AUDIENCE =
        OAUTHBEARER_CONFIG_PREFIX + ".expected.audience";
    public static final String OAUTHBEARER_EXPECTED_AUDIENCE_DOC =
        "The (optional) comma-delimited setting for to use to verify that the JWT was issued for "
            + "one of the expected audiences. The JWT will be inspected for the standard OAuth "
            + "\"aud\" claim and if this value is set, the broker will match the value from JWT's "
            + "\"aud\" claim to see if there is an exact match. If there is no match, the broker "
            + "will reject the JWT and authentication will fail.";

    public static final String OAUTHBEARER_SUB_CLAIM_NAME =
        OAUTHBEARER_CONFIG_PREFIX + ".sub.claim.name";
    public static final String OAUTHBEARER_SUB_CLAIM_NAME_DOC =
        "The OAuth claim for the subject is often named `sub` but this is optional. "
            + "This optional setting can provide a different name to use for the subject included in "
            + "the JWT payload's claims if the OAuth/OIDC provider uses a different name for sub "
            + "claim.";
    public static final String OAUTHBEARER_GROUPS_CLAIM_NAME =
        OAUTHBEARER_CONFIG_PREFIX + ".groups.claim.name";
    public static final String OAUTHBEARER_GROUPS_CLAIM_NAME_DOC =
        "This optional setting provides the name of claim to use for the groups in the JWT payload."
            + " If setting is not provided, groups of principal will be empty.";

    /**
     * Parsed here with a default of false but not read by the handler code; other users of this
     * config can read it.
     */
    public static final String OAUTHBEARER_JTI_VALIDATION_ENABLED =
        OAUTHBEARER_CONFIG_PREFIX + ".jti.validation.enabled";
    public static final String OAUTHBEARER_JTI_VALIDATION_ENABLED_DOC =
        "This flag mandates the presence of field JTI (unique id in token) in the token."
            + " Setting this flag true, doesn't add any validation against the IDP server.";

    public static final String AUTH_JMX_ENABLED = "rest.auth.jmx.enabled";

    public static final String AUTH_JMX_ENABLED_DOC =
        "This property enables authentication metrics"
        + "for configured authentication mechanism in AuthenticationHandler class. This includes"
        + "Basic, Oauth, mTLS and Kerberos";

    public static final boolean AUTH_JMX_ENABLED_DEFAULT = false;



    /**
     * Built once on top of baseConfigDef(), so RestConfig keys such as the authentication realm
     * resolve here as well. The null defaults for public.key.path, the JWKS URL and the expected
     * issuer leave both token schemes off unless they are configured.
     */
    private static final ConfigDef CONFIG = baseConfigDef()
        .define(TOKEN_PUBLIC_KEY_PATH_PROP, Type.STRING, null, Importance.HIGH,
            TOKEN_PUBLIC_KEY_PATH_DOC)
        .define(TOKEN_ISSUER_PROP, Type.STRING, TOKEN_ISSUER_DEFAULT, Importance.HIGH,
            TOKEN_ISSUER_DOC)
        .define(SSL_PRINCIPAL_MAPPING_RULES_PROP, Type.STRING,
            SSL_PRINCIPAL_MAPPING_RULES_DEFAULT, Importance.MEDIUM,
            SSL_PRINCIPAL_MAPPING_RULES_DOC)
        .define(ALLOW_ANONYMOUS_USER_PROP, Type.BOOLEAN, ALLOW_ANONYMOUS_USER_DEFAULT,
            Importance.MEDIUM, ALLOW_ANONYMOUS_USER_DOC)
        .defineInternal(EXPOSE_INTERNAL_CONNECT_ENDPOINTS_CONFIG, Type.BOOLEAN,
            EXPOSE_INTERNAL_CONNECT_ENDPOINTS_DEFAULT, Importance.LOW)
        .define(OAUTHBEARER_JWKS_ENDPOINT_URL, Type.STRING, null, Importance.LOW,
            OAUTHBEARER_JWKS_ENDPOINT_URL_DOC)
        .define(OAUTHBEARER_EXPECTED_ISSUER, Type.STRING, null, Importance.LOW,
            OAUTHBEARER_EXPECTED_ISSUER_DOC)
        .define(OAUTHBEARER_EXPECTED_AUDIENCE, Type.LIST, null, Importance.LOW,
            OAUTHBEARER_EXPECTED_AUDIENCE_DOC)
        .define(OAUTHBEARER_SUB_CLAIM_NAME, Type.STRING, "sub", Importance.LOW,
            OAUTHBEARER_SUB_CLAIM_NAME_DOC)
        .define(OAUTHBEARER_GROUPS_CLAIM_NAME, Type.STRING, null, Importance.LOW,
            OAUTHBEARER_GROUPS_CLAIM_NAME_DOC)
        .define(OAUTHBEARER_JTI_VALIDATION_ENABLED, Type.BOOLEAN, false, Importance.LOW,
            OAUTHBEARER_JTI_VALIDATION_ENABLED_DOC)
        .define(AUTH_JMX_ENABLED, Type.BOOLEAN, AUTH_JMX_ENABLED_DEFAULT,
            Importance.LOW, AUTH_JMX_ENABLED_DOC);

    /**
     * Defaults to false when the key is absent.
     */
    public boolean allowAnonymousUser() {
      return getBoolean(ALLOW_ANONYMOUS_USER_PROP);
    }

    /**
     * Parsing happens at construction against CONFIG, so a value of the wrong type is rejected
     * here and not when the handler is built.
     */
    public SecurityHandlerConfig(final Map<String, ?> originals) {
      super(CONFIG, originals);
    }

  }
}
