/*
 * Unchecked exception type with no fields, message or constructors of its own.
 */
package com.apptimize;

public class ResourceException extends RuntimeException {
}
