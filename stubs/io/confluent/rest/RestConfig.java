// Stand-in for the outside REST framework: the base settings that its callers read.
package io.confluent.rest;

import java.util.*;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.*;

public class RestConfig extends AbstractConfig {
  public static final String AUTHENTICATION_REALM_CONFIG = "authentication.realm";
  public static final List<String> AUTHENTICATION_ROLES_DEFAULT = List.of("*");

  public static ConfigDef baseConfigDef() {
    // Defines only the few settings this project reads, whereas the framework's base definition
    // has many more.
    return new ConfigDef()
        .define("listeners", Type.LIST, "http://0.0.0.0:8080", Importance.HIGH, "")
        .define("authentication.method", Type.STRING, "NONE", Importance.HIGH, "")
        .define(AUTHENTICATION_REALM_CONFIG, Type.STRING, "", Importance.MEDIUM, "")
        .define("authentication.roles", Type.LIST, AUTHENTICATION_ROLES_DEFAULT, Importance.LOW, "")
        .define("authentication.skip.paths", Type.LIST, "", Importance.LOW, "")
        .define("access.control.allow.origin", Type.STRING, "", Importance.LOW, "")
        .define("ssl.truststore.location", Type.STRING, "", Importance.HIGH, "")
        .define("ssl.truststore.password", Type.PASSWORD, "", Importance.HIGH, "");
  }

  public RestConfig(ConfigDef definition, Map<?, ?> originals) {
    super(definition, originals, false);
  }

  public SslConfig getBaseSslConfig() {
    return new SslConfig(this);
  }
}
