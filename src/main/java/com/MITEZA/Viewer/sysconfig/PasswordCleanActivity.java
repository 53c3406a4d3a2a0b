/*
 * Screen that removes the stored app password once the user proves they know it. The save button
 * compares the typed text with the "password" entry in the "system_config" preferences. A match
 * deletes that entry and closes the screen, and a mismatch shows an error toast and leaves the
 * screen open for another try. The back button closes without changes.
 */
package com.MITEZA.Viewer.sysconfig;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.BaseActivity;
import com.MITEZA.Viewer.component.CustomToast;

public class PasswordCleanActivity extends BaseActivity {
	private static final String TAG = "PasswordCleanActivity";

	private EditText mPasswordEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_clean_activity);

		initViews();
		setListener();
	}

	private void initViews() {
		// The field is looked up by the old-password edit text id, and only its text is read, on
		// each save press.
		mPasswordEditText = (EditText) findViewById(R.id.password_old_edittext);
		// init navigation bar
		super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
		super.setTitle(R.string.local_configure_please_input_password);
	}

	private void setListener() {
		super.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		super.getRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String passwordInput = mPasswordEditText.getText().toString();
                SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
                String realPassword = preference.getString("password", "");
                // The comparison is an exact, case-sensitive String.equals, with no trimming of
                // the typed text.
                if (!passwordInput.equals(realPassword))
                {
                    CustomToast.makeText(PasswordCleanActivity.this, R.string.password_error_wrong_password,
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences.Editor editor = preference.edit();
                    // Removes the key instead of writing a new value, so later getString calls on
                    // "password" return their caller's default. commit writes synchronously before
                    // the screen finishes.
                    editor.remove("password");
                    editor.commit();
                    finish();
                }
            }
        });
	}
}
