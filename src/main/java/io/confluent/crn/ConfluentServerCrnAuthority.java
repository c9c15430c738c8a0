/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package io.confluent.crn;

public class ConfluentServerCrnAuthority {
}
