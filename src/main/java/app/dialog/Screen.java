/*
 * Abstract Displayable subtype with no members of its own; Alert and TextBox extend it.
 */
package app.dialog;

public abstract class Screen extends Displayable {
}
