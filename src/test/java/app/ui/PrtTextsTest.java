/*
 * Checks the toolbar texts PrtTexts returns: the English bundle's strings, a language without a
 * bundle leaving the current texts in place, and the marker text for an unknown key.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The lines plug-in's toolbar texts (bundle RalviDor.texts<LANG>). */
public class PrtTextsTest {

    /**
     * PrtTexts keeps its language from one test to the next, so each test ends back in English.
     */
    @After
    public void backToEnglish() {
        PrtTexts.setLanguage("en");
    }

    @Test
    public void toolbarTextsComeFromTheEnglishBundle() {
        PrtTexts.setLanguage("en");
        assertEquals("Horizontal support and resistance lines", PrtTexts.getText("help.hlineicone"));
        assertEquals("Oblique trend lines", PrtTexts.getText("help.obliclineicone"));
    }

    @Test
    public void languageWithoutBundleKeepsTheCurrentTexts() {
        PrtTexts.setLanguage("it");
        assertEquals("Oblique trend lines", PrtTexts.getText("help.obliclineicone"));
    }

    @Test
    public void missingKeyGivesTheMarkerText() {
        assertEquals("Missing translation for key : help.none", PrtTexts.getText("help.none"));
    }
}
