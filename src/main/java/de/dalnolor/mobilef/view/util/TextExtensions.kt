/*
 * String helpers built on TextCleaner's regexes. cleanText and toHeaderValue produce single-line
 * text; collapseNewlines keeps line breaks but shrinks blank lines and extra spaces; toSpanned
 * renders the text as HTML.
 */
package de.dalnolor.mobilef.view.util

import android.os.Build
import android.text.Html
import android.text.Spanned

fun String.cleanText(): String {
   return TextCleaner.TextCleanerUtils.cleanText(this)
}

/**
 * Tabs, carriage returns and control characters all become "\n". Each of the two double-newline
 * passes halves a run, so four newlines in a row end as one.
 */
fun String.collapseNewlines(): String {
    var r: String = trim()
    r = r.replace(TextCleaner.tabCarriageReturnRegex, "\n")
    r = r.replace(TextCleaner.controlCharsRegex, "\n")
    r = r.replace(TextCleaner.controlCategoriesRegex, "\n")
    r = r.replace(TextCleaner.doubleNewlineRegex, "\n")
    r = r.replace(TextCleaner.doubleNewlineRegex2, "\n")
    r = r.replace(TextCleaner.newlineSpaceRegex, "\n")
    r = r.replace(TextCleaner.spaceNewlineRegex, "\n")
    r = r.replace(TextCleaner.tripleSpaceRegex, " ")
    r = r.replace(TextCleaner.doubleSpaceRegex, " ")
    r = r.trim()
    return r
}

/**
 * The cleaned text with only the printable ASCII characters that a header value can carry.
 */
fun String.toHeaderValue(): String {
    // Characters outside the range 0x20–0x7E, such as "é", are removed, not replaced.
    return cleanText().replace(Regex("[^\\x20-\\x7E]"), "")
}

fun String.toSpanned(): Spanned {
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Newlines are turned into <br /> first because HTML parsing would otherwise treat them as
        // plain whitespace.
        Html.fromHtml(this.replace("\n","<br />"), Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this.replace("\n","<br />"))
    }
}
