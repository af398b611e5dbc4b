package app.dialog;

/**
 * Abstract Displayable that adds nothing; subclasses still implement paint3.
 */
public abstract class Overlay extends Displayable {
}
