package io.confluent.example;

import static org.junit.Assert.*;

import io.confluent.common.security.jetty.initializer.AuthenticationHandler.SecurityHandlerConfig;
import io.confluent.common.security.util.AuthUtils;
import io.confluent.idp.LoopbackOpenIdProvider;
import io.confluent.rbacapi.app.*;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.logging.*;

import javax.management.ObjectName;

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
    Files.write(dir.resolve("key"), Base64.getMimeEncoder().encode(keys.getPrivate().getEncoded()));
    Files.write(dir.resolve("pub"), Base64.getMimeEncoder().encode(keys.getPublic().getEncoded()));
    Files.writeString(dir.resolve("users"), "admin: admin-pw,ops\nbob: bob-pw");
    idp = new LoopbackOpenIdProvider();
    basic = app("authentication.method", "BASIC", "user.store", "FILE",
        "node.urls", "http://n1:1,https://n2:2");
    bearer = app("authentication.method", "BEARER", "user.store", "LDAP");
  }

  static Map<String, String> props(String... settings) {
    var props = new HashMap<>(Map.of("listeners", "http://127.0.0.1:0", "super.users", "User:admin",
        "metadata.cluster.id", "mds", "groups.bob", "devs", "user_alice", "alice-pw",
        "token.key.path", dir + "/key", "user.store.file.path", dir + "/users",
        "oauthbearer.jwks.endpoint.url", idp.url(), "oauthbearer.expected.issuer", idp.url()));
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
        .method(method, HttpRequest.BodyPublishers.ofString(body));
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
    return send(method, url(app) + "/security/1.0" + path, body, auth);
  }

  static String get(RbacApiApplication app, String path, String auth) throws Exception {
    return send(app, "GET", path, "", auth);
  }

  static String url(RbacApiApplication app) {
    return "http://127.0.0.1:" + app.getActualMdsPort();
  }

  static String token() throws Exception {
    return get(bearer, "/authenticate", "alice:alice-pw").replaceAll(".*n\":\"|\".*", "");
  }

  @Test
  public void startsAndRefusesBadSettings() {
    assertTrue(basic.isServerStarted() && basic.getActualMdsPort() > 0);
    assertThrows(IllegalArgumentException.class, () -> app("metadata.cluster.id", ""));
    assertThrows(IllegalStateException.class, () -> app("authentication.method", "DIGEST"));
    assertThrows(IllegalStateException.class,
        () -> app("authentication.method", "BASIC", "user.store", "KERBEROS"));
  }

  @Test
  public void basicAuthenticationWithRolesAndSkipPaths() throws Exception {
    assertTrue(get(basic, "/roles", "admin:x").startsWith("401"));
    var restricted = app("authentication.method", "BASIC", "user.store", "FILE",
        "authentication.roles", "ops", "authentication.skip.paths", "/1.0/roles");
    assertEquals("200 mds", get(restricted, "/metadataClusterId", ADMIN));
    assertTrue(get(restricted, "/metadataClusterId", "bob:bob-pw").startsWith("403"));
    assertTrue(get(restricted, "/roles", null).startsWith("200"));
  }

  @Test
  public void tokensForLdapUsersAndIdentityProviderTokens() throws Exception {
    assertTrue(get(bearer, "/authenticate", "alice:alice-pw").matches(
        "200 \\{(\"auth_token\":\".+\"|\"token_type\":\"Bearer\"|\"expires_in\":3600|,){5}}"));
    assertEquals("200 mds", get(bearer, "/metadataClusterId", token()));
    var app = app("authentication.method", "BEARER", "user.store", "LDAP_WITH_OAUTH");
    assertTrue(get(app, "/roles", idp.token("dora", List.of(), null)).startsWith("200"));
    assertTrue(get(app, "/roles", "alice:alice-pw").startsWith("200"));
    String foreign = new LoopbackOpenIdProvider().token("dora", List.of(), null);
    assertTrue(get(app, "/roles", foreign).startsWith("401"));
  }

  @Test
  public void featuresAndMetadata() throws Exception {
    assertTrue(get(basic, "/features", null).contains("\"basic.auth\":true"));
    assertTrue(get(bearer, "/features", null).contains("\"token.generation\":true"));
    assertEquals("200 [\"https://n2:2\"]", get(basic, "/activenodes/https", ADMIN));
  }

  @Test
  public void roleBindingsLookupAuthorizeAndGroups() throws Exception {
    assertTrue(get(basic, "/roles", ADMIN).contains("\"DeveloperRead\":{\"Topic\":"));
    String bob = "/principals/User:bob/roles/";
    assertEquals("204 ", send(basic, "POST", bob + "Operator", K1, ADMIN));
    assertEquals("204 ", send(basic, "POST", bob + "DeveloperRead/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Topic\",\"name\":\"o\","
        + "\"patternType\":\"PREFIXED\"}]}", ADMIN));
    String lookup = "/lookup/principals/User:bob/roleNames";
    assertEquals("200 [\"DeveloperRead\",\"Operator\"]", send(basic, "POST", lookup, K1, ADMIN));
    String action = "{\"scope\":" + K1 + ",\"resourceType\":\"Topic\",\"resourceName\":\"orders\","
        + "\"operation\":\"";
    assertEquals("200 [\"ALLOWED\",\"DENIED\"]", send(basic, "PUT", "/authorize",
        "{\"userPrincipal\":\"User:bob\",\"actions\":[" + action + "Read\"}," + action
            + "Write\"}]}", ADMIN));
    assertEquals("200 [\"Group:devs\"]", get(basic, "/principals/User:bob/groups", ADMIN));
    assertEquals("204 ", send(basic, "DELETE", bob + "Operator", K1, ADMIN));
    assertTrue(send(basic, "DELETE", bob + "Operator", K1, ADMIN).startsWith("404"));
    assertTrue(send(basic, "POST", bob + "Bogus", K1, ADMIN).startsWith("400 {\"status_code\""));
    assertTrue(send(basic, "POST", bob + "DeveloperWrite/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Group\"}]}", ADMIN).startsWith("400"));
    assertTrue(send(basic, "POST", bob + "Operator", K1, "bob:bob-pw").startsWith("403"));
  }

  @Test
  public void reconfigurationAndShutdown() throws Exception {
    var props = props("super.users", "User:ANONYMOUS");
    var store = ExampleRbacApiServer.store(props);
    var app = ExampleRbacApiServer.start(props, store);
    app.reconfigure(Map.of("cluster.registry.clusters", "[{\"clusterName\":\"c\",\"scope\":"
        + K1 + "}]"));
    String carol = "/principals/User:carol/roles/Operator";
    assertEquals("204 ", send(app, "POST", carol, "{\"clusterName\":\"c\"}", null));
    assertEquals("200 [\"Operator\"]",
        send(app, "POST", "/lookup/principals/User:carol/roleNames", K1, null));
    assertTrue(send(app, "POST", carol, "{\"clusterName\":\"d\"}", null).startsWith("404"));
    app.stop();
    assertTrue(store.closed && !app.isServerStarted());
  }

  @Test
  public void requestsAreLogged() throws Exception {
    List<String> lines = new ArrayList<>();
    var handler = new ConsoleHandler();
    handler.setFilter(record -> lines.add(record.getMessage()) && false);
    Logger.getLogger("io.confluent.mds.request.logger").addHandler(handler);
    get(basic, "/features", null);
    assertTrue(lines.stream().anyMatch(line -> line.contains("GET " + url(basic))));
  }

  static String secured(String auth, String... settings) throws Exception {
    var props = new HashMap<>(Map.of("metadata.server.url", url(bearer),
        "rest.auth.jmx.enabled", "true"));
    for (int i = 0; i < settings.length; i += 2) {
      props.put(settings[i], settings[i + 1]);
    }
    var server = ExampleSecuredServer.start(props);
    String answer = send("GET", server.getURI().toString(), "", auth);
    server.stop();
    return answer;
  }

  @Test
  public void authenticationHandlerModes() throws Exception {
    String[] confluent = {"public.key.path", dir + "/pub"};
    String[] idpOnly = {"oauthbearer.jwks.endpoint.url", idp.url(),
        "oauthbearer.expected.issuer", idp.url(), "oauthbearer.expected.audience", "a, b"};
    String[] both = {confluent[0], confluent[1], idpOnly[0], idpOnly[1], idpOnly[2], idpOnly[3]};
    String idpToken = idp.token("dora", List.of(), "b");
    assertEquals("200 Hello alice", secured(token(), confluent));
    assertEquals("200 Hello alice", secured("alice:alice-pw", confluent));
    assertEquals("200 Hello dora", secured(idpToken, idpOnly));
    assertTrue(secured(idp.token("dora", List.of(), "c"), idpOnly).startsWith("401"));
    assertEquals("200 Hello dora", secured(idpToken, both));
    assertEquals("200 Hello alice", secured(token(), both));
    assertTrue(secured(token()).startsWith("401"));
    assertFalse(ManagementFactory.getPlatformMBeanServer()
        .queryNames(new ObjectName("rest-auth:*"), null).isEmpty());
    var config = new SecurityHandlerConfig(Map.of("auth.ssl.principal.mapping.rules",
        "RULE:^CN=(.*?),.*$/$1/L"));
    assertEquals("alice", AuthUtils.createX509LoginService(config, null)
        .login("CN=Alice,OU=eng", new X509Certificate[0], null).getUserPrincipal().getName());
  }
}
