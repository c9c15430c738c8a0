/*
 * Constraint for an optional resource type: null passes, and any other value must be a resource
 * type from the loaded roles. Until loadResourceType runs, the known set is empty and every
 * non-null value fails.
 */
package io.confluent.rbacapi.validation.common;

import io.confluent.security.rbac.RbacRoles;

import java.lang.annotation.*;
import java.util.Set;

import javax.validation.*;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidOptionalResourceType.OptionalResourceTypeValidator.class)
public @interface ValidOptionalResourceType {
  String message() default "Unknown resource type";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  class OptionalResourceTypeValidator implements ConstraintValidator<ValidOptionalResourceType, String> {
    private static volatile Set<String> known = Set.of();

    public static void loadResourceType(RbacRoles rbacRoles) {
      known = rbacRoles.resourceTypes();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
      // For example, an omitted resourceType query parameter arrives as null and is accepted.
      return value == null ? true : known.contains(value);
    }
  }
}
