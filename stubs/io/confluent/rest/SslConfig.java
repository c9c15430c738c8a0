// Stand-in for the outside REST framework: the TLS settings of a RestConfig.
package io.confluent.rest;

public record SslConfig(RestConfig config) {
  public String getTrustStorePath() {
    return config.getString("ssl.truststore.location");
  }
}
