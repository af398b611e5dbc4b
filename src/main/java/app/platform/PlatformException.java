/*
 * Checked exception that adds no fields or message of its own.
 */
package app.platform;

public final class PlatformException extends Exception {
}
