/*
 * Walks the app in one run of screenshots. After the intro it taps the centre, plans a route for
 * car 0 through Game and drags along its pixels, then lets level 1 play. It opens Help and taps
 * near the corner four times, then opens the Tutorial. Each screen is saved through Screen.save,
 * and the activity is closed at the end.
 */
package com.pelrovik.carpoolgame;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Starts the app in Robolectric as a user would: the intro, a tap, level 1 with one drag, Help and
 * the Tutorial, saving each screen under target/screens/. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Screen screen = new Screen();
        screen.run(1500);
        screen.save("1-intro");
        screen.tap(screen.view.getWidth() / 2, screen.view.getHeight() / 2);
        screen.run(1000);
        // The blue car (car 0) gets a path three road cells long, from its own cell.
        Game game = new Game(screen);
        List<int[]> route = game.route(0, new int[] {0}, new int[] {0}, new int[] {0});
        // The route's cells become the flat x, y pixel list that drag takes.
        screen.drag(game.pixels(route));
        screen.run(200);
        screen.save("2-drag");
        screen.run(6000);
        screen.save("3-play");
        screen.activity.onOptionsItemSelected(new RoboMenuItem(CarpoolActivity.HELP));
        screen.run(500);
        screen.save("4-help");
        // Each tap at (10, 10) is followed by 500 of running, and the shots are saved as 4-help-2
        // to 4-help-5.
        for (int i = 1; i < 5; i++) {
            screen.tap(10, 10);
            screen.run(500);
            screen.save("4-help-" + (i + 1));
        }
        screen.activity.onOptionsItemSelected(new RoboMenuItem(CarpoolActivity.TUTORIAL));
        screen.run(1000);
        screen.save("5-tutorial");
        screen.close();
    }
}
