package de.dalnolor.mobilef.view.util

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager

/**
 * Holds the regexes used to clean message text, together with bit helpers and device checks.
 */
class TextCleaner {
    companion object TextCleanerUtils {
        /**
         * In cleanText these characters become spaces; in collapseNewlines carriage returns and
         * tabs become newlines instead.
         */
        val newlinesRegex = Regex("[\\r\\n\\t]")
        val controlCharsRegex = Regex("[\\p{C}]")
        val controlCategoriesRegex = Regex("[\\p{Cntrl}\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]")
        val tripleSpaceRegex = Regex("\\s\\s\\s")
        val doubleSpaceRegex = Regex("\\s\\s")
        val tabCarriageReturnRegex = Regex("[\\r\\t]")
        val doubleNewlineRegex = Regex("\\n\\n")
        /**
         * Same pattern as doubleNewlineRegex. Running both passes turns "\n\n\n\n" into "\n",
         * where one pass leaves "\n\n".
         */
        val doubleNewlineRegex2 = Regex("\\n\\n")
        val newlineSpaceRegex = Regex("\\n\\s")
        val spaceNewlineRegex = Regex("\\s\\n")

        /**
         * Sets or clears bit [bit] in [x] depending on [value].
         */
        fun setBit(x: Int, bit: Int, value: Boolean): Int {
            return if (value) {
                // Example: setBit(0b0101, 1, true) = 0b0111 and setBit(0b0101, 2, false) = 0b0001.
                // The shift uses only the low five bits, so bit 32 acts as bit 0.
                x or (1 shl bit)
            } else {
                x and (1 shl bit).inv()
            }
        }

        /**
         * Collapses control characters and redundant whitespace sequences.
         */
        fun cleanText(raw: String?): String {
            // Null yields an empty string rather than an exception.
            if (raw == null) {
                return ""
            }
            var r = raw.trim()
            // Line breaks turn into spaces, so the result is a single line.
            r = r.replace(newlinesRegex, " ")
            r = r.replace(controlCharsRegex, " ")
            r = r.replace(controlCategoriesRegex, " ")
            // The triple pass runs before the double pass: four spaces end as one, while five end
            // as two.
            r = r.replace(tripleSpaceRegex, " ")
            r = r.replace(doubleSpaceRegex, " ")
            r = r.trim()
            return r
        }

        /**
         * Checks whether the bit at [index] is set in [value].
         */
        fun isBitSet(value: Int, index: Int): Boolean {
            // Infix and binds tighter than !=, so the masked value is compared. Example:
            // isBitSet(6, 1) is true and isBitSet(6, 0) is false.
            return value and (1 shl index) != 0
        }

        /**
         * Checks whether the other mobilef package is installed on the device.
         */
        fun hasMobilefInstalled(context: Context): Boolean {
            val pm: PackageManager = context.packageManager
            try {
                // Both lookups must succeed. Any exception, such as the package not being found,
                // means not installed.
                pm.getPackageInfo(
                    "de.schraner.mobilef", PackageManager.GET_ACTIVITIES
                )
                context.packageManager.getApplicationInfo("de.schraner.mobilef", 0)
            } catch (e: Exception) {
                return false
            }
            return true
        }

        /**
         * Checks whether Google's PDF viewer or Adobe Reader is installed.
         */
        fun hasPdfViewerInstalled(context: Context): Boolean {
            val pm: PackageManager = context.packageManager
            try {
                pm.getPackageInfo(
                    "com.google.android.apps.pdfviewer", PackageManager.GET_ACTIVITIES
                )
                context.packageManager.getApplicationInfo("com.google.android.apps.pdfviewer", 0)
                return true
            } catch (e: Exception) {

            }
            // The second package is checked only when the first lookup threw.
            try {
                pm.getPackageInfo(
                    "com.adobe.reader", PackageManager.GET_ACTIVITIES
                )
                context.packageManager.getApplicationInfo("com.adobe.reader", 0)
                return true
            } catch (e: Exception) {

            }
            return false
        }

        /**
         * Returns true when the app is not exempt from battery optimizations.
         */
        @TargetApi(Build.VERSION_CODES.M)
        fun isBatteryOptimizationEnabled(context: Context): Boolean {
            // The exemption check exists only from API 23. Below that, or when the lookup fails,
            // false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val pm: PowerManager =
                        context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    return !pm.isIgnoringBatteryOptimizations(context.packageName)
                } catch (e: Exception) {
                }
            }
            return false
        }
    }
}
