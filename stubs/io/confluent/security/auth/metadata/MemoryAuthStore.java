// Stand-in for the host's security store, cache and authorizer: role bindings and groups in
// memory. It allows super users everything, others what their or their groups' roles grant.
package io.confluent.security.auth.metadata;

import io.confluent.security.authorizer.*;
import io.confluent.security.rbac.*;

import java.net.URL;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class MemoryAuthStore implements AuthStore, AuthCache, Authorizer {
  private final RbacRoles roles = RbacRoles.load();
  private final Set<RoleBinding> bindings = ConcurrentHashMap.newKeySet();
  private final Set<KafkaPrincipal> superUsers;
  private final Map<KafkaPrincipal, Set<KafkaPrincipal>> groups;
  private final URL leader;
  private final List<URL> nodes;
  public boolean closed;

  /** The leader is null on the node that leads. */
  public MemoryAuthStore(Set<KafkaPrincipal> superUsers,
      Map<KafkaPrincipal, Set<KafkaPrincipal>> groups, URL leader, List<URL> nodes) {
    this.superUsers = superUsers;
    this.groups = groups;
    this.leader = leader;
    this.nodes = nodes;
  }

  @Override
  public List<AuthorizeResult> authorize(KafkaPrincipal principal, List<Action> actions) {
    Set<KafkaPrincipal> principals = new HashSet<>(groups(principal));
    principals.add(principal);
    return actions.stream().map(a -> superUsers.contains(principal) || bindings.stream()
        .filter(b -> principals.contains(b.principal()) && b.scope().equals(a.scope()))
        .filter(b -> b.resources().isEmpty()
            || b.resources().stream().anyMatch(r -> r.matches(a.resourceType(), a.resourceName())))
        .map(b -> roles.roles().get(b.role()).getOrDefault(a.resourceType(), Set.of()))
        .anyMatch(ops -> ops.contains("All") || ops.contains(a.operation()))
        ? AuthorizeResult.ALLOWED : AuthorizeResult.DENIED).collect(Collectors.toList());
  }

  @Override
  public AuthCache authCache() {
    return this;
  }

  @Override
  public RbacRoles rbacRoles() {
    return roles;
  }

  @Override
  public Set<KafkaPrincipal> groups(KafkaPrincipal user) {
    return groups.getOrDefault(user, Set.of());
  }

  @Override
  public Collection<RoleBinding> roleBindings(Scope scope) {
    return bindings.stream().filter(b -> b.scope().equals(scope)).collect(Collectors.toList());
  }

  @Override
  public boolean isMasterWriter() {
    return leader == null;
  }

  @Override
  public URL masterWriterUrl(String protocol) {
    return leader;
  }

  @Override
  public Collection<URL> activeNodeUrls(String protocol) {
    return nodes.stream().filter(u -> u.getProtocol().equals(protocol)).collect(Collectors.toList());
  }

  @Override
  public CompletionStage<Void> addRoleBinding(RoleBinding binding) {
    bindings.add(binding);
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public CompletionStage<Boolean> removeRoleBinding(RoleBinding binding) {
    return CompletableFuture.completedFuture(bindings.remove(binding));
  }

  @Override
  public void close() {
    closed = true;
  }
}
