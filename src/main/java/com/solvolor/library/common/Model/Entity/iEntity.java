/*
 * Root of each entity interface here: requires Parcelable and shares one US-locale date formatter.
 */
package com.solvolor.library.common.Model.Entity;

import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface iEntity extends Parcelable {
	DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
}
