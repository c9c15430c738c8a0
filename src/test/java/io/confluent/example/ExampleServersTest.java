/*
 * Integration tests that start real RbacApiApplication servers on loopback and drive them over
 * HTTP. Class setup writes a fresh RSA key and a user file to a temp directory and starts a
 * loopback OpenID provider. It then starts a Basic server backed by the file and a Bearer server
 * backed by LDAP, which the tests share; tests that need other settings start their own servers
 * through app. Each request goes through send, which joins status and body into one string so that
 * each assertion compares a single value.
 */
package io.confluent.example;

import static org.junit.Assert.*;

import io.confluent.idp.LoopbackOpenIdProvider;
import io.confluent.rbacapi.app.RbacApiApplication;

import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.security.KeyPairGenerator;
import java.util.*;
import java.util.logging.*;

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
    // Only the MIME Base64 of the PKCS#8 key is written, without armor lines, which JwtProvider
    // still reads because its armor stripping then removes nothing.
    Files.write(dir.resolve("key"), Base64.getMimeEncoder().encode(keys.getPrivate().getEncoded()));
    // Only admin's line lists ops after the password; the roles test relies on that to admit admin
    // and refuse bob.
    Files.writeString(dir.resolve("users"), "admin: admin-pw,ops\nbob: bob-pw");
    // Must start before the servers, because props reads its URL, just as it reads dir for the key
    // and user file paths.
    idp = new LoopbackOpenIdProvider();
    basic = app("authentication.method", "BASIC", "user.store", "FILE", "node.urls", "https://n:2",
        "openapi.enable", "true");
    bearer = app("authentication.method", "BEARER", "user.store", "LDAP");
  }

  static Map<String, String> props(String... settings) {
    // Port 0 lets the system pick a free port, read back through getActualMdsPort; the pairs in
    // settings then overwrite these defaults.
    var props = new HashMap<>(Map.of("listeners", "http://127.0.0.1:0", "super.users",
        "User:admin", "metadata.cluster.id", "mds", "groups.bob", "devs", "user_alice", "alice-pw",
        "token.key.path", dir + "/key", "user.store.file.path", dir + "/users",
        "oauthbearer.jwks.endpoint.url", idp.url(), "oauthbearer.expected.issuer", idp.url()));
    // Settings are alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
    // on the last key.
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
      // Credentials containing a colon are sent as Basic user:password in Base64, and anything
      // else as a bearer token.
      request.header("Authorization", auth.contains(":")
          ? "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()) : "Bearer " + auth);
    }
    var response = HttpClient.newHttpClient().send(request.build(),
        HttpResponse.BodyHandlers.ofString());
    // For example, a 204 with an empty body gives "204 ", trailing space included.
    return response.statusCode() + " " + response.body();
  }

  static String send(RbacApiApplication app, String method, String path, String body, String auth)
      throws Exception {
    return send(method, url(app) + "/security/1.0" + path, body, auth);
  }

  static String url(RbacApiApplication app) {
    return "http://127.0.0.1:" + app.getActualMdsPort();
  }

  static String token() throws Exception {
    // Keeps only the auth_token value. The first alternative removes everything through the last
    // n":", and only auth_token's key ends that way before a string value. The second removes
    // everything from the token's closing quote onward, so the field order does not matter.
    return send(bearer, "GET", "/authenticate", "", "alice:alice-pw").replaceAll(".*n\":\"|\".*",
        "");
  }

  @Test
  public void startsAndRefusesBadSettings() {
    assertTrue(basic.isServerStarted() && basic.getActualMdsPort() > 0);
    // An empty cluster id fails with IllegalArgumentException, and an unknown authentication
    // method or user store fails with IllegalStateException.
    assertThrows(IllegalArgumentException.class, () -> app("metadata.cluster.id", ""));
    assertThrows(IllegalStateException.class, () -> app("authentication.method", "DIGEST"));
    assertThrows(IllegalStateException.class,
        () -> app("authentication.method", "BASIC", "user.store", "KERBEROS"));
  }

  @Test
  public void basicAuthenticationWithRolesAndSkipPaths() throws Exception {
    // admin exists but x is not its password, so the shared server answers 401.
    assertTrue(send(basic, "GET", "/roles", "", "admin:x").startsWith("401"));
    // Only users holding role ops are admitted, and /1.0/roles, written without the /security
    // prefix that send adds, needs no credentials.
    var app = app("authentication.method", "BASIC", "user.store", "FILE",
        "authentication.roles", "ops", "authentication.skip.paths", "/1.0/roles");
    assertEquals("200 mds", send(app, "GET", "/metadataClusterId", "", ADMIN));
    assertTrue(send(app, "GET", "/metadataClusterId", "", "bob:bob-pw").startsWith("403"));
    assertTrue(send(app, "GET", "/roles", "", null).startsWith("200"));
  }

  @Test
  public void tokensForLdapUsersAndIdentityProviderTokens() throws Exception {
    // Basic credentials for an LDAP user are accepted on the Bearer server's authenticate path,
    // and the token it returns then passes as a bearer token.
    assertTrue(send(bearer, "GET", "/authenticate", "", "alice:alice-pw").contains("\"expires_in\""));
    assertEquals("200 mds", send(bearer, "GET", "/metadataClusterId", "", token()));
    // This server also accepts tokens from the provider set as JWKS endpoint and issuer; a second
    // provider signs with another key under another issuer URL, so its token gets 401.
    var app = app("authentication.method", "BEARER", "user.store", "LDAP_WITH_OAUTH");
    assertTrue(send(app, "GET", "/roles", "", idp.token("dora")).startsWith("200"));
    String foreign = new LoopbackOpenIdProvider().token("dora");
    assertTrue(send(app, "GET", "/roles", "", foreign).startsWith("401"));
  }

  @Test
  public void featuresMetadataAndOpenApi() throws Exception {
    assertTrue(send(basic, "GET", "/features", "", null).contains("\"basic.auth\":true"));
    // Only node URLs whose protocol is https are listed.
    assertEquals("200 [\"https://n:2\"]", send(basic, "GET", "/activenodes/https", "", ADMIN));
    assertTrue(send("GET", url(basic) + "/security/openapi.yaml", "", null).contains("/roles:"));
  }

  @Test
  public void roleBindingsLookupAndAuthorize() throws Exception {
    assertTrue(send(basic, "GET", "/roles", "", ADMIN).contains("\"DeveloperRead\":{\"Topic\":"));
    assertEquals("200 [\"Group:devs\"]",
        send(basic, "GET", "/principals/User:bob/groups", "", ADMIN));
    String bob = "/principals/User:bob/roles/";
    assertEquals("204 ", send(basic, "POST", bob + "Operator", K1, ADMIN));
    // DeveloperRead on topics whose names start with o, which covers topic or in the authorize
    // check below.
    assertEquals("204 ", send(basic, "POST", bob + "DeveloperRead/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Topic\",\"name\":\"o\","
        + "\"patternType\":\"PREFIXED\"}]}", ADMIN));
    assertEquals("200 [\"DeveloperRead\",\"Operator\"]",
        send(basic, "POST", "/lookup/principals/User:bob/roleNames", K1, ADMIN));
    // Each action begins with a comma so the actions can be concatenated; replacing "[," then
    // drops the comma before the first. The answer shows Read allowed and no binding granting
    // Write on topic or.
    String action = ",{\"scope\":" + K1 + ",\"resourceType\":\"Topic\",\"resourceName\":\"or\","
        + "\"operation\":\"";
    assertEquals("200 [\"ALLOWED\",\"DENIED\"]", send(basic, "PUT", "/authorize",
        ("{\"userPrincipal\":\"User:bob\",\"actions\":[" + action + "Read\"}" + action
            + "Write\"}]}").replace("[,", "["), ADMIN));
    assertEquals("204 ", send(basic, "DELETE", bob + "Operator", K1, ADMIN));
    // The delete above already removed this binding, so the repeat finds nothing and answers 404
    // with a JSON error body.
    assertTrue(send(basic, "DELETE", bob + "Operator", K1, ADMIN).startsWith("404 {\"status_code\""));
    // An unknown role name and a Group pattern with no name are both rejected with 400.
    assertTrue(send(basic, "POST", bob + "Bogus", K1, ADMIN).startsWith("400"));
    assertTrue(send(basic, "POST", bob + "DeveloperWrite/bindings", "{\"scope\":" + K1
        + ",\"resourcePatterns\":[{\"resourceType\":\"Group\"}]}", ADMIN).startsWith("400"));
    assertTrue(send(basic, "POST", bob + "Operator", K1, "bob:bob-pw").startsWith("403"));
  }

  @Test
  public void reconfigurationAndShutdown() throws Exception {
    // Making User:ANONYMOUS a super user lets the calls below, which send no credentials, manage
    // bindings.
    var props = props("super.users", "User:ANONYMOUS");
    var store = ExampleRbacApiServer.store(props);
    var app = ExampleRbacApiServer.start(props, store);
    // Registers cluster c with scope K1, so a binding that names only clusterName c ends up under
    // K1, as the lookup by K1 then shows.
    app.reconfigure(Map.of("cluster.registry.clusters", "[{\"clusterName\":\"c\",\"scope\":"
        + K1 + "}]"));
    String carol = "/principals/User:carol/roles/Operator";
    assertEquals("204 ", send(app, "POST", carol, "{\"clusterName\":\"c\"}", null));
    assertEquals("200 [\"Operator\"]",
        send(app, "POST", "/lookup/principals/User:carol/roleNames", K1, null));
    app.stop();
    assertTrue(store.closed && !app.isServerStarted());
  }

  @Test
  public void followerPassesWritesToLeader() throws Exception {
    // A follower whose leader is the shared server: a binding written through it shows up in a
    // lookup on the leader.
    var follower = app("authentication.method", "BASIC", "user.store", "FILE",
        "leader.url", url(basic));
    assertEquals("204 ", send(follower, "POST", "/principals/User:f/roles/Operator", K1, ADMIN));
    assertEquals("200 [\"Operator\"]",
        send(basic, "POST", "/lookup/principals/User:f/roleNames", K1, ADMIN));
  }

  @Test
  public void requestsAreLogged() throws Exception {
    List<String> lines = new ArrayList<>();
    var handler = new ConsoleHandler();
    // The filter records each message and returns false, so the handler itself prints nothing.
    handler.setFilter(record -> lines.add(record.getMessage()) && false);
    Logger.getLogger("io.confluent.mds.request.logger").addHandler(handler);
    send(basic, "GET", "/features", "", null);
    assertTrue(lines.stream().anyMatch(line -> line.contains("GET " + url(basic))));
  }
}
