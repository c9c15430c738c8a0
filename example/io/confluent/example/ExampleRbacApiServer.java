// The host's part: builds the RBAC API application from a properties file and starts it.
package io.confluent.example;

import io.confluent.rbacapi.app.*;
import io.confluent.security.auth.metadata.MemoryAuthStore;
import io.confluent.tokenapi.jwt.JwtProvider;

import java.io.FileReader;
import java.net.URL;
import java.util.*;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.clients.admin.MemoryConfluentAdmin;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.security.plain.PlainLoginModule;
import org.apache.kafka.common.security.plain.internals.PlainServerCallbackHandler;
import org.apache.kafka.common.utils.SecurityUtils;

public class ExampleRbacApiServer {
  public static void main(String[] args) throws Exception {
    var properties = new Properties();
    // args[0] must name a readable Java properties file; with no argument, this throws
    // ArrayIndexOutOfBoundsException before anything starts.
    properties.load(new FileReader(args[0]));
    // Properties.load stores only string keys and values, so the raw cast copies them into the
    // plain String map that store and start both read.
    Map<String, String> props = new HashMap<>((Map) properties);
    // Builds the store first, then starts the application on it, and prints the port the running
    // server reports.
    System.out.println("Listening on port " + start(props, store(props)).getActualMdsPort());
  }

  /** The host's store from super.users, groups.USER, node.urls and leader.url. */
  public static MemoryAuthStore store(Map<String, String> props) throws Exception {
    Set<KafkaPrincipal> superUsers = new HashSet<>();
    Map<KafkaPrincipal, Set<KafkaPrincipal>> groups = new HashMap<>();
    List<URL> nodes = new ArrayList<>();
    for (var entry : props.entrySet()) {
      // Every value is split on commas, so super.users=User:a,User:b yields two principals; keys
      // that match no branch below are skipped.
      for (String value : entry.getValue().split(",")) {
        if (entry.getKey().equals("super.users")) {
          superUsers.add(SecurityUtils.parseKafkaPrincipal(value));
        } else if (entry.getKey().equals("node.urls")) {
          nodes.add(new URL(value));
        } else if (entry.getKey().startsWith("groups.")) {
          // substring(7) drops the "groups." prefix, so groups.ops=admins,devs maps User:ops to
          // Group:admins and Group:devs, adding to any set already there.
          groups.computeIfAbsent(new KafkaPrincipal("User", entry.getKey().substring(7)),
              user -> new HashSet<>()).add(new KafkaPrincipal("Group", value));
        }
      }
    }
    String leader = props.get("leader.url");
    // Without leader.url the store gets a null leader URL.
    return new MemoryAuthStore(superUsers, groups, leader == null ? null : new URL(leader), nodes);
  }

  /** Starts the application; its LDAP check knows user_USER as USER's password. */
  public static RbacApiApplication start(Map<String, String> props, MemoryAuthStore store)
      throws Exception {
    var ldap = new PlainServerCallbackHandler();
    // The whole property map becomes the options of one PLAIN login entry, so the password keys
    // sit beside the application settings.
    ldap.configure(Map.of(), "PLAIN", List.of(new AppConfigurationEntry(
        PlainLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        props)));
    // The same store instance fills both store parameters.
    var app = new RbacApiApplication(new CPRbacApiAppConfig(props), store, store,
        new JwtProvider(), ldap, props.get("metadata.cluster.id"), new MemoryConfluentAdmin(), null);
    app.start();
    return app;
  }
}
