/*
 * Formats temperatures through string resources with a "C" or "F" suffix, converting from Celsius
 * when Fahrenheit is chosen. The one-argument overloads read that choice from AppSettings. The
 * companion holds the unit conversions and a check of whether a locale's country uses Fahrenheit.
 */
package com.zentarix.client.model

import android.content.Context
import com.zentarix.client.R
import java.util.Locale

class TemperatureScale(private val applicationContext: Context) {

    /**
     * The text_temperature format gets the value, then the unit letter; for example, 20 with
     * Fahrenheit becomes 68 and "F".
     */
    fun getCelsiusTemperatureString(valueInCelsius: Int, inFahrenheit: Boolean): String {
        return String.format(
                applicationContext.getString(R.string.text_temperature),
                if (inFahrenheit) celsiusToFahrenheit(valueInCelsius) else valueInCelsius,
                if (inFahrenheit) "F" else "C"
        )
    }

    /**
     * No conversion is applied; the value is shown as given with the chosen letter.
     */
    fun getTemperatureString(value: Int, inFahrenheit: Boolean): String {
        return String.format(
                applicationContext.getString(R.string.text_temperature),
                value,
                if (inFahrenheit) "F" else "C"
        )
    }

    /**
     * Uses the float format resource; for example, 21.5 with Fahrenheit becomes 70.7 and "F".
     */
    fun getCelsiusTemperatureString(valueInCelsius: Float, inFahrenheit: Boolean): String {
        return String.format(
                applicationContext.getString(R.string.text_temperature_float),
                if (inFahrenheit) celsiusToFahrenheitF(valueInCelsius) else valueInCelsius,
                if (inFahrenheit) "F" else "C"
        )
    }

    fun getTemperatureString(valueInCelsius: Int): String {
        return getCelsiusTemperatureString(valueInCelsius, AppSettings.isTemperatureScaleFahrenheit(applicationContext))
    }

    fun getTemperatureString(valueInCelsius: Float): String {
        return getCelsiusTemperatureString(valueInCelsius, AppSettings.isTemperatureScaleFahrenheit(applicationContext))
    }

    companion object {

        @JvmStatic
        fun celsiusToFahrenheit(celsius: Int): Int {
            // Converts in float, then rounds to the nearest integer; 37 becomes 98.6 and then 99.
            return Math.round(celsiusToFahrenheitF(celsius.toFloat()))
        }

        @JvmStatic
        fun celsiusToFahrenheitF(celsius: Float): Float {
            return celsius * 1.8f + 32
        }

        @JvmStatic
        fun fahrenheitToCelsius(fahrenheit: Float): Int {
            // For example, 100 becomes 37.78 and rounds to 38.
            return Math.round(fahrenheitToCelsiusF(fahrenheit))
        }

        @JvmStatic
        fun fahrenheitToCelsiusF(fahrenheit: Float): Float {
            return (fahrenheit - 32) / 1.8f
        }

        @JvmStatic
        val isDefaultFahrenheit: Boolean
            get() {
                return isFahrenheitLocale(Locale.getDefault())
            }

        @JvmStatic
        fun isFahrenheitLocale(locale: Locale): Boolean {
            // The country code is lowercased before lookup, so en_US gives "us" and matches.
            return fahrenheitCountryCodes.contains(locale.country.lowercase())
        }

        /**
         * Entries are lowercase to match the lowercased country code.
         */
        private val fahrenheitCountryCodes = listOf(
            "us",
            "bs",
            "bz",
            "ky",
            "pw",
            "as"
        )
    }
}
