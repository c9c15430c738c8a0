// Stand-in for the outside REST framework: the TLS settings of a RestConfig.
package io.confluent.rest;

public class SslConfig {
  private final RestConfig config;

  SslConfig(RestConfig config) {
    this.config = config;
  }

  public String getTrustStorePath() {
    return config.getString("ssl.truststore.location");
  }

  public String getTrustStorePassword() {
    return config.getPassword("ssl.truststore.password").value();
  }
}
