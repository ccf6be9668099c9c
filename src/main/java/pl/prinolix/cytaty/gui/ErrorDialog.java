/*
 * A dialog with no title that shows a message given through setMessage and closes when its OK
 * button is pressed.
 */
package pl.prinolix.cytaty.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.prinolix.cytaty.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {

	private TextView message;

	private Button okButton;

	public ErrorDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.error_dialog);

		message = (TextView) findViewById(R.id.errorDialogText);
		okButton = (Button) findViewById(R.id.errorDialogButton);
		okButton.setOnClickListener(this);
	}

	/**
	 * It can be called before or after show, because the text view is found in the constructor.
	 */
	public void setMessage(String text) {
		message.setText(text);
	}

	public void onClick(View v) {
		if (v == okButton) {
			dismiss();
		}
	}
}
