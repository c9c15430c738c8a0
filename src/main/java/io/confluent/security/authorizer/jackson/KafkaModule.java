package io.confluent.security.authorizer.jackson;

import com.fasterxml.jackson.annotation.*;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.apache.kafka.common.acl.*;
import org.apache.kafka.common.resource.*;

/** JSON for Kafka's ACL bindings and their filters, by their constructors and accessors. */
public class KafkaModule extends SimpleModule {
  public KafkaModule() {
    setMixInAnnotation(AclBinding.class, BindingMixin.class);
    setMixInAnnotation(AclBindingFilter.class, BindingFilterMixin.class);
    setMixInAnnotation(ResourcePattern.class, PatternMixin.class);
    setMixInAnnotation(ResourcePatternFilter.class, PatternMixin.class);
    setMixInAnnotation(AccessControlEntry.class, EntryMixin.class);
    setMixInAnnotation(AccessControlEntryFilter.class, EntryMixin.class);
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class BindingMixin {
    @JsonCreator
    BindingMixin(@JsonProperty("pattern") ResourcePattern pattern,
                 @JsonProperty("entry") AccessControlEntry entry) {
    }

    @JsonProperty
    abstract ResourcePattern pattern();

    @JsonProperty
    abstract AccessControlEntry entry();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class BindingFilterMixin {
    @JsonCreator
    BindingFilterMixin(@JsonProperty("patternFilter") ResourcePatternFilter patternFilter,
                       @JsonProperty("entryFilter") AccessControlEntryFilter entryFilter) {
    }

    @JsonProperty
    abstract ResourcePatternFilter patternFilter();

    @JsonProperty
    abstract AccessControlEntryFilter entryFilter();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class PatternMixin {
    @JsonCreator
    PatternMixin(@JsonProperty("resourceType") ResourceType resourceType,
                 @JsonProperty("name") String name,
                 @JsonProperty("patternType") PatternType patternType) {
    }

    @JsonProperty
    abstract ResourceType resourceType();

    @JsonProperty
    abstract String name();

    @JsonProperty
    abstract PatternType patternType();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class EntryMixin {
    @JsonCreator
    EntryMixin(@JsonProperty("principal") String principal, @JsonProperty("host") String host,
               @JsonProperty("operation") AclOperation operation,
               @JsonProperty("permissionType") AclPermissionType permissionType) {
    }

    @JsonProperty
    abstract String principal();

    @JsonProperty
    abstract String host();

    @JsonProperty
    abstract AclOperation operation();

    @JsonProperty
    abstract AclPermissionType permissionType();
  }
}
