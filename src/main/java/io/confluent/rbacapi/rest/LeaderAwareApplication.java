/*
 * Lets web components ask whether this node leads, and look up the leader's URL or every node's
 * URL for a protocol.
 */
package io.confluent.rbacapi.rest;

import java.net.URL;
import java.util.Collection;

public interface LeaderAwareApplication {
  boolean isLeader();

  URL getLeader(String protocol);

  Collection<URL> getNodes(String protocol);
}
