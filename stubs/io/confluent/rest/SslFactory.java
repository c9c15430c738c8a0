// Stand-in for the outside REST framework: builds a client TLS context from an SslConfig.
package io.confluent.rest;

import org.eclipse.jetty.util.ssl.SslContextFactory;

public class SslFactory {
  public static SslContextFactory createSslContextFactory(SslConfig sslConfig) {
    SslContextFactory.Client factory = new SslContextFactory.Client();
    if (!sslConfig.getTrustStorePath().isEmpty()) {
      factory.setTrustStorePath(sslConfig.getTrustStorePath());
      factory.setTrustStorePassword(sslConfig.getTrustStorePassword());
    }
    return factory;
  }
}
