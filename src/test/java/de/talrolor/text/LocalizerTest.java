/*
 * Checks the rules of the xx language file, and that asking for a language with no file falls back
 * to English.
 */
package de.talrolor.text;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class LocalizerTest {

	@After
	public void english() {
		// The language is set through static calls and outlives a test, so each test ends by
		// returning to English for the tests after it.
		Localizer.setLanguage("en");
	}

	@Test
	public void languageFileRules() {
		Localizer.setLanguage("xx");
		assertEquals("Aus", Localizer.translate("Shutdown"));
		assertEquals("Lösche a.txt?", Localizer.translate("Delete a.txt?"));
		assertEquals("3 Dateien", Localizer.translate("3 files"));
		assertEquals("Öffne *", Localizer.translate("Open *"));
		assertEquals("an empty translation keeps the text", "Save", Localizer.translate("Save"));
		assertEquals("Play", Localizer.translate("Play"));
	}

	@Test
	public void missingLanguageFallsBackToEnglish() {
		Localizer.setLanguage("xx");
		Localizer.setLanguage("zz");
		assertEquals("en", Localizer.getCurrentLanguage());
		assertEquals("Shutdown", Localizer.translate("Shutdown"));
	}
}
