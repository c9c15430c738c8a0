/*
 * Cross-parameter constraint for methods taking (principal, roleName, request). Every resource
 * pattern in the ResourceBindingsRequest must use a resource type that the named role defines. It
 * reads parameters by position, so it fits only methods with the role second and the request
 * third.
 */
package io.confluent.rbacapi.validation.v1;

import io.confluent.rbacapi.entities.ResourceBindingsRequest;
import io.confluent.security.rbac.RbacRoles;

import java.lang.annotation.*;
import java.util.*;

import javax.validation.*;
import javax.validation.constraintvalidation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = V1ValidRoleResourceType.RoleResourceTypeValidator.class)
public @interface V1ValidRoleResourceType {
  String message() default "A resource type outside the role";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  @SupportedValidationTarget(ValidationTarget.PARAMETERS)
  class RoleResourceTypeValidator implements ConstraintValidator<V1ValidRoleResourceType, Object[]> {
    private static volatile Map<String, Map<String, Set<String>>> roles = Map.of();

    public static void loadRoleResourceType(RbacRoles rbacRoles) {
      roles = rbacRoles.roles();
    }

    @Override
    public boolean isValid(Object[] parameters, ConstraintValidatorContext context) {
      // An unknown role yields no types, so any pattern fails. For example, if DeveloperRead
      // defines Topic and Group, a pattern of type Cluster is rejected.
      Set<String> types = roles.getOrDefault(parameters[1], Map.of()).keySet();
      // A null request passes here and is left to its own @NotNull check. An empty pattern list
      // also passes, because allMatch is true on an empty stream.
      return parameters[2] == null || ((ResourceBindingsRequest) parameters[2]).resourcePatterns()
          .stream().allMatch(p -> types.contains(p.resourceType()));
    }
  }
}
