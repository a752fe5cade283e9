/*
 * Boots the game with several locales and checks the chosen language index and the menu strings
 * read for it. French and Italian share one text file with English, while German has a file of its
 * own. A list of required indices makes readStrings fill only those slots.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextTest {
    @Test
    public void frenchIsReadFromTheSharedFile() {
        Host.start(Host.JAD, "fr");
        assertEquals(1, Game.language);
        // Index 1 reads the French strings from the shared file.
        assertArrayEquals(new String[] {"Son activ\u00e9", "Son d\u00e9sactiv\u00e9", "Quitter"}, Game.strings);
    }

    @Test
    public void germanIsReadFromItsOwnFile() {
        Host.start(Host.JAD, "de");
        // German is index 3 and reads its own file.
        assertEquals(3, Game.language);
        assertArrayEquals(new String[] {"T\u00f6ne an", "T\u00f6ne aus", "Beenden"}, Game.strings);
    }

    @Test
    public void localePicksTheLanguage() {
        Host.start(Host.JAD, "pt-BR");
        assertEquals(6, Game.language);
        assertEquals("Som ativado", Game.strings[0]);
        // "ja" matches no language code, so English at index 0 stays.
        Host.start(Host.JAD, "ja");
        assertEquals(0, Game.language);
        assertEquals("Sound on", Game.strings[0]);
    }

    @Test
    public void requiredIndicesKeepOnlyTheListedStrings() {
        Host.start(Host.JAD, "en");
        String[] strings = {"a", "b", "c"};
        // Language 2 is Italian in the shared file, and only slots 0 and 2 are filled, so slot 1
        // keeps null.
        GmgSettings.readStrings(2, strings, new short[] {0, 2});
        assertArrayEquals(new String[] {"Audio s\u00ec", null, "Esci"}, strings);
    }
}
