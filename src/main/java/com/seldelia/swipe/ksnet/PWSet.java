/*
 * Checks that the first entry is not empty and equals the second, and shows an alert if either
 * check fails. On success it commits the password to AppPayUserPrefs, then opens Main and closes.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Password setup, opened by Auth after registration. The password is typed twice; when both
 * entries match it is saved under "Password" and Main opens.
 */
public class PWSet extends Activity {
	private EditText password1;
	private EditText password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwset);

		password1 = (EditText) findViewById(R.id.editText1);
		password2 = (EditText) findViewById(R.id.editText2);
	}

	public void save(View v) {
		// Neither entry is trimmed, so spaces are part of the password and must match exactly.
		String first = password1.getText().toString();
		String second = password2.getText().toString();

		if (first.equals("")) {
			alert("비밀번호를 입력해 주십시오.");
			return;
		}
		if (!first.equals(second)) {
			alert("비밀번호가 일치하지 않습니다.\n다시 입력해 주십시오.");
			return;
		}

		SharedPreferences.Editor editor = getSharedPreferences("AppPayUserPrefs", MODE_PRIVATE).edit();
		editor.putString("Password", first);
		// commit writes synchronously, so the value is stored before Main starts.
		editor.commit();

		startActivity(new Intent(this, Main.class));
		// finish keeps this screen out of the back stack.
		finish();
	}

	private void alert(String message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("비밀번호설정");
		ab.setMessage(message);
		ab.setPositiveButton("확인", null);
		ab.show();
	}
}
