/*
 * Edits a device identifier kept under the key "식별번호" in the "AppPayUserPrefs" SharedPreferences,
 * along with the "임시식별코드" flag, whose value is "사용" or "미사용". The radio group enables or clears
 * the EditText, and a TextWatcher removes each newly typed character that is not allowed. Pressing
 * back checks the whole text: valid text is saved with the flag before the screen finishes, and
 * invalid text shows a dialog and keeps the screen open.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.regex.Pattern;

public class SickbyulDeviceInfo extends Activity  
{	
	public static final String USER_PREFERENCES = "AppPayUserPrefs";
	
	private SharedPreferences mUserSettings;
	/**
	 * Holds the trimmed text last read from the field; onKeyDown saves this value.
	 */
	private String sickbyul;

	private EditText sickbyulEdit;
	private RadioGroup rg임시식별코드사용여부;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.sickbyuldeviceinfo);

		sickbyulEdit = (EditText) findViewById(R.id.textView2);
		
		mUserSettings = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);

		// Defaults to "미사용", so on first launch the field starts empty and disabled.
		String 임시식별코드사용여부 = mUserSettings.getString("임시식별코드", "미사용");
		
		rg임시식별코드사용여부 = (RadioGroup)findViewById(R.id.임시식별코드사용여부);
		
		// Any stored value other than "미사용" selects the 사용 button.
		if (임시식별코드사용여부.equals("미사용"))
		{
			rg임시식별코드사용여부.check(R.id.미사용);
			
			sickbyulEdit.setText("");
			
			sickbyulEdit.setEnabled(false);
		}
		else
		{
			rg임시식별코드사용여부.check(R.id.사용);
			
			sickbyulEdit.setEnabled(true);
		}
		
		rg임시식별코드사용여부.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.미사용)
				{
					sickbyulEdit.setText("");
					
					sickbyulEdit.setEnabled(false);
				}
				else
				{
					sickbyulEdit.setEnabled(true);
				}
				
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Each resume reloads the saved value into the field, replacing any text that was not
		// saved.
		sickbyul = mUserSettings.getString("식별번호", "");
		sickbyulEdit.setText(sickbyul);

		sickbyul = sickbyulEdit.getText().toString().trim();
		
		sickbyulEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String strTemp = s.toString();
				
				int iLen = strTemp.length();
				
				if (iLen == 0)
				{
					return;
				}
				
				// At most 12 characters: typing a 13th removes the last character again and shows
				// a toast.
				if (iLen > 12)
				{
					s.delete(iLen-1, iLen);
					
					Toast toast = Toast.makeText(SickbyulDeviceInfo.this, "12자리까지만 입력됩니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					// Only the last character is checked. When checkFormValid rejects it, it is
					// removed.
					if (!checkFormValid(strTemp.substring(iLen - 1)))
					{
						s.delete(iLen-1, iLen);
					}
					else
					{
						// While 미사용 is checked, even a valid character is removed, so the field
						// stays empty.
						if (rg임시식별코드사용여부.getCheckedRadioButtonId() == R.id.미사용)
						{
							s.delete(iLen-1, iLen);
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bResult = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			sickbyul = sickbyulEdit.getText().toString().trim();
			
			// Checks the whole trimmed text, not just one character. On failure nothing is saved
			// and the screen stays open.
			if (!checkFormValid(sickbyul))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("입력정보확인");
				builder.setMessage("한글,영문,숫자,하이픈만 입력가능합니다.");
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{		
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{

					}
				});
				builder.show();
			}
			else
			{
				SharedPreferences.Editor editor = mUserSettings.edit();
				
				editor.putString("식별번호", sickbyul);
				
				if (rg임시식별코드사용여부.getCheckedRadioButtonId() == R.id.사용)
				{
					editor.putString("임시식별코드", "사용");
				}
				else
				{
					editor.putString("임시식별코드", "미사용");
				}
				
				// commit writes before finish, so the next screen reads the saved values.
				editor.commit();
				
				Toast toast = Toast.makeText(this, "식별번호정보가 저장되었습니다.", 2000);
				toast.show();
				
				finish();
			}
			
			// The back key is consumed in both branches; the screen closes only through finish.
			bResult = false;
		}
		else
			bResult = super.onKeyDown(keyCode, event);
		
		return bResult;
	}
	
	public boolean checkFormValid(String str)
    {
    	// Tests the whole string against the character class; the * lets an empty string pass.
    	return Pattern.matches("^[0-9a-zA-Zㄱ-ㅎ가-힣-_]*$", str);
    }
}
