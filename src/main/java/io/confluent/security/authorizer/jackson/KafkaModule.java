package io.confluent.security.authorizer.jackson;

import com.fasterxml.jackson.annotation.*;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.apache.kafka.common.acl.*;
import org.apache.kafka.common.resource.*;

public class KafkaModule extends SimpleModule {
  public KafkaModule() {
    setMixInAnnotation(AclBinding.class, Binding.class);
    setMixInAnnotation(AclBindingFilter.class, BindingFilter.class);
    setMixInAnnotation(ResourcePattern.class, Pattern.class);
    setMixInAnnotation(ResourcePatternFilter.class, Pattern.class);
    setMixInAnnotation(AccessControlEntry.class, Entry.class);
    setMixInAnnotation(AccessControlEntryFilter.class, Entry.class);
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class Binding {
    @JsonCreator
    Binding(@JsonProperty("pattern") ResourcePattern p, @JsonProperty("entry") AccessControlEntry e) {
    }

    @JsonProperty
    abstract ResourcePattern pattern();

    @JsonProperty
    abstract AccessControlEntry entry();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class BindingFilter {
    @JsonCreator
    BindingFilter(@JsonProperty("patternFilter") ResourcePatternFilter p,
        @JsonProperty("entryFilter") AccessControlEntryFilter e) {
    }

    @JsonProperty
    abstract ResourcePatternFilter patternFilter();

    @JsonProperty
    abstract AccessControlEntryFilter entryFilter();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class Pattern {
    @JsonCreator
    Pattern(@JsonProperty("resourceType") ResourceType t, @JsonProperty("name") String n,
        @JsonProperty("patternType") PatternType p) {
    }

    @JsonProperty
    abstract ResourceType resourceType();

    @JsonProperty
    abstract String name();

    @JsonProperty
    abstract PatternType patternType();
  }

  @JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
  abstract static class Entry {
    @JsonCreator
    Entry(@JsonProperty("principal") String p, @JsonProperty("host") String h,
        @JsonProperty("operation") AclOperation o,
        @JsonProperty("permissionType") AclPermissionType t) {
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
