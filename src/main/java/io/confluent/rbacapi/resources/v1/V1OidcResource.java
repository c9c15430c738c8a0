/*
 * Holds the OIDC endpoint's single collaborator, the OIDC token service.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.oidc.services.OidcTokenService;

public record V1OidcResource(OidcTokenService oidcTokenService) {
}
