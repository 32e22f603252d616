/*
 * Checks StringHelper's edge cases and I18n's language fallback with fixed inputs.
 */
package at.evronix.helper;

import static org.junit.Assert.assertEquals;

import at.evronix.pos.ecr.TransactionType;

import org.junit.Test;

/**
 * StringHelper's padding and masking, and I18n's language choice.
 */
public class HelperRulesTest {

    @Test
    public void paddingAndMasking() {
        assertEquals("  7", StringHelper.padLeft("7", 3));
        assertEquals("ab  ", StringHelper.padRight("ab", 4));
        // A value longer than the width comes back unchanged.
        assertEquals("abcdef", StringHelper.padLeft("abcdef", 3));
        assertEquals("12****7890", StringHelper.maskString("1234567890", 2, 6, '*'));
        // maskString covers from start up to end. A range beyond the string is clamped, a start
        // past the end yields an empty string, and an empty range masks nothing.
        assertEquals("******", StringHelper.maskString("123456", -1, 10, '*'));
        assertEquals("", StringHelper.maskString("123456", 7, 10, '*'));
        assertEquals("123456", StringHelper.maskString("123456", 3, 3, '*'));
        assertEquals("ab", StringHelper.truncate("abc", 2));
    }

    @Test
    public void languageChoiceFallsBackToEnglish() {
        I18n.setLanguage("de");
        assertEquals(I18n.Language.DE, I18n.getLanguage());
        assertEquals("KAUF", I18n.getType(TransactionType.PURCHASE));
        // Unsupported codes fall back to English; the language is static, so this call also sets
        // it for later tests.
        I18n.setLanguage("fr");
        assertEquals(I18n.Language.EN, I18n.getLanguage());
        assertEquals("NORMAL PURCHASE", I18n.getType(TransactionType.PURCHASE));
        assertEquals("-", I18n.getType(TransactionType.UNKNOWN));
        assertEquals("SALES", I18n.getHeader("Sales receipt"));
    }
}
