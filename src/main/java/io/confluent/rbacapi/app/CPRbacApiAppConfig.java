/*
 * Extends the REST base config definition with this application's keys and parses the given
 * originals against it. Unset keys take defaults: no user store, single sign-on mode none, subject
 * claim "sub", no groups claim, and an idle timeout of 30000 ms, that is 30 seconds.
 */
package io.confluent.rbacapi.app;

import io.confluent.rest.RestConfig;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef.*;

public class CPRbacApiAppConfig extends RestConfig {
  public CPRbacApiAppConfig(Map<?, ?> originals) {
    // The audience key is a LIST, so the value "a,b" gives two expected audiences; if it is unset
    // it stays null.
    super(baseConfigDef()
        .define("websocket.path.prefix", Type.STRING, "/ws", Importance.LOW, "")
        .define("user.store", Type.STRING, "NONE", Importance.HIGH, "")
        .define("user.store.file.path", Type.STRING, "", Importance.MEDIUM, "")
        .define("oauthbearer.jwks.endpoint.url", Type.STRING, null, Importance.MEDIUM, "")
        .define("oauthbearer.expected.issuer", Type.STRING, null, Importance.MEDIUM, "")
        .define("oauthbearer.expected.audience", Type.LIST, null, Importance.LOW, "")
        .define("oauthbearer.sub.claim.name", Type.STRING, "sub", Importance.LOW, "")
        .define("oauthbearer.groups.claim.name", Type.STRING, null, Importance.LOW, "")
        .define("oauthbearer.jti.validation.enabled", Type.BOOLEAN, false, Importance.LOW, "")
        .define("ssl.endpoint.identification.algorithm", Type.STRING, "https", Importance.LOW, "")
        .define("sso.mode", Type.STRING, "none", Importance.MEDIUM, "")
        .define("openapi.enable", Type.BOOLEAN, false, Importance.LOW, "")
        .define("idle.timeout.ms", Type.LONG, 30000L, Importance.LOW, ""), originals);
  }
}
