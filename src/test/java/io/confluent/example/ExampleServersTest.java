package io.confluent.example;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.common.security.jetty.initializer.AuthenticationHandler.SecurityHandlerConfig;
import io.confluent.common.security.util.AuthUtils;
import io.confluent.idp.LoopbackOpenIdProvider;
import io.confluent.rbacapi.app.*;
import io.confluent.rbacapi.errormappers.MdsUncaughtExceptionMapper;
import io.confluent.tokenapi.jwt.JwtProvider;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.*;
import java.net.http.HttpRequest.BodyPublishers;
import java.nio.file.*;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.logging.*;

import javax.management.ObjectName;

import org.apache.kafka.clients.admin.MemoryConfluentAdmin;
import org.apache.kafka.common.config.ConfigException;
import org.eclipse.jetty.server.Server;
import org.junit.*;

/** Each job through the example starts, as a host would join the parts. */
public class ExampleServersTest {
  static final HttpClient HTTP = HttpClient.newHttpClient();
  static final String ADMIN = "admin:admin-pw";
  static final String BOB = "bob:bob-pw";
  static final String K1 = "{\"clusters\":{\"kafka-cluster\":\"k1\"}}";
  static Path dir;
  static LoopbackOpenIdProvider idp;
  static RbacApiApplication basic;
  static RbacApiApplication bearer;

  @BeforeClass
  public static void startServers() throws Exception {
    dir = Files.createTempDirectory("keys");
    var keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Files.writeString(dir.resolve("key.pem"), pem("PRIVATE", keys.getPrivate().getEncoded()));
    Files.writeString(dir.resolve("public.pem"), pem("PUBLIC", keys.getPublic().getEncoded()));
    Files.writeString(dir.resolve("users"), "admin: admin-pw,ops\nbob: bob-pw\ncarol: carol-pw\n");
    idp = new LoopbackOpenIdProvider("dora");
    basic = app("authentication.method", "BASIC", "user.store", "FILE", "openapi.enable", "true",
        "node.urls", "http://node1:8090,https://node2:8091");
    bearer = app("authentication.method", "BEARER", "user.store", "LDAP", "sso.mode", "oidc",
        "confluent.oidc.idp.device.authorization.endpoint.uri", idp.url() + "/device");
  }

  static String pem(String kind, byte[] der) {
    return "-----BEGIN " + kind + " KEY-----\n" + Base64.getMimeEncoder().encodeToString(der)
        + "\n-----END " + kind + " KEY-----\n";
  }

  static Map<String, String> props(String... settings) {
    var props = new HashMap<>(Map.of("listeners", "http://127.0.0.1:0", "super.users", "User:admin",
        "metadata.cluster.id", "mds", "groups.bob", "devs", "user_alice", "alice-pw",
        "token.key.path", dir + "/key.pem", "user.store.file.path", dir + "/users",
        "confluent.oidc.encryption.secret", "s3cret"));
    props.putAll(Map.of("confluent.oidc.idp.issuer", idp.url(), "confluent.oidc.idp.client.id",
        "mds", "confluent.oidc.idp.client.secret", "mds-secret",
        "confluent.oidc.idp.jwks.endpoint.uri", idp.url() + "/jwks",
        "confluent.oidc.idp.authorize.base.endpoint.uri", idp.url() + "/authorize",
        "confluent.oidc.idp.token.base.endpoint.uri", idp.url() + "/token"));
    for (int i = 0; i < settings.length; i += 2) {
      props.put(settings[i], settings[i + 1]);
    }
    return props;
  }

  static RbacApiApplication app(String... settings) throws Exception {
    var props = props(settings);
    return ExampleRbacApiServer.start(props, ExampleRbacApiServer.store(props));
  }

  static String url(RbacApiApplication app) {
    return "http://127.0.0.1:" + app.getActualMdsPort();
  }

  static HttpResponse<String> call(String method, String url, String body, String auth)
      throws Exception {
    var request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
    if (auth != null) {
      request.header("Authorization", auth.contains(":")
          ? "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()) : "Bearer " + auth);
    }
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpResponse<String> call(RbacApiApplication app, String method, String path, String body,
      String auth) throws Exception {
    return call(method, url(app) + "/security/1.0" + path, body, auth);
  }

  static int status(RbacApiApplication app, String method, String path, String body, String auth)
      throws Exception {
    return call(app, method, path, body, auth).statusCode();
  }

  static Map<?, ?> json(HttpResponse<String> response) throws Exception {
    return new ObjectMapper().readValue(response.body(), Map.class);
  }

  static String token(String auth) throws Exception {
    return (String) json(call(bearer, "GET", "/authenticate", null, auth)).get("auth_token");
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
  public void basicAuthenticationWithFileStoreRolesAndSkipPaths() throws Exception {
    assertEquals(401, status(basic, "GET", "/roles", null, null));
    assertEquals(401, status(basic, "GET", "/roles", null, "admin:wrong"));
    assertEquals(200, status(basic, "GET", "/roles", null, ADMIN));
    assertEquals(200, status(basic, "GET", "/features", null, null));
    var restricted = app("authentication.method", "BASIC", "user.store", "FILE",
        "authentication.roles", "ops", "authentication.skip.paths", "/1.0/roles");
    assertEquals(200, status(restricted, "GET", "/metadataClusterId", null, ADMIN));
    assertEquals(403, status(restricted, "GET", "/metadataClusterId", null, BOB));
    assertEquals(200, status(restricted, "GET", "/roles", null, null));
  }

  @Test
  public void bearerTokensFromLdapCredentials() throws Exception {
    var answer = json(call(bearer, "GET", "/authenticate", null, "alice:alice-pw"));
    assertEquals(List.of("Bearer", 3600), List.of(answer.get("token_type"), answer.get("expires_in")));
    String token = (String) answer.get("auth_token");
    assertEquals("mds", call(bearer, "GET", "/metadataClusterId", null, token).body());
    assertEquals(200, status(bearer, "GET", "/metadataClusterId", null, "alice:alice-pw"));
    assertEquals(401, status(bearer, "GET", "/metadataClusterId", null, token + "x"));
    assertEquals(401, status(bearer, "GET", "/authenticate", null, "alice:wrong"));
  }

  @Test
  public void identityProviderTokensWithLdapFallback() throws Exception {
    var app = app("authentication.method", "BEARER", "user.store", "LDAP_WITH_OAUTH",
        "oauthbearer.jwks.endpoint.url", idp.url() + "/jwks",
        "oauthbearer.expected.issuer", idp.url());
    assertEquals(200, status(app, "GET", "/roles", null, idp.token("dora", List.of(), null)));
    assertEquals(200, status(app, "GET", "/roles", null, "alice:alice-pw"));
    var other = new LoopbackOpenIdProvider("eve");
    assertEquals(401, status(app, "GET", "/roles", null, other.token("eve", List.of(), null)));
    other.stop();
  }

  @Test
  public void oidcLogin() throws Exception {
    var login = call(bearer, "GET", "/oidc/login", null, null);
    assertEquals(302, login.statusCode());
    String callback = HTTP.send(HttpRequest.newBuilder(URI.create(login.headers()
        .firstValue("Location").get())).build(), HttpResponse.BodyHandlers.ofString()).headers()
        .firstValue("Location").get();
    String token = (String) json(call("GET", callback, null, null)).get("auth_token");
    assertEquals(200, status(bearer, "GET", "/roles", null, token));
    assertEquals(401, call("GET", callback, null, null).statusCode());
    assertEquals(400, call("GET", callback.replaceAll("state=.", "state=x"), null, null)
        .statusCode());
  }

  @Test
  public void oidcDeviceFlow() throws Exception {
    var start = json(call(bearer, "POST", "/oidc/device/authenticate", null, null));
    String check = "{\"device_key\":\"" + start.get("device_key") + "\"}";
    assertEquals("pending", json(call(bearer, "POST", "/oidc/device/check", check, null))
        .get("status"));
    call("GET", (String) start.get("verification_uri"), null, null);
    String token = (String) json(call(bearer, "POST", "/oidc/device/check", check, null))
        .get("auth_token");
    assertEquals(200, status(bearer, "GET", "/roles", null, token));
    assertEquals(400, status(bearer, "POST", "/oidc/device/check", "{\"device_key\":\"x\"}", null));
  }

  @Test
  public void featuresAndMetadata() throws Exception {
    assertEquals(List.of(true, false), List.of(json(call(basic, "GET", "/features", null, null))
        .get("basic.auth"), json(call(basic, "GET", "/features", null, null)).get("oidc")));
    var features = json(call(bearer, "GET", "/features", null, null));
    assertEquals(List.of(true, true, true), List.of(features.get("token.generation"),
        features.get("oidc"), features.get("oidc.device.auth")));
    assertEquals("mds", call(basic, "GET", "/metadataClusterId", null, ADMIN).body());
    assertEquals("[\"https://node2:8091\"]",
        call(basic, "GET", "/activenodes/https", null, ADMIN).body());
  }

  @Test
  public void roleBindingsLookupAuthorizeAndOperations() throws Exception {
    assertTrue(call(basic, "GET", "/roles", null, ADMIN).body()
        .contains("\"DeveloperRead\":{\"Topic\":[\"Read\",\"Describe\"]"));
    String bob = "/principals/User:bob/roles/";
    assertEquals(204, status(basic, "POST", bob + "Operator", K1, ADMIN));
    assertEquals(204, status(basic, "POST", bob + "DeveloperRead/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Topic\",\"name\":\"orders\","
        + "\"patternType\":\"PREFIXED\"}]}", ADMIN));
    String lookup = "/lookup/principals/User:bob/roleNames";
    assertEquals("[\"DeveloperRead\",\"Operator\"]", call(basic, "POST", lookup, K1, ADMIN).body());
    assertEquals("[\"DeveloperRead\"]",
        call(basic, "POST", lookup + "?resourceType=Topic", K1, ADMIN).body());
    String action = "{\"scope\":" + K1 + ",\"resourceType\":\"Topic\",\"resourceName\":\"orders-1\",";
    assertEquals("[\"ALLOWED\",\"DENIED\"]", call(basic, "PUT", "/authorize",
        "{\"userPrincipal\":\"User:bob\",\"actions\":[" + action + "\"operation\":\"Read\"},"
            + action + "\"operation\":\"Write\"}]}", ADMIN).body());
    assertEquals("[\"Describe\",\"DescribeConfigs\",\"Read\"]", call(basic, "POST",
        "/operations/principals/User:bob/resources/Topic/orders-1", K1, ADMIN).body());
    assertEquals(204, status(basic, "DELETE", bob + "Operator", K1, ADMIN));
    assertEquals(404, status(basic, "DELETE", bob + "Operator", K1, ADMIN));
    assertEquals(400, status(basic, "POST", bob + "Bogus", K1, ADMIN));
    assertEquals(400, status(basic, "POST", bob + "DeveloperWrite/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Group\",\"name\":\"g\"}]}", ADMIN));
    assertEquals(403, status(basic, "POST", bob + "Operator", K1, BOB));
    assertEquals("[\"Group:devs\"]", call(basic, "GET", "/principals/User:bob/groups", null, ADMIN)
        .body());
  }

  @Test
  public void centralizedAcls() throws Exception {
    assertEquals(204, status(basic, "POST", "/acls", "{\"scope\":" + K1 + ",\"aclBindings\":[{"
        + "\"pattern\":{\"resourceType\":\"TOPIC\",\"name\":\"t\",\"patternType\":\"LITERAL\"},"
        + "\"entry\":{\"principal\":\"User:bob\",\"host\":\"*\",\"operation\":\"READ\","
        + "\"permissionType\":\"ALLOW\"}}]}", ADMIN));
    String found = call(basic, "POST", "/acls/search", "{\"scope\":" + K1 + ",\"aclBindingFilter\":"
        + "{\"patternFilter\":{\"resourceType\":\"ANY\",\"patternType\":\"ANY\"},\"entryFilter\":"
        + "{\"principal\":\"User:bob\",\"operation\":\"ANY\",\"permissionType\":\"ANY\"}}}", ADMIN)
        .body();
    assertTrue(found, found.contains("\"name\":\"t\"") && found.contains("\"operation\":\"READ\""));
  }

  @Test
  public void clusterRegistry() throws Exception {
    String clusters = "/registry/clusters";
    assertEquals(204, status(basic, "POST", clusters, "[{\"clusterName\":\"c1\",\"scope\":" + K1
        + "},{\"clusterName\":\"c2\",\"scope\":{\"clusters\":{\"kafka-cluster\":\"k2\"}}}]", ADMIN));
    assertEquals(409, status(basic, "POST", clusters, "[{\"clusterName\":\"c1\",\"scope\":"
        + "{\"clusters\":{\"kafka-cluster\":\"k3\"}}}]", ADMIN));
    assertEquals(400, status(basic, "POST", clusters, "[{\"clusterName\":\"c4\",\"scope\":"
        + "{\"clusters\":{\"connect-cluster\":\"k4\"}}}]", ADMIN));
    assertEquals(204, status(basic, "POST", "/principals/User:carol/roles/Operator",
        "{\"clusterName\":\"c1\"}", ADMIN));
    assertEquals(2, new ObjectMapper().readValue(call(basic, "GET", clusters, null, ADMIN).body(),
        List.class).size());
    assertTrue(call(basic, "GET", clusters, null, "carol:carol-pw").body()
        .matches("\\[\\{\"clusterName\":\"c1\",.*\\]"));
    assertEquals(403, status(basic, "GET", clusters + "/c2", null, "carol:carol-pw"));
    assertEquals(204, status(basic, "DELETE", clusters + "/c2", null, ADMIN));
    assertEquals(404, status(basic, "GET", clusters + "/c2", null, ADMIN));
  }

  @Test
  public void auditLogConfig() throws Exception {
    String config = "{\"destinations\":{\"topics\":{\"audit\":{\"retention_ms\":%d}}}}";
    assertEquals(200, status(basic, "PUT", "/audit/config", String.format(config, 1000), ADMIN));
    assertEquals(200, status(basic, "PUT", "/audit/config", String.format(config, 2000), ADMIN));
    assertTrue(call(basic, "GET", "/audit/config", null, ADMIN).body()
        .contains("{\"audit\":{\"retention_ms\":2000}}"));
    assertEquals(403, status(basic, "GET", "/audit/config", null, BOB));
  }

  @Test
  public void errorsAndOpenApi() throws Exception {
    var broken = call(basic, "POST", "/registry/clusters", "[{", ADMIN);
    assertEquals(400, broken.statusCode());
    assertEquals(400, json(broken).get("status_code"));
    assertEquals(404, json(call(basic, "GET", "/nothing", null, ADMIN)).get("status_code"));
    var uncaught = new MdsUncaughtExceptionMapper().toResponse(new RuntimeException("inside"));
    assertEquals(500, uncaught.getStatus());
    assertFalse(uncaught.getEntity().toString().contains("inside"));
    assertTrue(call("GET", url(basic) + "/security/openapi.yaml", null, null).body()
        .contains("/security/1.0/registry/clusters:"));
  }

  @Test
  public void reconfigurationAndShutdown() throws Exception {
    var props = props("super.users", "User:ANONYMOUS");
    var store = ExampleRbacApiServer.store(props);
    var app = ExampleRbacApiServer.start(props, store);
    assertTrue(app.reconfigurableConfigs().containsAll(Set.of("cluster.registry.clusters",
        "audit.log.config", "audit.log.destination.topic.replicas")));
    assertThrows(ConfigException.class,
        () -> app.validateReconfiguration(Map.of("cluster.registry.clusters", "[")));
    app.reconfigure(Map.of("cluster.registry.clusters", "[{\"clusterName\":\"c9\",\"scope\":"
        + K1 + "}]"));
    assertEquals(200, status(app, "GET", "/registry/clusters/c9", null, null));
    app.stop();
    assertTrue(store.closed && !app.isServerStarted());
  }

  @Test
  public void requestsAreLogged() throws Exception {
    List<String> lines = new ArrayList<>();
    Logger.getLogger("io.confluent.mds.request.logger").addHandler(new Handler() {
      public void publish(LogRecord record) {
        lines.add(record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    });
    call(basic, "GET", "/features", null, null);
    assertTrue(lines.stream().anyMatch(line -> line.contains("GET " + url(basic))));
  }

  @Test
  public void followerPassesWritesToLeader() throws Exception {
    var follower = app("authentication.method", "BASIC", "user.store", "FILE",
        "leader.url", url(basic));
    assertEquals(204, status(follower, "POST", "/principals/User:frank/roles/Operator", K1, ADMIN));
    assertEquals("[\"Operator\"]", call(basic, "POST", "/lookup/principals/User:frank/roleNames",
        K1, ADMIN).body());
  }

  static String secured(String auth, String... settings) throws Exception {
    var props = new HashMap<>(Map.of("metadata.server.url", url(bearer),
        "rest.auth.jmx.enabled", "true"));
    for (int i = 0; i < settings.length; i += 2) {
      props.put(settings[i], settings[i + 1]);
    }
    Server server = ExampleSecuredServer.start(props);
    var response = call("GET", server.getURI().toString(), null, auth);
    server.stop();
    return response.statusCode() + " " + response.body();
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
    assertTrue(secured("alice:wrong", confluent).startsWith("401"));
    assertTrue(secured(idpToken, confluent).startsWith("401"));
    assertEquals("200 Hello dora", secured(idpToken, idpOnly));
    assertTrue(secured(idp.token("dora", List.of(), "c"), idpOnly).startsWith("401"));
    assertTrue(secured(token, idpOnly).startsWith("401"));
    assertEquals("200 Hello dora", secured(idp.token("dora", List.of(), null), both));
    assertEquals("200 Hello alice", secured(token, both));
    assertTrue(secured(token).startsWith("401"));
    assertTrue(ManagementFactory.getPlatformMBeanServer()
        .queryNames(new ObjectName("rest-auth:*"), null).size() > 0);
  }

  @Test
  public void clientCertificatesMappedByRules() {
    var config = new SecurityHandlerConfig(Map.of("auth.ssl.principal.mapping.rules",
        "RULE:^CN=(.*?),OU=.*$/$1/L"));
    assertEquals("alice", AuthUtils.createX509LoginService(config, null)
        .login("CN=Alice,OU=eng", new X509Certificate[0], null).getUserPrincipal().getName());
  }
}
