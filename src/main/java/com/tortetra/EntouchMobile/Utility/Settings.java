/*
 * Keeps all stored values in one private SharedPreferences file, grouped by nested class and told
 * apart by key prefix. Every accessor looks the file up by name on each call, so callers never
 * hold an instance. Writes go through apply, so the new value can be read at once in this process
 * while the disk write finishes in the background. Getters always return a default when a key is
 * absent, so callers never see an exception for an unset value.
 */
package com.tortetra.EntouchMobile.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import model.BitFlags;

/**
 * The app's stored values, on SharedPreferences: the signed-in user (User), the first-run wizard
 * (FirstRunPrefs) and the user's partner (PartnerPrefs). clearPreferences removes them all at
 * logout. A null passed to a setter removes that value, so its getter returns the default again.
 */
public class Settings {

    /**
     * User, FirstRunPrefs and PartnerPrefs keys all live in this one file, which is why a single
     * clear at logout removes them together.
     */
    private static final String PREFERENCES_NAME = "Settings";

    /**
     * Within a process, Android returns the same cached SharedPreferences instance for the same
     * name, so looking it up on each call does not reread the file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The editor treats a null string as a removal, so no separate null branch is needed here.
     */
    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Boxed so a caller can pass null to drop the key; putLong cannot store null, hence the
     * explicit remove.
     */
    private static void putLong(Context context, String key, Long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putLong(key, value);
        // apply returns nothing and does not report a failed disk write.
        editor.apply();
    }

    /**
     * Removes every stored user, first-run and partner value.
     */
    public static void clearPreferences(Context context) {
        // clear empties the whole file, including any key not declared in this class.
        getPreferences(context).edit().clear().apply();
    }

    /**
     * The signed-in user. Ids default to -1 when none is stored, text values to null.
     */
    public static class User {
        /**
         * The "User." prefix keeps these keys apart from PartnerPrefs keys with the same suffix,
         * such as EMAIL.
         */
        private static final String SESSION_KEY = "User.SessionKey";
        private static final String ID = "User.Id";
        private static final String EMAIL = "User.Email";
        private static final String FIRST_NAME = "User.FirstName";
        private static final String LAST_NAME = "User.LastName";
        private static final String COMPANY = "User.Company";
        private static final String PHONE_NUMBER = "User.PhoneNumber";
        private static final String ADDRESS = "User.Address";
        private static final String CITY = "User.City";
        private static final String STATE = "User.State";
        private static final String ZIP_CODE = "User.ZipCode";
        private static final String COUNTRY = "User.Country";
        private static final String USER_GROUP = "User.UserGroup";
        private static final String USER_ROLE = "User.UserRole";
        private static final String IMPERSONATED_USER_ID = "User.ImpersonatedUserId";
        private static final String PARTNER_ID = "User.PartnerId";
        private static final String ADMIN_PARTNER_ID = "User.AdminPartnerId";

        public static String getSessionKey(Context context) {
            return getPreferences(context).getString(SESSION_KEY, null);
        }

        public static void setSessionKey(Context context, String value) {
            putString(context, SESSION_KEY, value);
        }

        /**
         * With no stored id this returns -1, so -1 stands for "not signed in".
         */
        public static long getId(Context context) {
            return getPreferences(context).getLong(ID, -1);
        }

        /**
         * The primitive long is autoboxed and is never null, so this setter can only store an id
         * and never clear it.
         */
        public static void setId(Context context, long value) {
            putLong(context, ID, value);
        }

        public static String getEmail(Context context) {
            return getPreferences(context).getString(EMAIL, null);
        }

        public static void setEmail(Context context, String value) {
            putString(context, EMAIL, value);
        }

        public static String getFirstName(Context context) {
            return getPreferences(context).getString(FIRST_NAME, null);
        }

        public static void setFirstName(Context context, String value) {
            putString(context, FIRST_NAME, value);
        }

        public static String getLastName(Context context) {
            return getPreferences(context).getString(LAST_NAME, null);
        }

        public static void setLastName(Context context, String value) {
            putString(context, LAST_NAME, value);
        }

        public static String getCompany(Context context) {
            return getPreferences(context).getString(COMPANY, null);
        }

        public static void setCompany(Context context, String value) {
            putString(context, COMPANY, value);
        }

        public static String getPhoneNumber(Context context) {
            return getPreferences(context).getString(PHONE_NUMBER, null);
        }

        public static void setPhoneNumber(Context context, String value) {
            putString(context, PHONE_NUMBER, value);
        }

        public static String getAddress(Context context) {
            return getPreferences(context).getString(ADDRESS, null);
        }

        public static void setAddress(Context context, String value) {
            putString(context, ADDRESS, value);
        }

        public static String getCity(Context context) {
            return getPreferences(context).getString(CITY, null);
        }

        public static void setCity(Context context, String value) {
            putString(context, CITY, value);
        }

        public static String getState(Context context) {
            return getPreferences(context).getString(STATE, null);
        }

        public static void setState(Context context, String value) {
            putString(context, STATE, value);
        }

        public static String getZipCode(Context context) {
            return getPreferences(context).getString(ZIP_CODE, null);
        }

        public static void setZipCode(Context context, String value) {
            putString(context, ZIP_CODE, value);
        }

        public static String getCountry(Context context) {
            return getPreferences(context).getString(COUNTRY, null);
        }

        public static void setCountry(Context context, String value) {
            putString(context, COUNTRY, value);
        }

        /**
         * SharedPreferences has no byte type, so the value is kept as an int. Only values stored
         * through setUserGroup fit in a byte, so the cast returns them unchanged.
         */
        public static byte getUserGroup(Context context) {
            return (byte) getPreferences(context).getInt(USER_GROUP, 0);
        }

        /**
         * The Byte is unboxed and widened to int with its sign kept; for example, -1 is stored as
         * -1 and read back as (byte) -1.
         */
        public static void setUserGroup(Context context, Byte value) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            if (value == null)
                editor.remove(USER_GROUP);
            else
                editor.putInt(USER_GROUP, value);
            editor.apply();
        }

        /**
         * A new BitFlags on each call, none set when no role is stored.
         */
        public static BitFlags getUserRole(Context context) {
            // The cast keeps the low 16 bits of the stored int. An absent key reads as 0 and gives
            // a BitFlags with no bits set.
            return BitFlags.of((short) getPreferences(context).getInt(USER_ROLE, 0));
        }

        public static void setUserRole(Context context, BitFlags value) {
            // A null role removes the key, so the next read gives an empty BitFlags instead of a
            // stale role.
            SharedPreferences.Editor editor = getPreferences(context).edit();
            if (value == null)
                editor.remove(USER_ROLE);
            else
                editor.putInt(USER_ROLE, value.getBitmask());
            editor.apply();
        }

        /**
         * -1 when no customer account is being viewed.
         */
        public static Long getImpersonatedUserId(Context context) {
            // The result is boxed, but getLong returns a primitive, so this is never null; an
            // absent key gives -1.
            return getPreferences(context).getLong(IMPERSONATED_USER_ID, -1);
        }

        public static void setImpersonatedUserId(Context context, Long value) {
            // Passing null removes the key, which brings the getter back to -1.
            putLong(context, IMPERSONATED_USER_ID, value);
        }

        /**
         * -1 means no partner is stored.
         */
        public static long getPartnerId(Context context) {
            return getPreferences(context).getLong(PARTNER_ID, -1);
        }

        public static void setPartnerId(Context context, Long value) {
            putLong(context, PARTNER_ID, value);
        }

        /**
         * Same default as getPartnerId: -1 when no admin partner id is stored.
         */
        public static long getAdminPartnerId(Context context) {
            return getPreferences(context).getLong(ADMIN_PARTNER_ID, -1);
        }

        public static void setAdminPartnerId(Context context, Long value) {
            putLong(context, ADMIN_PARTNER_ID, value);
        }
    }

    /**
     * The first-run wizard: the registration step reached (-1 before any) and the screen
     * RootActivity opens first (0 facility list, 1 map, 2 alerts).
     */
    public static class FirstRunPrefs {
        private static final String REGISTRATION_STEP = "FirstRun.RegistrationStep";
        private static final String FIRST_SCREEN = "FirstRun.FirstScreen";

        public static int getFirstTimeRegistrationStep(Context context) {
            // -1 when no step is stored, so it is a separate value from step 0.
            return getPreferences(context).getInt(REGISTRATION_STEP, -1);
        }

        public static void setFirstTimeRegistrationStep(Context context, int step) {
            // Writes straight through the editor, since an int step has no null form to remove.
            getPreferences(context).edit().putInt(REGISTRATION_STEP, step).apply();
        }

        public static int getFirstScreen(Context context) {
            // An absent key gives 0, the facility list.
            return getPreferences(context).getInt(FIRST_SCREEN, 0);
        }
    }

    /**
     * The signed-in user's partner, as PartnerResponse stores it.
     */
    public static class PartnerPrefs {
        /**
         * The "Partner." prefix keeps, for example, Partner.Email separate from User.Email,
         * although both constants are named EMAIL.
         */
        private static final String PRIMARY_URL = "Partner.PrimaryUrl";
        private static final String SECONDARY_URL = "Partner.SecondaryUrl";
        private static final String NAME = "Partner.Name";
        private static final String COMPANY_WEBSITE = "Partner.CompanyWebsite";
        private static final String EMAIL = "Partner.Email";
        private static final String PHONE = "Partner.Phone";

        /**
         * Like every PartnerPrefs setter, this goes through putString, so passing null removes the
         * stored value.
         */
        public static void setPartnerPrimaryUrl(Context context, String value) {
            putString(context, PRIMARY_URL, value);
        }

        public static void setPartnerSecondaryUrl(Context context, String value) {
            putString(context, SECONDARY_URL, value);
        }

        public static void setPartnerName(Context context, String value) {
            putString(context, NAME, value);
        }

        public static void setPartnerCompanyWebsite(Context context, String value) {
            putString(context, COMPANY_WEBSITE, value);
        }

        public static void setPartnerEmail(Context context, String value) {
            putString(context, EMAIL, value);
        }

        public static void setPartnerPhone(Context context, String value) {
            putString(context, PHONE, value);
        }
    }
}
