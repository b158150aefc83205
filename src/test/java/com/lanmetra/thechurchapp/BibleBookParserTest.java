/*
 * Runs BibleBookParser under Robolectric on small feeds: a book that lacks fields is dropped from
 * the parsed list, and text that is no JSON object makes parse return null.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BibleBookParserTest {
    @Test
    public void parsesBooksAndSkipsIncompleteOnes() {
        // The second book has no book_order and no number_of_chapters, so only Genesis should come
        // back.
        String feed = "{\"books\":["
                + "{\"dam_id\":\"ENGESVO\",\"book_id\":\"Gen\",\"book_name\":\"Genesis\",\"book_order\":\"1\",\"number_of_chapters\":\"50\"},"
                + "{\"dam_id\":\"ENGESVO\",\"book_id\":\"Exod\",\"book_name\":\"Exodus\"}]}";
        List<BibleBook> books = new BibleBookParser().parse(feed);
        assertEquals(1, books.size());
        assertEquals("Genesis", books.get(0).bookName);
        assertEquals("50", books.get(0).numberOfChapters);
    }

    @Test
    public void answersNullForTextThatIsNoJsonObject() {
        assertNull(new BibleBookParser().parse("<books/>"));
    }
}
