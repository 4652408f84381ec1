/*
 * Checks that initialize, for a 1080 by 1920 screen, loads every sprite sheet, image and sound and
 * the font into the board, reading private fields by reflection through Game.get.
 */
package com.pelrovik.carpoolgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarpoolBoardTest {
    @Test
    public void initializeLoadsEverySheetSoundAndTheFont() {
        CarpoolBoard board = CarpoolBoard.getInstance();
        board.initialize(1080, 1920, RuntimeEnvironment.getApplication());
        assertEquals(136, (int) Game.<Integer>get(board, "cellSize"));
        String[] sheets = {"cellBitmaps", "carBitmaps", "extraSprites", "passengerSprites", "arrowSprites", "pathBitmaps"};
        // Expected tile counts, in the same order as sheets; every tile must also be non-null.
        int[] counts = {125, 9, 28, 16, 4, 44};
        for (int i = 0; i < sheets.length; i++) {
            Bitmap[] tiles = Game.get(board, sheets[i]);
            assertEquals(sheets[i], counts[i], tiles.length);
            for (Bitmap tile : tiles) {
                assertNotNull(sheets[i], tile);
            }
        }
        // The last cell tile is as wide as the cell size, 136 like cellSize.
        assertEquals(136, Game.<Bitmap[]>get(board, "cellBitmaps")[124].getWidth());
        for (int i = 0; i < 3; i++) {
            // The three images from getImage are each 240 pixels wide.
            assertEquals(240, board.getImage(i).getWidth());
        }
        String[] sounds = {"swatchSound", "buckSound", "humpaSound", "goalSound", "skid3Sound", "crashSound",
                "popSound", "customerSound", "floopSound", "alarmShortSound", "glurbsSound", "fanfare3Sound",
                "xylo1Sound", "xylo4Sound", "gigglesShortSound", "attention3Sound", "passengerLeavingSound", "dropoffSound",
                "xylo15Sound", "ohOhSound", "tingSound", "fareTokenSound", "quppSound", "ascendingBonkSound", "fanfareSound",
                "carHornSound", "attentionSound", "xylo1aSound"};
        Set<Integer> ids = new HashSet<>();
        for (String sound : sounds) {
            int id = Game.get(board, sound);
            assertTrue(sound, id > 0);
            ids.add(id);
        }
        // All 28 sound ids must be positive and distinct; a smaller set would mean two fields hold
        // the same load.
        assertEquals(sounds.length, ids.size());
        assertNotNull(Game.<Paint>get(board, "textPaint").getTypeface());
        // Clearing lets the next test get a new board from getInstance.
        board.clear();
    }
}
