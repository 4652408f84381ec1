/*
 * Exercises the mechanics of one round on a board from Game, stepping update directly rather than
 * through an activity. It covers passenger placement and the HUD, pick-up and drop-off, path
 * drawing and reversing, fare tokens and boosts, fare passengers, rival cars, traffic lights, the
 * timer, crashes, the tutorial, help scenes and silent auto-solve. Each test plays a level by
 * index, usually switches off the cars it does not need, and waits with runUntil for a state or
 * value. Sounds are checked through the SoundPool shadow.
 */
package com.pelrovik.carpoolgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of a round, each run from reset and start, with update, as the game runs them. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private Game game;

    @Before
    public void setUp() {
        game = new Game();
    }

    @After
    public void tearDown() {
        // Clearing lets each test get a new board from getInstance.
        game.board.clear();
    }

    /** Level 16 places its one passenger at once and has one player car; its rivals leave here. */
    private Car soloPlayerCar() {
        game.play(15);
        // Car 0 stays on as the only moving car.
        game.carsOff(1, 6);
        return game.car(0);
    }

    @Test
    public void passengersAppearOnRoadCurbsAndTheHudShowsTheRound() {
        game.play(0);
        // Starting a round plays the fanfare.
        assertTrue(game.played(R.raw.s_fanfare));
        // With all cars off, nobody picks passengers up, so placed ones stay at status 102.
        game.carsOff(0, 6);
        assertTrue(game.runUntil(20000, () -> game.board.boardState == GameEvent.CUST_FRESH));
        assertTrue(game.played(R.raw.s_ting));
        int placed = 0;
        for (int i = 0; i < 4; i++) {
            Passenger p = game.passenger(i);
            if (p.status == 102) {
                placed++;
                // A placed passenger stands on a status-2 cell that points back to it by index;
                // image 100 goes with side 1, and 101 with side 3.
                RouteState cell = game.cell(p.cellX, p.cellY);
                assertEquals(2, cell.status);
                assertEquals(i, cell.passengerIndex);
                assertTrue(cell.imageIndex == 100 || cell.imageIndex == 101);
                assertEquals(cell.imageIndex == 100 ? 1 : 3, p.side);
            }
        }
        assertTrue(placed > 0);

        game.board.draw();
        Bitmap withHud = game.holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        game.board.isPromptShown = true;
        game.board.draw();
        int size = game.cellSize();
        // Drawing again with the prompt shown changes the top 60 rows over the left three and the
        // right three cells.
        assertTrue(differs(withHud, game.holder.bitmap, 0, size * 3));
        assertTrue(differs(withHud, game.holder.bitmap, 360 - size * 3, 360));
    }

    private static boolean differs(Bitmap a, Bitmap b, int fromX, int toX) {
        for (int x = fromX; x < toX; x++) {
            // Only the top 60 rows are compared.
            for (int y = 0; y < 60; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aCarDrivenThroughAPassengerDeliversItAtAParkingCellAndWins() {
        Car car = soloPlayerCar();
        Passenger p = game.passenger(0);
        assertEquals(102, p.status);
        // Level 16 places its passenger at once, so a route exists at the start and ms 0 is
        // enough.
        assertNotNull(game.driveTo(0, 0, new int[] {p.cellX, p.cellY}));
        assertTrue(game.runUntil(60000, () -> car.riderCount == 1));
        assertTrue(game.played(R.raw.s_fanfare3));
        // Then the car goes to the nearest status-6 cell, retrying for up to 20 s until one is
        // reachable.
        assertNotNull(game.driveTo(0, 20000, new int[] {-6}));
        assertTrue(game.runUntil(60000, () -> game.board.getFinishedCount() == 1));
        // One delivery meets the goal: the score is 50, and the round is won and over.
        assertEquals(50, game.board.getScore());
        assertTrue(game.board.roundWon);
        assertTrue(game.roundOver());
        assertTrue(game.played(R.raw.s_wurr));
    }

    @Test
    public void aCarFollowsADraggedPathAndTurnsAroundOnOneBehindIt() {
        Car car = soloPlayerCar();
        // The car starts in cell (2, 11), facing direction 1, which is up.
        assertArrayEquals(new int[] {2, 11, 1}, new int[] {car.cellX, car.cellY, car.direction});
        List<int[]> turn = Game.cells(2, 11, 2, 10, 3, 10, 4, 10);
        // A finger that keeps to one row or column at a time lays the path as well.
        game.drag(turn, 0);
        assertTrue(game.played(R.raw.s_pop));
        // The first four cells the car enters are the dragged ones, in order.
        List<int[]> seen = game.follow(car, turn.get(3), 20000);
        assertNotNull(seen);
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(turn.get(i), seen.get(i));
        }

        soloPlayerCar();
        // (2, 12) lies behind a car facing up. The path there plays the skid sound, and the car's
        // last cell before (3, 12) is (2, 12), so it turned around onto it.
        List<int[]> back = Game.cells(2, 11, 2, 12, 3, 12);
        game.drag(back);
        assertTrue(game.played(R.raw.s_skid3));
        seen = game.follow(car, back.get(2), 20000);
        assertNotNull(seen);
        assertArrayEquals(back.get(1), seen.get(seen.size() - 2));

        // A finger that stays still for a second ends the drag and lets the car go.
        int[] at = game.centre(car.cellX, car.cellY);
        game.board.onTouch(at[0], at[1], 0);
        // The car stays selected after 500 ms of held touch and is released by 1100 ms.
        game.run(500);
        assertTrue(car.selected);
        game.run(600);
        assertFalse(car.selected);

        // On a board less than nine cells wide, a touch at the right edge lies two columns past it.
        game.board.initialize(440, 600, RuntimeEnvironment.getApplication());
        Car narrow = soloPlayerCar();
        game.board.onTouch(439, 300, 0);
        game.board.onTouch(439, 300, 2);
        assertFalse(narrow.selected);
    }

    @Test
    public void tappingTheEndOfACarsPathSpendsItsFareTokenOnADropOffBoost() {
        Car car = soloPlayerCar();
        // One token is given directly, so the boost needs no fare first.
        car.fareTokens = 1;
        double speed = car.speed;
        game.drag(game.route(0, new int[] {2, 5}));
        int[] end = game.centre(2, 5);
        // A tap on the path's last cell spends the token: the speed is multiplied by 5 until the
        // boost ends, then returns to the old speed.
        game.board.onTouch(end[0], end[1], 0);
        game.board.onTouch(end[0], end[1], 2);
        assertTrue(car.boosting);
        assertEquals(0, car.fareTokens);
        assertEquals(speed * 5, car.speed, 0.001);
        assertTrue(game.played(R.raw.s_ascending_bonk_gliss));
        assertTrue(game.runUntil(20000, () -> !car.boosting));
        assertEquals(speed, car.speed, 0.001);
    }

    /** The fare passenger in this status that has the most time left, or null. */
    private Passenger fare(int status) {
        Passenger found = null;
        for (int i = 8; i <= 10; i++) {
            Passenger p = game.passenger(i);
            // Passengers 8 to 10 are the fare slots; the strict greater-than keeps the lower index
            // when counts tie.
            if (p.isFare && p.status == status && (found == null || p.count > found.count)) {
                found = p;
            }
        }
        return found;
    }

    @Test
    public void farePassengersAppearAfterFiveSecondsGiveATokenAndComeBack() {
        Car car = soloPlayerCar();
        // No fare appears in the first 4900 ms; one appears after about 5 s.
        game.run(4900);
        assertEquals(null, fare(109));
        assertTrue(game.runUntil(20000, () -> fare(109) != null));
        assertTrue(game.played(R.raw.s_floop));
        // A fare waits 12 s in all, so the car is sent again to the next one if it comes too late
        // or the fare stands where no road leads without turning back.
        for (int tries = 0; tries < 10 && car.fareTokens == 0; tries++) {
            assertTrue(game.runUntil(20000, () -> fare(109) != null));
            Passenger p = fare(109);
            game.driveTo(0, 0, new int[] {p.cellX, p.cellY});
            game.runUntil(15000, () -> car.fareTokens == 1 || p.status == 100);
        }
        assertEquals(1, car.fareTokens);
        assertTrue(game.played(R.raw.s_qupp));
        Passenger back = fare(100);
        assertNotNull(back);
        // The fare that gave the token is back at status 100 with a count above 900 and at most
        // 1000, and later appears again at status 109.
        assertTrue(back.count > 900 && back.count <= 1000);
        assertTrue(game.runUntil(20000, () -> back.status == 109));
    }

    @Test
    public void rivalsCarryPassengersWhereCarsBlock() {
        game.play(11);
        game.carsOff(0, 3);
        // With player cars 0 to 2 off, the board runs for up to 600 s in 48 ms frames until a
        // miss; by then rival car 3 or 4 has carried someone.
        assertTrue(game.runUntil(600000, 48, () -> game.board.getMissCount() > 0));
        assertTrue(game.car(3).riderCount + game.car(4).riderCount > 0);
        assertEquals(0, game.car(0).riderCount);
    }

    @Test
    public void aCarWaitsAtARedLightUntilItTurnsGreen() {
        game.play(4);
        game.carsOff(1, 6);
        Car car = game.car(0);
        TrafficSignal light = game.<TrafficSignal[]>get("trafficSignals")[0];
        assertTrue(light.isActive);
        List<int[]> route = game.driveTo(0, 20000, new int[] {light.x, light.y});
        assertNotNull(route);
        // The car is caught at the cell two before the light, or at the first cell on a short
        // route, before the light is turned red.
        int[] approach = route.get(Math.max(0, route.size() - 3));
        assertNotNull(game.follow(car, approach, 30000));
        // The light is forced red for 5000 ms.
        light.state = TrafficSignal.SignalState.RED;
        light.count = 5000;
        boolean[] held = new boolean[1];
        assertTrue(game.runUntil(6000, () -> {
            // On no frame may the car stand on the light's cell, and on some frame it must be
            // halted with haltTime above 0.
            assertFalse(car.cellX == light.x && car.cellY == light.y);
            held[0] |= car.halted && car.haltTime > 0;
            return light.state == TrafficSignal.SignalState.GREEN;
        }));
        assertTrue(held[0]);
        // After the light turns green, the car reaches the light's cell within 5 s.
        assertNotNull(game.follow(car, new int[] {light.x, light.y}, 5000));
    }

    @Test
    public void theTimerWarnsAtFifteenSecondsAndEndsTheRound() {
        // Level 16 runs with its one car off, so only the timer acts.
        soloPlayerCar().active = false;
        assertTrue(game.runUntil(80000, () -> game.board.getTimeLeft() <= 15000));
        assertTrue(game.played(R.raw.s_attention));
        boolean flash = game.get("flashOn");
        // The warning flash toggles within 500 ms.
        game.run(500);
        assertEquals(!flash, game.get("flashOn"));
        assertTrue(game.runUntil(20000, game::roundOver));
        // At the end the timer stays at 0 and the round is lost.
        assertEquals(0, game.board.getTimeLeft());
        assertFalse(game.board.roundWon);
        assertTrue(game.played(R.raw.s_xylo15));
    }

    @Test
    public void carsThatMeetHonkAndCrashAndTheRoundIsLost() {
        game.play(0);
        game.carsOff(2, 6);
        Car other = game.car(1);
        // Car 1 is marked selected and car 0 is routed into its cell; both end up reversing, with
        // horn and crash sounds, and the round is lost.
        other.selected = true;
        assertNotNull(game.driveTo(0, 20000, new int[] {other.cellX, other.cellY}));
        assertTrue(game.runUntil(60000, game::roundOver));
        assertTrue(game.car(0).reversing && other.reversing);
        assertTrue(game.played(R.raw.s_car_horn));
        assertTrue(game.played(R.raw.s_crash));
        assertFalse(game.board.roundWon);
    }

    @Test
    public void theTutorialWalksThroughAPathAPickUpAndADropOff() {
        game.board.demoMode = false;
        // Level -1 is the tutorial, as in the activity.
        game.board.reset(-1);
        game.board.start();
        Car car = game.car(0);
        game.drag(game.route(0, new int[] {0}, new int[] {0}));
        // Dragging a path sets CAR_REDIRECTED at once.
        assertEquals(GameEvent.CAR_REDIRECTED, game.board.boardState);
        assertTrue(game.runUntil(20000, () -> game.board.boardState == GameEvent.END_OF_PATH));
        // NEW_CUST is passed in by hand, as CarpoolActivity does on END_OF_PATH.
        game.board.update(16, GameEvent.NEW_CUST);
        assertTrue(game.runUntil(5000, () -> game.board.boardState == GameEvent.CUST_FRESH));
        Passenger p = game.passenger(0);
        assertNotNull(game.driveTo(0, 20000, new int[] {p.cellX, p.cellY}));
        assertTrue(game.runUntil(60000, () -> game.board.boardState == GameEvent.CUST_TAKEN));
        assertNotNull(game.driveTo(0, 20000, new int[] {-6}));
        assertTrue(game.runUntil(60000, () -> game.board.boardState == GameEvent.CUST_DROPOFF));
        assertTrue(game.played(R.raw.s_wurr));
    }

    @Test
    public void theHelpScenesStageTheirCarsAndPassengersWithNoHud() {
        game.play(0);
        // The car indexes active in each of the five scenes, and how many passengers each scene
        // shows.
        int[][] staged = {{0, 1, 2}, {0, 1, 2, 3, 4}, {0, 1, 2, 4, 5}, {0, 1, 2}, {0, 1, 2}};
        int[] riders = {4, 3, 3, 4, 3};
        for (int scene = 0; scene < 5; scene++) {
            int frames = game.holder.frames;
            game.board.loadLevel(scene);
            // loadLevel draws exactly one frame and leaves the prompt off.
            assertEquals(frames + 1, game.holder.frames);
            assertFalse(game.board.isPromptShown);
            int cars = 0;
            for (int i = 0; i < 6; i++) {
                cars += game.car(i).active ? 1 : 0;
            }
            assertEquals(staged[scene].length, cars);
            for (int i : staged[scene]) {
                assertTrue(game.car(i).active);
            }
            int waiting = 0;
            // All 31 passenger slots are counted.
            for (int i = 0; i < 31; i++) {
                waiting += game.passenger(i).active ? 1 : 0;
            }
            assertEquals(riders[scene], waiting);
        }
        // After the scenes, dropoffTime is 100.
        assertEquals(100, (int) game.<Integer>get("dropoffTime"));
    }

    @Test
    public void withAutoSolveNoSoundIsLoadedOrPlayed() {
        // Clearing first makes getInstance return a new board, and the flag is set on it before
        // new Game() initializes it.
        game.board.clear();
        CarpoolBoard silent = CarpoolBoard.getInstance();
        assertNotEquals(game.board, silent);
        silent.isAutoSolve = true;
        game = new Game();
        // With isAutoSolve set, initialize creates no SoundPool and the sound ids stay 0; three
        // seconds of play then run without sounds.
        assertEquals(null, game.get("soundPool"));
        assertEquals(0, game.board.crashSound);
        game.play(0);
        game.run(3000);
    }
}
