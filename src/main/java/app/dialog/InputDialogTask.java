/*
 * Builds and shows a single-line text dialog for a TextBox, storing the dialog and its editor on
 * that box. The box itself is the click, editor-action and dismiss listener, so every result flows
 * back through it. A run after the box is hidden, or after its dialog already exists, does
 * nothing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.bravemex.android.MIDletManager;

final class InputDialogTask implements Runnable {

	InputDialogTask(TextBox input) {
		this.input = input;
	}

	@Override
	public final void run() {
		// The box was hidden, or its dialog opened by an earlier task, before this one ran.
		if (input.dialog != null || Display.getCurrent() != input) {
			return;
		}
		// dialog/inputbox instance
		AlertDialog.Builder builder = new AlertDialog.Builder(MIDletManager.instance);
		builder.setTitle(input.title);
		builder.setPositiveButton(input.okCommand.getLabel(), input);
		builder.setNegativeButton(input.cancelCommand.getLabel(), input);
		input.editor = new EditText(MIDletManager.instance); 
		input.editor.setText(input.text, TextView.BufferType.NORMAL);
		input.editor.setSingleLine();
		input.editor.setOnEditorActionListener(input);
		input.editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.editor.setInputType(input.inputType);
		input.editor.selectAll();
		
		input.dialog = builder.create();
		// Padding on every side is screenHeight/48, so a 960 px tall screen gives 20 px.
		input.dialog.setView(input.editor, MIDletManager.screenHeight/48, MIDletManager.screenHeight/48, MIDletManager.screenHeight/48, MIDletManager.screenHeight/48);
        input.dialog.setOnDismissListener(input);
		// The keyboard opens with the dialog, and the window pans instead of resizing.
		input.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		input.dialog.show();
		
	}
	
	
	final TextBox input;

}
