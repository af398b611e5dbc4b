/*
 * Five fixed Mode instances holding the values 1 to 5; the protected constructor gives a subclass
 * the value 1.
 */
package app.dialog;

public final class Mode {

	public static final Mode MODE_1 = new Mode(1);
	public static final Mode MODE_2 = new Mode(2);
	public static final Mode MODE_3 = new Mode(3);
	public static final Mode MODE_4 = new Mode(4);
	public static final Mode MODE_5 = new Mode(5);

	protected Mode() {
		this.value = 1;
	}

	private Mode (int value) {
		this.value = value;
	}

	private int value;
}
