/*
 * Builds and shows a cancelable login dialog for a library and reports the result through an
 * ILoginManagerListener. showLogin inflates the layout and fills its labels with translations. It
 * hides the create-user and recover-password buttons when the library has no URL for them, and
 * wires each button that stays. The login button passes the entered username and password to
 * loginWithUsername, and the two link buttons hand their URL to an ACTION_VIEW intent; each then
 * closes the dialog through dismissDialog(true). The avoidLoginCanceled flag is shared between
 * dismissDialog and the dismiss listener, so loginCancelled fires for any close that did not come
 * through dismissDialog(true).
 */
package com.zenmeren.cointeractiveviewer.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

@SuppressLint("NewApi")
public class LoginManager {
	
	/**
	 * Set by the latest showLogin call; dismissDialog dismisses this reference, so it must not be
	 * called before showLogin has run.
	 */
	private AlertDialog alertDialog;
	/**
	 * dismissDialog sets this flag, and showLogin resets it to false. While it is true,
	 * onDismiss does not report loginCancelled.
	 */
	private boolean avoidLoginCanceled;
	
	public void showLogin (final Context context, final Library library, final ILoginManagerListener listener) {
		// A previous dialog closed with dismissDialog(true) left the flag set; without this reset,
		// cancelling the new dialog would not reach the listener.
		avoidLoginCanceled = false;
        LayoutInflater li = LayoutInflater.from(context);
        // The null root is used because the view is handed to the dialog builder rather than
        // attached to a parent here.
        View promptsView = li.inflate(R.layout.login_dialog, null);		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView.findViewById(R.id.login_dialog_user_edittext);
		final EditText passwordInput = (EditText) promptsView.findViewById(R.id.login_dialog_password_edittext);
		TextView headerLabel = (TextView) promptsView.findViewById(R.id.login_dialog_header_label);
		Button createNewUserButton = (Button) promptsView.findViewById(R.id.login_dialog_create_new_user_button);
		Button recoverPasswordButton = (Button) promptsView.findViewById(R.id.login_dialog_recover_password_button);
		Button loginButton = (Button) promptsView.findViewById(R.id.login_dialog_login_button);
		
		// removing upper case in button if SDK >= 14 (from Ice Cream Sandwich onwards)
		if (Build.VERSION.SDK_INT >= 14) {
			// setAllCaps exists only from API 14, which is why this check and the class-level
			// SuppressLint go together.
			createNewUserButton.setAllCaps(false);
			recoverPasswordButton.setAllCaps(false);
			loginButton.setAllCaps(false);
		}
		
		// populating fields with translations
		userInput.setHint(I18nUtils.getTranslatedResource(R.string.TR_USERNAME));
		passwordInput.setHint(I18nUtils.getTranslatedResource(R.string.TR_PASSWORD));
		headerLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_COI_LOGIN_HEADER));
		// The login and create-user labels are upper-cased here even though all caps was turned
		// off above, while the recover-password label keeps the translation's own case.
		loginButton.setText(I18nUtils.getTranslatedResource(R.string.TR_LOGIN).toUpperCase());
		recoverPasswordButton.setText(I18nUtils.getTranslatedResource(R.string.TR_COI_RECUPERAR_CONTRASENYA));
		createNewUserButton.setText(I18nUtils.getTranslatedResource(R.string.TR_COI_CREATE_NEW_USER).toUpperCase());
		
		// if url for create new user is not present, removing button
		if (library.getCdsCreateNewUserUrl() == null) {
			createNewUserButton.setVisibility(View.GONE);
		
		} else {
			// if url is present, action is programmatically configured
			createNewUserButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// The URL is read from the library again at click time rather than
						// captured when the dialog was built.
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(library.getCdsCreateNewUserUrl()));
						context.startActivity(myIntent);
						
						// Runs only if startActivity did not throw, so a failed launch leaves the
						// dialog open; passing true keeps onDismiss from reporting a cancellation.
						dismissDialog(true);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// if url for recover password is not present, removing button
		if (library.getCdsRecoverPasswordUrl() == null) {
			recoverPasswordButton.setVisibility(View.GONE);
		
		} else {
			// if url is present, action is programmatically configured
			recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(library.getCdsRecoverPasswordUrl()));
						context.startActivity(myIntent);
						
						dismissDialog(true);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, or the click does nothing and the dialog stays
				// open; for example, a username "a" with an empty password sends nothing.
				if (!StringUtils.isEmpty(userInput.getText().toString()) && !StringUtils.isEmpty(passwordInput.getText().toString())) {
					// closing the keyboard after login
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden through the username field's window token before the
					// dialog goes away.
					imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
					
					// Credentials reach the listener before the dialog closes, and
					// dismissDialog(true) then stops onDismiss from also reporting a cancellation.
					listener.loginWithUsername(userInput.getText().toString(), passwordInput.getText().toString());
					
					dismissDialog(true);
				}
				
			}
		});
		
		alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Called for every close, including those from dismissDialog; the flag is what
				// tells a completed action from a cancel.
				if (!avoidLoginCanceled) listener.loginCancelled();
				
			}
		});
		
		// if dialog is manually dismissed (called from within LoginManager instance), no login cancelled will be passed on
				
		alertDialogBuilder.setCancelable(true);
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Closes the dialog from the last showLogin. True marks the close as part of a completed
	 * action, so no loginCancelled is sent; false lets onDismiss report one.
	 */
	public void dismissDialog(boolean automaticallyCalledFromWithin) {
		// The flag must be set before dismiss is requested, because onDismiss reads it when the
		// close is handled.
		avoidLoginCanceled = automaticallyCalledFromWithin;
		alertDialog.dismiss();
		
	}
	
	
}
