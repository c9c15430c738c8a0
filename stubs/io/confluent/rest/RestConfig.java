// Stand-in for the outside REST framework: the base settings that its callers read.
package io.confluent.rest;

import java.util.*;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.*;

public class RestConfig extends AbstractConfig {
  public static final String AUTHENTICATION_REALM_CONFIG = "authentication.realm";
  public static final List<String> AUTHENTICATION_ROLES_DEFAULT = List.of("*");

  public static ConfigDef baseConfigDef() {
    return new ConfigDef()
        .define("listeners", Type.LIST, "http://0.0.0.0:8080", Importance.HIGH, "Listener URLs.")
        .define("authentication.method", Type.STRING, "NONE", Importance.HIGH, "NONE/BASIC/BEARER")
        .define(AUTHENTICATION_REALM_CONFIG, Type.STRING, "", Importance.MEDIUM, "Realm.")
        .define("authentication.roles", Type.LIST, AUTHENTICATION_ROLES_DEFAULT, Importance.MEDIUM,
            "Roles let in.")
        .define("authentication.skip.paths", Type.LIST, "", Importance.LOW, "Unsecured paths.")
        .define("access.control.allow.origin", Type.STRING, "", Importance.LOW, "CORS origins.")
        .define("ssl.truststore.location", Type.STRING, "", Importance.HIGH, "Truststore.")
        .define("ssl.truststore.password", Type.PASSWORD, "", Importance.HIGH, "Its password.");
  }

  public RestConfig(ConfigDef definition, Map<?, ?> originals) {
    super(definition, originals, false);
  }

  public SslConfig getBaseSslConfig() {
    return new SslConfig(this);
  }
}
