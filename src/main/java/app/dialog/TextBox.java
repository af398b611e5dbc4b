/*
 * A Screen that edits its text in an Android dialog and paints nothing. showNotify posts an
 * InputDialogTask unless a dialog or editor is already set. The button, done-action and dismiss
 * callbacks implemented here all close the dialog through dismissDialog, which hides the soft
 * keyboard. dismissDialog stores the edited text for OK or done, and the matching OK or Cancel
 * command then goes to the listener. hideNotify closes the dialog and keeps what was typed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.bravemex.android.MIDletManager;

public final class TextBox extends Screen implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, TextView.OnEditorActionListener {

	private static Command OK_COMMAND = new Command("Ok", Command.OK, 1);
	private static Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 2);
	/**
	 * Commands sent to the listener; they start as the shared defaults, and addCommand replaces
	 * them by type.
	 */
	Command okCommand, cancelCommand;
	/**
	 * Both dialog and editor are non-null while the dialog is open; dismissDialog acts only then
	 * and clears both.
	 */
	AlertDialog dialog;
	String text;
	int constraint;
	int inputType;
	EditText editor;

	public TextBox(String title, String text) {
		this.constraint = 0;
		this.inputType = 524289;

		this.okCommand = OK_COMMAND;
		this.cancelCommand = CANCEL_COMMAND;

		setTitle(title);
		setText(text);
	}

	/**
	 * Does nothing unless both dialog and editor are set. The editor is nulled before
	 * dialog.dismiss, so the onDismiss callback that follows sees no editor and does not send a
	 * second Cancel.
	 */
	private void dismissDialog (boolean storeText) {

		if (dialog != null && editor != null) {
			if (storeText) {
				// When storeText is false, the text from before the edit is kept.
				text = editor.getText().toString();
			}

			InputMethodManager imm = (InputMethodManager) MIDletManager.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			editor = null;

			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The defaults are fixed; the commands an instance was given stay until addCommand replaces
	 * them, so there is nothing to reset.
	 */
	public static void resetDefaults () {
	}

	public static int getMaxSize () {
		return -1;
	}

	public final String getText () {
		return text;
	}

	/**
	 * Only the low 16 bits choose the input type, and bit 0x10000 ORs in one extra flag, for cases
	 * 0 and 2 only. Any other value leaves inputType as it was, though constraint still stores the
	 * full value.
	 */
	public final void setConstraint (int constraint) {
		this.constraint = constraint;

		switch (constraint & 0xFFFF) {
		case 1:
			this.inputType = 0x00080021;
			break;
		case 2:
			this.inputType = 0x00001002;

			if ((this.constraint & 0x10000) != 0) {
				inputType |= 0x00000010;
			}

			break;
		case 3:
			this.inputType = 3;
			break;
		case 4:
			this.inputType = 0x00080011;
			break;
		case 5:
			this.inputType = 0x00002002;
			break;
		case 0:
			this.inputType = 0x00080001;

			if ((this.constraint & 0x10000) != 0) {
				inputType |= 0x00000080;
			}

			break;
		}
	}

	public final void addCommand (Command cmd) {
		super.addCommand(cmd);

		// An OK or CANCEL command becomes the one sent for that outcome, and a later one replaces
		// an earlier one; commands of other types are only listed.
		if (cmd.getType() == Command.OK) {
			okCommand = cmd;
		} else if (cmd.getType() == Command.CANCEL) {
			cancelCommand = cmd;
		}
	}

	public final void paint (Graphics c) {
	}

	public final void setText(String text) {
		if (text != null) {
			// A null argument is stored as an empty string, so text is not null after
			// construction.
			this.text = text;
		} else {
			this.text = "";
		}
	}

	/**
	 * Posts the dialog only if neither dialog nor editor is set. The task opens it only if this
	 * box is still current and no earlier task opened one.
	 */
	public final void showNotify () {
		if (!(dialog != null || editor != null)) {
			MIDletManager.instance.handler.post(new InputDialogTask(this));
		}
	}

	public final void hideNotify () {
		// Leaving the screen closes the dialog but keeps the typed text.
		dismissDialog(true);
	}

	/**
	 * The positive button stores the text and sends okCommand; the negative button drops the edit
	 * and sends cancelCommand. Other buttons are ignored.
	 */
	public final void onClick (DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dismissDialog (true);
			if (commandListener != null) {
				commandListener.onCommand(okCommand, this);
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dismissDialog(false);
			if (commandListener != null) {
				commandListener.onCommand(cancelCommand, this);
			}
		}
	}

	public final void onDismiss (DialogInterface dialog) {
		// Only a dismissal that dismissDialog did not start arrives here with the editor still
		// set; it counts as Cancel and discards the edit.
		if (dialog != null && editor != null) {
			dismissDialog(false);
			if (commandListener != null) {
				commandListener.onCommand(cancelCommand, this);
			}
		}
	}

	public final boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
		// Done keeps the text and sends OK; returning true consumes the action, while other
		// actions return false and are left to the editor.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			dismissDialog(true);
			if (commandListener != null) {
				commandListener.onCommand(okCommand, this);
			}
			return true;
		}
		return false;
	}
}
