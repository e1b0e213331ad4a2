/*
 * Fills the about screen with the installed version name and the support phone, email and website
 * rows. Each row is shown or hidden based on the text the layout supplies, and its button dials,
 * composes mail or opens a browser through CursorUtils. The phone is also hidden for some user
 * roles when a resource flag is set.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.mobile.R;

import app.util.CursorUtils;

import base.BaseActivity;

import model.BitFlags;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		BitFlags userRole = Settings.User.getUserRole(this);

		final TextView supportPhone = (TextView) findViewById(R.id.txt_about_activity_support_phone);
		final TextView supportEmail = (TextView) findViewById(R.id.txt_about_activity_support_email);
		final TextView supportWebsite = (TextView) findViewById(R.id.txt_about_activity_support_website);

		// Asks the package manager for this app's own package; if the lookup fails, the version
		// text keeps whatever the layout set.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			((TextView)findViewById(R.id.txt_activity_about_version)).setText(this.getString(R.string.activity_about_sofrware_version,info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// we couldn't find our version
		}

		View phoneButton = (ImageButton) findViewById(R.id.img_activity_about_phone);
		View emailButton = (ImageButton) findViewById(R.id.img_activity_about_email);
		View websiteButton = (ImageButton) findViewById(R.id.img_activity_about_website);

		// The phone is hidden only when both hold: the boolean resource is true and the user role
		// lacks BIT_14. This only changes visibility, so the text is still there for the emptiness
		// check below.
		if (this.getResources().getBoolean(R.bool.hide_phone_for_non_360)) {
			if (!userRole.contains(BitFlags.BIT_14)) {
				phoneButton.setVisibility(View.GONE);
				supportPhone.setVisibility(View.GONE);
			}
		}

		// Empty support text hides the whole row and leaves its button without a listener; the
		// email and website rows follow the same rule.
		if (TextUtils.isEmpty(supportPhone.getText().toString())) {
			findViewById(R.id.row_phone).setVisibility(View.GONE);
		}
		else {
			phoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CursorUtils.dialPhoneNumber(AboutActivity.this, supportPhone.getText().toString());
				}
			});
		}

		if (TextUtils.isEmpty(supportEmail.getText().toString())) {
			findViewById(R.id.row_email).setVisibility(View.GONE);
		}
		else {
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CursorUtils.sendEmail(AboutActivity.this, supportEmail.getText().toString());
				}
			});
		}

		if (TextUtils.isEmpty(supportWebsite.getText().toString())) {
			findViewById(R.id.row_website).setVisibility(View.GONE);
		}
		else {
			websiteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = supportWebsite.getText().toString();
					if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
						url = "http://" + url;
					}
					CursorUtils.openWebsite(AboutActivity.this, url);
				}
			});
		}
	}

}
