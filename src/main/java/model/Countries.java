package model;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Countries offered by the country pickers, by name and by the three-letter code the app stores.
 */
public final class Countries {

    /**
     * Names and codes are parallel: an entry's name and code share its position.
     */
    public static final String[] COUNTRY_NAMES = new String[] {
        "United States",
        "Canada",
        "Mexico",
        "Chile"
    };

    public static final String[] COUNTRY_CODES = new String[] {
        "USA",
        "CAN",
        "MEX",
        "CHL"
    };

    private Countries() {
    }

    /**
     * Returns the name of a country given by its two- or three-letter code; a country not listed
     * is returned as given.
     */
    public static String nameForCode(String code) {
        int index = indexOf(toCode(code));
        return index >= 0 ? COUNTRY_NAMES[index] : code;
    }

    /**
     * Returns the three-letter code of a country given by its two- or three-letter code or its
     * name. Countries not listed are returned as given; null gives null.
     */
    public static String toCode(String country) {
        if (country == null)
            return null;
        for (int i = 0; i < COUNTRY_CODES.length; ++i) {
            if (COUNTRY_CODES[i].equalsIgnoreCase(country) || COUNTRY_NAMES[i].equalsIgnoreCase(country))
                return COUNTRY_CODES[i];
        }
        if (country.length() == 2) {
            try {
                String code = new Locale("", country.toUpperCase(Locale.US)).getISO3Country();
                if (indexOf(code) >= 0)
                    return code;
            } catch (MissingResourceException e) {
                // not a known two-letter code
            }
        }
        return country;
    }

    /**
     * Fahrenheit for the United States, Celsius elsewhere.
     */
    public static TemperatureUnit unitForCountry(String code) {
        return "USA".equals(toCode(code)) ? TemperatureUnit.F : TemperatureUnit.C;
    }

    private static int indexOf(String code) {
        for (int i = 0; i < COUNTRY_CODES.length; ++i) {
            if (COUNTRY_CODES[i].equals(code))
                return i;
        }
        return -1;
    }
}
