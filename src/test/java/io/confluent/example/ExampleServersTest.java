package io.confluent.example;

import static org.junit.Assert.*;

import io.confluent.common.security.jetty.initializer.AuthenticationHandler.SecurityHandlerConfig;
import io.confluent.common.security.util.AuthUtils;
import io.confluent.idp.LoopbackOpenIdProvider;
import io.confluent.rbacapi.app.*;
import io.confluent.rbacapi.errormappers.MdsUncaughtExceptionMapper;
import io.confluent.tokenapi.jwt.JwtProvider;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.logging.*;

import javax.management.ObjectName;

import org.apache.kafka.clients.admin.MemoryConfluentAdmin;
import org.apache.kafka.common.config.ConfigException;
import org.junit.*;

public class ExampleServersTest {
  static final String ADMIN = "admin:admin-pw";
  static final String K1 = "{\"clusters\":{\"kafka-cluster\":\"k1\"}}";
  static Path dir;
  static LoopbackOpenIdProvider idp;
  static RbacApiApplication basic;
  static RbacApiApplication bearer;

  @BeforeClass
  public static void startServers() throws Exception {
    dir = Files.createTempDirectory("keys");
    var keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Files.write(dir.resolve("key.pem"), Base64.getMimeEncoder().encode(keys.getPrivate().getEncoded()));
    Files.write(dir.resolve("public.pem"), Base64.getMimeEncoder().encode(keys.getPublic().getEncoded()));
    Files.writeString(dir.resolve("users"), "admin: admin-pw,ops\nbob: bob-pw\ncarol: carol-pw");
    idp = new LoopbackOpenIdProvider();
    basic = app("authentication.method", "BASIC", "user.store", "FILE", "openapi.enable", "true",
        "node.urls", "http://n1:8090,https://n2:8091");
    bearer = app("authentication.method", "BEARER", "user.store", "LDAP");
  }

  static Map<String, String> props(String... settings) {
    var props = new HashMap<>(Map.of("listeners", "http://127.0.0.1:0", "super.users", "User:admin",
        "metadata.cluster.id", "mds", "groups.bob", "devs", "user_alice", "alice-pw",
        "token.key.path", dir + "/key.pem", "user.store.file.path", dir + "/users",
        "oauthbearer.jwks.endpoint.url", idp.url() + "/jwks",
        "oauthbearer.expected.issuer", idp.url()));
    for (int i = 0; i < settings.length; i += 2) {
      props.put(settings[i], settings[i + 1]);
    }
    return props;
  }

  static RbacApiApplication app(String... settings) throws Exception {
    var props = props(settings);
    return ExampleRbacApiServer.start(props, ExampleRbacApiServer.store(props));
  }

  static String send(String method, String url, String body, String auth) throws Exception {
    var request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body));
    if (auth != null) {
      request.header("Authorization", auth.contains(":")
          ? "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()) : "Bearer " + auth);
    }
    var response = HttpClient.newHttpClient().send(request.build(),
        HttpResponse.BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }

  static String send(RbacApiApplication app, String method, String path, String body, String auth)
      throws Exception {
    return send(method, url(app) + "/security" + path, body, auth);
  }

  static String url(RbacApiApplication app) {
    return "http://127.0.0.1:" + app.getActualMdsPort();
  }

  static String token(String auth) throws Exception {
    return send(bearer, "GET", "/1.0/authenticate", null, auth).replaceAll(".*n\":\"|\".*", "");
  }

  @Test
  public void startsAndRefusesBadSettings() throws Exception {
    assertTrue(basic.isServerStarted() && basic.getActualMdsPort() > 0);
    var store = ExampleRbacApiServer.store(props());
    assertThrows(IllegalArgumentException.class, () -> new RbacApiApplication(
        new CPRbacApiAppConfig(props()), store, store, new JwtProvider(), null, "",
        new MemoryConfluentAdmin(), null));
    assertThrows(IllegalStateException.class, () -> app("authentication.method", "DIGEST"));
    assertThrows(IllegalStateException.class,
        () -> app("authentication.method", "BASIC", "user.store", "KERBEROS"));
  }

  @Test
  public void basicAuthenticationWithRolesAndSkipPaths() throws Exception {
    assertTrue(send(basic, "GET", "/1.0/roles", null, null).startsWith("401"));
    assertTrue(send(basic, "GET", "/1.0/roles", null, "admin:x").startsWith("401"));
    assertTrue(send(basic, "GET", "/1.0/features", null, null).startsWith("200"));
    var restricted = app("authentication.method", "BASIC", "user.store", "FILE",
        "authentication.roles", "ops", "authentication.skip.paths", "/1.0/roles");
    assertEquals("200 mds", send(restricted, "GET", "/1.0/metadataClusterId", null, ADMIN));
    assertTrue(send(restricted, "GET", "/1.0/metadataClusterId", null, "bob:bob-pw")
        .startsWith("403"));
    assertTrue(send(restricted, "GET", "/1.0/roles", null, null).startsWith("200"));
  }

  @Test
  public void tokensForLdapUsers() throws Exception {
    assertTrue(send(bearer, "GET", "/1.0/authenticate", null, "alice:alice-pw")
        .matches("200 \\{(\"auth_token\":\".+\"|\"token_type\":\"Bearer\"|\"expires_in\":3600|,){5}}"));
    String token = token("alice:alice-pw");
    assertEquals("200 mds", send(bearer, "GET", "/1.0/metadataClusterId", null, token));
    assertTrue(send(bearer, "GET", "/1.0/roles", null, token + "x").startsWith("401"));
    assertTrue(send(bearer, "GET", "/1.0/roles", null, "alice:x").startsWith("401"));
  }

  @Test
  public void identityProviderTokensBesideLdap() throws Exception {
    var app = app("authentication.method", "BEARER", "user.store", "LDAP_WITH_OAUTH");
    assertTrue(send(app, "GET", "/1.0/roles", null, idp.token("dora", List.of(), null))
        .startsWith("200"));
    assertTrue(send(app, "GET", "/1.0/roles", null, "alice:alice-pw").startsWith("200"));
    String foreign = new LoopbackOpenIdProvider().token("dora", List.of(), null);
    assertTrue(send(app, "GET", "/1.0/roles", null, foreign).startsWith("401"));
  }

  @Test
  public void featuresAndMetadata() throws Exception {
    assertTrue(send(basic, "GET", "/1.0/features", null, null).contains("\"basic.auth\":true"));
    assertTrue(send(bearer, "GET", "/1.0/features", null, null)
        .contains("\"token.generation\":true"));
    assertEquals("200 [\"https://n2:8091\"]", send(basic, "GET", "/1.0/activenodes/https", null,
        ADMIN));
  }

  @Test
  public void roleBindingsLookupAuthorizeOperationsAndGroups() throws Exception {
    assertTrue(send(basic, "GET", "/1.0/roles", null, ADMIN)
        .contains("\"DeveloperRead\":{\"Topic\":[\"Read\",\"Describe\"]"));
    String bob = "/1.0/principals/User:bob/roles/";
    assertEquals("204 ", send(basic, "POST", bob + "Operator", K1, ADMIN));
    assertEquals("204 ", send(basic, "POST", bob + "DeveloperRead/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Topic\",\"name\":\"or\","
        + "\"patternType\":\"PREFIXED\"}]}", ADMIN));
    String lookup = "/1.0/lookup/principals/User:bob/roleNames";
    assertEquals("200 [\"DeveloperRead\",\"Operator\"]", send(basic, "POST", lookup, K1, ADMIN));
    assertEquals("200 [\"DeveloperRead\"]",
        send(basic, "POST", lookup + "?resourceType=Topic", K1, ADMIN));
    String action = "{\"scope\":" + K1 + ",\"resourceType\":\"Topic\",\"resourceName\":\"orders\","
        + "\"operation\":";
    assertEquals("200 [\"ALLOWED\",\"DENIED\"]", send(basic, "PUT", "/1.0/authorize",
        "{\"userPrincipal\":\"User:bob\",\"actions\":[" + action + "\"Read\"}," + action
            + "\"Write\"}]}", ADMIN));
    assertEquals("200 [\"Describe\",\"DescribeConfigs\",\"Read\"]", send(basic, "POST",
        "/1.0/operations/principals/User:bob/resources/Topic/orders", K1, ADMIN));
    assertEquals("200 [\"Group:devs\"]",
        send(basic, "GET", "/1.0/principals/User:bob/groups", null, ADMIN));
    assertEquals("204 ", send(basic, "DELETE", bob + "Operator", K1, ADMIN));
    assertTrue(send(basic, "DELETE", bob + "Operator", K1, ADMIN).startsWith("404"));
    assertTrue(send(basic, "POST", bob + "Bogus", K1, ADMIN).startsWith("400"));
    assertTrue(send(basic, "POST", bob + "DeveloperWrite/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Group\",\"name\":\"g\"}]}", ADMIN)
        .startsWith("400"));
    assertTrue(send(basic, "POST", bob + "Operator", K1, "bob:bob-pw").startsWith("403"));
  }

  @Test
  public void centralizedAcls() throws Exception {
    assertEquals("204 ", send(basic, "POST", "/1.0/acls", "{\"scope\":" + K1 + ",\"aclBindings\":"
        + "[{\"pattern\":{\"resourceType\":\"TOPIC\",\"name\":\"t\",\"patternType\":\"LITERAL\"},"
        + "\"entry\":{\"principal\":\"User:bob\",\"host\":\"*\",\"operation\":\"READ\","
        + "\"permissionType\":\"ALLOW\"}}]}", ADMIN));
    assertTrue(send(basic, "POST", "/1.0/acls/search", "{\"scope\":" + K1 + ",\"aclBindingFilter\":"
        + "{\"patternFilter\":{\"resourceType\":\"ANY\",\"patternType\":\"ANY\"},\"entryFilter\":"
        + "{\"principal\":\"User:bob\",\"operation\":\"ANY\",\"permissionType\":\"ANY\"}}}", ADMIN)
        .contains("\"name\":\"t\",\"patternType\":\"LITERAL\"},\"entry\":{\"principal\":\"User:bob\""));
  }

  @Test
  public void clusterRegistry() throws Exception {
    String clusters = "/1.0/registry/clusters";
    assertEquals("204 ", send(basic, "POST", clusters, "[{\"clusterName\":\"c1\",\"scope\":" + K1
        + "},{\"clusterName\":\"c2\",\"scope\":{\"clusters\":{\"kafka-cluster\":\"k2\"}}}]", ADMIN));
    assertTrue(send(basic, "POST", clusters, "[{\"clusterName\":\"c1\",\"scope\":{\"clusters\":"
        + "{\"kafka-cluster\":\"k3\"}}}]", ADMIN).startsWith("409"));
    assertEquals("204 ", send(basic, "POST", "/1.0/principals/User:carol/roles/Operator",
        "{\"clusterName\":\"c1\"}", ADMIN));
    assertTrue(send(basic, "GET", clusters, null, ADMIN).contains("c2"));
    assertEquals("200 [{\"clusterName\":\"c1\",\"scope\":" + K1 + "}]",
        send(basic, "GET", clusters, null, "carol:carol-pw"));
    assertTrue(send(basic, "GET", clusters + "/c2", null, "carol:carol-pw").startsWith("403"));
    assertEquals("204 ", send(basic, "DELETE", clusters + "/c2", null, ADMIN));
    assertTrue(send(basic, "GET", clusters + "/c2", null, ADMIN).startsWith("404"));
  }

  @Test
  public void auditLogConfig() throws Exception {
    String config = "{\"destinations\":{\"topics\":{\"audit\":{\"retention_ms\":%d}}}}";
    assertTrue(send(basic, "PUT", "/1.0/audit/config", String.format(config, 1), ADMIN)
        .startsWith("200"));
    assertTrue(send(basic, "PUT", "/1.0/audit/config", String.format(config, 2), ADMIN)
        .startsWith("200"));
    assertTrue(send(basic, "GET", "/1.0/audit/config", null, ADMIN).contains("\"retention_ms\":2"));
    assertTrue(send(basic, "GET", "/1.0/audit/config", null, "bob:bob-pw").startsWith("403"));
  }

  @Test
  public void errorsAndOpenApi() throws Exception {
    assertTrue(send(basic, "POST", "/1.0/registry/clusters", "[{", ADMIN)
        .startsWith("400 {\"status_code\":400,"));
    assertTrue(send(basic, "GET", "/1.0/none", null, ADMIN).startsWith("404 {\"status_code\":404"));
    assertFalse(new MdsUncaughtExceptionMapper().toResponse(new RuntimeException("inside"))
        .getEntity().toString().contains("inside"));
    assertTrue(send(basic, "GET", "/openapi.yaml", null, null).contains("/1.0/registry/clusters:"));
  }

  @Test
  public void reconfigurationAndShutdown() throws Exception {
    var props = props("super.users", "User:ANONYMOUS");
    var store = ExampleRbacApiServer.store(props);
    var app = ExampleRbacApiServer.start(props, store);
    assertEquals(3, app.reconfigurableConfigs().size());
    assertThrows(ConfigException.class,
        () -> app.validateReconfiguration(Map.of("cluster.registry.clusters", "[")));
    app.reconfigure(Map.of("cluster.registry.clusters", "[{\"clusterName\":\"c9\",\"scope\":"
        + K1 + "}]"));
    assertTrue(send(app, "GET", "/1.0/registry/clusters/c9", null, null).startsWith("200"));
    app.stop();
    assertTrue(store.closed && !app.isServerStarted());
  }

  @Test
  public void requestsAreLogged() throws Exception {
    var handler = new MemoryHandler(new ConsoleHandler(), 10, Level.OFF);
    Logger.getLogger("io.confluent.mds.request.logger").addHandler(handler);
    List<String> lines = new ArrayList<>();
    handler.setFilter(record -> lines.add(record.getMessage()));
    send(basic, "GET", "/1.0/features", null, null);
    assertTrue(lines.stream().anyMatch(line -> line.contains("GET " + url(basic))));
  }

  @Test
  public void followerPassesWritesToLeader() throws Exception {
    var follower = app("authentication.method", "BASIC", "user.store", "FILE",
        "leader.url", url(basic));
    assertEquals("204 ", send(follower, "POST", "/1.0/principals/User:frank/roles/Operator", K1,
        ADMIN));
    assertEquals("200 [\"Operator\"]",
        send(basic, "POST", "/1.0/lookup/principals/User:frank/roleNames", K1, ADMIN));
  }

  static String secured(String auth, String... settings) throws Exception {
    var props = new HashMap<>(Map.of("metadata.server.url", url(bearer),
        "rest.auth.jmx.enabled", "true"));
    for (int i = 0; i < settings.length; i += 2) {
      props.put(settings[i], settings[i + 1]);
    }
    var server = ExampleSecuredServer.start(props);
    String answer = send("GET", server.getURI().toString(), null, auth);
    server.stop();
    return answer;
  }

  @Test
  public void authenticationHandlerModes() throws Exception {
    String[] confluent = {"public.key.path", dir + "/public.pem"};
    String[] idpOnly = {"oauthbearer.jwks.endpoint.url", idp.url() + "/jwks",
        "oauthbearer.expected.issuer", idp.url(), "oauthbearer.expected.audience", "a, b"};
    String[] both = {confluent[0], confluent[1], idpOnly[0], idpOnly[1], idpOnly[2], idpOnly[3]};
    String token = token("alice:alice-pw");
    String idpToken = idp.token("dora", List.of(), "b");
    assertEquals("200 Hello alice", secured(token, confluent));
    assertEquals("200 Hello alice", secured("alice:alice-pw", confluent));
    assertTrue(secured("alice:x", confluent).startsWith("401"));
    assertTrue(secured(idpToken, confluent).startsWith("401"));
    assertEquals("200 Hello dora", secured(idpToken, idpOnly));
    assertTrue(secured(idp.token("dora", List.of(), "c"), idpOnly).startsWith("401"));
    assertTrue(secured(token, idpOnly).startsWith("401"));
    assertEquals("200 Hello dora", secured(idp.token("dora", List.of(), null), both));
    assertEquals("200 Hello alice", secured(token, both));
    assertTrue(secured(token).startsWith("401"));
    assertFalse(ManagementFactory.getPlatformMBeanServer()
        .queryNames(new ObjectName("rest-auth:*"), null).isEmpty());
  }

  @Test
  public void clientCertificatesMappedByRules() {
    var config = new SecurityHandlerConfig(Map.of("auth.ssl.principal.mapping.rules",
        "RULE:^CN=(.*?),OU=.*$/$1/L"));
    assertEquals("alice", AuthUtils.createX509LoginService(config, null)
        .login("CN=Alice,OU=eng", new X509Certificate[0], null).getUserPrincipal().getName());
  }
}
