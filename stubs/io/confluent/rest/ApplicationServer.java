// Stand-in for the outside REST framework: a Jetty server listening on the first listener.
package io.confluent.rest;

import java.net.URI;

import org.eclipse.jetty.server.*;

public class ApplicationServer extends Server {
  public ApplicationServer(RestConfig config) {
    URI listener = URI.create(config.getList("listeners").get(0));
    NetworkTrafficServerConnector connector = new NetworkTrafficServerConnector(this);
    connector.setHost(listener.getHost());
    connector.setPort(listener.getPort());
    addConnector(connector);
  }
}
