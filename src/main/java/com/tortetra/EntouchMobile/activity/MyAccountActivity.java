/*
 * Shows the account screen and wires two buttons: one opens the profile editor by a plain intent,
 * the other goes through ChangePasscodeActivity's own start helper.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortetra.mobile.R;

import base.BaseActivity;

/**
 * The account screen the drawer's header opens; it leads to the profile and passcode forms.
 */
public class MyAccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_my_account);

		findViewById(R.id.my_account_edit_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyAccountActivity.this, EditProfileActivity.class));
			}
		});
		findViewById(R.id.my_account_change_passcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasscodeActivity.start(MyAccountActivity.this);
			}
		});
	}

}
