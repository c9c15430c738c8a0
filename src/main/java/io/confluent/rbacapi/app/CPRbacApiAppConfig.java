package io.confluent.rbacapi.app;

import io.confluent.rest.RestConfig;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;
import org.apache.kafka.common.config.ConfigDef;

public class CPRbacApiAppConfig extends RestConfig {
  private static final ConfigDef CONFIG = baseConfigDef()
      .define("websocket.path.prefix", Type.STRING, "/ws", Importance.LOW, "Websocket context path.")
      .define("user.store", Type.STRING, "NONE", Importance.HIGH,
          "FILE, LDAP, LDAP_WITH_OAUTH, OAUTH or NONE.")
      .define("user.store.file.path", Type.STRING, "", Importance.MEDIUM, "Users file of FILE.")
      .define("oauthbearer.jwks.endpoint.url", Type.STRING, null, Importance.MEDIUM, "IDP JWKS URL.")
      .define("oauthbearer.expected.issuer", Type.STRING, null, Importance.MEDIUM, "IDP issuer.")
      .define("oauthbearer.expected.audience", Type.LIST, null, Importance.LOW, "IDP audiences.")
      .define("oauthbearer.sub.claim.name", Type.STRING, "sub", Importance.LOW, "Subject claim.")
      .define("oauthbearer.groups.claim.name", Type.STRING, null, Importance.LOW, "Groups claim.")
      .define("oauthbearer.jti.validation.enabled", Type.BOOLEAN, false, Importance.LOW,
          "Require a jti claim.")
      .define("ssl.endpoint.identification.algorithm", Type.STRING, "https", Importance.LOW,
          "Blank skips the IDP's hostname check.")
      .define("sso.mode", Type.STRING, "none", Importance.MEDIUM, "oidc for single sign-on.")
      .define("openapi.enable", Type.BOOLEAN, false, Importance.LOW, "Serve the OpenAPI file.")
      .define("idle.timeout.ms", Type.LONG, 30000L, Importance.LOW, "Wait for store writes.");

  public CPRbacApiAppConfig(Map<?, ?> originals) {
    super(CONFIG, originals);
  }
}
