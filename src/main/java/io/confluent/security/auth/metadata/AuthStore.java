/*
 * Writable auth metadata store. It exposes its cache, whether this node is the master writer, node
 * URLs per protocol, and asynchronous role binding writes that complete later.
 */
package io.confluent.security.auth.metadata;

import io.confluent.security.rbac.RoleBinding;

import java.io.Closeable;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.CompletionStage;


public interface AuthStore extends Closeable {
  AuthCache authCache();

  boolean isMasterWriter();

  URL masterWriterUrl(String protocol);

  Collection<URL> activeNodeUrls(String protocol);

  CompletionStage<Void> addRoleBinding(RoleBinding binding);

  CompletionStage<Boolean> removeRoleBinding(RoleBinding binding);
}
