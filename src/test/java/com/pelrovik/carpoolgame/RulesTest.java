/*
 * Drives a Game around the CarpoolBoard under Robolectric to check the rules of a round: how a
 * waiting passenger's status and count step on over time, how many riders each car takes, what
 * rivals do, the light cycle and how a round ends. Most tests start from waitingPassenger, which
 * plays a level with every car off and runs until some non-fare passenger sits in status 102. They
 * then set state directly and either run frames or call the private decideMove through pass. setUp
 * gives each test a fresh Game, and tearDown clears its board.
 */
package com.pelrovik.carpoolgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs of a round rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Game game;

    @Before
    public void setUp() {
        game = new Game();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the next test's new Game does not
        // share this board's contents.
        game.board.clear();
    }

    /** Plays the level with every car off the board, until a passenger waits; returns its index. */
    private int waitingPassenger(int level) {
        game.play(level);
        // Cars are taken off before any frame runs, and the search gives up after 20000 of game
        // time, failing the assert if no passenger reached 102.
        game.carsOff(0, 6);
        assertTrue(game.runUntil(20000, () -> waiting() >= 0));
        return waiting();
    }

    private int waiting() {
        // Scans the 31 passenger slots in order and returns the first that has status 102 and is
        // not a fare, or -1 when there is none; if several wait, the lowest index wins.
        for (int i = 0; i < 31; i++) {
            if (game.passenger(i).status == 102 && !game.passenger(i).isFare) {
                return i;
            }
        }
        return -1;
    }

    /** The car passes the cell of passenger i, as decideMove sees it when the car leaves a cell. */
    private void pass(Car car, int i) throws Exception {
        Passenger p = game.passenger(i);
        // decideMove is private, so it is looked up by its exact signature (Car, int, int) and
        // opened with setAccessible; renaming it or changing its parameters breaks every test that
        // uses pass.
        Method decide = CarpoolBoard.class.getDeclaredMethod("decideMove", Car.class, int.class, int.class);
        decide.setAccessible(true);
        // Marks the car active first, since waitingPassenger took every car off the board.
        car.active = true;
        decide.invoke(game.board, car, p.cellX, p.cellY);
    }

    @Test
    public void aWaitingPassengerTiresThrough102To108To107To119AndLeavesAt120() {
        int i = waitingPassenger(0);
        Passenger p = game.passenger(i);
        // Right after reaching 102, the passenger's count is 19000.
        assertEquals(19000, p.count);
        // Each row is the next status and the count it starts with. Setting count to 16 and
        // running one 16-long frame makes it run out, so each step shows one change: 102 to 108
        // with 9000, 108 to 107 with 9000, then 107 to 119 with 38000, with the round still
        // running after each.
        int[][] chain = {{108, 9000}, {107, 9000}, {119, 38000}};
        for (int[] next : chain) {
            p.count = 16;
            game.run(16);
            assertEquals(next[0], p.status);
            assertEquals(next[1], p.count);
            assertTrue(game.board.running);
        }
        assertTrue(game.played(R.raw.s_o_oh));
        // Running out of 119 moves the passenger to 120, which ends the round as lost and plays
        // s_crash.
        p.count = 16;
        game.run(16);
        assertEquals(120, p.status);
        assertTrue(game.roundOver());
        assertFalse(game.board.roundWon);
        assertTrue(game.played(R.raw.s_crash));
    }

    @Test
    public void onLevelsThatPauseWaitingPassengersDoNotTire() {
        // On level 15, after 3000 of running, the status is still 102 and the count has not moved.
        int i = waitingPassenger(15);
        int count = game.passenger(i).count;
        game.run(3000);
        assertEquals(102, game.passenger(i).status);
        assertEquals(count, game.passenger(i).count);
    }

    @Test
    public void playerAndInTrafficCarsHoldFivePassengersAndRivalsThree() throws Exception {
        int i = waitingPassenger(3);
        Passenger p = game.passenger(i);
        // Each row is a car index and its capacity: cars 0 and 1 hold five, car 3 three, and only
        // car 1 is put in traffic. Each car starts two riders below capacity, so the first pass
        // leaves it not full and the second fills it, setting full and a fullBlinkTime of 2000.
        int[][] cars = {{0, 5}, {1, 5}, {3, 3}};
        for (int[] c : cars) {
            Car car = game.car(c[0]);
            car.inTraffic = c[0] == 1;
            for (int riders = c[1] - 2; riders < c[1]; riders++) {
                car.riderCount = riders;
                car.full = false;
                car.fullBlinkTime = 0;
                // Car 0 is handed a passenger in status 119 and the others one in 102; either way
                // the pass leaves the passenger at 104.
                p.status = c[0] == 0 ? 119 : 102;
                pass(car, i);
                assertEquals(riders + 1, car.riderCount);
                assertEquals(104, p.status);
                assertEquals(riders + 1 == c[1], car.full);
                assertEquals(riders + 1 == c[1] ? 2000 : 0, car.fullBlinkTime);
            }
        }
        // The three sounds are checked once the loop is done, not after any one pass.
        assertTrue(game.played(R.raw.s_xylo1a));
        assertTrue(game.played(R.raw.s_humpa));
        assertTrue(game.played(R.raw.s_attention3));
    }

    @Test
    public void rivalsClaimWaitingPassengersAndAllRivalsFullLoseTheRound() throws Exception {
        int i = waitingPassenger(0);
        Passenger p = game.passenger(i);
        // On level 0 a rival passing a waiting passenger does not take them: the status goes to
        // 107 with count 9000, the rival stays empty and s_o_oh plays.
        pass(game.car(3), i);
        assertEquals(107, p.status);
        assertEquals(9000, p.count);
        assertEquals(0, game.car(3).riderCount);
        assertTrue(game.played(R.raw.s_o_oh));

        // On level 3 a full rival passes the passenger at missCount 5 and then 6: at 5 the round
        // keeps running; at 6 the rival reverses and the round ends lost.
        i = waitingPassenger(3);
        Car rival = game.car(3);
        rival.full = true;
        Game.set(game.board, "missCount", 5);
        pass(rival, i);
        assertTrue(game.board.running);
        Game.set(game.board, "missCount", 6);
        pass(rival, i);
        assertTrue(rival.reversing);
        assertTrue(game.roundOver());
        assertFalse(game.board.roundWon);
    }

    @Test
    public void aCarTurnedRoundAfterACrashStaysInItsCellWhenItNextWaits() throws Exception {
        int i = waitingPassenger(3);
        Passenger p = game.passenger(i);
        // Tries directions from 1 upward until both the cell ahead of the passenger and the cell
        // behind are passable; each STEPS row holds an x and a y offset.
        int x = p.cellX, y = p.cellY, ahead = 1;
        while (!Game.passable(game.cell(x + Game.STEPS[ahead][0], y + Game.STEPS[ahead][1]).status)
                || !Game.passable(game.cell(x - Game.STEPS[ahead][0], y - Game.STEPS[ahead][1]).status)) {
            ahead++;
        }
        // Car 0 is put on the passenger's cell, facing that direction, reversing and halted with
        // no halt time left.
        Car car = game.car(0);
        car.active = true;
        car.cellX = x;
        car.cellY = y;
        car.direction = ahead;
        car.reversing = true;
        car.halted = true;
        car.haltTime = 0;
        // Car 3 is made self-driving and the cell ahead is marked in visited[3] before the run.
        game.car(3).selfDriving = true;
        game.cell(x + Game.STEPS[ahead][0], y + Game.STEPS[ahead][1]).visited[3] = true;
        // Waits up to 1000 for car 0 to stop reversing.
        assertTrue(game.runUntil(1000, () -> !car.reversing));

        // The cell the car stands in after turning round; picking up the passenger must leave it
        // halted in that same cell.
        int cellX = car.cellX, cellY = car.cellY;
        pass(car, i);
        assertEquals(104, p.status);
        assertTrue(car.halted);
        assertEquals(cellX, car.cellX);
        assertEquals(cellY, car.cellY);
    }

    @Test
    public void lightsGoRedGreenYellowForTheLevelsSeconds() {
        // Each row is a level, then its red, green and yellow counts: level 7 uses 8000, 10000 and
        // 2000, and level 4 half of each.
        int[][] levels = {{7, 8000, 10000, 2000}, {4, 4000, 5000, 1000}};
        for (int[] level : levels) {
            game.play(level[0]);
            game.carsOff(0, 6);
            TrafficSignal light = null;
            // Keeps the last active light found that shows red.
            for (TrafficSignal s : game.<TrafficSignal[]>get("trafficSignals")) {
                if (s.isActive && s.state == TrafficSignal.SignalState.RED) {
                    light = s;
                }
            }
            assertEquals(level[1], light.count);
            TrafficSignal.SignalState[] order = {TrafficSignal.SignalState.GREEN, TrafficSignal.SignalState.YELLOW,
                    TrafficSignal.SignalState.RED};
            // Each step runs the light to 16 short of its count, where it still shows the previous
            // state, then 32 more, past the change: red to green, green to yellow, yellow to red.
            // The new count must lie within 40 of that state's length, which allows for the 16 run
            // past the change.
            for (int k = 0; k < 3; k++) {
                TrafficSignal s = light;
                int before = s.count;
                game.run(before - 16);
                assertEquals(order[(k + 2) % 3], s.state);
                game.run(32);
                assertEquals(order[k], s.state);
                assertTrue(s.count > level[1 + (k + 1) % 3] - 40);
            }
        }
    }

    @Test
    public void aRoundIsWonOrLostByItsDeliveriesScoreOrTime() {
        // At the time-out of a minute-timed level the score decides.
        for (int target : new int[] {0, 100}) {
            // On level 3, a timeLeft of 1100 runs out within 200: with a target of 0 the round is
            // won, with 100 it is lost.
            waitingPassenger(3);
            Game.set(game.board, "targetScore", target);
            Game.set(game.board, "timeLeft", 1100);
            game.run(200);
            assertTrue(game.roundOver());
            assertEquals(target == 0, game.board.roundWon);
        }
        // The level's last delivery wins with the goal reached, and loses below it.
        for (int target : new int[] {50, 100}) {
            // On level 15, a passenger moved from 102 into 106 with its count about to run out
            // makes the one delivery, which ends the round: a target of 50 wins and 100 loses.
            int i = waitingPassenger(15);
            Game.set(game.board, "targetScore", target);
            Passenger p = game.passenger(i);
            p.previousStatus = 102;
            p.status = 106;
            p.count = 16;
            game.run(16);
            assertEquals(1, game.board.getFinishedCount());
            assertTrue(game.roundOver());
            assertEquals(target == 50, game.board.roundWon);
        }
        // At the time-out of a level counted by deliveries, too few lose.
        waitingPassenger(13);
        Game.set(game.board, "timeLeft", 1100);
        game.run(200);
        assertTrue(game.roundOver());
        assertFalse(game.board.roundWon);
    }

    @Test
    public void aLevelPlacesNoMorePassengersThanItCountsButMinuteLevelsNoLimit() {
        waitingPassenger(0);
        // With placedCount at 10 on level 0, four passengers set to 100 with counts about to run
        // out are still at 100 after 3000.
        Game.set(game.board, "placedCount", 10);
        for (int i = 0; i < 4; i++) {
            game.passenger(i).status = 100;
            game.passenger(i).count = 16;
        }
        game.run(3000);
        for (int i = 0; i < 4; i++) {
            assertEquals(100, game.passenger(i).status);
        }

        waitingPassenger(9);
        // On level 9 even a placedCount of 1000 still lets passenger 0 go from 100 to 102 within
        // 20000.
        Game.set(game.board, "placedCount", 1000);
        Passenger p = game.passenger(0);
        p.status = 100;
        p.count = 16;
        assertTrue(game.runUntil(20000, () -> p.status == 102));
    }
}
