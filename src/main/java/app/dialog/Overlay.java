package app.dialog;

/**
 * Abstract Displayable that adds nothing; subclasses still implement paint.
 */
public abstract class Overlay extends Displayable {
}
