/*
 * Builds and runs the metadata REST service. The constructor wires the authorizer, auth store,
 * token provider and an internal admin client into cluster-registry, audit-log and role-binding
 * services. Base-class hooks then add a writes filter, a leader proxy servlet, JAX-RS resources,
 * exception mappers and a Jetty security handler; which resources and login services appear
 * depends on authentication.method, user.store and sso.mode. Leadership answers come from the auth
 * store's master-writer state, and configuration calls fan out to the three components held in the
 * reconfigurables map. Shutdown closes the authorizer, auth store and dynamic configurator.
 */
package io.confluent.rbacapi.app;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.jaxrs.base.JsonParseExceptionMapper;
import com.google.common.annotations.VisibleForTesting;

import io.confluent.auditlog.emitter.auditlogger.AuditLogger;
import io.confluent.auditlog.emitter.auditlogger.InitParams;
import io.confluent.auditlog.emitter.telemetry.NoOpTelemetry;
import io.confluent.auditlog.emitter.transport.NoOpTransport;
import io.confluent.auditlog.emitter.utils.IdentityParams;
import io.confluent.auditlogapi.authorizer.AuditLogConfigAuthorizer;
import io.confluent.auditlogapi.credentials.CredentialExtractor;
import io.confluent.auditlogapi.entities.AuditLogConfigSpec;
import io.confluent.auditlogapi.kafka.DestinationTopicManager;
import io.confluent.auditlogapi.store.DynamicConfigAuditLogConfigStore;
import io.confluent.auditlogapi.store.TopicRetentionUpdateCallback;
import io.confluent.common.security.jetty.JwtLoginService;
import io.confluent.common.security.jetty.JwtWithFallbackLoginService;
import io.confluent.common.security.jetty.MultiJwtLoginService;
import io.confluent.common.security.jetty.MultiJwtWithFallbackLoginService;
import io.confluent.common.security.jetty.OAuthOrBasicAuthenticator;
import io.confluent.crn.ConfluentServerCrnAuthority;
import io.confluent.kafka.clients.plugins.auth.jwt.CloseableVerificationKeyResolver;
import io.confluent.kafka.clients.plugins.auth.jwt.JwtAuthenticator;
import io.confluent.kafka.clients.plugins.auth.jwt.JwtAuthenticatorConfig;
import io.confluent.mds.DefaultDynamicConfigurator;
import io.confluent.mds.DynamicConfigurator;
import io.confluent.oidc.config.OidcConfig;
import io.confluent.oidc.encryption.EncryptionHandler;
import io.confluent.oidc.errormappers.EncryptionFailedExceptionMapper;
import io.confluent.oidc.errormappers.IdpAuthExceptionMapper;
import io.confluent.oidc.errormappers.InvalidCodeExceptionMapper;
import io.confluent.oidc.errormappers.InvalidDeviceKeyExceptionMapper;
import io.confluent.oidc.errormappers.InvalidStateExceptionMapper;
import io.confluent.oidc.services.OidcTokenService;
import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.errorhandlers.NoJettyDefaultStackTraceErrorHandler;
import io.confluent.rbacapi.errormappers.ClusterRegistryConflictExceptionMapper;
import io.confluent.rbacapi.errormappers.ClusterRegistryGenericClientErrorExceptionMapper;
import io.confluent.rbacapi.errormappers.ClusterRegistryNoAccessExceptionMapper;
import io.confluent.rbacapi.errormappers.ClusterRegistryNotFoundExceptionMapper;
import io.confluent.rbacapi.errormappers.ClusterRegistryUpdateExceptionMapper;
import io.confluent.rbacapi.errormappers.ClusterRegistryVerifyExceptionMapper;
import io.confluent.rbacapi.errormappers.ConstraintViolationExceptionMapper;
import io.confluent.rbacapi.errormappers.CrnSyntaxExceptionMapper;
import io.confluent.rbacapi.errormappers.DeletedNonexistentResourceExceptionMapper;
import io.confluent.rbacapi.errormappers.KafkaApiExceptionMapper;
import io.confluent.rbacapi.errormappers.KafkaExecutionExceptionMapper;
import io.confluent.rbacapi.errormappers.Mds400ExceptionMapper;
import io.confluent.rbacapi.errormappers.MdsJacksonBindingErrorMapper;
import io.confluent.rbacapi.errormappers.MdsJacksonParseErrorMapper;
import io.confluent.rbacapi.errormappers.MdsJacksonProcessingErrorMapper;
import io.confluent.rbacapi.errormappers.MdsJerseyExceptionMapper;
import io.confluent.rbacapi.errormappers.MdsUncaughtExceptionMapper;
import io.confluent.rbacapi.errormappers.MdsValidationExceptionMapper;
import io.confluent.rbacapi.errormappers.TimeoutExceptionMapper;
import io.confluent.rbacapi.jackson.MdsJacksonMessageBodyProvider;
import io.confluent.rbacapi.jackson.MdsJacksonModule;
import io.confluent.rbacapi.jackson.MdsObjectMapperProvider;
import io.confluent.rbacapi.login.MdsLoginService;
import io.confluent.rbacapi.resources.v1.V1AclResource;
import io.confluent.rbacapi.resources.v1.V1AuditLogConfigResource;
import io.confluent.rbacapi.resources.v1.V1AuthorizeResource;
import io.confluent.rbacapi.resources.v1.V1ClusterRegistryResource;
import io.confluent.rbacapi.resources.v1.V1FeaturesResource;
import io.confluent.rbacapi.resources.v1.V1LookupResource;
import io.confluent.rbacapi.resources.v1.V1MetadataServiceResource;
import io.confluent.rbacapi.resources.v1.V1OidcDeviceAuthResource;
import io.confluent.rbacapi.resources.v1.V1OidcResource;
import io.confluent.rbacapi.resources.v1.V1OperationsResource;
import io.confluent.rbacapi.resources.v1.V1PrincipalsResource;
import io.confluent.rbacapi.resources.v1.V1RolesResource;
import io.confluent.rbacapi.resources.v1.V1UserGroupResource;
import io.confluent.rbacapi.rest.LeaderAwareApplication;
import io.confluent.rbacapi.rest.MdsWriterProxyServlet;
import io.confluent.rbacapi.rest.MdsWritesFilter;
import io.confluent.rbacapi.services.CPFeatureConfigurationService;
import io.confluent.rbacapi.services.ClusterRegistryGatekeeper;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.rbacapi.services.FeatureConfigurationService;
import io.confluent.rbacapi.services.MdsFeatures;
import io.confluent.rbacapi.services.RoleBindingProcessing;
import io.confluent.rbacapi.swagger.SwaggerFilesResource;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.rbacapi.validation.common.ValidOperation;
import io.confluent.rbacapi.validation.common.ValidOptionalResourceType;
import io.confluent.rbacapi.validation.common.ValidResourceType;
import io.confluent.rbacapi.validation.common.ValidRole;
import io.confluent.rbacapi.validation.v1.MDSValidationConfigurationContextResolver;
import io.confluent.rbacapi.validation.v1.V1ValidRoleResourceType;
import io.confluent.rest.Application;
import io.confluent.rest.ApplicationServer;
import io.confluent.rest.RestConfig;
import io.confluent.rest.SslFactory;
import io.confluent.rest.auth.AuthUtil;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.authorizer.jackson.KafkaModule;
import io.confluent.tokenapi.errormappers.AuthenticationTokenExceptionMapper;
import io.confluent.tokenapi.jwt.JwtProvider;
import io.confluent.tokenapi.resources.v1.V1TokenResource;
import io.confluent.tokenapi.services.TokenService;

import java.io.IOException;
import java.net.URL;
import java.security.Key;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.stream.Collectors;

import javax.ws.rs.core.Configurable;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.security.auth.AuthenticateCallbackHandler;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.NetworkTrafficServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.logging.MDSLoggingFilter;
import org.jose4j.http.Get;
import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;
import org.jose4j.lang.UnresolvableKeyException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Acts both as the REST application and as the Kafka Reconfigurable for its components. Its static
 * initializer removes the java.util.logging root handlers and installs the SLF4J bridge, so JUL
 * records, including the request logger registered in setupResources, go through SLF4J.
 */
public class RbacApiApplication extends Application<RestConfig>
    implements Reconfigurable, LeaderAwareApplication {
  private static final Logger log = LoggerFactory.getLogger(RbacApiApplication.class);
  /**
   * The same mapper goes to the cluster registry service and to the JSON body provider; the
   * constructor adds the MDS, Kafka and Java time modules to it before either receives it.
   */
  private final ObjectMapper objectMapper = MdsObjectMapperProvider.getObjectMapper();
  private final CPRbacApiAppConfig config;
  private final Authorizer authorizer;
  private final AuthStore authStore;
  private final JwtProvider jwtProvider;
  private final AuthenticateCallbackHandler authenticateCallbackHandler;
  private final MdsWriterProxyServlet proxyWriter;
  protected final ClusterRegistryService clusterRegistryService;
  private final DestinationTopicManager auditLogDestinationTopicManager;
  private final DynamicConfigAuditLogConfigStore auditLogConfigStore;
  private final String metadataClusterId;
  private final Scope metadataClusterScope;
  private final ClusterRegistryGatekeeper clusterRegistryGatekeeper;
  private final SecurityMetadataAuthorizer metadataAuthorizer;
  /**
   * Components that receive configure, validate and reconfigure calls, keyed by fixed names. A
   * ConcurrentHashMap iterates in no fixed order, so the fan-out methods below must not rely on
   * which component is called first.
   */
  private final Map<String, Reconfigurable> reconfigurables;
  private final DynamicConfigurator dynamicConfigurator;
  private final MdsFeatures mdsFeatures;
  private FeatureConfigurationService featureConfigurationService;
  private final ConfluentServerCrnAuthority v1CrnAuthority = new ConfluentServerCrnAuthority();
  private final AuditLogger auditLogger;

  static {
    // Remove all handlers from jul Root Logger.
    LogManager.getLogManager().reset();
    // Install the SLF4J Bridge
    SLF4JBridgeHandler.install();
  }

  public RbacApiApplication(CPRbacApiAppConfig config,
                             Authorizer authorizer,
                             AuthStore authStore,
                             JwtProvider jwtProvider,
                             AuthenticateCallbackHandler authenticateCallbackHandler,
                             String metadataClusterId,
                             ConfluentAdmin internalAdminClient,
                             AuditLogger auditLogger) {
    // Defaults the feature service to CPFeatureConfigurationService; every other argument passes
    // through unchanged.
    this(config, authorizer, authStore, jwtProvider, authenticateCallbackHandler, metadataClusterId,
        internalAdminClient, new CPFeatureConfigurationService(), auditLogger);
  }

  /**
   * Rejects a null or empty metadata cluster id with IllegalArgumentException, though only after
   * the dynamic configurator around the admin client has been built. The order of construction
   * matters: the cluster registry service must exist before the audit log config store that takes
   * it.
   */
  public RbacApiApplication(CPRbacApiAppConfig config,
                             Authorizer authorizer,
                             AuthStore authStore,
                             JwtProvider jwtProvider,
                             AuthenticateCallbackHandler authenticateCallbackHandler,
                             String metadataClusterId,
                             ConfluentAdmin internalAdminClient,
                             FeatureConfigurationService featureService,
                             AuditLogger auditLogger) {
    super(config, "/security");
    objectMapper.registerModule(new MdsJacksonModule());
    objectMapper.registerModule(new KafkaModule());
    objectMapper.registerModule(new JavaTimeModule());
    this.config = config;
    this.authorizer = authorizer;
    this.authStore = authStore;
    this.jwtProvider = jwtProvider;
    this.authenticateCallbackHandler = authenticateCallbackHandler;
    this.dynamicConfigurator = new DefaultDynamicConfigurator(internalAdminClient);
    if (metadataClusterId == null || metadataClusterId.isEmpty()) {
      throw new IllegalArgumentException("Metadata cluster id must be non-empty");
    }
    this.metadataClusterId = metadataClusterId;
    this.metadataClusterScope = Scope.kafkaClusterScope(metadataClusterId);
    // The proxy servlet, and later the writes filter, receive this instance as their
    // LeaderAwareApplication, which gives them the leader and node methods below.
    this.proxyWriter = new MdsWriterProxyServlet(this);
    this.metadataAuthorizer = new SecurityMetadataAuthorizer(authorizer, metadataClusterScope);
    this.clusterRegistryGatekeeper = new ClusterRegistryGatekeeper(
        authorizer,
        authStore.authCache(),
        metadataClusterId
    );
    this.clusterRegistryService = new ClusterRegistryService(objectMapper, clusterRegistryGatekeeper, dynamicConfigurator);
    this.auditLogDestinationTopicManager = new DestinationTopicManager(internalAdminClient);
    // The topic manager is configured with the raw original settings, not parsed values, before it
    // is placed in the reconfigurables map.
    this.auditLogDestinationTopicManager.configure(config.originals());

    this.reconfigurables = new ConcurrentHashMap<>();
    this.reconfigurables.put("auditLogDestinationTopicManager", this.auditLogDestinationTopicManager);
    this.reconfigurables.put("clusterRegistryService", this.clusterRegistryService);
    this.auditLogConfigStore = new DynamicConfigAuditLogConfigStore(this.clusterRegistryService, dynamicConfigurator);
    this.auditLogConfigStore.configure(config.originals());
    this.reconfigurables.put("auditLogConfigStore", this.auditLogConfigStore);
    // Starts from the baseline features. Later setup methods mark token, OIDC, basic-auth and
    // token-validation features on this one object, so its contents depend on which hooks have
    // run.
    mdsFeatures = MdsFeatures.loadBaselineFeatures(objectMapper);
    this.featureConfigurationService = featureService;

    // Without a supplied logger, builds one with service name metadata-service and the no-op
    // transport and telemetry classes, so the field is never null.
    if (auditLogger != null) {
      this.auditLogger = auditLogger;
    } else {
      IdentityParams identityParams = IdentityParams.builder()
          .serviceName("metadata-service")
          .build();
      this.auditLogger = new AuditLogger(new InitParams(identityParams,
          new NoOpTransport(), new NoOpTelemetry()));
    }
  }

  @VisibleForTesting
  public int getActualMdsPort() {
    // Reads the port actually bound by the first connector, which differs from the configured one
    // when the OS picks a port, for example for port 0. The cast requires that connector to be a
    // NetworkTrafficServerConnector.
    NetworkTrafficServerConnector connector = (NetworkTrafficServerConnector) server
        .getConnectors()[0];
    return connector.getLocalPort();
  }

  @VisibleForTesting
  public boolean isServerStarted() {
    return server.isStarted();
  }

  @VisibleForTesting
  public ApplicationServer getServer() {
    return server;
  }

  @Override
  public boolean isLeader() {
    // Leadership is taken entirely from the auth store: this node is leader when it is the master
    // writer, and getLeader and getNodes return that store's URLs for the requested protocol.
    return authStore.isMasterWriter();
  }

  @Override
  public URL getLeader(String protocol) {
    return authStore.masterWriterUrl(protocol);
  }

  @Override
  public Collection<URL> getNodes(String protocol) {
    return authStore.activeNodeUrls(protocol);
  }

  @Override
  protected void configurePreResourceHandling(ServletContextHandler context) {
    context.setErrorHandler(new NoJettyDefaultStackTraceErrorHandler());
    context.addFilter(new FilterHolder(new MdsWritesFilter(this)), "/*", null);
    context.addServlet(new ServletHolder(proxyWriter), "/leader/*");
    proxyWriter.setSslContextFactory(SslFactory.createSslContextFactory(config.getBaseSslConfig()));
  }

  @Override
  public void setupResources(Configurable<?> context, RestConfig appConfig) {
    // Loads the current RBAC role definitions into the static role, operation and resource-type
    // validators before any resource is registered.
    ValidRole.RoleValidator.loadRoles(authStore.authCache().rbacRoles());
    ValidOperation.OperationValidator.loadOperations(authStore.authCache().rbacRoles());
    ValidResourceType.ResourceTypeValidator.loadResourceType(authStore.authCache().rbacRoles());
    ValidOptionalResourceType.OptionalResourceTypeValidator.loadResourceType(authStore.authCache().rbacRoles());
    V1ValidRoleResourceType.RoleResourceTypeValidator.loadRoleResourceType(authStore.authCache().rbacRoles());
    context.register(new MDSValidationConfigurationContextResolver());

    String authMethod = config.getString("authentication.method");
    String userStore = config.getString("user.store");
    // Token issuing is enabled only for BEARER with a real user store. The JWT provider is
    // configured first because TokenService wraps it. OIDC SSO is considered only inside this
    // branch, so sso.mode has no effect otherwise.
    if ("BEARER".equals(authMethod) && !"NONE".equals(userStore)) {
      jwtProvider.configure(config.originals());
      mdsFeatures.markTokenGenerationEnabled();
      TokenService tokenService = new TokenService(jwtProvider);
      context.register(new V1TokenResource(tokenService));
      registerOidcSsoIfConfigured(context, tokenService);
    }
    if (config.getBoolean("openapi.enable")) {
      context.register(new SwaggerFilesResource());
    }
    RoleBindingProcessing roleBindingProcessing = new RoleBindingProcessing(authorizer,
        authStore.authCache());
    // The features resource receives the mdsFeatures object itself; features marked in this method
    // and in the security setup all go into that same object.
    context.register(new V1FeaturesResource(mdsFeatures));
    context.register(new V1AuthorizeResource(authorizer, metadataAuthorizer));
    context.register(new V1RolesResource(authStore.authCache().rbacRoles()));
    context.register(new V1LookupResource(authStore.authCache(), metadataAuthorizer, clusterRegistryService));

    // Example: idle.timeout.ms of 30000 gives 30,000,000,000 ns. The principals, ACL and audit log
    // resources share this value.
    Long configuredTimeoutNanos = getConfiguredTimeoutNanos(config);
    // Configures the registry service with parsed values from values(), whereas the audit log
    // components received originals() in the constructor.
    clusterRegistryService.configure(config.values());
    context.register(new V1PrincipalsResource(authStore, metadataAuthorizer,
        configuredTimeoutNanos, clusterRegistryService, objectMapper));
    context.register(new V1MetadataServiceResource(authStore, metadataClusterId));
    context.register(new V1AclResource(authStore, metadataAuthorizer,
        configuredTimeoutNanos));
    context.register(new V1OperationsResource(roleBindingProcessing,
        metadataAuthorizer, clusterRegistryService));
    context.register(new V1UserGroupResource(authStore.authCache(), clusterRegistryService,
        metadataAuthorizer));
    context.register(new V1ClusterRegistryResource(clusterRegistryService, metadataAuthorizer));
    // The cluster id source is passed as a method reference, so the set of registered Kafka
    // clusters is read from the registry each time it is invoked rather than being fixed at
    // registration.
    AuditLogConfigAuthorizer auditLogConfigAuthorizer = new AuditLogConfigAuthorizer(authorizer, metadataClusterId, this::getAllRegisteredKafkaClusterIds);
    // The extractor is built only when advertised.listeners is present as a String. If it is
    // absent or was parsed into another type, the audit log resource receives null.
    Object advertisedListeners = config.originals().get("advertised.listeners");
    CredentialExtractor credentialExtractor = null;
    if (advertisedListeners instanceof String) {
      credentialExtractor = new CredentialExtractor((String) advertisedListeners);
    }
    // Retention updates are logged at INFO, when that level is on, and passed to the destination
    // topic manager; the callback returns whatever that update call returns.
    TopicRetentionUpdateCallback retentionUpdateCallback = (AuditLogConfigSpec update) -> {
        if (log.isInfoEnabled()) {
          log.info("Received an audit log destination topic retention time policy update. {}", StringUtils.join(update));
        }
        return auditLogDestinationTopicManager.update(update);
    };
    context.register(new V1AuditLogConfigResource(
        auditLogConfigAuthorizer,
        auditLogConfigStore,
        credentialExtractor,
        auditLogDestinationTopicManager::getTopicRetentionMillis,
        retentionUpdateCallback,
        configuredTimeoutNanos
    ));

    // Logs each request at INFO through a dedicated JUL logger, with payload text up to Jersey's
    // default maximum entity size. The static SLF4J bridge carries these records into SLF4J.
    context.register(new MDSLoggingFilter(
        java.util.logging.Logger.getLogger("io.confluent.mds.request.logger"),
        Level.INFO,
        LoggingFeature.Verbosity.PAYLOAD_TEXT,
        LoggingFeature.DEFAULT_MAX_ENTITY_SIZE)
    );
  }

  /**
   * Does nothing unless sso.mode is oidc, compared ignoring case. The encryption handler and the
   * OIDC token service are each configured from the original settings before the OIDC resource is
   * registered. The device authorization resource and its feature flag are added only when the
   * device authorization endpoint URI is set and non-empty.
   */
  private void registerOidcSsoIfConfigured(Configurable<?> context, TokenService tokenService) {
    boolean isOidcEnabled = "oidc".equalsIgnoreCase(config.getString("sso.mode"));
    if (!isOidcEnabled) {
      return;
    }
    mdsFeatures.markOidcEnabled();
    EncryptionHandler encryptionHandler = new EncryptionHandler();
    encryptionHandler.configure(config.originals());
    OidcTokenService oidcTokenService = new OidcTokenService(tokenService, authStore, encryptionHandler);
    oidcTokenService.configure(config.originals());
    context.register(new V1OidcResource(oidcTokenService));
    OidcConfig oidcConfig = new OidcConfig(config.originals());
    String deviceAuthEndpointUri = oidcConfig.getString("confluent.oidc.idp.device.authorization.endpoint.uri");
    if (Objects.isNull(deviceAuthEndpointUri) || deviceAuthEndpointUri.isEmpty()) {
      return;
    }
    mdsFeatures.markOidcDeviceAuthEnabled();
    context.register(new V1OidcDeviceAuthResource(oidcTokenService));
  }

  /**
   * Multiplies by one million in long arithmetic. Example: 60000 ms becomes 60,000,000,000 ns. A
   * null value would throw NullPointerException when it is unboxed.
   */
  @VisibleForTesting
  protected Long getConfiguredTimeoutNanos(CPRbacApiAppConfig appConfig) {
    // config stores ms, callers need nanos
    return appConfig.getLong("idle.timeout.ms") * 1000000;
  }

  @Override
  public void stop() throws Exception {
    server.stop();
    join();
    super.stop();
  }

  @Override
  public void onShutdown() {
    log.info("Jetty server has processed the shutdown request, now running onShutdown hook...");
    try {
      authorizer.close();
    } catch (IOException e) {
      log.error("Failed to close authorizer onShutdown.");
    }
    try {
      authStore.close();
    } catch (IOException e) {
      log.error("Failed to close authStore onShutdown.");
    }
    try {
      dynamicConfigurator.close();
    } catch (IOException e) {
      log.error("Failed to close dynamicConfigurator onShutdown.");
    }
  }

  @Override
  protected void registerJsonProvider(Configurable<?> context, RestConfig restConfig,
                                      boolean registerExceptionMapper) {
    context.register(new MdsJacksonMessageBodyProvider(objectMapper));
  }

  @Override
  protected void registerExceptionMappers(Configurable<?> context, RestConfig restConfig) {
    ExceptionMapper<Throwable> fallbackMapper = new MdsUncaughtExceptionMapper();
    context.register(fallbackMapper);
    context.register(new MdsJacksonProcessingErrorMapper());
    context.register(new MdsJacksonParseErrorMapper());
    context.register(new MdsJacksonBindingErrorMapper());
    context.register(JsonParseExceptionMapper.class);
    context.register(new Mds400ExceptionMapper());
    context.register(new MdsValidationExceptionMapper());
    context.register(new ConstraintViolationExceptionMapper());
    context.register(new AuthenticationTokenExceptionMapper(fallbackMapper));
    context.register(new InvalidStateExceptionMapper());
    context.register(new InvalidCodeExceptionMapper());
    context.register(new IdpAuthExceptionMapper());
    context.register(new InvalidDeviceKeyExceptionMapper());
    context.register(new EncryptionFailedExceptionMapper());
    context.register(new TimeoutExceptionMapper());
    context.register(new KafkaApiExceptionMapper(config));
    context.register(new KafkaExecutionExceptionMapper(config, fallbackMapper));
    context.register(new ClusterRegistryNoAccessExceptionMapper());
    context.register(new ClusterRegistryNotFoundExceptionMapper());
    context.register(new ClusterRegistryConflictExceptionMapper());
    context.register(new ClusterRegistryGenericClientErrorExceptionMapper());
    context.register(new ClusterRegistryUpdateExceptionMapper());
    context.register(new ClusterRegistryVerifyExceptionMapper());
    context.register(new CrnSyntaxExceptionMapper());
    context.register(new DeletedNonexistentResourceExceptionMapper());
    context.register(new MdsJerseyExceptionMapper());
  }

  /**
   * Skips security for the websocket context and for authentication.method NONE. The backing login
   * service is built before the method switch, so an invalid user.store throws while either method
   * is being set up. An unknown method throws IllegalStateException.
   */
  @Override
  protected void configureSecurityHandler(ServletContextHandler context) {
    // Do not configure a security handler for the websocket application.
    if (context.getContextPath().equals(config.getString("websocket.path.prefix"))) {
      return;
    }

    String authMethod = config.getString("authentication.method");
    if ("NONE".equals(authMethod)) {
      return;
    }

    LoginService backingLoginService = getBackingLoginService();
    ConstraintSecurityHandler securityHandler = createSecurityHandler();

    switch (authMethod) {
      case "BASIC":
        configureBasicAuthentication(securityHandler, backingLoginService);
        break;
      case "BEARER":
        configureBearerAuthentication(securityHandler, backingLoginService);
        break;
      default:
        throw new IllegalStateException(
            "Invalid authentication config of " + authMethod
        );
    }
    context.setSecurityHandler(securityHandler);
  }

  /**
   * Maps user.store to a login service. FILE loads a properties file into HashLoginService; LDAP
   * and LDAP_WITH_OAUTH need the callback handler passed to the constructor; OAUTH builds an
   * identity-provider JWT service; NONE yields null. A null user.store makes the string switch
   * throw NullPointerException, and any other value throws IllegalStateException.
   */
  private LoginService getBackingLoginService() {
    String realm = config.getString("authentication.realm");
    String userStore = config.getString("user.store");
    switch (userStore) {
      case "FILE":
        String propPath = config.getString("user.store.file.path");
        return new HashLoginService(realm, propPath);
      case "LDAP":
      case "LDAP_WITH_OAUTH":
        if (authenticateCallbackHandler == null) {
          throw new IllegalStateException(
              "LDAP authentication requested, but no authenticationCallback provided"
          );
        }
        log.trace("Confluent authenticate callback handler is enabled.");
        return new MdsLoginService(realm, authenticateCallbackHandler);
      case "OAUTH":
        return createIdpLoginService(realm);
      case "NONE":
        log.info("No user store configured. Disabling basic auth.");
        return null;
      default:
        throw new IllegalStateException("Invalid user store config of " + userStore);
    }
  }

  /**
   * Builds a JWT login service that checks identity-provider tokens against keys fetched from the
   * configured JWKS URL. A custom SSL context is used only when a truststore path is set;
   * otherwise jose4j's default Get is used.
   */
  private JwtLoginService createIdpLoginService(String realm) {
    final String idpJwksEndpoint = config.getString("oauthbearer.jwks.endpoint.url");
    final String idpIssuer = config.getString("oauthbearer.expected.issuer");
    final String subClaimName = config.getString("oauthbearer.sub.claim.name");
    final String groupsClaimName = config.getString("oauthbearer.groups.claim.name");
    final List<String> audience = config.getList("oauthbearer.expected.audience");
    final String sslEndpointIdentificationAlgorithm = config.getString(
        "ssl.endpoint.identification.algorithm"
    );
    final SslContextFactory sslContextFactory = StringUtils.isAllBlank(
        config.getBaseSslConfig().getTrustStorePath()
    ) ? null : SslFactory.createSslContextFactory(config.getBaseSslConfig());

    // Starts the factory here if it is not yet running, so its SSLContext exists for the socket
    // factory below. A start failure surfaces as IllegalStateException during setup.
    if (Objects.nonNull(sslContextFactory) && !sslContextFactory.isRunning()) {
      try {
        sslContextFactory.start();
      } catch (Exception e) {
        throw new IllegalStateException(
            "SSL Context Factory failed to start. One of the reason could be wrong truststore and keystore password.",
            e
        );
      }
    }

    // Configure SSL if a truststore is provided
    Get get = new Get();
    if (Objects.nonNull(sslContextFactory) && Objects.nonNull(sslContextFactory.getSslContext())) {
      log.info("Setting up custom SSLContext for OAuth JWT authenticator.");
      get.setSslSocketFactory(sslContextFactory.getSslContext().getSocketFactory());

      // A blank ssl.endpoint.identification.algorithm makes JWKS fetches accept every host name.
      // Any non-blank value keeps the default verifier.
      if (StringUtils.isAllBlank(sslEndpointIdentificationAlgorithm)) {
        log.info(
            "Provided ssl.endpoint.identification.algorithm={}. Skipping hostname verification in OAuth JWT authenticator.",
            sslEndpointIdentificationAlgorithm
        );
        get.setHostnameVerifier((s, sslSession) -> true);
      }
    }
    final HttpsJwks httpsJwks = new HttpsJwks(idpJwksEndpoint);
    httpsJwks.setSimpleHttpGet(get);

    final CloseableVerificationKeyResolver jwksKeyResolver = createJwksVerificationKeyResolver(
        httpsJwks
    );

    // Issuer, key resolver and audience come from the oauthbearer settings read above, and JTI
    // validation follows oauthbearer.jti.validation.enabled.
    final JwtAuthenticator authenticator = new JwtAuthenticator(
        idpIssuer,
        jwksKeyResolver,
        audience,
        false,
        config.getBoolean("oauthbearer.jti.validation.enabled")
    );

    // Subjects and groups are read from the configured sub and groups claim names.
    return new JwtLoginService(
        realm,
        authenticator,
        subClaimName,
        groupsClaimName
    );
  }

  /**
   * Adapts jose4j's JWKS resolver to CloseableVerificationKeyResolver. Key lookups are delegated
   * unchanged, and close releases nothing.
   */
  private CloseableVerificationKeyResolver createJwksVerificationKeyResolver(HttpsJwks httpsIdpJwks) {
    final HttpsJwksVerificationKeyResolver httpsJwksVerificationKeyResolver =
        new HttpsJwksVerificationKeyResolver(httpsIdpJwks);
    return new CloseableVerificationKeyResolver() {
      @Override
      public Key resolveKey(
          final JsonWebSignature jws,
          final List<JsonWebStructure> nestingContext)
          throws UnresolvableKeyException {
        return httpsJwksVerificationKeyResolver.resolveKey(jws, nestingContext);
      }

      @Override
      public void close() {
      }
    };
  }

  private void configureBasicAuthentication(ConstraintSecurityHandler securityHandler,
                                            LoginService backingLoginService) {
    // With BASIC, the authenticator checks credentials against the backing login service, which is
    // null when user.store is NONE.
    MdsBasicAuthenticator mdsBasicAuthenticator = new MdsBasicAuthenticator();
    mdsFeatures.markBasicAuthEnabled();
    securityHandler.setAuthenticator(mdsBasicAuthenticator);
    securityHandler.setLoginService(backingLoginService);
  }

  /**
   * Chooses the login service by user.store. NONE uses a JWT service configured from the
   * originals. OAUTH pairs the locally issued-token service with the identity-provider service
   * from getBackingLoginService, so the cast holds. LDAP_WITH_OAUTH builds a second
   * identity-provider service and falls back to the LDAP service. FILE and LDAP accept local
   * tokens and fall back to the backing service. Basic auth is marked only for FILE, LDAP and
   * LDAP_WITH_OAUTH.
   */
  private void configureBearerAuthentication(ConstraintSecurityHandler securityHandler,
                                             LoginService backingLoginService) {
    mdsFeatures.markTokenValidationEnabled();
    MdsBasicAuthenticator mdsBasicAuthenticator = new MdsBasicAuthenticator();
    // Accept bearer tokens, with basic authentication as the alternative.
    securityHandler.setAuthenticator(new OAuthOrBasicAuthenticator(
        mdsBasicAuthenticator,
        MdsBasicAuthenticator.MDS_NO_AUTH_ENDPOINTS
    ));
    String realm = config.getString("authentication.realm");
    String userStore = config.getString("user.store");
    if ("NONE".equals(userStore)) {
      JwtLoginService jwtLoginService = new JwtLoginService(
          realm,
          new JwtAuthenticator(new JwtAuthenticatorConfig(config.originals()))
      );
      securityHandler.setLoginService(jwtLoginService);
      return;
    }

    // Tokens issued by this service are verified with the provider's own public key and issuer.
    PublicKey publicKey = jwtProvider.getPublicKey();
    JwtLoginService confluentJwtLoginService = new JwtLoginService(
        realm,
        jwtProvider.issuer,
        Collections.singletonList(publicKey),
        ""
    );

    if ("OAUTH".equals(userStore)) {
      securityHandler.setLoginService(
          new MultiJwtLoginService(
              confluentJwtLoginService,
              (JwtLoginService) backingLoginService
          )
      );
      return;
    }
    if ("LDAP_WITH_OAUTH".equals(userStore)) {
      JwtLoginService idpJwtLoginService = createIdpLoginService(realm);
      MultiJwtLoginService multiJwtLoginService = new MultiJwtLoginService(confluentJwtLoginService, idpJwtLoginService);
      securityHandler.setLoginService(
          new MultiJwtWithFallbackLoginService(
              multiJwtLoginService,
              backingLoginService
          )
      );
    } else {
      securityHandler.setLoginService(
          new JwtWithFallbackLoginService(
              confluentJwtLoginService,
              backingLoginService
          )
      );
    }
    mdsFeatures.markBasicAuthEnabled();
  }

  @Override
  protected ConstraintSecurityHandler createSecurityHandler() {
    String realm = config.getString("authentication.realm");
    ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler();

    // Always require authentication at the /1.0/* api level.
    final String pathSpec = "/1.0/*";
    securityHandler.addConstraintMapping(createSecurePathConstraint(pathSpec));
    securityHandler.setRealmName(realm);

    // Add constraints for the configured unsecured paths
    AuthUtil.createUnsecuredConstraints(config).forEach(securityHandler::addConstraintMapping);

    return securityHandler;
  }

  /**
   * Example: with authentication.roles left at its default, the constraint holds **, Jetty's
   * marker for any authenticated user; with [admin, ops], only those roles pass. When CORS is
   * enabled, OPTIONS is omitted so preflight requests need no credentials.
   */
  private ConstraintMapping createSecurePathConstraint(String pathSpec) {
    final Constraint constraint = new Constraint();
    constraint.setAuthenticate(true);
    // With the default roles, any authenticated user is allowed;
    // otherwise only the configured roles are allowed.
    List<String> roles = config.getList("authentication.roles");
    if (roles.equals(RestConfig.AUTHENTICATION_ROLES_DEFAULT)) {
      roles = Collections.singletonList("**");
    }

    constraint.setRoles(roles.toArray(new String[0]));

    final ConstraintMapping mapping = new ConstraintMapping();
    mapping.setConstraint(constraint);
    mapping.setMethod("*");

    // Set the method omission to OPTIONS to allow unauthenticated access.
    if (AuthUtil.isCorsEnabled(config)) {
      mapping.setMethodOmissions(new String[]{"OPTIONS"});
    }

    mapping.setPathSpec(pathSpec);
    return mapping;
  }

  /**
   * Collects the kafka-cluster id from the scope of each unrestricted Kafka cluster in the
   * registry. The Set removes duplicates, so two registry entries for the same cluster yield one
   * id.
   */
  private Set<String> getAllRegisteredKafkaClusterIds() {
    return clusterRegistryService.getUnrestrictedClusters(ClusterType.KAFKA_CLUSTER).stream()
        .map(info -> info.getScope().clusters().get("kafka-cluster"))
        .collect(Collectors.toSet());
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    Set<String> result = new HashSet<>();
    this.reconfigurables.values().forEach(r -> result.addAll(r.reconfigurableConfigs()));
    return result;
  }

  @Override
  public void validateReconfiguration(Map<String, ?> map) throws ConfigException {
    this.reconfigurables.values().forEach(r -> r.validateReconfiguration(map));
  }

  @Override
  public void reconfigure(Map<String, ?> map) {
    this.reconfigurables.values().forEach(r -> r.reconfigure(map));
  }

  @Override
  public void configure(Map<String, ?> map) {
    this.reconfigurables.values().forEach(r -> r.configure(map));
  }

  @Override
  public String requestLogFormat() {
    // Extended NCSA format plus the request time and the status code
    return "%{client}a - %u %t \"%r\" %s %O \"%{Referer}i\" \"%{User-Agent}i\" requestTime-%{ms}T httpStatusCode-%s";
  }
}
