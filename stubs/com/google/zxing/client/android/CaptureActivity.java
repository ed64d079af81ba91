/*
 * Stand-in for the ZXing barcode scanner's CaptureActivity (the camera scanner, a device): a plain
 * screen built in code, with no camera and no resources, where the code to "scan" is typed into a
 * field. The Scan button returns it the way the scanner returns a scan: RESULT_OK with the text in
 * the "SCAN_RESULT" extra. Back returns RESULT_CANCELED, as a cancelled scan does.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scanner screen: an instructions line, a field for the code and a Scan button.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		// The caller's instructions, or a default when it gives none (an empty text counts as none).
		String instructions = getIntent().getStringExtra("INSTRUCTIONS_MESSAGE");
		TextView instructionsView = new TextView(this);
		instructionsView.setText(instructions != null && instructions.length() > 0 ? instructions : "Type the code to scan");
		layout.addView(instructionsView);

		final EditText codeField = new EditText(this);
		codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		codeField.setHint("Code");
		layout.addView(codeField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button scanButton = new Button(this);
		scanButton.setText("Scan");
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeField.getText().toString();
				// A scanner never returns an empty code, so nothing happens until one is typed.
				if (code.length() > 0) {
					Intent result = new Intent();
					// Only the text is returned here; the ZXing scanner also puts the barcode
					// format in the SCAN_RESULT_FORMAT extra, which this stub leaves out.
					result.putExtra("SCAN_RESULT", code);
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
		layout.addView(scanButton);

		setContentView(layout);
	}

}
