package app.svg.render;

/**
 * Unchecked exception that adds no fields, messages or constructors of its own.
 */
public final class SvgParseException extends RuntimeException {
}
