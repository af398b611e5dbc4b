package app.dialog;

/**
 * A labelled action with a type and a priority.
 */
public final class Command {

    private int type;
    private int priority;
    private String label;
	private String secondaryLabel;

    /**
     * TextBox.addCommand matches these type values when it picks its OK and cancel commands.
     */
    public static final int OK = 4;
    public static final int CANCEL = 3;

    /**
     * Construct a command
     * 
     * @param label
     *            label of the command, not null
     * @param type
     *            type of the command
     * @param priority
     *            priority of the command
     */
    public Command (String label, int type, int priority) {
        // Delegates to the private constructor, which checks the label and the type.
        this(label, type, priority, (byte) 0);
    }

    /**
     * Construct a command; the type must lie between 1 and 8.
     */
    private Command (String label, int type, int priority, byte x) {
        // A null label throws NullPointerException. A type outside 1..8 throws
        // IllegalArgumentException. Priority is stored without any check.
        if (label == null) {
            throw new NullPointerException("Label must not be null");
        }
        if (type <= 0 || type > 8) {
            throw new IllegalArgumentException("CommandType is not valid");
        }

        this.label = label;
        // Always null here; no shown code sets it.
        this.secondaryLabel = null;
        this.type = type;
        this.priority = priority;

    }

    /**
     * Get the current label value of this command
     * 
     * @return string with label, not null
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Returns the type of this command.
     */

    public final int getType() {
        return type;
    }
}
