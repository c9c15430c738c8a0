// Stand-in for the outside REST framework: a client TLS context from an SslConfig.
package io.confluent.rest;

import org.eclipse.jetty.util.ssl.SslContextFactory;

public class SslFactory {
  public static SslContextFactory createSslContextFactory(SslConfig sslConfig) {
    var factory = new SslContextFactory.Client();
    if (!sslConfig.getTrustStorePath().isEmpty()) {
      factory.setTrustStorePath(sslConfig.getTrustStorePath());
      factory.setTrustStorePassword(
          sslConfig.config().getPassword("ssl.truststore.password").value());
    }
    return factory;
  }
}
