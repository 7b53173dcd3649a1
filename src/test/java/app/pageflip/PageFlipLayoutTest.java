/*
 * Checks that PageFlipLayout splits chapter text into pages and turns between them, and that its
 * flip animation survives a size change. Each test gives the view an exact size through measure
 * and layout before using it. The first test reads the PageLayout back from the view, feeds it a
 * long chapter and steps forward and back. The second test switches page mode, resizes the view
 * and draws it.
 */
package app.pageflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import app.reader.layout.PageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageFlipLayoutTest {

    @Test
    public void chapterTextIsPagedAndTurnedPageByPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageFlipLayout reader = new PageFlipLayout(activity);
        reader.addLayoutListener(null, "", "", "");
        // The reader is given a fixed 320x480 size before its book is read back.
        reader.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        reader.layout(0, 0, 320, 480);
        PageLayout book = reader.getBook();
        assertNotNull(book);

        StringBuilder text = new StringBuilder();
        // 60 paragraphs is far more text than a 320x480 page holds, so the chapter must split into
        // more than one page.
        for (int i = 0; i < 60; i++) text.append("Paragraph ").append(i).append(" of the first chapter, long enough to wrap.\n");
        reader.applyDetails("Book", "Chapter one", text.toString());

        int pages = book.getCurrentChapter().getItemCount();
        assertTrue(pages > 1);
        // Page numbers start at 1. The first page has no previous page, and nextPage then prevPage
        // returns to it.
        assertEquals(1, book.getCurrentPage().pageNum);
        assertFalse(book.hasPrevPage());
        book.nextPage();
        assertEquals(2, book.getCurrentPage().pageNum);
        assertTrue(book.hasPrevPage());
        book.prevPage();
        assertEquals(1, book.getCurrentPage().pageNum);
    }

    @Test
    public void aKeptAnimationDrawsAfterTheSizeChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageFlipLayout reader = new PageFlipLayout(activity);
        reader.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        reader.layout(0, 0, 320, 480);
        // Sets page mode 6 while the view is 320x480; the view is then resized to 480x320 and
        // drawn.
        reader.flipView.setPageMode(6);
        reader.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        reader.layout(0, 0, 480, 320);
        reader.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 320, android.graphics.Bitmap.Config.ARGB_8888)));
        // The animation's current bitmap must still be usable after the resize and the draw.
        assertFalse(reader.flipView.animation.curBitmap.isRecycled());
    }
}
