/*
 * Checks three reader pieces under Robolectric: every theme in ReaderSettings.themes yields a
 * non-null drawable, TtsMessages.getMessage maps three resource ids to entries 1, 2 and 3 of its
 * MESSAGES array, and PageController.resolveRequestUrl gives back the chapter URL it is handed.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import app.expression.PageController;
import app.prefs.ReaderSettings;
import app.tts.text.TtsMessages;

import com.raltarel.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void everyReaderThemeHasItsPaper() {
        Robolectric.buildActivity(Activity.class).setup();
        for (ReaderSettings.ThemeStyle theme : ReaderSettings.themes) {
            assertNotNull(theme.getDrawable());
        }
    }

    @Test
    public void readAloudMessagesAreFoundByTheIdsTheReaderPasses() {
        // Only the mapping of each R.bool id to its own MESSAGES position is checked here;
        // position 0 is not looked up.
        assertEquals(TtsMessages.MESSAGES[1], TtsMessages.getMessage(R.bool.abc_allow_stacked_button_bar));
        assertEquals(TtsMessages.MESSAGES[2], TtsMessages.getMessage(R.bool.abc_config_actionMenuItemAllCaps));
        assertEquals(TtsMessages.MESSAGES[3], TtsMessages.getMessage(R.bool.mtrl_btn_textappearance_all_caps));
    }

    @Test
    public void aComicsNextAndPreviousChapterAreRequestedAtTheirOwnUrls() {
        PageController comic = new PageController();
        // With the page set to 100 and then to -100, the result must still be exactly the URL
        // passed as third argument, so the page number does not enter it.
        comic.page = 100;
        assertEquals("https://comic.example/2", comic.resolveRequestUrl(null, null, "https://comic.example/2", null));
        comic.page = -100;
        assertEquals("https://comic.example/0", comic.resolveRequestUrl(null, null, "https://comic.example/0", null));
    }
}
