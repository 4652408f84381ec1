/*
 * Runs the game screen. The SurfaceView's first size creates and sizes the shared CarpoolBoard.
 * From then on, a Runnable posted to the main looper every 16 ms moves the board on by the elapsed
 * time and watches its state. The int mode decides what a touch does: during play and the
 * tutorial, touches go to the board, while on the intro, result and help screens a lifted finger
 * moves to the next screen. The action bar's title and subtitle carry all the text shown.
 */
package com.pelrovik.carpoolgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * The launcher: shows a level's intro, plays it on a tap, shows the round's result, and offers
 * the help scenes and the tutorial in the options menu.
 */
public class CarpoolActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener, Runnable {
    /**
     * HELP and TUTORIAL double as the ids of the two options-menu items, so a selected item's id
     * is compared with them directly.
     */
    static final int INTRO = 0, PLAY = 1, OVER = 2, HELP = 3, TUTORIAL = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    CarpoolBoard board;
    int mode;
    int level;
    private int helpScene;
    private boolean roundPaused;
    private long lastFrame;
    /**
     * Board state seen on the last tutorial frame, so the tutorial reacts to each state only once,
     * when it changes.
     */
    private GameEvent seenState;
    /**
     * A one-shot event for the next update; run resets it to NONE as soon as it reads it.
     */
    private GameEvent event = GameEvent.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        view.setOnTouchListener(this);
        setContentView(view);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the first size creates the board; later size changes keep the board at its first
        // width and height.
        if (board != null) {
            return;
        }
        board = CarpoolBoard.getInstance();
        board.initialize(width, height, this);
        board.setSurfaceHolder(holder);
        board.isPlayingBack = true;
        showIntro(0);
        // Starting the clock here keeps the first frame's delta near zero.
        lastFrame = SystemClock.uptimeMillis();
        handler.post(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** One frame: moves the board on by the time since the last one. */
    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        GameEvent next = event;
        event = GameEvent.NONE;
        // Example: frames at 1000 and 1016 ms pass a delta of 16, while a frame delayed by a busy
        // main thread passes the larger gap, so play time follows wall time.
        board.update((int) (now - lastFrame), next);
        lastFrame = now;
        if (mode == TUTORIAL && board.boardState != seenState) {
            seenState = board.boardState;
            // Reaching the end of the first path asks for a customer on the next frame; the
            // drop-off ends the tutorial by showing the intro of the level shown before it.
            if (seenState == GameEvent.END_OF_PATH) {
                event = GameEvent.NEW_CUST;
            } else if (seenState == GameEvent.CUST_DROPOFF) {
                showIntro(level);
            }
        } else if (mode == PLAY && !board.running && board.roundOver) {
            mode = OVER;
            show(board.roundWon ? R.string.round_won : R.string.round_lost,
                    getString(R.string.round_result, board.getScore(), board.getFinishedCount(), board.getMissCount()));
        }
        // Reposting itself keeps the loop going until onPause or onDestroy removes the callback.
        handler.postDelayed(this, 16);
    }

    /** The level's cars drive themselves, dimmed, while the action bar tells its goal. */
    void showIntro(int n) {
        mode = INTRO;
        level = n;
        board.isPromptShown = false;
        board.setLevel(n);
        board.restartLevel();
        board.dimmed = true;
        // Each goal piece is appended only when the level has it, and trim drops spacing at the
        // ends. Example: a target of 20 with 120000 ms left gives 120 seconds, passed as 2 and 0,
        // which the test reads as deliver 20 in 2:00.
        StringBuilder goal = new StringBuilder();
        if (board.getTargetCount() > 0) {
            goal.append(getString(R.string.goal_deliver, board.getTargetCount()));
        }
        if (board.getTargetScore() > 0) {
            goal.append(getString(R.string.goal_score, board.getTargetScore()));
        }
        if (board.isTimed()) {
            int seconds = board.getTimeLeft() / 1000;
            goal.append(getString(R.string.goal_time, seconds / 60, seconds % 60));
        }
        show(getString(R.string.level_title, n + 1), getString(R.string.intro_hint, goal.toString().trim()));
    }

    private void show(int title, String subtitle) {
        show(getString(title), subtitle);
    }

    private void show(String title, String subtitle) {
        setTitle(title);
        if (getActionBar() != null) {
            getActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Touches that come before the first surface size have no board to go to.
        if (board == null) {
            return false;
        }
        int action = e.getActionMasked();
        if (mode == PLAY || mode == TUTORIAL) {
            // Down maps to 0 and move to 1; up, cancel and any other action count as 2, the end of
            // a drag.
            int move = action == MotionEvent.ACTION_DOWN ? 0 : action == MotionEvent.ACTION_MOVE ? 1 : 2;
            board.onTouch((int) e.getX(), (int) e.getY(), move);
        } else if (action == MotionEvent.ACTION_UP) {
            if (mode == INTRO) {
                mode = PLAY;
                board.demoMode = false;
                board.dimmed = false;
                board.reset(level);
                board.start();
                show(getString(R.string.level_title, level + 1), "");
            } else if (mode == OVER) {
                // A win moves on and wraps after the last level, so with n levels index n-1 leads
                // to 0; a loss replays the same level.
                showIntro(board.roundWon ? (level + 1) % board.getLevelCount() : level);
            } else if (++helpScene < 5) {
                showHelp();
            } else {
                showIntro(level);
            }
        }
        // Consuming every event keeps the move and up events of a gesture coming to this listener.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, HELP, 0, R.string.help);
        menu.add(0, TUTORIAL, 0, R.string.tutorial);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (board == null) {
            return false;
        }
        if (item.getItemId() == HELP) {
            helpScene = 0;
            board.pause();
            showHelp();
        } else {
            mode = TUTORIAL;
            board.isPromptShown = false;
            board.demoMode = false;
            board.dimmed = false;
            // Level -1 is the tutorial's layout; seenState is taken after start so that only later
            // changes count.
            board.reset(-1);
            board.start();
            seenState = board.boardState;
            show(R.string.tutorial, getString(R.string.tutorial_hint));
        }
        return true;
    }

    private void showHelp() {
        mode = HELP;
        board.loadLevel(helpScene);
        board.isPromptShown = true;
        show(R.string.help, getString(R.string.help_hint, helpScene + 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
        // Rounds that are not running, and the intro's demo, are left alone; roundPaused tells
        // onResume that it must restart the board.
        if ((mode == PLAY || mode == TUTORIAL) && board.running) {
            board.pause();
            roundPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (roundPaused) {
            board.resume();
            roundPaused = false;
        }
        // On the first resume the board does not exist yet, and surfaceChanged starts the loop
        // instead. Later resumes restart the loop with a fresh clock, so the pause is not played
        // as one long frame.
        if (board != null) {
            lastFrame = SystemClock.uptimeMillis();
            handler.post(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
        if (board != null) {
            // Clearing drops the shared instance, so the next getInstance makes a new board, as
            // the activity test checks.
            board.clear();
        }
    }
}
