/*
 * Drives CarpoolActivity through a Screen, with Game reading the board the activity created. Taps
 * go to the view's centre, and in the intro, result and help modes any lifted finger moves to the
 * next screen.
 */
package com.pelrovik.carpoolgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The launcher activity, started, tapped and dragged as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolActivityTest {
    private Screen screen;
    private Game game;

    @Before
    public void setUp() {
        screen = new Screen();
        game = new Game(screen);
    }

    @After
    public void tearDown() {
        // The pause test closes the activity itself, so a second close is skipped.
        if (!screen.activity.isDestroyed()) {
            screen.close();
        }
    }

    private String subtitle() {
        return String.valueOf(screen.activity.getActionBar().getSubtitle());
    }

    private void tap() {
        screen.tap(screen.view.getWidth() / 2, screen.view.getHeight() / 2);
    }

    @Test
    public void launchShowsLevelOnesIntroWithItsCarsDriving() {
        assertEquals("Level 1", screen.activity.getTitle().toString());
        assertEquals("deliver 10 – tap to play", subtitle());
        assertTrue(game.board.dimmed && game.board.demoMode && game.board.running);
        Car car = game.car(0);
        // More than 30 posts in 1000 ms shows that the 16 ms frame loop is drawing.
        int x = car.x, y = car.y, frames = screen.holder.frames;
        screen.run(1000);
        assertTrue(car.x != x || car.y != y);
        assertTrue(screen.holder.frames > frames + 30);
        // Waits up to 20 s of frames, in 100 ms steps, for a passenger to appear. The intro's demo
        // plays no s_ting then, though PlayTest hears that sound during play.
        for (int t = 0; t < 20000 && game.board.boardState != GameEvent.CUST_FRESH; t += 100) {
            screen.run(100);
        }
        assertEquals(GameEvent.CUST_FRESH, game.board.boardState);
        assertFalse(game.played(R.raw.s_ting));

        // Level index 4 is timed, so its goal names both the count and the time in minutes and
        // seconds.
        screen.activity.showIntro(4);
        assertEquals("deliver 20 in 2:00 – tap to play", subtitle());
    }

    @Test
    public void aTapPlaysTheLevelAndADragDrawsACarsPath() {
        tap();
        assertEquals(CarpoolActivity.PLAY, screen.activity.mode);
        assertFalse(game.board.demoMode || game.board.dimmed);
        assertEquals("", subtitle());
        // A route through the two nearest cells of status 0, dragged from the car's cell.
        List<int[]> route = game.route(0, new int[] {0}, new int[] {0});
        screen.drag(game.pixels(route));
        // The third cell holds a stored path step, and the car is released once the finger lifts.
        assertNotEquals(-1, game.cell(route.get(2)[0], route.get(2)[1]).pathY[0]);
        assertFalse(game.car(0).selected);
        assertTrue(game.played(R.raw.s_pop));
    }

    @Test
    public void aWonRoundLeadsToTheNextLevelAndALostOneToTheSame() {
        screen.activity.showIntro(3);
        tap();
        // With 1100 ms left, 300 ms of frames end the round. The test expects this level to count
        // as won with nothing delivered, and the next tap shows Level 5.
        Game.set(game.board, "timeLeft", 1100);
        screen.run(300);
        assertEquals(CarpoolActivity.OVER, screen.activity.mode);
        assertEquals("Round won", screen.activity.getTitle().toString());
        assertTrue(subtitle().startsWith("$0, 0 delivered"));
        tap();
        assertEquals("Level 5", screen.activity.getTitle().toString());

        screen.activity.showIntro(0);
        tap();
        game.carsOff(0, 6);
        Passenger p = game.passenger(0);
        // With all cars off, the first passenger waits at status 102. Setting status 119 with
        // count 16 makes the next 100 ms of frames end the round as lost, and a tap then replays
        // Level 1.
        for (int t = 0; t < 20000 && p.status != 102; t += 100) {
            screen.run(100);
        }
        p.status = 119;
        p.count = 16;
        screen.run(100);
        assertEquals("Round lost", screen.activity.getTitle().toString());
        tap();
        assertEquals("Level 1", screen.activity.getTitle().toString());
        assertEquals(CarpoolActivity.INTRO, screen.activity.mode);
    }

    @Test
    public void helpShowsFiveScenesAndTheTutorialRunsToItsDropOff() {
        screen.activity.onOptionsItemSelected(new RoboMenuItem(CarpoolActivity.HELP));
        assertEquals("Help", screen.activity.getTitle().toString());
        assertTrue(game.board.isPromptShown);
        assertFalse(game.board.running);
        // Selecting Help shows scene 1 and each tap the next; the tap after scene 5 returns to the
        // intro with the prompt off.
        for (int scene = 2; scene <= 5; scene++) {
            tap();
            assertEquals("Scene " + scene + " of 5 – tap for the next", subtitle());
        }
        tap();
        assertEquals("Level 1", screen.activity.getTitle().toString());
        assertFalse(game.board.isPromptShown);

        screen.activity.onOptionsItemSelected(new RoboMenuItem(CarpoolActivity.TUTORIAL));
        assertEquals("Tutorial", screen.activity.getTitle().toString());
        assertEquals(1, game.board.getTargetCount());
        assertFalse(game.board.demoMode);
        // Setting boardState directly skips the driving: the frame loop sees the change and sends
        // NEW_CUST on the following frame, and the first passenger becomes active with status 100.
        game.board.boardState = GameEvent.END_OF_PATH;
        screen.run(50);
        assertEquals(100, game.passenger(0).status);
        assertTrue(game.passenger(0).active);
        // A drop-off ends the tutorial and shows the intro.
        game.board.boardState = GameEvent.CUST_DROPOFF;
        screen.run(50);
        assertEquals(CarpoolActivity.INTRO, screen.activity.mode);
    }

    @Test
    public void pauseHoldsARunningRoundAndResumeGoesOn() {
        // Pausing during the intro leaves the demo running, because only play and tutorial rounds
        // are paused.
        screen.controller.pause();
        assertTrue(game.board.running);
        screen.controller.resume();
        tap();
        screen.controller.pause();
        assertFalse(game.board.running);
        int frames = screen.holder.frames;
        screen.run(500);
        // No frames are drawn while paused, because onPause removed the posted loop.
        assertEquals(frames, screen.holder.frames);
        screen.controller.resume();
        assertTrue(game.board.running);
        screen.run(100);
        assertTrue(screen.holder.frames > frames);

        screen.close();
        // Destroying the activity clears the board's static instance.
        assertNull(Game.get(CarpoolBoard.class, "instance"));
    }
}
