package io.confluent.rbacapi.swagger;

public class SwaggerFilesResource {
}
