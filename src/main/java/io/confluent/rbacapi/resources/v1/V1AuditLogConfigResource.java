package io.confluent.rbacapi.resources.v1;

import io.confluent.auditlogapi.authorizer.AuditLogConfigAuthorizer;
import io.confluent.auditlogapi.credentials.CredentialExtractor;
import io.confluent.auditlogapi.entities.AuditLogConfigSpec;
import io.confluent.auditlogapi.entities.AuditLogConfigSpec.*;
import io.confluent.auditlogapi.store.*;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

@Path("/1.0/audit/config")
@Consumes("application/json")
@Produces("application/json")
public record V1AuditLogConfigResource(AuditLogConfigAuthorizer authorizer,
                                       DynamicConfigAuditLogConfigStore store,
                                       CredentialExtractor credentialExtractor,
                                       Function<String, Long> topicRetention,
                                       TopicRetentionUpdateCallback retentionUpdateCallback,
                                       Long timeoutNanos) {
  @GET
  public AuditLogConfigSpec get(@Context SecurityContext context) throws Exception {
    authorizer.authorize(context);
    AuditLogConfigSpec spec = store.get();
    if (spec == null) {
      throw new NotFoundException("No audit-log config is stored");
    }
    return spec.with(spec.destinations().bootstrapServers(), spec.destinations().topics().keySet()
        .stream().collect(Collectors.toMap(t -> t, t -> new Topic(topicRetention.apply(t)))));
  }

  @PUT
  public AuditLogConfigSpec put(@NotNull AuditLogConfigSpec spec, @Context SecurityContext context)
      throws Exception {
    authorizer.authorize(context);
    if (spec.destinations() == null || spec.destinations().topics() == null) {
      throw new IllegalArgumentException("An audit-log config needs destination topics");
    }
    if (spec.destinations().bootstrapServers() == null && credentialExtractor != null) {
      spec = spec.with(credentialExtractor.bootstrapServers(), spec.destinations().topics());
    }
    retentionUpdateCallback.update(spec).get(timeoutNanos, TimeUnit.NANOSECONDS);
    store.put(spec);
    return spec;
  }
}
