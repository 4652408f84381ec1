/*
 * Gives tests direct access to the singleton CarpoolBoard, either by initializing one at 360 by
 * 640 onto a BitmapHolder or by taking the board a launcher activity made. Tests then step time
 * with update in fixed frames, read and write private fields by reflection, and turn grid cells
 * into screen points. route finds a road path by breadth-first search over cell status, and drag
 * replays it as the touch events a finger would send. Together with driveTo and follow, this lets
 * a test send a car somewhere and watch it arrive.
 */
package com.pelrovik.carpoolgame;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** The board as the launcher joins it, with a bitmap for its surface, and what a test reads of it. */
class Game {
    final CarpoolBoard board;
    final BitmapHolder holder;

    Game() {
        board = CarpoolBoard.getInstance();
        board.initialize(360, 640, RuntimeEnvironment.getApplication());
        holder = new BitmapHolder(360, 640);
        board.setSurfaceHolder(holder);
        // Set just as the activity sets it in surfaceChanged.
        board.isPlayingBack = true;
    }

    /** The board that the launcher activity made. */
    Game(Screen screen) {
        board = screen.activity.board;
        holder = screen.holder;
    }

    /** Plays the level with this index (0 is level 1), as a tap on its intro does. */
    Game play(int level) {
        // The same steps that a tap on the intro takes in CarpoolActivity.
        board.demoMode = false;
        board.dimmed = false;
        board.reset(level);
        board.start();
        return this;
    }

    /** Takes cars from..to-1 off the board, as if the level had none there. */
    void carsOff(int from, int to) {
        for (int i = from; i < to; i++) {
            // Only the active flag changes; the cars keep their cells.
            car(i).active = false;
        }
    }

    void run(int ms) {
        // Frames are 16 ms and rounding goes up. Example: run(100) steps at 0, 16 and so on up to
        // 96, which is seven frames, or 112 ms.
        for (int t = 0; t < ms; t += 16) {
            board.update(16, GameEvent.NONE);
        }
    }

    /** Runs frames until done is true, for at most ms; tells whether it came true. */
    boolean runUntil(int ms, BooleanSupplier done) {
        return runUntil(ms, 16, done);
    }

    /**
     * done is tested before each frame and once more at the end, so a condition that is already
     * true runs no frame. Example: ms 600000 with frame 48 allows up to 12500 frames.
     */
    boolean runUntil(int ms, int frame, BooleanSupplier done) {
        for (int t = 0; t < ms; t += frame) {
            if (done.getAsBoolean()) {
                return true;
            }
            board.update(frame, GameEvent.NONE);
        }
        return done.getAsBoolean();
    }

    boolean roundOver() {
        return !board.running && board.roundOver;
    }

    /**
     * Pairs the values into x, y cells; the count of values must be even.
     */
    static List<int[]> cells(int... xy) {
        List<int[]> list = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new int[] {xy[i], xy[i + 1]});
        }
        return list;
    }

    /** Runs until the car is in cell {x, y}, recording each new cell it enters; null if it never does. */
    List<int[]> follow(Car car, int[] to, int ms) {
        List<int[]> seen = new ArrayList<>();
        seen.add(new int[] {car.cellX, car.cellY});
        // A cell is added only when it differs from the last one recorded, so a cell left and
        // entered again later appears twice.
        boolean reached = runUntil(ms, () -> {
            int[] last = seen.get(seen.size() - 1);
            if (last[0] != car.cellX || last[1] != car.cellY) {
                seen.add(new int[] {car.cellX, car.cellY});
            }
            return car.cellX == to[0] && car.cellY == to[1];
        });
        return reached ? seen : null;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            // A Class target reads a static field through a null receiver; anything else reads an
            // instance field. Only the class's own declared fields are found, not inherited ones,
            // and a missing name fails the test with an AssertionError.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            // Instance fields only, declared on the target's own class.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <T> T get(String name) {
        return get(board, name);
    }

    Passenger passenger(int i) {
        return this.<Passenger[]>get("passengers")[i];
    }

    Car car(int i) {
        return this.<Car[]>get("cars")[i];
    }

    RouteState cell(int x, int y) {
        return this.<RouteState[][]>get("cells")[x][y];
    }

    int cellSize() {
        return get("cellSize");
    }

    /** Tells whether the sound of this resource was played, once the posted sounds have run. */
    boolean played(int resId) {
        // Sounds are posted to the main looper, so the looper is idled for 20 ms before the
        // SoundPool shadow is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(this.<SoundPool>get("soundPool")).wasResourcePlayed(resId);
    }

    /** The screen point of a cell's centre. */
    int[] centre(int x, int y) {
        int size = cellSize();
        // Playable cells start at index 2. Example: with cell size s and boardX 0, the centre of
        // cell x 3 is at s + s/2.
        return new int[] {(x - 2) * size + size / 2 + this.<Integer>get("boardX"), (y - 2) * size + size / 2 + this.<Integer>get("boardY")};
    }

    /** The screen points of the cells' centres, x and y in turn. */
    int[] pixels(List<int[]> route) {
        int[] xy = new int[route.size() * 2];
        for (int i = 0; i < route.size(); i++) {
            int[] at = centre(route.get(i)[0], route.get(i)[1]);
            xy[2 * i] = at[0];
            xy[2 * i + 1] = at[1];
        }
        return xy;
    }

    static boolean passable(int step) {
        // Road statuses that a route may enter; any other status blocks the search.
        return step == 0 || step == 2 || step == 3 || step == 4 || step == 6 || step == 7 || step == 8;
    }

    /**
     * Index 0 is no move, and 1 to 4 are up, down, left and right on screen. route takes these as
     * car directions, with 1 and 2 opposite each other and 3 and 4 opposite each other.
     */
    static final int[][] STEPS = {{0, 0}, {0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    /**
     * The shortest road route from car's cell, not backwards, through each cell that a test names
     * (a cell {x, y}, or {-s} for the nearest cell of status s), that crosses itself nowhere.
     */
    List<int[]> route(int carIndex, int[]... via) {
        Car car = car(carIndex);
        List<int[]> route = new ArrayList<>();
        route.add(new int[] {car.cellX, car.cellY});
        boolean[][] used = new boolean[11][15];
        used[car.cellX][car.cellY] = true;
        // The first step may not turn back: direction 1 forbids 2, 2 forbids 1, 3 forbids 4, and
        // any other value forbids 3.
        int back = car.direction == 1 ? 2 : car.direction == 2 ? 1 : car.direction == 3 ? 4 : 3;
        for (int[] goal : via) {
            int[] from = route.get(route.size() - 1);
            // Each leg is a fresh breadth-first search from the last cell; previous marks the
            // visited cells and links each one back to its parent.
            int[][][] previous = new int[11][15][];
            ArrayDeque<int[]> queue = new ArrayDeque<>();
            queue.add(from);
            int[] found = null;
            while (!queue.isEmpty() && found == null) {
                int[] at = queue.poll();
                for (int d = 1; d <= 4; d++) {
                    // Identity with from is intended: the start cell of the first leg is the only
                    // place the back rule applies.
                    if (route.size() == 1 && at == from && d == back) {
                        continue;
                    }
                    int x = at[0] + STEPS[d][0], y = at[1] + STEPS[d][1];
                    // Cells outside columns 2 to 8 and rows 2 to 12, cells taken by earlier legs
                    // and non-road cells are never entered, so the route cannot cross itself.
                    if (x < 2 || x > 8 || y < 2 || y > 12 || used[x][y] || previous[x][y] != null
                            || !passable(cell(x, y).status)) {
                        continue;
                    }
                    previous[x][y] = at;
                    int[] next = {x, y};
                    // A goal of one value is a status, so {0} means status 0, since -0 is 0, and
                    // {-6} means the nearest status-6 cell. A goal counts when it is first
                    // discovered, so the path is a shortest one, and the start cell itself never
                    // counts.
                    if (goal.length == 2 ? x == goal[0] && y == goal[1] : cell(x, y).status == -goal[0]) {
                        found = next;
                        break;
                    }
                    queue.add(next);
                }
            }
            if (found == null) {
                // One unreachable goal makes the whole route null.
                return null;
            }
            List<int[]> leg = new ArrayList<>();
            // Walks the parents back to from, which previous holds by reference, and builds the
            // leg front to back.
            for (int[] at = found; at != from; at = previous[at[0]][at[1]]) {
                leg.add(0, at);
            }
            for (int[] at : leg) {
                used[at[0]][at[1]] = true;
            }
            route.addAll(leg);
        }
        return route;
    }

    /**
     * Drags a route for the car as soon as one leads through the cells, within ms of play while
     * none does; returns the route, or null.
     */
    List<int[]> driveTo(int carIndex, int ms, int[]... via) {
        List<int[]> route = route(carIndex, via);
        // ms 0 makes a single attempt; otherwise the board runs 500 ms between tries.
        for (int t = 0; route == null && t < ms; t += 500) {
            run(500);
            route = route(carIndex, via);
        }
        if (route != null) {
            drag(route);
        }
        return route;
    }

    /** Touches the first cell of the route, drags the finger through the others and lets go. */
    void drag(List<int[]> route) {
        drag(route, 1);
    }

    /** The same, the finger drifting this many pixels sideways at every other step. */
    void drag(List<int[]> route, int drift) {
        int[] at = centre(route.get(0)[0], route.get(0)[1]);
        board.onTouch(at[0], at[1], 0);
        for (int i = 1; i < route.size(); i++) {
            int[] to = centre(route.get(i)[0], route.get(i)[1]);
            for (int s = 1; s <= 4; s++) {
                // Four moves per cell at quarter steps, with odd steps drifting sideways. Example:
                // centres 40 px apart with drift 1 give offsets of 11, 20, 31 and 40.
                board.onTouch(at[0] + (to[0] - at[0]) * s / 4 + s % 2 * drift, at[1] + (to[1] - at[1]) * s / 4 + s % 2 * drift, 1);
            }
            at = to;
        }
        // Action 2 lifts the finger at the last centre.
        board.onTouch(at[0], at[1], 2);
    }
}
