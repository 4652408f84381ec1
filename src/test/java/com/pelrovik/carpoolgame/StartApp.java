package com.pelrovik.carpoolgame;

import android.view.MenuItem;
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
        int[] car = screen.find(0xFF77A6FE);
        screen.run(300);
        int[] later = screen.find(0xFF77A6FE);
        int cell = CarpoolBoard.getInstance().getWidth() / 8;
        int dx = Integer.signum(later[0] - car[0]) * cell, dy = Integer.signum(later[1] - car[1]) * cell;
        screen.drag(later[0], later[1], later[0] + dx, later[1] + dy, later[0] + 2 * dx, later[1] + 2 * dy);
        screen.run(200);
        screen.save("2-drag");
        screen.run(6000);
        screen.save("3-play");
        screen.activity.onOptionsItemSelected(new RoboMenuItem(CarpoolActivity.HELP));
        screen.run(500);
        screen.save("4-help");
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
