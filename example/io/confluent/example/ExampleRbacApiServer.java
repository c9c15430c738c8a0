// The host's part: builds the RBAC API application from a properties file and starts it.
package io.confluent.example;

import io.confluent.rbacapi.app.*;
import io.confluent.security.auth.metadata.MemoryAuthStore;
import io.confluent.tokenapi.jwt.JwtProvider;

import java.io.FileReader;
import java.net.URL;
import java.util.*;
import java.util.stream.Collectors;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.clients.admin.MemoryConfluentAdmin;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.security.plain.PlainLoginModule;
import org.apache.kafka.common.security.plain.internals.PlainServerCallbackHandler;
import org.apache.kafka.common.utils.SecurityUtils;

public class ExampleRbacApiServer {
  public static void main(String[] args) throws Exception {
    var props = load(args[0]);
    System.out.println("Listening on port " + start(props, store(props)).getActualMdsPort());
  }

  public static Map<String, String> load(String path) throws Exception {
    var properties = new Properties();
    properties.load(new FileReader(path));
    return new HashMap<>((Map) properties);
  }

  /**
   * The host's store from: super.users (User:a;User:b), groups.USER (that user's groups),
   * leader.url (set on a node that does not lead), node.urls (the active nodes).
   */
  public static MemoryAuthStore store(Map<String, String> props) throws Exception {
    Map<KafkaPrincipal, Set<KafkaPrincipal>> groups = new HashMap<>();
    props.forEach((key, value) -> {
      if (key.startsWith("groups.")) {
        groups.put(new KafkaPrincipal("User", key.substring(7)), principals("Group", value));
      }
    });
    List<URL> nodes = new ArrayList<>();
    for (String node : props.getOrDefault("node.urls", "").split(",")) {
      if (!node.isBlank()) {
        nodes.add(new URL(node));
      }
    }
    return new MemoryAuthStore(principals(null, props.getOrDefault("super.users", "")), groups,
        props.containsKey("leader.url") ? new URL(props.get("leader.url")) : null, nodes);
  }

  /** Starts the application; the LDAP check knows each user_USER setting as USER's password. */
  public static RbacApiApplication start(Map<String, String> props, MemoryAuthStore store)
      throws Exception {
    var ldap = new PlainServerCallbackHandler();
    ldap.configure(Map.of(), "PLAIN", List.of(new AppConfigurationEntry(PlainLoginModule.class
        .getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, props)));
    var app = new RbacApiApplication(new CPRbacApiAppConfig(props), store, store,
        new JwtProvider(), ldap, props.getOrDefault("metadata.cluster.id", "metadata-cluster"),
        new MemoryConfluentAdmin(), null);
    app.start();
    return app;
  }

  private static Set<KafkaPrincipal> principals(String type, String list) {
    return Arrays.stream(list.split("[;,]")).filter(s -> !s.isBlank())
        .map(s -> type == null ? SecurityUtils.parseKafkaPrincipal(s) : new KafkaPrincipal(type, s))
        .collect(Collectors.toSet());
  }
}
