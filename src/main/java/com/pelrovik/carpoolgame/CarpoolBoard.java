package com.pelrovik.carpoolgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import java.util.Random;

public class CarpoolBoard {
	/**
	 * Four RGB hex strings, one per MAX_DRIVERS colour. initialize prefixes "#CC" to draw each
	 * colour's translucent path pieces and "#FF" for its opaque end dot, so index i is the colour
	 * of path set i in pathBitmaps and of car i's route.
	 */
	private static final String[] HEX_COLORS = {"77A6FE", "8FCEC5", "F05A28", "F7D444"};

	/**
	 * Set by getInstance on first use and cleared by clear(), so a call to getInstance after
	 * clear() builds a fresh board that needs initialize again.
	 */
	private static CarpoolBoard instance = null;

	/**
	 * Car speeds in pixels per second, all derived in reset from levelSpeed * cellSize. update
	 * turns speed into whole one-pixel moveCar steps per frame. For example, levelSpeed 0.85 and
	 * cellSize 136 give defaultSpeed 115.6, onRoadSpeed 104.04, slowRoadSpeed 57.8 and boostSpeed
	 * 578.
	 */
	private double onRoadSpeed;
	private double slowRoadSpeed;
	private double defaultSpeed;
	private double fastSpeed;
	private double boostSpeed;

	private int warnTimer;
	private int boardHeight;
	private int riderTime;
	private int updateDelay;
	private int warnCount;
	private int puddleCount;
	private int waterGainTotal;
	private int fareTokenSound;
	private int barrelTime;
	private int puddleSpawnTime;
	private int barrelSpawnTime;
	private int puddleSpawnCount;
	private int barrelSpawnCount;
	private int barrelCount;
	private int levelPickups;
	private int boardY2;
	private int explosionTimer;

	private boolean isAnimating;
	private boolean blueFlashed;
	private boolean gridEnabled;
	private boolean coinsFull;

	private int customerCount;
	private int customerTimer;
	private int gridX;
	private int xEnd;
	private boolean waiting;
	private int dwellTime;
	private boolean isArc;
	private boolean policeMode;
	private boolean bgOnly;
	private boolean extendedLanes;
	private boolean extraTime;
	private boolean attentionPlayed;

	private int checkTimer;
	private int timerY;
	private int coinsCollected;
	private int levelEndTimer;
	private int instructionY;
	private int carY;
	private int holeCount;
	private int destY;
	private int startX;
	private int introCarY;
	private String statusText;

	/**
	 * Sample ids from soundPool.load in initialize, for the fields it loads. playSound and
	 * playPrioritySound post them to the handler. Fields that initialize never loads keep 0.
	 */
	public int dropoffSound;
	public int pickupSound;
	public int honkSound;
	public int carHonkSound;
	public int boxSound;
	public int woodCrunch;
	public int splashSound;
	public int woodBreak;
	public int boxTap;
	public int turnLeftCallout;
	public int turnRightCallout;
	public int destinationCallout;
	public int dropoffCallout;
	public int glurbsSound;
	public int startHorn;
	public int bonkSound;
	public int fanfare1Sound;
	public int fanfare7Sound;
	public int doorSound;
	public int beepSound;
	public int dingSound;
	public int kazooSound;
	public int alertSound;
	public int bellDropSound;
	public int unlockSound;
	public int pingSound;
	public int chimeSound;
	public int cashRegisterSound;

	/**
	 * Indexed cells[x][y], with x in 0..10 and y in 0..14, as every loop here walks it. The setup
	 * dereferences every element directly, so each slot must already hold a RouteState; a null
	 * element throws.
	 */
	// our cells of data for our board
	// The cells on the board
	private RouteState[][] cells;
	// The cars
	private Car[] cars;
	/**
	 * Front and rear tracking points of each car, sharing indexes with cars. drawCar draws the
	 * body at their midpoint, with the angle taken from atan2 between them. moveCar advances each
	 * segment separately. Lanes 1 and 2 copy the main car's nextDirection at every leg end instead
	 * of deciding for themselves.
	 */
	private Car[] carFronts;
	/**
	 * The rear segment is lane 2. When a self-driving car's rear enters a new cell, enterNextCell
	 * clears the visited flag it leaves behind, which releases the reservation decideMove made for
	 * the main segment.
	 */
	private Car[] carRears;
	// Traffic lights
	private TrafficSignal[] trafficSignals;
	// object vars
	private Context context;
	/**
	 * Scratch bitmap in loadBitmaps. Each sprite sheet is decoded into it, scaled, and sliced into
	 * the arrays, and the next sheet overwrites it.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * A (cellSize+3)-pixel square holding a green circle outline, drawn in initialize. moveCar
	 * reads its pixels with getPixel to follow the arc of a turn one pixel at a time, so the
	 * circle's pixels define the curve every car drives.
	 */
	private Bitmap markerBitmap;
	private Bitmap whiteBitmap;
	private boolean prefCoolPan;
	private boolean prefShowSteps;
	// when the finger is dragging
	private boolean dragging;
	/**
	 * Index of the car being dragged. The touch-down handler sets it, and the move handler,
	 * finishDrag and drawCarPath's dot suppression read it.
	 */
	private int carIndex;
	/**
	 * Loaded from the same sound resource as fareTokenSound.
	 */
	private int quppSound;
	/**
	 * Played by update on the frame a player car first comes within 1.5 cells of another active
	 * car.
	 */
	private int carHornSound;
	/**
	 * With dirBoxX, the cell entered by the first drag step from the start cell. When the drag
	 * later leaves this cell while dirLocked is set, dirSet is raised, which lets the move handler
	 * commit carDir.
	 */
	private int dirBoxY;
	/**
	 * With dragStartX, the cell where the current drag began. The move handler can shift it onto
	 * the car's own cell or onto the cell behind the car, depending on where the drag goes.
	 */
	private int dragStartY;
	/**
	 * Direction of the first drag step when the drag started on a cell beside the car. It is
	 * written as that cell's pathY when sideTouched is set and is passed to redirectCar as the
	 * detour turn.
	 */
	private int sideTurn;
	/**
	 * Filled in scan order by the two point scans: all markers 10..13 first, then markers 14 and
	 * up. Slots are written through .x and .y, so each must already hold a Point. Levels 14, 16,
	 * 17 and 24 need seven slots, the most of any level, and startDirections must be at least as long.
	 */
	private Point[] startPoints;
	/**
	 * Direction 1..4 for each start point, taken as status-9 for markers 10..13 and status-13 for
	 * markers 14..17. The directions use the board-wide code: 1 is y-1, 2 is y+1, 3 is x-1 and 4
	 * is x+1.
	 */
	private int[] startDirections;
	/**
	 * Written in place through .x and .y, like startPoints, so slots must be preallocated. Level 16
	 * fills four, the most of any level.
	 */
	private Point[] holes;

	/**
	 * One cellSize square per tile of the g_sprites sheet. drawCar uses indexes 0..8 for car
	 * bodies and pass-0 sprites, and findCollidingCar rotates copies of index carIndex or 5.
	 */
	private Bitmap[] carBitmaps;
	/**
	 * 125 cellSize tiles filled by loadBitmaps: 0..49 come from g_tiles, 50..99 from g_tiles2 and
	 * 100..124 from the road sheet. TileType ordinals, imageIndex values and drawCell's status
	 * codes all index this array directly, so each must stay below 125.
	 */
	private Bitmap[] cellBitmaps;
	private Bitmap[] passengerBitmaps;
	private Bitmap[] riderBitmaps;
	/**
	 * One cellSize square per tile of g_extras. drawCar, drawPassenger, drawCarPath and drawSignal
	 * read fixed indexes, the highest being 27 in drawCar, so the sheet must be at least 28 tiles
	 * wide.
	 */
	private Bitmap[] extraSprites;
	private Bitmap[] markerBitmaps;
	private Bitmap[] digitBitmaps;
	/**
	 * Eleven path images per driver colour, 44 in total, indexed colour*11 + piece. Piece 0 is a
	 * horizontal line, 1 a vertical line, 2..5 the four quarter arcs, 6..9 the half lines toward
	 * right, bottom, left and top, and 10 the end dot.
	 */
	private Bitmap[] pathBitmaps;
	private Bitmap[] effectBitmaps;
	/**
	 * Shared drawing target. initialize points it at markerBitmap and each path piece in turn, and
	 * setupLevel re-points it at background, so it only holds the last target. draw uses its own
	 * locked surface canvas instead.
	 */
	private Canvas canvas;
	// For drawing text
	private Paint textPaint;
	// For drawing the text shadow
	private Paint shadowPaint;
	/**
	 * Solid fill used by drawBoard for two horizontal bands: the top half cell of the screen and
	 * the strip from 12.5 to 13.5 cells down.
	 */
	private Paint bgPaint;
	/**
	 * Stroke paint for the path pieces, with width cellSize/6 and round caps. Its colour is
	 * switched per driver colour inside initialize's loop.
	 */
	private Paint pathPaint;
	/**
	 * Draws the green arc in markerBitmap as a stroke, then switches to fill and draws the
	 * coloured end dots of the path pieces.
	 */
	private Paint markerPaint;
	private Rect bandRect;
	/**
	 * Created in initialize only when isAutoSolve is clear. clear() releases it and sets it to
	 * null.
	 */
	private SoundPool soundPool;

	private double curveProgress;
	private int laneX;
	private int laneY;
	private int destX;
	private int curveX;
	private int curveY;
	// The passengers
	private Passenger[] passengers;
	private int minX;
	private int minY;
	private boolean debugMode;
	/**
	 * initialize sets this to 30. reset has a parameter with the same name, so inside reset the
	 * name refers to the parameter, not to this field.
	 */
	public int levelIndex;

	// board graphics
	// In pixels
	private int cellSize;
	/**
	 * 98% of cellSize. startCarMove advances the main segment this many pixels ahead of its start,
	 * and redirectCar adds it to a U-turn's re-lay distance.
	 */
	private int carLength;
	/**
	 * 30% of cellSize. startCarMove moves the front segment carLength-moveSpeedB pixels and the
	 * rear moveSpeedB pixels, so the front leads the rear by carLength-2*moveSpeedB. With cellSize
	 * 136 that is 133 - 80 = 53 pixels.
	 */
	private int moveSpeedB;
	// traffic signal phase lengths in seconds
	private int yellowLightSeconds;
	/**
	 * Screen x of grid column 2. Every drawing call maps grid column x to (x-2)*cellSize + boardX,
	 * and this centres seven columns: (width - 7*cellSize)/2. For example, width 1080 and cellSize
	 * 136 give 64.
	 */
	private int boardX;
	/**
	 * Screen y of grid row 2. It equals cellSize, so row 0 would sit one cell above the screen.
	 */
	private int boardY;
	/**
	 * Computed in reset as green minus yellow: 8 seconds normally, 4 in easyMode.
	 */
	private int redLightSeconds;
	/**
	 * With dragStartY, the drag's start cell (see dragStartY).
	 */
	private int dragStartX;
	/**
	 * The direction the drag chose at its start cell. The move handler copies it into carDir the
	 * first time it is non-zero while dirLocked is clear.
	 */
	private int newDirection;
	private int boardRows;
	// If the lamps are showing or not
	private boolean flashOn;
	private int rideId;
	private int height;
	// Current level
	private int level;
	// Width, in pixels, of the surface drawing area
	private int width;

	/**
	 * Final and set to true by the constructor.
	 */
	private final boolean isDebug;

	public boolean isLocked;
	/**
	 * draw renders the board only while this is set. Otherwise it fills the surface with black.
	 * The constructor clears it.
	 */
	public boolean isPlayingBack;
	public boolean isFinished;
	/**
	 * Gates the countdown, car and passenger movement, signals, drag timeout and collision checks
	 * in update, and all input in onTouch. start, resume and restartLevel set it, and loseRound,
	 * winRound, pause and the end of reset clear it.
	 */
	public boolean running;
	/**
	 * Set by winRound and cleared by loseRound and reset. It keeps blinking icons and the score
	 * text steady on the end screen.
	 */
	public boolean roundWon;
	/**
	 * Set when a round ends either way. Blinking elements in drawCar, drawCarPath and
	 * drawPassenger use it to stay visible or switch to end-of-round behaviour.
	 */
	public boolean roundOver;
	public boolean isRestarting;
	public boolean paused;
	/**
	 * Suppresses most sounds, the HUD and player scoring. reset passes it as the selfDriving flag
	 * of the normal cars, and decideMove uses it to decide which cars count as rivals. loseRound
	 * overwrites it with its isFinished argument.
	 */
	public boolean demoMode;
	// Has the screen been dimmed (popup)
	public boolean dimmed;
	/**
	 * loadLevel sets it only around its own draw call, which hides the score and timer HUD for
	 * that one frame.
	 */
	public boolean isPromptShown;
	/**
	 * When set before initialize, no SoundPool is created. playSound and playPrioritySound check
	 * it on every call and post nothing while it is set.
	 */
	public boolean isAutoSolve;
	// the current state of the board
	public GameEvent boardState;

	private boolean isHintShown;
	private boolean isStarted;
	/**
	 * Accumulates frame ticks in update and flips exitOpen every 250 ms. exitOpen is the faster of
	 * the two blink clocks.
	 */
	private int exitTimer;
	// dollars
	private int score;
	/**
	 * When set, tryAssignPassenger's hint clause no longer allows placement on minute-timed
	 * levels, and drawCar stops showing the time-warning icon.
	 */
	private boolean hintDisabled;
	/**
	 * Set when the move handler commits a redirect. In tutorial learn stage 1, finishDrag replays
	 * the recorded move only if this is set, and otherwise raises redirectPending.
	 */
	private boolean canRedirect;
	private boolean isReady;
	// Holds the surface
	private SurfaceHolder surfaceHolder;
	/**
	 * Shared scratch matrix. Every user resets it before building a transform, because drawCar,
	 * drawPassenger, findCollidingCar and loadBitmaps all reuse it within the same frame or load.
	 */
	private Matrix rotationMatrix;
	// Buffer for text messages
	private StringBuilder messageBuilder;
	/**
	 * Created in the constructor with the no-argument Handler constructor, which binds to the
	 * calling thread's Looper. getInstance must therefore first run on a thread that has one, such
	 * as the UI thread. Sound tasks are posted to it.
	 */
	final Handler handler;

	private CarpoolBoard() {
		isDebug = true;
		isLocked = false;
		isPlayingBack = false;
		isFinished = false;
		running = false;
		roundWon = false;
		roundOver = false;
		isRestarting = false;
		paused = false;
		demoMode = false;
		// dimmed starts true, so draw overlays the dark tint until setSoundEnabled(false) clears
		// it.
		dimmed = true;
		isPromptShown = false;
		isAutoSolve = false;
		boardState = GameEvent.NONE;
		isHintShown = false;
		isStarted = false;
		exitTimer = 0;
		score = 0;
		hintDisabled = false;
		canRedirect = false;
		isReady = false;
		surfaceHolder = null;
		rotationMatrix = new Matrix();
		messageBuilder = new StringBuilder(6);
		// Only getInstance calls this constructor, so one board exists per process until clear()
		// drops it.
		handler = new Handler();
	}

	/**
	 * Records a hole point and turns its four neighbours into parking cells (status 6). Each
	 * neighbour's waitSteps is set to the direction code pointing at the hole: 2 above, 1 below, 4
	 * left and 3 right. For example, markHole(5,7) makes (5,6) side 2, (5,8) side 1, (4,7) side 4
	 * and (6,7) side 3. The hole cell's own status is left as it was.
	 */
	private void markHole(int x, int y) {
		// holeCount must stay below holes.length, which is 4. setupLevel resets it to 0 before
		// each layout.
		this.holes[this.holeCount].x = x;
		this.holes[this.holeCount].y = y;
		this.holeCount++;
		setCellStatus(x, y-1, 6);
		this.cells[x][y-1].waitSteps = 2;
		setCellStatus(x, y+1, 6);
		this.cells[x][y+1].waitSteps = 1;
		setCellStatus(x-1, y, 6);
		this.cells[x-1][y].waitSteps = 4;
		setCellStatus(x+1, y, 6);
		this.cells[x+1][y].waitSteps = 3;
	}
	
	private boolean isCarAt(int x, int y) {
		// Checks each of the six cars' tile (cellX, cellY) and the tile behind it against
		// its direction.
		for(int i = 0; i < MAX_CARS; i++) {
			Car car = this.cars[i];
			if(car.active) {
				// enterNextCell moves cellX/cellY to the cell being entered, so the cell behind
				// against the direction is the one the car is still leaving. Both cells count as
				// occupied here. Only main segments are tested, not carFronts or carRears.
				Point behind = getNeighborPoint(car.cellX, car.cellY, reverse(car.direction));
				if(x == car.cellX && y == car.cellY || (x == behind.x && y == behind.y))
					return true;
			}
		}
		return false;
	}

	/**
	 * True when an active passenger stands in (x,y) or in one of its four edge neighbours. For a
	 * passenger at (4,5), the cells (3,5), (4,5), (5,5), (4,4) and (4,6) match, but the diagonal
	 * (5,6) does not. tryAssignPassenger uses this to keep new passengers apart.
	 */
	private boolean isPassengerNear(int x, int y) {
		for(int i = 0; i < MAX_PASSENGERS; i++) {
			Passenger p = this.passengers[i];
			if(p.active) {
				if((abs(x-p.cellX) <= 1 && y == p.cellY) || (abs(y-p.cellY) <= 1 && x == p.cellX)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void setPassengerStatus(int i, int st) {
		this.passengers[i].status = st;
	}

	/**
	 * Integer midpoint that always rounds toward the smaller value. For example, 10 and 15 give 12
	 * in either order, and equal inputs return that value. drawCar and findCollidingCar use it to
	 * find a car's centre between its front and rear.
	 */
	private int midpoint(int min, int max) {
		if(min < max) {
			return ((max-min)/2)+min;
		}
		return ((min-max)/2)+max;
	}
	
	// Index of the nearest free car closer than two cells, or -1
	private int findNearestCar(int x, int y) {
		// Coordinates are in grid pixels, where column 0 starts at 0. onTouch converts the touch
		// by subtracting boardX and adding two cells before calling this. The start value exceeds
		// the 2-cell limit so that any candidate passing the limit test also wins the first
		// comparison.
		int minDist = this.cellSize*2+1;
		int car = -1;
		for(int i = 0; i < MAX_CARS; i++) {
			Car candidate = this.cars[i];
			if(candidate.active && !candidate.selfDriving) {
				// Euclidean distance truncated to int. Self-driving cars are skipped above, so a
				// touch can only pick a player-controlled car.
				int dist = (int) Math.sqrt(Math.pow((x-candidate.x), 2)+Math.pow((y-candidate.y), 2));
				if(dist < this.cellSize*2) {
					if(dist < minDist) {
						minDist = dist;
						car = i;
					}
				}
			}
		}
		return car;
	}
	
	/**
	 * Linear interpolation from v0 toward v1 by t, truncated to int. Both branches give the same
	 * value. For example, front x 100 and rear x 60 at t 0.7 give 100 - 40*0.7 = 72, which drawCar
	 * uses to place the rider icon 70% of the way toward the rear.
	 */
	private int lerpCoord(int v0, int v1, double t) {
		if(v0 < v1) {
			return (int) (v0+(v1-v0)*t);
		}
		return (int) (v0-(v0-v1)*t);
	}

	/**
	 * Returns the first of the six car indexes that visited the cell and is self-driving.
	 * cell.visited needs at least six entries.
	 */
	private int findSelfDrivingCar(RouteState cell) {
		// visited[i] is set by placeCar and decideMove for self-driving cars only, and cleared by
		// enterNextCell's rear lane, clearCarVisited and loadLevel. A hit therefore means a
		// self-driving car has reserved this cell.
		for(int i = 0; i < MAX_CARS; i++) {
			if(cell.visited[i] && cars[i].selfDriving) {
				return i;
			}
		}
		return -1;
	}

	// With max == -1 the car moves up to two cells and stops at the first arrival
	private int moveCar(Car c, int max) {
		// Moves segment c up to max pixels, one per loop pass, and returns the number of passes
		// made. In pause mode (max -1) it returns the pass index j at arrival, so initialize gets
		// the pixel count of one curve as curveLength.
		int pause = 0;
		if(max == -1) {
			max = this.cellSize*2;
			pause = 1;
		}
		c.stepsLeft = max;
		// lock freezes x and locky freezes y during a curve once that axis has reached its leg
		// end. The diagonal fallback below then only moves the other axis. They start set if the
		// axis is already there when moveCar is called.
		int lock = 0;
		int locky = 0;
		boolean legDone = false;
		// An exit toward 1 or 2 is vertical, so x must settle at legEndX first. Any other exit is
		// horizontal, so y settles at legEndY.
		if(c.curving && (c.nextDirection == 2 || c.nextDirection == 1)) {
			if(c.x == c.legEndX)
				lock = 1;
		} else if(c.curving) {
			if(c.y == c.legEndY)
				locky = 1;
		}
		int j = 0;
		// Each pass is one pixel of movement. legProgress counts pixels since the last cell entry,
		// and redirectCar reads it to re-lay a car at the same point.
		while(j < max) {
			c.legProgress++;
			legDone = false;
			// Heading already matches the wanted direction, so move one pixel straight. The leg
			// ends when the moving coordinate reaches legEndX (x) or legEndY (y).
			if(c.nextDirection == c.direction) {
				switch(c.direction) {
					case 1: {
						c.y--;
						if(c.y == c.legEndY) {
							legDone = true;
						}
						break;
					}
					case 2: {
						c.y++;
						if(c.y == c.legEndY)
							legDone = true;
						break;
					}
					case 3: {
						c.x--;
						if(c.x == c.legEndX)
							legDone = true;
						break;
					}
					case 4: {
						c.x++;
						if(c.x == c.legEndX)
							legDone = true;
						break;
					}
				}
			} else {
				// Each turn pair below searches markerBitmap for the next green pixel, first along
				// x and then along y, in the pair's fixed search direction. When neither pixel is
				// green it steps both axes unless locked. A pair and its reverse (for example 2→4
				// and 4→2) share one search direction.
				if(c.curving) {
					// Follow the green track pixels through the turn
					if((c.direction == 2 && c.nextDirection == 4) || (c.direction == 4 && c.nextDirection == 2)) {
						// turnX/turnY are pixel coordinates in markerBitmap. They must
						// stay inside the bitmap, because getPixel throws for out-of-range
						// coordinates.
						if(Color.GREEN == this.markerBitmap.getPixel(c.turnX+1, c.turnY)) {
							c.x++;
							c.turnX++;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.turnX, c.turnY+1)) {
							c.y++;
							c.turnY++;
						} else {
							if(lock == 0) {
								c.x++;
								c.turnX++;
							}
							if(locky == 0) {
								c.y++;
								c.turnY++;
							}
						}
					}
					// Pairs 3→1 and 1→3 search toward smaller x, then smaller y.
					if((c.direction == 3 && c.nextDirection == 1) || (c.direction == 1 && c.nextDirection == 3)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.turnX-1, c.turnY)) {
							c.x--;
							c.turnX--;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.turnX, c.turnY-1)) {
							c.y--;
							c.turnY--;
						} else {
							if(lock == 0) {
								c.x--;
								c.turnX--;
							}
							if(locky == 0) {
								c.y--;	
								c.turnY--;
							}
						}
					}
					// Pairs 1→4 and 4→1 search toward larger x, then smaller y.
					if((c.direction == 1 && c.nextDirection == 4) || (c.direction == 4 && c.nextDirection == 1)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.turnX+1, c.turnY)) {
							c.x++;
							c.turnX++;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.turnX, c.turnY-1)) {
							c.y--;	
							c.turnY--;
						} else {
							if(lock == 0) {
								c.x++;
								c.turnX++;
							}
							if(locky == 0) {
								c.y--;	
								c.turnY--;
							}
						}
					}
					// Pairs 2→3 and 3→2 search toward smaller x, then larger y.
					if((c.direction == 2 && c.nextDirection == 3) || (c.direction == 3 && c.nextDirection == 2)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.turnX-1, c.turnY)) {
							c.x--;
							c.turnX--;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.turnX, c.turnY+1)) {
							c.y++;	
							c.turnY++;
						} else {
							if(lock == 0) {
								c.x--;
								c.turnX--;
							}
							if(locky == 0) {
								c.y++;	
								c.turnY++;
							}
						}
					}
					// After the pixel step, the leg ends when the exit axis reaches its leg end.
					// The other axis's lock is raised once it also reaches its target, so the
					// diagonal fallback stops overshooting it.
					if(c.nextDirection != 2 && c.nextDirection != 1) {
						legDone = c.x == c.legEndX;
						if(c.y == c.legEndY)
							locky = 1;
					} else {
						legDone = c.y == c.legEndY;
						if(c.x == c.legEndX)
							lock = 1;
					}
				}
				if(!c.curving) {
					// Without curving only y moves. It moves down if either the old or the new
					// direction is 2, otherwise up.
					if(c.direction == 2 || c.nextDirection == 2) {
						c.y++;
					} else {
						c.y--;
					}
					if(c.y == c.legEndY)
						legDone = true;
				}
			}
			// stepsLeft mirrors the remaining budget for the current call, counting down from max.
			c.stepsLeft--;
			if(legDone) {
				// In pause mode this returns before the direction changes, so the caller sees the
				// car stopped on the arrival pixel.
				if(pause == 1) {
					return j;
				}
				// previousDirection keeps the finished direction and direction takes the new one. The locks are
				// cleared so the next leg starts free.
				c.previousDirection = c.direction;
				c.direction = c.nextDirection;
				c.turning = true;
				// Only the main segment (lane 0) decides. It records the cell it finished in for
				// drawPaths, then calls decideMove, which may pick up, drop off, halt or turn and
				// normally calls enterNextCell. Segments in lanes 1 and 2 copy the main car's
				// nextDirection and enter the next cell directly, so they follow the main car's
				// choices.
				if(c.lane == 0) {
					c.previousCellX = c.cellX;
					c.previousCellY = c.cellY;
					decideMove(c, c.cellX, c.cellY);
					lock = 0;
					locky = 0;
				} else {
					// This is the main segment of the same car, not a child object. When the front
					// segment leaves a cell, the main car's pathY and previousPathY are set to -1,
					// so drawPaths stops drawing the fallback piece for the cell the car came
					// from.
					Car child = this.cars[c.index];
					if(c.lane == 1) {
						child.pathY = -1;
						child.previousPathY = -1;
					}
					c.nextDirection = child.nextDirection;
					enterNextCell(c);
					lock = 0;
					locky = 0;
				}
			}
			j++;
		}
		return j;
	}

	/**
	 * Returns the overlap of two rects. For disjoint inputs, left ≥ right or top ≥ bottom, so the
	 * pixel loops in overlaps run zero times and report no hit.
	 */
	private static Rect intersectRects(Rect r1, Rect r2) {
		   int l = Math.max(r1.left, r2.left);
		   int t = Math.max(r1.top, r2.top);
		   int r = Math.min(r1.right, r2.right);
		   int b = Math.min(r1.bottom, r2.bottom);
		   return new Rect(l,t,r,b);
	}
	
	/**
	 * Places the three parts of car i (lanes 0, 1, 2) on the same curve, then moves each by a
	 * different amount. With carLength 40 and moveSpeedB 10 they move 40, 30 and 10 pixels.
	 */
	private void startCarMove(int i, int x, int y,
			double speed, int targetCurveX, int direction, boolean selfDriving) {
		Car car = this.cars[i];
		// Each segment starts on the exit edge of (x,y), then enterNextCell moves it into the
		// neighbour and sets its leg end. The main segment is moved first because moveCar on the
		// front and rear copies the main car's nextDirection at a leg end, which must already be
		// decided.
		placeCar(car, x, y, speed, targetCurveX, direction, 0, selfDriving);
		enterNextCell(car);
		moveCar(car, this.carLength);
		
		// The front moves moveSpeedB less than the main segment, so it trails slightly behind it.
		car = this.carFronts[i];
		placeCar(car, x, y, speed, targetCurveX, direction, 1, selfDriving);
		enterNextCell(car);
		moveCar(car, this.carLength-this.moveSpeedB);
		
		// The rear moves only moveSpeedB, which leaves it carLength-2*moveSpeedB pixels behind the
		// front.
		car = this.carRears[i];
		placeCar(car, x, y, speed, targetCurveX, direction, 2, selfDriving);
		enterNextCell(car);
		moveCar(car, this.moveSpeedB);
	}
	
	/**
	 * Draws one path image for car `car` in cell (x,y). entrance receives the cell's pathX, the
	 * direction leaving the cell or 0 where the drag ended, and exit receives its pathY, the
	 * heading on arrival. The base index car*11 needs car < MAX_DRIVERS, since pathBitmaps has 44
	 * entries.
	 */
	private void drawCarPath(int car, int entrance, int exit, int x, int y, Canvas canvas) {
		Car car2 = this.cars[car];
		if(entrance > -1) {
			// While animation runs, a reversing car's path blinks with flashOn, as the car does.
			if(!car2.reversing || flashOn || !roundOver) {
				// At the drag's end (pathX 0), a half line is drawn from the side the path arrived
				// from: heading 1 draws the lower half (piece 7), 2 the upper (9), 3 the right (6)
				// and 4 the left (8).
				if(entrance == 0) {
					if(exit != -1) {
						int rot = -1;
						switch(exit) {
							case 1:
								rot = car*11+7;
								break;
							case 2:
								rot = car*11+9;
								break;
							case 3:
								rot = car*11+6;
								break;
							case 4:
								rot = car*11+8;
								break;
						}
						if(rot != -1) {
							// Board indexes start at 2, so column 2 draws at boardX.
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d(TAG, "ILLEGAL PATH: "+entrance+"/"+exit);
						}
	
						// The end dot and fare-token icon are left off for the car currently being
						// dragged, so the finger's moving end shows no dot until the drag stops or
						// the round ends.
						if(!this.dragging || this.carIndex != car || this.roundOver) {
							canvas.drawBitmap(this.pathBitmaps[car*11+10], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
							// extraSprites[10] marks a path end whose car holds a fare token. It
							// blinks with flashOn during play and stays steady once the round is
							// over, won or paused.
							if(car2.fareTokens != 0 && (this.flashOn || this.roundOver || this.roundWon || this.paused)) {
								canvas.drawBitmap(this.extraSprites[10], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
							}
						}
					}
				} else {
					// Path
					if(exit != -1) {
						int rot = -1;
						// Matching entry and exit means a straight piece: 3/3 and 4/4 are
						// horizontal, 1/1 and 2/2 vertical. The remaining pairs select the four
						// quarter arcs. For example, arriving heading 3 and leaving 1 uses arc
						// piece 2.
						if((entrance == 3 && exit == 3) || (entrance == 4 && exit == 4)) {
							rot = car*11;
						} else if((entrance == 1 && exit == 1) || (entrance == 2 && exit == 2)) {
							rot = car*11+1;
						} else if((entrance == 1 && exit == 3) || (entrance == 4 && exit == 2)) {
							rot = car*11+2;
						} else if((entrance == 4 && exit == 1) || (entrance == 2 && exit == 3)) {
							rot = car*11+3;
						} else if((entrance == 2 && exit == 4) || (entrance == 3 && exit == 1)) {
							rot = car*11+4;
						} else if((entrance == 1 && exit == 4) || (entrance == 3 && exit == 2)) {
							rot = car*11+5;
						}
						if(rot != -1) {
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d(TAG, "ILLEGAL PATH: "+entrance+"/"+exit);
						}
					} else {
						// With no stored arrival heading, a half line is drawn on the side
						// opposite the exit direction. The reverse of -1 or 0 stays unchanged, so
						// such values find no case and are logged.
						int enter = reverse(entrance);
	                // Entrance
						int rot = -1;
						switch(enter) {
                			case 1:
                    			rot = car*11+7;
                    			break;
                			case 2:
                    			rot = car*11+9;
                    			break;
                			case 3:
                    			rot = car*11+6;
                    			break;
                			case 4:
                    			rot = car*11+8;
                    			break;
						}
						if(rot != -1) {
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d(TAG, "ILLEGAL PATH: "+entrance+"/"+exit);
						}
					}
	            }
			}
		}
	}
	
	/**
	 * Queues one dropped rider in a free slot as status 105, with a delay that grows with its
	 * position in the car. update turns 105 into 106 (walking out) after count, and 106 is scored
	 * and freed once its own count ends.
	 */
	private void spawnPassenger(int id, int timer, int x, int y, boolean boosted) {
		Passenger p = this.passengers[id];
		p.cellX = x;
		p.cellY = y;
		// Rider k waits (k+1)*360 ms, so three riders leave at 360, 720 and 1080 ms. boosted
		// divides by 5, giving 72, 144 and 216.
		p.count = (timer+1)*360;
		if(boosted) {
			p.count /= 5;
			p.boosted = true;
		}
		// Status 105 is never drawn, so the rider stays hidden until update moves it to 106.
		p.status = 105;
		// If markHole marked this cell, side gets the direction back toward the hole.
		p.side = this.cells[x][y].waitSteps;
		p.active = true;
	}
	
	/**
	 * Draws the base image of cell (x,y) at its screen position into the background canvas. It
	 * runs once per layout from drawBoard, not every frame.
	 */
	private void drawCell(int x, int y, Canvas canvas) {
		RouteState cell = this.cells[x][y];
		// Status 2 draws like status 0. Statuses 0, 8 and 1 use the cell's own imageIndex bitmap,
		// and any other status is used directly as a bitmap index.
		int pathType = this.cells[x][y].status;
		if(pathType == 2)
			pathType = 0;
		// Parking (6), slow-road (3) and signal (7) cells pick one of two tile variants by column
		// parity. The cell (5,7) is forced to the even-column variant for parking, and for signals
		// only when extendedLanes is set.
		if(pathType == 6) {
			if(x % 2 == 0 || (x == 5 && y == 7)) {
				pathType = 112;
			} else {
				pathType = 111;
			}
		}
		if(pathType == 3) {
			if(x % 2 == 0) {
				pathType = 114;
			} else {
				pathType = 113;
			}
		}
		if(pathType == 7) {
			if(x % 2 == 0 || (x == 5 && y == 7 && extendedLanes)) {
				pathType = 116;
			} else {
				pathType = 115;
			}
		}
		if(pathType == 0 || pathType == 8 || pathType == 1) {
			canvas.drawBitmap(this.cellBitmaps[cell.imageIndex], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
		} else {
			canvas.drawBitmap(this.cellBitmaps[pathType], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
		}
	}
	
	/**
	 * drawCellTiles paints endTile first and startTile over it, so startTile is the upper layer.
	 * setupLevel sets both to NONE before laying out each level.
	 */
	private void setCellSides(int x, int y, TileType a, TileType b) {
		RouteState pa = this.cells[x][y];
		pa.startTile = a;
		pa.endTile = b;
	}
	
	/**
	 * Sprite 13 is green, 14 yellow and anything else (red) 15. Even rows, and the cell (5,7) when
	 * extraTime is set, add 3 to use sprites 16..18 instead.
	 */
	private void drawSignal(int id, Canvas canvas) {
		TrafficSignal signal = this.trafficSignals[id];
		int x = signal.x;
		int y = signal.y;
		int sprite = 15;
		switch(signal.state) {
			case GREEN:
				sprite = 13;
				break;
			case YELLOW:
				sprite = 14;
				break;
			default:
				break;
		}
		
		if(y % 2 == 0 || (this.extraTime && (x == 5 && y == 7))) {
			sprite = sprite+3;
		}
		canvas.drawBitmap(this.extraSprites[sprite], (x-2)*this.cellSize+this.boardX, (y-2)*this.cellSize+this.boardY, null);
	}

    private static final String TAG = "CarpoolGame";
    /**
     * Seconds before a collected or expired fare passenger comes back. reset sets it per level,
     * with a default of 30, and when it is 0 reset schedules no fare in slot 10.
     */
    private int fareDelaySeconds;
    /**
     * Green phase length: 10 seconds normally, 5 in easyMode. update resets a lamp's count from it
     * when it turns green.
     */
    private int greenLightSeconds;
    /**
     * Flipped every 250 ms in update. It blinks expiring fare passengers (status 110) and drives
     * the fast blink of the full and fare-token icons in drawCar.
     */
    private boolean exitOpen;
    /**
     * Set by reset for levels 4 and 12 (levelIndex+1). In this mode rivals pick up passengers
     * instead of scaring them, drawCar shows status icons for self-driving cars and blinks crashed
     * ones, and isBonusEnabled returns it.
     */
    private boolean blockedByCar;
    /**
     * While set, waiting passengers (status 102) do not count down, and rivals cannot push a
     * passenger to 107.
     */
    private boolean customerTimerPaused;
    /**
     * Player pickups outside demo mode. decideMove compares it with targetCount to raise
     * allPickedUp.
     */
    private int pickupCount;
    /**
     * Passengers taken by rival cars. decideMove ends the round when a full rival reaches another
     * passenger after this has reached rivalSeats * fastCarCount.
     */
    private int missCount;
    /**
     * Capacity of a player car not in traffic. reset sets it to 5, and drawCar shows seats left
     * against it.
     */
    private int seats;
    /**
     * Capacity of rival cars, set to 3 in reset. It also scales the missCount limit.
     */
    private int rivalSeats;
    /**
     * Capacity of the player car flagged inTraffic, set to 5 in reset.
     */
    private int seatsInTraffic;
    public int xylo15Sound;
    public int crashSound;
    public int fanfare3Sound;
    /**
     * Tutorial step counter. 1 waits for the first drag and records it, finishDrag moves it to 2
     * after replaying the move, and decideMove moves it to 3 when a car reaches the end of its
     * path.
     */
    private int learnStage;
    public int ohOhSound;
    public int alarmShortSound;
    public int humpaSound;
    public int gigglesShortSound;
    public int xylo1Sound;
    public int xylo1aSound;
    public int attention3Sound;
    /**
     * Four images per passenger type for MAX_DRIVERS types, indexed type*4 + side-1. They are cut
     * from g_custs and flipped or rotated in loadBitmaps.
     */
    private Bitmap passengerSprites[];
    /**
     * Four arrow images from the g_custs tiles after the passenger types. drawPassenger picks 0/1
     * or 2/3 by passenger type and axis.
     */
    private Bitmap arrowSprites[];
    /**
     * Player cars occupy indexes 0..carCount-1 and fast cars carCount..carCount+fastCarCount-1.
     * Only player cars have drawn paths, and drawCar uses carCount to pick body sprites.
     */
    private int carCount;
    private int fastCarCount;
    /**
     * Set from the level's goal in reset. After the timer setup, minute-timed levels hold -1, the
     * 90-second and tutorial levels 1, and untimed levels the delivery count needed.
     */
    private int targetCount;
    /**
     * Milliseconds for each waiting-mood step of a passenger (102→108→107), computed in reset from
     * levelSpeed.
     */
    private int customerTime;
    /**
     * Milliseconds a passenger in status 119 waits before becoming 120. drawPassenger divides by
     * it to turn the countdown dial.
     */
    private int dropoffTime;
    /**
     * Accumulates ticks and flips flashOn every 500 ms. update advances it even when running is
     * clear, so blinking continues on end screens.
     */
    private int flashTimer;
    /**
     * Raised in decideMove when player pickups reach targetCount.
     */
    private boolean allPickedUp;
    /**
     * Set to 1 in initialize and passed to startCarMove as its targetCurveX argument.
     */
    private int moveCount;
    // for the tutorial
    private boolean tutorialMode;

    /**
     * Draws passenger `index` in one of three layers. Step 0 draws the status icon at the curb,
     * step 1 the direction arrow and step 2 the figure. draw calls the steps in separate passes
     * interleaved with car passes, so figures and arrows are drawn over car shadows and bodies.
     */
    private void drawPassenger(int index, Canvas c, int step) {
        // Margin that keeps the icon just inside the curb edge. For example, cellSize 45 gives 5
        // pixels.
        int itemSize = cellSize / 9;
        Passenger p = passengers[index];
        int itemX = boardX + (p.cellX - 2) * cellSize;
        int itemY = (p.cellY - 2) * cellSize + boardY;
        int status = p.status;
        int itemSprite;
        // Statuses 104 and 106 draw the sprite of the pre-boarding status, which is stored in
        // previousStatus.
        if (p.status != 104 && p.status != 106) {
            itemSprite = p.status;
        } else {
            itemSprite = p.previousStatus;
            if (step > 0) {
                // slide the passenger between the curb and the car
                if (p.status == 104) {
                    // Boarding slide for status 104. count starts at 250 (see decideMove), so
                    // progress falls from 1/3 to 0 and the offset grows from 0 to travel/3. With
                    // cellSize 45, travel is 17 and the offset goes from 0 to 5 pixels.
                    int travel = cellSize / 2 - itemSize;
                    double progress = p.count / 250.0 / 3.0;
                    if (p.side == 1) {
                        itemY += travel / 3 - (int) (progress * travel);
                    } else {
                        itemX += travel / 3 - (int) (progress * travel);
                    }
                } else {
                    // Drop-off slide for status 106. count starts at 500, so progress starts at
                    // 2/3 and the offset runs from +travel/3 to -travel/3. With travel 34 that is
                    // +11 down to -11 pixels along the side's axis.
                    int travel = (cellSize / 2 - itemSize) * 2;
                    double progress = p.count / 250.0 / 3.0;
                    int start = travel / 3;
                    switch (p.side) {
                        case 1:
                            itemY += (int) (progress * travel) - start;
                            break;
                        case 2:
                            itemY -= (int) (progress * travel) - start;
                            break;
                        case 3:
                            itemX += (int) (progress * travel) - start;
                            break;
                        case 4:
                            itemX -= (int) (progress * travel) - start;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Statuses 100 (scheduled) and 105 (queued in a car) are never drawn here. Status 119
        // blinks during play, 110 blinks with exitOpen, and 120 shows only after the round ends
        // and then blinks.
        boolean isVisible;
        if (!paused) {
            if (!roundOver) {
                isVisible = status != 100 && status != 105 && (status != 119 || flashOn) && (status != 110 || exitOpen);
            } else {
                isVisible = status != 100 && status != 105 && (status != 120 || flashOn);
            }
        } else {
            isVisible = status != 100 && status != 105;
        }
        // Pushes the icon from the cell centre toward the curb on the passenger's side. Fares on
        // sides 1 and 3 sit a further cellSize/20 out.
        switch (p.side) {
            case 1:
                itemY -= cellSize / 2 - itemSize;
                if (p.isFare) {
                    itemY -= cellSize / 20;
                }
                break;
            case 2:
                itemY += cellSize / 2 - itemSize;
                break;
            case 3:
                itemX -= cellSize / 2 - itemSize;
                if (p.isFare) {
                    itemX -= cellSize / 20;
                }
                break;
            case 4:
                itemX += cellSize / 2 - itemSize;
                break;
            default:
                break;
        }

        int spriteIndex;
        // Maps status to an extraSprites icon: 102→4, 108→5, 107→6, 119/120→7, 109/110→8. Any
        // other status gives 0, and a spriteIndex of 0 also suppresses the arrow and figure in
        // steps 1 and 2.
        switch (itemSprite) {
            case 102:
                spriteIndex = 4;
                break;
            case 107:
                spriteIndex = 6;
                break;
            case 108:
                spriteIndex = 5;
                break;
            case 109:
            case 110:
                spriteIndex = 8;
                break;
            case 119:
            case 120:
                spriteIndex = 7;
                break;
            default:
                spriteIndex = 0;
                break;
        }

        if (step > 0) {
            // Passenger sprites are cusSize minus two paddings wide, larger than a cell, so this
            // centres them on the cell. For example, cellSize 48 gives sprites 40 pixels wide,
            // shifting them by 4. Both offsets use the width because the sprites are square.
            int dx = itemX - (passengerSprites[0].getWidth() - cellSize) / 2;
            int dy = itemY - (passengerSprites[0].getWidth() - cellSize) / 2;

            if (spriteIndex != 0 && !p.isFare) {
                if (step == 1) {
                    int offset;
                    // The arrow points toward the curb for a boarding passenger and away from it
                    // for one leaving (106). offset 0 selects the vertical arrow and 1 the
                    // horizontal one, and the arrow is nudged cellSize/12 on sides 1 and 3.
                    switch (p.status != 106 ? reverse(p.side) : p.side) {
                        case 1:
                            offset = 0;
                            dy -= cellSize / 12;
                            break;
                        case 2:
                            offset = 0;
                            break;
                        case 3:
                            offset = 1;
                            dx -= cellSize / 12;
                            break;
                        case 4:
                            offset = 1;
                            break;
                        default:
                            offset = 0;
                            dy = 0;
                            dx = 0;
                            break;
                    }
                    // Passenger types 0 and 2 use the second pair of arrows (indexes 2 and 3), and
                    // the other types use indexes 0 and 1.
                    int arrowSourceIndex = p.type == 0 || p.type == 2 ? offset + 2 : offset;
                    c.drawBitmap(arrowSprites[arrowSourceIndex], dx, dy, null);
                } else if (p.status != 106) {
                    // passengerSprites holds four images per type, one for each direction from 1 to
                    // 4. A status other than 106 faces the reversed direction.
                    c.drawBitmap(passengerSprites[p.type * 4 + reverse(p.side) - 1], dx, dy, null);
                } else {
                    c.drawBitmap(passengerSprites[p.type * 4 + p.side - 1], dx, dy, null);
                }
            }
        } else if (isVisible && p.status != 106) {
            c.drawBitmap(extraSprites[spriteIndex], itemX, itemY, null);

            // Statuses 119 and 120 carry a countdown dial. The hand turns 360*count/dropoffTime -
            // 180 degrees about the icon centre, so a count at half of dropoffTime points it at 0
            // degrees.
            if (p.status == 119 || p.status == 120) {
                // countdown dial drawn over the passenger
                float gamePhase = (float) p.count / dropoffTime;
                // Rotation about the centre: move the centre to the origin, rotate, then move to
                // the icon's cell. The same matrix is reused across frames and must be reset
                // first.
                rotationMatrix.reset();
                rotationMatrix.postTranslate(-cellSize / 2, -cellSize / 2);
                rotationMatrix.postRotate(360.0F * gamePhase - 180.0F);
                rotationMatrix.postTranslate(cellSize / 2 + itemX, cellSize / 2 + itemY);
                c.drawBitmap(extraSprites[20], rotationMatrix, null);
                if (gamePhase <= 0.5) {
                    c.drawBitmap(extraSprites[20], itemX, itemY, null);
                } else {
                    c.drawBitmap(extraSprites[19], itemX, itemY, null);
                }
            }
        }
    }

    /**
     * Positions and activates lamp `index` on cell (x,y) and stores the index in that cell. Only
     * RED and GREEN set state and count (in ms), so any other colour leaves the lamp's previous
     * phase in place.
     */
    private void setLightColor(int index, TrafficSignal.SignalState color, int x, int y) {
        TrafficSignal light = trafficSignals[index];
        switch (color) {
            case RED:
                light.state = TrafficSignal.SignalState.RED;
                light.count = redLightSeconds * 1000;
                break;
            case GREEN:
                light.state = TrafficSignal.SignalState.GREEN;
                light.count = greenLightSeconds * 1000;
                break;
            default:
                break;
        }
        light.x = x;
        light.y = y;
        // The cell stores the signal index, so later cells of type 7 find their light through
        // trafficSignals[cell.signalIndex].
        cells[x][y].signalIndex = index;
        light.isActive = true;
    }

    /**
     * Paints the level's static picture into the background bitmap, which draw then copies every
     * frame. Columns 1..9 and rows 0..14 are drawn in three layers (base images, bands, tile
     * layers), then the nine bottom-row tiles come from `tiles`, which needs at least 9 entries.
     */
    private void drawBoard(Canvas c, TileType tiles[]) {
        c.drawRGB(0, 0, 0);

        // Column x lands at (x-2)*cellSize + boardX, so column 1 starts one cell left of boardX.
        // Columns 0 and 10 are not drawn.
        for (int x = 1; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                drawCell(x, y, c);
            }
        }

        // Band 1 covers the top half cell, behind the HUD text. Band 2 runs from 12.5 to 13.5
        // cells down the screen, where rows 13 and 14 meet under the (y-1)*cellSize mapping.
        bandRect = new Rect(0, 0, width, cellSize / 2);
        c.drawRect(bandRect, bgPaint);
        bandRect = new Rect(0, cellSize * 12 + cellSize / 2, width, cellSize * 13 + cellSize / 2);
        c.drawRect(bandRect, bgPaint);

        for (int x = 1; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                RouteState cell = cells[x][y];
                // Cells whose endTile is PLAZA1 get neither tile layer from this loop, even though
                // drawCellTiles on its own would still draw their startTile.
                if (cell.startTile != TileType.NONE && cell.endTile != TileType.PLAZA1) {
                    drawCellTiles(x, y, c);
                }
            }
        }

        // The zone row is drawn at cellSize*13 + boardY, which is one row below grid row 14.
        for (int x = 1; x < 10; x++) {
            c.drawBitmap(cellBitmaps[tiles[x - 1].ordinal()], (x - 2) * cellSize + boardX, cellSize * 13 + boardY, null);
        }
    }

    /**
     * Moves segment `car` into the cell ahead in its direction and prepares the next leg. The leg
     * end is the exit-edge pixel for nextDirection, and a turn also seeds its start pixel in
     * markerBitmap. Callers must set direction and nextDirection first.
     */
    private void enterNextCell(Car car) {
        int carIndex = car.index;
        // The rear segment of a self-driving car releases the cell reservation before moving on,
        // so a cell stays reserved until the whole car has left it.
        if (car.lane == 2 && car.selfDriving) {
            cells[car.cellX][car.cellY].visited[carIndex] = false;
        }

        car.legProgress = 0;
        car.turning = false;

        // getEdgePoint uses the new cell and nextDirection, so legEndX/legEndY is where this
        // cell's leg ends. For a straight leg only one of them is ever reached.
        Point p = getNeighborPoint(car.cellX, car.cellY, car.direction);
        car.cellX = p.x;
        car.cellY = p.y;
        Point p2 = getEdgePoint(car.cellX, car.cellY, car.nextDirection);

        // When nextDirection equals direction, the car goes straight and curving is cleared.
        // Otherwise curving marks a turn through this cell.
        if (car.nextDirection == car.direction) {
            // After a curve that ends heading 3 or 4, y is shifted one pixel (down if the turn
            // came from heading 2, otherwise up) before the straight leg starts.
            if (car.curving && (car.direction == 3 || car.direction == 4)) {
                if (car.previousDirection == 2) {
                    car.y++;
                } else {
                    car.y--;
                }
            }
            car.legEndX = p2.x;
            car.legEndY = p2.y;
            car.curving = false;
        } else {
            car.legEndX = p2.x;
            car.legEndY = p2.y;
            car.curving = true;
            // pivot of the turn inside the cell
            if (car.direction == 1 && car.nextDirection == 3) {
                car.turnX = cellSize;
                car.turnY = cellSize / 2;
            }
            if (car.direction == 4 && car.nextDirection == 2) {
                car.turnX = cellSize / 2;
                car.turnY = 0;
            }
            if (car.direction == 2 && car.nextDirection == 3) {
                car.turnX = cellSize;
                car.turnY = cellSize / 2;
            }
            if (car.direction == 4 && car.nextDirection == 1) {
                car.turnX = cellSize / 2;
                car.turnY = cellSize;
            }
            if (car.direction == 3 && car.nextDirection == 1) {
                car.turnX = cellSize / 2;
                car.turnY = cellSize;
            }
            if (car.direction == 2 && car.nextDirection == 4) {
                car.turnX = 0;
                car.turnY = cellSize / 2;
            }
            if (car.direction == 1 && car.nextDirection == 4) {
                car.turnX = 0;
                car.turnY = cellSize / 2;
            }
            if (car.direction == 3 && car.nextDirection == 2) {
                car.turnX = cellSize / 2;
                car.turnY = 0;
            }
            // Shifts all eight starts by one pixel. markerBitmap is cellSize+3 square, so with
            // cellSize 40 the largest start, 41, still leaves room for getPixel at 42.
            car.turnX++;
            car.turnY++;
        }
    }

    /**
     * Makes the main segment's decision on reaching the end of a leg in cell (x,y). It sets speed
     * by cell type, drops riders on parking cells, picks up or scares passengers, reads the drawn
     * path, checks self-driving collisions and red lights, steers around blocked cells, and
     * finally calls enterNextCell unless the car halted or a hard turn re-laid its segments.
     * moveCar, update and layoutSegments all call it.
     */
    private void decideMove(Car car, int x, int y) {
        boolean hardTurn = false;
        boolean headingChanged = false;
        int carIndex = car.index;
        boolean isRival;
        // Outside demo mode, self-driving cars are rivals. In demo mode, the cars from index
        // carCount upward are rivals.
        if (!demoMode && !car.selfDriving || demoMode && carIndex < carCount) {
            // A car is player-side here when demo mode is off and it is not self-driving, or when
            // demo mode is on and its index is below carCount. Every other car counts as a rival.
            isRival = false;
        } else {
            isRival = true;
        }
        // Kept so that a self-driving car blocked by another reservation below can restore the
        // heading it had on arrival.
        int startDirection = car.direction;

        // isLeaving is set by resetCar and cleared by layoutSegments. While set, this skips speed
        // changes, drop-offs, pickups and the read of the current cell's path, but the cell-ahead
        // checks below still run.
        if (!car.isLeaving) {
            if (car.boosting) {
                car.boostCount++;
                if (car.boostCount == -1) {
                    car.boosting = false;
                    car.speed = defaultSpeed;
                }
            }

            RouteState cell = cells[x][y];
            // Slow road (status 3) drops a non-boosting car to slowRoadSpeed. Elsewhere rivals run
            // at fastSpeed, or onRoadSpeed when flagged onRoad, and player cars return to
            // defaultSpeed unless boosting.
            if (cell.status != 3) {
                if (!demoMode && car.selfDriving || demoMode && carIndex >= carCount) {
                    if (!car.onRoad) {
                        car.speed = fastSpeed;
                    } else {
                        car.speed = onRoadSpeed;
                    }
                } else if (!car.boosting) {
                    car.speed = defaultSpeed;
                }
            } else if (!car.boosting) {
                car.speed = slowRoadSpeed;
            }

            // drop off all riders at a parking cell
            if (cell.status == 6 && car.riderCount > 0 && !isRival) {
                car.parked = true;
                // Each rider is copied into slot carIndex*5 + 11 + k. For example, car 2 with
                // three riders fills slots 21, 22 and 23, so player car c owns slots 11+5c through
                // 15+5c.
                for (int pathSource = 0; pathSource < car.riderCount; pathSource++) {
                    Passenger p = car.passengers[pathSource];
                    int pathDest = carIndex * 5 + 11 + pathSource;
                    passengers[pathDest] = new Passenger(p);
                    spawnPassenger(pathDest, pathSource, x, y, car.boosting);
                }
                // The halt covers the staggered walk-out of the riders. Two riders give 2*360 +
                // 500 = 1220 ms, and a boosting car waits a fifth of that (244 ms).
                car.haltTime = car.riderCount * 360 + 500;
                if (car.boosting) {
                    car.haltTime /= 5;
                }
                car.halted = true;
                car.riderCount = 0;
                car.full = false;
            }

            // Status 2 covers every passenger state (see setCellStatus). The individual state is
            // read from the Passenger that the cell's passengerIndex names.
            if (cell.status == 2) {
                int pathSource = cell.passengerIndex;
                Passenger p = passengers[pathSource];
                // A passenger already boarding holds any arriving car with a zero halt. The car
                // resumes on its next update step, which keeps it from taking the same passenger
                // twice.
                if (p.status == 104) {
                    car.haltTime = 0;
                    car.halted = true;
                } else if (isRival && !blockedByCar) {
                    if (!customerTimerPaused && !p.isFare && p.status != 107 && p.status != 119) {
                        p.count = customerTime;
                        setPassengerStatus(pathSource, 107);
                        if (!demoMode) {
                            playSound(ohOhSound);
                        }
                    }
                } else if (p.isFare) {
                    // A player car takes at most one fare, since fareTokens is raised from 0 to 1
                    // here. The fare delay is kept in milliseconds.
                    if (car.fareTokens < 1 && !isRival) {
                        car.fareTokens++;
                        setCellStatus(p.cellX, p.cellY, 0);
                        schedulePassenger(pathSource, fareDelaySeconds * 1000, true);
                        if (!demoMode) {
                            playSound(fareTokenSound);
                        }
                        car.haltTime = 250;
                        car.halted = true;
                    }
                } else if (car.full) {
                    // If a full rival reaches another passenger after rivals have collected
                    // rivalSeats times fastCarCount, the round ends in failure.
                    if (isRival && !demoMode && missCount == rivalSeats * fastCarCount) {
                        // markCarCrashed sets reversing, so drawCar blinks the rival on the end
                        // screen.
                        markCarCrashed(carIndex);
                        loseRound(false);
                    }
                } else {
                    // Boarding path. It runs for player cars and, when blockedByCar is set, for
                    // rivals too. The sound depends on how impatient the passenger had become.
                    car.parked = true;
                    int soundToPlay = 0;
                    boolean capacityReached;
                    if (!isRival) {
                        switch (p.status) {
                            case 102:
                                soundToPlay = humpaSound;
                                break;
                            case 107:
                                soundToPlay = xylo1Sound;
                                break;
                            case 108:
                                soundToPlay = gigglesShortSound;
                                break;
                            case 119:
                                soundToPlay = xylo1aSound;
                                break;
                            default:
                                break;
                        }
                        if (!demoMode) {
                            pickupCount++;
                        }
                        // Only player pickups outside demo mode count toward the level's
                        // targetCount. tutorialMode never ends the round this way.
                        capacityReached = pickupCount == targetCount && !tutorialMode;
                    } else {
                        missCount++;
                        moveCount--;
                        capacityReached = false;
                    }

                    // previousStatus keeps the status the passenger had before boarding, because
                    // drawPassenger takes the sprite from it once the status is 104 or 106.
                    p.previousStatus = p.status;
                    p.isBoarded = false;
                    p.status = 104;
                    // The rider is stored as new Passenger(p), while p stays in its slot as status
                    // 104 until update frees its cell and reschedules the slot.
                    car.passengers[car.riderCount] = new Passenger(p);
                    car.riderCount++;

                    if (!car.boosting) {
                        // count is the boarding time that update counts down for status 104, and
                        // it matches the car's halt so the car waits until boarding ends. Boosting
                        // shortens both from 250 to 50 ms.
                        p.count = 250;
                        car.haltTime = 250;
                    } else {
                        p.count = 50;
                        car.haltTime = 50;
                    }
                    car.halted = true;

                    // Capacity depends on the car's role: seats, seatsInTraffic for the car
                    // flagged inTraffic, or rivalSeats for rivals. A full car is skipped by the
                    // pickup branch above, so riderCount never passes it.
                    int carCapacity;
                    if (!isRival) {
                        if (!car.inTraffic) {
                            carCapacity = seats;
                        } else {
                            carCapacity = seatsInTraffic;
                        }
                    } else {
                        carCapacity = rivalSeats;
                    }
                    // A full car is sent away with fullBlinkTime 2000. A player car's limit is
                    // seats, or seatsInTraffic while in traffic, and a rival's is rivalSeats.
                    if (car.riderCount == carCapacity) {
                        car.full = true;
                        car.fullBlinkTime = 2000;
                    }
                    if (capacityReached) {
                        allPickedUp = true;
                        if (!demoMode) {
                            playPrioritySound(fanfare3Sound);
                        }
                    } else if (car.riderCount == carCapacity) {
                        if (!isRival) {
                            if (!demoMode) {
                                playPrioritySound(attention3Sound);
                            }
                        } else if (missCount == rivalSeats * fastCarCount) {
                            if (!demoMode) {
                                playPrioritySound(alarmShortSound);
                            }
                        } else if (!demoMode) {
                            playSound(glurbsSound);
                        }
                    } else if (!isRival) {
                        if (soundToPlay == xylo1aSound) {
                            if (!demoMode) {
                                playPrioritySound(soundToPlay);
                            }
                        } else if (!demoMode) {
                            playSound(soundToPlay);
                        }
                    } else if (!demoMode) {
                        playSound(glurbsSound);
                    }
                }
            }

            // Status 4 cells are skipped. Otherwise this car's path entry for the cell it is in is
            // saved, and the previous one kept, so drawPaths can still draw the pieces around a
            // cell whose stored entry is gone.
            if (cell.status != 4) {
                car.previousPathX = car.pathX;
                car.previousPathY = car.pathY;
                car.pathX = cell.pathX[carIndex];
                car.pathY = cell.pathY[carIndex];
                // A path that leaves straight back the way it came (pathX equal to reverse of
                // pathY) is only logged.
                if (car.pathX > -1 && car.pathX == reverse(car.pathY)) {
                    Log.d(TAG, "READ ILLEGAL PATH: " + car.pathX + "/" + car.pathY);
                }

                int pathDirection = cell.pathX[carIndex];
                if (pathDirection > -1) {
                    // A pathDirection of 0 or equal to the current direction goes straight on. Any
                    // other pathDirection relays the segments from the cell behind and skips this
                    // tick's move, since hardTurn stops enterNextCell from running.
                    if (pathDirection != 0 && pathDirection != car.nextDirection) { // hard turn
                        Point edgeCoord = getNeighborPoint(car.cellX, car.cellY, reverse(pathDirection));
                        Log.d(TAG, "HARD TURN FROM: " + edgeCoord.x + "/" + edgeCoord.y);
                        layoutSegments(carIndex, edgeCoord.x, edgeCoord.y, pathDirection, carLength);
                        hardTurn = true;
                    }
                    // -2 marks this car's entry as used, so the later path read and drawPaths
                    // treat it as empty (anything ≤ -1) and it is not applied again.
                    cell.pathX[carIndex] = -2;
                }
            }
        }

        if (!hardTurn) {
            if (!car.halted) {
                // Looks one cell ahead in the current direction. That cell's reservation, signal
                // and path decide whether and how the car enters it.
                RouteState cell = getNeighborCell(x, y, car.direction);
                int collidingCar = findSelfDrivingCar(cell);
                if (car.selfDriving && collidingCar != -1 && !car.halted) {
                    Car currentCar = cars[collidingCar];
                    // Two self-driving cars meeting head-on, or one meeting a reversing car, count
                    // as a crash. Both are marked reversing and halted 1000 ms, except that a car
                    // meeting an already reversing car only waits 1 ms.
                    if (currentCar.halted && currentCar.direction == reverse(car.direction) || currentCar.reversing) {
                        car.haltTime = 1000;
                        car.halted = true;
                        markCarCrashed(carIndex);
                        if (!currentCar.reversing) {
                            currentCar.haltTime = 1000;
                            markCarCrashed(collidingCar);
                        } else {
                            car.haltTime = 1;
                            car.halted = true;
                        }
                    }
                }
                // Boosting cars run red lights. A yellow or green light releases a halt.
                if (!car.halted && !car.isLeaving) {
                    if (cell.status == 3 && !car.boosting) {
                        car.speed = slowRoadSpeed;
                    }
                    // A red signal halts the car for exactly the lamp's remaining red time in ms,
                    // so it starts again on the update when the lamp turns green.
                    if (cell.status == 7) {
                        TrafficSignal light = trafficSignals[cell.signalIndex];
                        if (light.state == TrafficSignal.SignalState.RED) {
                            if (!car.boosting) {
                                car.haltTime = light.count;
                                car.halted = true;
                            }
                        } else {
                            car.halted = false;
                        }
                    }
                }

                if (!car.halted) {
                    // Straight on is the default unless the cell ahead holds a path entry for this
                    // car.
                    car.nextDirection = car.direction;
                    if (cell.status != 4) {
                        car.pathX = cell.pathX[carIndex];
                        car.pathY = cell.pathY[carIndex];

                        if (car.pathX > -1 && car.pathX == reverse(car.pathY)) {
                            Log.d(TAG, "READ ILLEGAL PATH: " + car.pathX + "/" + car.pathY);
                        }

                        int pathDirection = cell.pathX[carIndex];
                        if (pathDirection > -1) {
                            getNeighborPoint(x, y, car.direction);
                            // An entry of 0 (the drag's end) or one pointing back the way the car
                            // came keeps the car straight. Any other entry becomes the exit
                            // direction and skips the random steering below.
                            if (pathDirection != 0 && pathDirection != reverse(car.direction)) {
                                car.nextDirection = pathDirection;
                                headingChanged = true;
                            }
                            cell.pathX[carIndex] = -2;
                        } else {
                            // Without a path entry ahead, a boost ends, since it only lasts to the
                            // end of the drawn route.
                            if (car.boosting) {
                                car.boosting = false;
                                car.speed = defaultSpeed;
                            }
                            if (tutorialMode && learnStage == 2) {
                                boardState = GameEvent.END_OF_PATH;
                                learnStage = 3;
                                Log.d(TAG, "LEARN STAGE: " + learnStage);
                            }
                        }
                    }
                }
            }
            if (!car.halted) {
                // edgeCoord is the cell being entered. The steering loop tests that cell's
                // neighbour in nextDirection.
                Point edgeCoord = getNeighborPoint(x, y, car.direction);
                if (!headingChanged) {
                    // steer around blocked cells until a passable exit is found
                    do {
                        // A blocked exit is first replaced by a random side turn, then by the
                        // reverse if that side is blocked too. The loop repeats until
                        // isPassableExit accepts the chosen neighbour, and it counts red-signal
                        // cells as passable.
                        if (isBlocked(getNeighborCell(edgeCoord.x, edgeCoord.y, car.nextDirection), carIndex)) {
                            if (new Random().nextBoolean()) {
                                car.nextDirection = rotateDirectionLeft(car.nextDirection);
                            } else {
                                car.nextDirection = rotateDirectionRight(car.nextDirection);
                            }
                        }
                        if (isBlocked(getNeighborCell(edgeCoord.x, edgeCoord.y, car.nextDirection), carIndex)) {
                            car.nextDirection = reverse(car.nextDirection);
                        }
                    } while (!isPassableExit(getNeighborCell(edgeCoord.x, edgeCoord.y, car.nextDirection).status));
                }

                RouteState cell = getNeighborCell(x, y, car.direction);
                // A self-driving car never enters an occupied cell. It restores its direction and
                // waits one tick before trying again.
                if (!car.halted && car.selfDriving && findSelfDrivingCar(cell) != -1) {
                    car.direction = startDirection;
                    car.haltTime = 1;
                    car.halted = true;
                }

                if (!car.halted && car.selfDriving) {
                    // Reserves the cell the car is about to enter. The car's rear segment clears
                    // the flag when it leaves.
                    getNeighborCell(x, y, car.direction).visited[carIndex] = true;
                }

                // In demo mode, player-index cars fall in behind a slower self-driving car that
                // has reserved the cell they aim at, and otherwise run at defaultSpeed.
                if (demoMode && carIndex < carCount) {
                    int collidingCar = findSelfDrivingCar(getNeighborCell(edgeCoord.x, edgeCoord.y, car.nextDirection));
                    if (collidingCar != -1) {
                        Car currentCar = cars[collidingCar];
                        if (currentCar.direction != reverse(car.direction) && currentCar.speed < car.speed) {
                            car.speed = currentCar.speed;
                        } else {
                            car.speed = defaultSpeed;
                        }
                    }
                }
            }

            // A waiting car still moves while redirectDirection is positive.
            if (!car.halted || car.halted && car.redirectDirection > 0) {
                enterNextCell(car);
            }
        }
    }

    /**
     * Fully re-initialises segment `car` on the exit edge of cell (x,y) facing direction, with no
     * riders, fare tokens, path or flags. For example, cellSize 40, cell (2,6) and direction 2
     * place it at pixel (100, 280).
     */
    private void placeCar(Car car, int x, int y, double startSpeed, int speed, int direction, int lane, boolean selfDriving) {
        int carIndex = car.index;
        car.lane = lane;
        car.selfDriving = selfDriving;
        car.cellX = x;
        car.cellY = y;
        // The starting point is the edge the car exits through, so the enterNextCell that follows
        // moves cellX/cellY one cell on.
        Point p = getEdgePoint(x, y, direction);
        car.x = p.x;
        car.y = p.y;
        car.direction = direction;
        car.previousDirection = car.direction;
        car.redirecting = false;
        car.cachedAngle = -1;
        car.speed = startSpeed;
        car.travelled = 0.0;
        car.travelledBefore = 0.0;
        car.stepsThisFrame = 0;
        car.haltTime = 0;
        car.halted = false;
        car.selected = false;
        car.isLeaving = false;
        car.boosting = false;
        car.reversing = false;
        car.honking = false;
        car.crashed = false;
        car.riderCount = 0;
        car.full = false;
        car.parked = false;
        car.fareTokens = 0;
        car.pathX = -1;
        car.fullBlinkTime = 0;
        // A full reset clears riders, fare, path and route state. pathX -1 means no path.
        car.active = true;

        // A self-driving car reserves its starting cell at once, so other self-driving cars avoid
        // it from the first frame.
        RouteState cell = cells[x][y];
        if (selfDriving) {
            cell.visited[carIndex] = true;
        }
        // The stored angle matches directionToAngle until drawCar's pass 0 recomputes it from the
        // front and rear points.
        car.angle = directionToAngle(car.direction);
        car.curving = false;
        car.legProgress = 0;
        car.nextDirection = car.direction;
    }

    /**
     * Repositions a segment like placeCar but keeps riders, fare tokens, speed, lane, selfDriving,
     * parked and nextDirection. It sets isLeaving so that decideMove skips pickups and drop-offs
     * while layoutSegments re-lays the car.
     */
    private void resetCar(Car car, int x, int y, int direction) {
        car.cellX = x;
        car.cellY = y;
        Point p = getEdgePoint(x, y, direction);
        car.x = p.x;
        car.y = p.y;
        car.travelled = 0.0;
        car.travelledBefore = 0.0;
        car.direction = direction;
        car.previousDirection = car.direction;
        car.redirecting = false;
        car.cachedAngle = -1;
        car.halted = false;
        car.haltTime = 0;
        // layoutSegments clears isLeaving again on the main segment once it has been moved, so
        // real decisions resume at the next leg.
        car.isLeaving = true;
        car.reversing = false;
        car.honking = false;
        car.angle = directionToAngle(car.direction);
        car.curving = false;
        car.legProgress = 0;
    }

    /**
     * Pixel-exact hit test. Each bitmap is placed at its screen rectangle, and the first
     * intersection pixel where both are opaque (alpha above 0x10) returns true. Cost grows with
     * the overlap area, up to one cell squared getPixel pairs.
     */
    private static boolean overlaps(Bitmap bm1, int x1, int y1, Bitmap bm2, int x2, int y2) {
        Rect bounds1 = new Rect(x1, y1, x1 + bm1.getWidth(), y1 + bm1.getHeight());
        Rect bounds2 = new Rect(x2, y2, x2 + bm2.getWidth(), y2 + bm2.getHeight());

        // For disjoint rects the intersection is empty or inverted, so the loops do nothing and
        // the result is false.
        Rect intersection = intersectRects(bounds1, bounds2);
        for (int x = intersection.left; x < intersection.right; x++) {
            for (int y = intersection.top; y < intersection.bottom; y++) {
                int pixel1 = bm1.getPixel(x - x1, y - y1);
                int pixel2 = bm2.getPixel(x - x2, y - y2);
                if (isOpaque(pixel1) && isOpaque(pixel2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cells a self-driving car will not turn into: status 1 (cells that get block tiles in
     * setupLevel), status 5, and signal cells whose lamp shows red or yellow.
     */
    private boolean isBlocked(RouteState cell, int carIndex) {
        return cell.status == 1 || cell.status == 5
                || cell.status == 7
                && (trafficSignals[cell.signalIndex].state == TrafficSignal.SignalState.RED
                || trafficSignals[cell.signalIndex].state == TrafficSignal.SignalState.YELLOW);
    }

    private int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Ends the round as lost. isFinished true (time ran out or the delivery count was reached
     * without the score) plays one sound, and false (a crash or a passenger lost) plays the crash
     * sound.
     */
    private void loseRound(boolean isFinished) {
        if (isFinished) {
            playPrioritySound(xylo15Sound);
        } else {
            playPrioritySound(crashSound);
        }
        // demoMode takes the isFinished value, so after a timeout the board continues in demo mode
        // and after a crash demo mode is cleared.
        this.demoMode = isFinished;
        flashOn = true;
        flashTimer = 0;
        running = false;
        roundWon = false;
        roundOver = true;
    }

    // Offset of the text shadow, in pixels
    private int shadowOffset;
    private boolean timeWarning;

    /**
     * Rebuilds all three segments of car carIndex as if the car had entered cell (startX,startY)
     * heading pathIndex and driven dist pixels. redirectCar, decideMove's hard turn and update's
     * derail recovery call it.
     */
    private void layoutSegments(int carIndex, int startX, int startY, int pathIndex, int dist) {
        Car car = cars[carIndex];
        this.resetCar(car, startX, startY, pathIndex);
        this.decideMove(car, startX, startY);
        int savedNextDirection = car.nextDirection;
        this.moveCar(car, dist);
        // Re-enables pickups and path reading for the main segment's next leg.
        car.isLeaving = false;
        // Example: dist 30, moveSpeedB 4 and carLength 20 give remainderA 26 and remainderB 14. The
        // front needs dist of at least 4, and the rear at least 16.
        int remainderA = dist - this.moveSpeedB;
        if (remainderA >= 0) {
            Car front = this.carFronts[carIndex];
            // The front starts from the car's nextDirection as it was before moveCar, not the
            // advanced value.
            front.nextDirection = savedNextDirection;
            this.resetCar(front, startX, startY, pathIndex);
            this.enterNextCell(front);
            if (remainderA > 0) {
                this.moveCar(front, remainderA);
            }
        }
        int remainderB = remainderA - (this.carLength - this.moveSpeedB * 2);
        if (remainderB >= 0) {
            Car rear = this.carRears[carIndex];
            rear.nextDirection = savedNextDirection;
            this.resetCar(rear, startX, startY, pathIndex);
            this.enterNextCell(rear);
            if (remainderB > 0) {
                this.moveCar(rear, remainderB);
            }
        }
    }

    /**
     * Draws the two tile layers of one cell, endTile first and startTile on top. draw also calls
     * it for hole cells after the cars, so cars pass under those tiles.
     */
    private void drawCellTiles(int x, int y, Canvas canvas) {
        RouteState cell = this.cells[x][y];
        if (cell.endTile != TileType.NONE &&
            cell.endTile != TileType.PLAZA1) {
            canvas.drawBitmap(this.cellBitmaps[cell.endTile.ordinal()],
                (x - 2) * this.cellSize + this.boardX,
                (y - 2) * this.cellSize + this.boardY, null);
        }
        if (cell.startTile != TileType.NONE) {
            canvas.drawBitmap(this.cellBitmaps[cell.startTile.ordinal()],
                (x - 2) * this.cellSize + this.boardX,
                (y - 2) * this.cellSize + this.boardY, null);
        }
    }

    /**
     * Puts slot `index` into status 100. update counts count down in ms and then calls
     * tryAssignPassenger. reset uses slots 0..passengerCount-1 for regular passengers and 8, 9 and
     * 10 for fares.
     */
    private void schedulePassenger(int index, int count, boolean isFare) {
        Passenger passenger = this.passengers[index];
        passenger.count = count;
        passenger.isFare = isFare;
        // Status 100 is not drawn and holds no cell until tryAssignPassenger places it.
        passenger.status = 100;
        passenger.active = true;
    }

    /**
     * Draws car carIndex in one of three passes: 0 uses sprite spriteIdx2 shifted by shadowOffset,
     * 1 uses spriteIdx1, and 2 draws the status icons. draw runs pass 0 for every car before pass
     * 1, which matters because the angle is computed in pass 0.
     */
    private void drawCar(int carIndex, Canvas canvas, int pass) {
        int midX1 = 0;
        int midY1 = 0;
        int midX2 = 0;
        int midY2 = 0;
        int spriteIdx1 = 0;
        int spriteIdx2 = 0;
        Car car = this.cars[carIndex];
        Car front = this.carFronts[carIndex];
        Car rear = this.carRears[carIndex];

        // Adding 90 turns atan2's angle into the convention of directionToAngle (1→0, 4→90, 2→180,
        // 3→270). For example, front directly right of rear gives atan2 0, which becomes 90,
        // heading 4.
        if (pass == 0) {
            car.angle = (int) Math.toDegrees(
                Math.atan2(front.y - rear.y, front.x - rear.x)) + 90;
        }
        if (pass < 2) {
            midX1 = this.midpoint(front.x, rear.x);
            midY1 = this.midpoint(front.y, rear.y);
            // Player car i uses body sprite i with sprite 4 in pass 0. The car flagged inTraffic
            // uses 7 and 8, and every car from carCount up uses 5 and 6.
            if (carIndex < this.carCount) {
                if (!car.inTraffic) {
                    spriteIdx2 = 4;
                    spriteIdx1 = carIndex;
                } else {
                    spriteIdx1 = 7;
                    spriteIdx2 = 8;
                }
            } else {
                spriteIdx1 = 5;
                spriteIdx2 = 6;
            }
        } else {
            // The icon sits 70% of the way from the front toward the rear, or 75% for the car in
            // traffic, which places it over the back of the car.
            if (!car.inTraffic) {
                midX2 = this.lerpCoord(front.x, rear.x, 0.7);
                midY2 = this.lerpCoord(front.y, rear.y, 0.7);
            } else {
                midX2 = this.lerpCoord(front.x, rear.x, 0.75);
                midY2 = this.lerpCoord(front.y, rear.y, 0.75);
            }
        }

        // Crashed (reversing) cars blink with flashOn on the end screen. Self-driving ones are
        // exempt unless blockedByCar is set.
        boolean skipDraw = !this.blockedByCar
            ? car.reversing && !this.flashOn && this.roundOver && !car.selfDriving
            : car.reversing && !this.flashOn && this.roundOver;

        if (!skipDraw) {
            switch (pass) {
                case 0: {
                    // Pass 0 is pass 1's placement shifted by shadowOffset on both axes.
                    int drawX = this.shadowOffset + midX1
                        - this.cellSize * 2 + this.boardX;
                    int drawY = this.shadowOffset + midY1
                        - this.cellSize * 2 + this.boardY;
                    // The sprite is rotated about its own centre, then moved to the segment
                    // midpoint, converted to screen pixels by subtracting two cells and adding the
                    // board offset.
                    this.rotationMatrix.reset();
                    this.rotationMatrix.postTranslate(
                        -this.carBitmaps[spriteIdx2].getWidth() / 2,
                        -this.carBitmaps[spriteIdx2].getHeight() / 2);
                    this.rotationMatrix.postRotate(car.angle);
                    this.rotationMatrix.postTranslate(drawX, drawY);
                    canvas.drawBitmap(this.carBitmaps[spriteIdx2], this.rotationMatrix, null);
                    break;
                }
                case 1: {
                    int drawX = midX1 - this.cellSize * 2 + this.boardX;
                    int drawY = midY1 - this.cellSize * 2 + this.boardY;
                    this.rotationMatrix.reset();
                    this.rotationMatrix.postTranslate(
                        -this.carBitmaps[spriteIdx1].getWidth() / 2,
                        -this.carBitmaps[spriteIdx1].getHeight() / 2);
                    this.rotationMatrix.postRotate(car.angle);
                    this.rotationMatrix.postTranslate(drawX, drawY);
                    canvas.drawBitmap(this.carBitmaps[spriteIdx1], this.rotationMatrix, null);
                    break;
                }
                // Pass 2 draws status icons only for cars drawn in the normal style or when
                // blockedByCar is set. Self-driving onRoad cars get a single marker instead.
                case 2: {
                    boolean demoOrSelfDriving = this.demoMode || car.selfDriving;
                    boolean demoPlayerCar = this.demoMode && carIndex < this.carCount;
                    // Alternate sprites for cars that are not drawn in their normal style
                    boolean altStyle = demoOrSelfDriving && !demoPlayerCar;
                    int routeBase = !altStyle
                        ? (!car.inTraffic ? this.seats : this.seatsInTraffic)
                        : this.rivalSeats;
                    // Seats still free. For example, 5 seats and 2 riders give 3.
                    int stepIndex = routeBase - car.riderCount;
                    int spriteBase = 0;
                    if (altStyle) {
                        midX2 = this.midpoint(front.x, rear.x);
                        midY2 = this.midpoint(front.y, rear.y);
                        spriteBase = 21;
                    }
                    if (!car.selfDriving || (this.demoMode && carIndex < this.carCount)
                            || this.blockedByCar) {
                        if (car.fareTokens == 0 || (car.fareTokens > 0 &&
                                (this.exitOpen || this.roundOver || this.roundWon || this.paused))) {
                            // A full car's icon shows once fullBlinkTime has run down, and blinks
                            // with exitOpen for the 2000 ms after it fills.
                            if (car.full) {
                                if (car.fullBlinkTime <= 0 || (car.fullBlinkTime > 0 &&
                                        (this.exitOpen || this.roundOver || this.roundWon || this.paused))) {
                                    canvas.drawBitmap(this.extraSprites[spriteBase + 0],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                }
                            } else {
                                // The pre-decrement turns routeBase into capacity-1, so one seat
                                // left shows sprite spriteBase+1. Other counts show
                                // extraSprites[stepIndex] when at most 3 seats are free and
                                // stepIndex+7 above that, so 5 free seats show sprite 12.
                                if (car.riderCount == --routeBase) {
                                    canvas.drawBitmap(this.extraSprites[spriteBase + 1],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                } else if (!altStyle) {
                                    if (stepIndex <= 3) {
                                        canvas.drawBitmap(this.extraSprites[stepIndex],
                                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                    } else {
                                        canvas.drawBitmap(this.extraSprites[stepIndex + 7],
                                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                    }
                                } else {
                                    canvas.drawBitmap(this.extraSprites[stepIndex + 21],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                }
                            }
                        }
                        // This is the complement of the fareTokens test above: a car with fareTokens
                        // set and none of the four flags gets icon 9 instead of its route sprite.
                        if (car.fareTokens > 0 &&
                                (!this.exitOpen && !this.roundOver && !this.roundWon && !this.paused)) {
                            canvas.drawBitmap(this.extraSprites[9],
                                midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                        if (this.timeWarning && !altStyle &&
                                !this.hintDisabled &&
                                (this.flashOn || this.roundOver || this.roundWon || this.paused) &&
                                car.riderCount != 0) {
                            canvas.drawBitmap(this.extraSprites[4],
                                midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                        // crashed is the near-miss flag set by update's proximity check. It draws
                        // extraSprites[6] at the car centre while the cars stay close.
                        if (car.crashed) {
                            int crashX = this.midpoint(front.x, rear.x);
                            int crashY = this.midpoint(front.y, rear.y);
                            canvas.drawBitmap(this.extraSprites[6],
                                crashX - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                                crashY - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                    } else if (car.onRoad) {
                        canvas.drawBitmap(this.extraSprites[27],
                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardX,
                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Draws the drawn paths of player cars over the inner board (columns 2..8, rows 2..12) every
     * frame. Only cars below carCount have paths.
     */
    private void drawPaths(Canvas canvas) {
        for (int x = 2; x < 9; ++x) {
            for (int y = 2; y < 13; ++y) {
                // Each cell is drawn in two steps: every car except the cell's lastCar, then
                // lastCar, so the most recent drag through the cell is drawn on top.
                RouteState cell = this.cells[x][y];
                int px, py;
                // Paths of all cars except the cell's last one, which is drawn on top afterwards
                for (int c = 0; c < this.carCount; ++c) {
                    // A lastCar of -1 matches no car here, so every car is drawn in this loop.
                    if (c == cell.lastCar) continue;
                    // These are the raw per-car entries that onTouch wrote and decideMove consumes
                    // (setting them to -2 when used).
                    px = cell.pathX[c];
                    py = cell.pathY[c];
                    // With no stored path point, the car's own fields supply one. The pair (pathY,
                    // previousPathY) is dropped when both values are equal or pathY is 0. This logic
                    // is repeated for lastCar below, and both copies must stay alike.
                    if (px <= -1) {
                        Car car = this.cars[c];
                        if (car.previousCellX == x && car.previousCellY == y) {
                            if ((px = car.pathY) == (py = car.previousPathY) || px == 0) {
                                px = -1;
                            }
                        } else if (car.cellX == x && car.cellY == y) {
                            px = car.pathX;
                            py = car.previousPathX;
                        }
                    }
                    if (px <= -1) continue;
                    this.drawCarPath(c, px, py, x, y, canvas);
                }
                // The cell's lastCar car is drawn after all others so its path ends up on top.
                if (cell.lastCar == -1) continue;
                // lastCar is written by the move handler each time a drag step ends in this cell.
                int c = cell.lastCar;
                px = cell.pathX[c];
                py = cell.pathY[c];
                if (px <= -1) {
                    Car car = this.cars[c];
                    if (car.previousCellX == x && car.previousCellY == y) {
                        if ((px = car.pathY) == (py = car.previousPathY) || px == 0) {
                            px = -1;
                        }
                    } else if (car.cellX == x && car.cellY == y) {
                        px = car.pathX;
                        py = car.previousPathX;
                    }
                }
                if (px <= -1) continue;
                this.drawCarPath(c, px, py, x, y, canvas);
            }
        }
    }

	private Bitmap background;

	/**
	 * Builds layout `level` on the grid: statuses, start points, signal lamps, tile layers and
	 * road images. It then paints the static picture into background. It needs startPoints, holes,
	 * trafficSignals and background allocated by initialize, and any level number reaching it must
	 * have a case below, because the side loops read 18 and 22 tile entries.
	 */
	private void setupLevel(int level) {

		int pointNumber = 0;
		// Clear the whole board, then lay the outer ring roads and the inner road grid.
		for (int i = 0; i < 11; i++) {
			// Every cell is reset to status 0 and empty tile layers. The other per-cell fields
			// (paths, waitSteps, signalIndex) are left as they were.
			for (int k = 0; k < 15; k++) {
				setCellStatus(i, k, 0);
				setCellSides(i, k, TileType.NONE, TileType.NONE);
			}
		}
		// Rows 0, 1, 13 and 14 and columns 0, 1, 9 and 10 form the non-road border. Every
		// neighbour lookup in this class relies on road never reaching the array edge.
		for (int i = 0; i < 11; i++) {
			setCellStatus(i, 0, 1);
			setCellStatus(i, 1, 1);
			setCellStatus(i, 13, 1);
			setCellStatus(i, 14, 1);
		}
		for (int i = 0; i < 15; i++) {
			setCellStatus(0, i, 1);
			setCellStatus(1, i, 1);
			setCellStatus(9, i, 1);
			setCellStatus(10, i, 1);
		}
		// The fixed block cells sit at columns 3, 5 and 7 on odd rows 3..11, 15 cells in all,
		// which every layout starts from.
		for (int j = 3; j <= 11; j += 2) {
			setCellStatus(3, j, 1);
			setCellStatus(5, j, 1);
			setCellStatus(7, j, 1);
		}
		// Reset per layout because markHole and the manual hole code append to holes from index 0.
		holeCount = 0;
		// Each case replaces these. top, bottom and upDown need 18 entries (9 columns × 2 layers),
		// leftSide and rightSide 22 (11 rows × 2), and block5 two per inner cell of status 1 or 5,
		// read in row order.
		TileType block5[] = {TileType.NONE},
				top[] = {TileType.NONE},
				bottom[] = {TileType.NONE},
				leftSide[] = {TileType.NONE},
				rightSide[] = {TileType.NONE},
				upDown[] = {TileType.NONE};
		// Status codes set below: 1 block, 3 slow road, 5 block cell treated as open by
		// neighbours' edge images until it becomes 1, 6 parking, 7 signal, 8 plain road, 10..13
		// and 14..17 start markers.
		switch (level) {
		case 2:
		case 4:
			// Levels 2 and 4 share this layout. Their 15 fixed blocks plus three extra status-1
			// cells make 18 block cells, which is why block5 holds 36 entries.
			markHole(5, 7);
			setCellStatus(4, 11, 3);
			setCellStatus(6, 3, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(8, 9, 1);
			// Start markers: 10..13 give directions 1..4 and are collected first, and 14..17 give
			// directions 1..4 and are collected after them.
			setCellStatus(3, 2, 13);
			setCellStatus(8, 6, 12);
			setCellStatus(2, 12, 13);
			setCellStatus(2, 4, 17);
			setCellStatus(8, 10, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_W, TileType.PLAZA2_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 1:
		case 3:
		case 22:
			markHole(5, 7);
			setCellStatus(6, 11, 3);
			setCellStatus(3, 4, 1);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 9, 1);
			// Level 22 reuses the layout of levels 1 and 3 and adds three signal cells.
			if (level == 22) {
				setCellStatus(8, 9, 7);
				// A signal's waitSteps picks its first phase in the lamp scan below: 1 starts red
				// and anything else starts green, which puts neighbouring lights out of step.
				cells[8][9].waitSteps = 1;
				setCellStatus(5, 10, 7);
				cells[5][10].waitSteps = 1;
				setCellStatus(3, 6, 7);
				cells[3][6].waitSteps = 2;
			}
			setCellStatus(2, 2, 13);
			setCellStatus(7, 6, 12);
			setCellStatus(4, 12, 12);
			setCellStatus(2, 8, 17);
			setCellStatus(8, 4, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK2_W, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BLOCK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD6_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};

			break;

		case 5:
			markHole(7, 9);
			setCellStatus(5, 12, 1);
			setCellStatus(3, 10, 3);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(2, 3, 11);
			setCellStatus(7, 4, 12);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 8, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN3B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_N, TileType.PLAZA3_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA2_N,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		case 6:
			markHole(5, 7);
			setCellStatus(3, 10, 3);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 8, 13);
			setCellStatus(8, 4, 12);
			setCellStatus(4, 3, 11);
			setCellStatus(8, 8, 10);
			setCellStatus(2, 6, 15);
			setCellStatus(6, 10, 15);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[]{
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD2_N, TileType.PLAZA3_W,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.BUILD1_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_S, TileType.GARDEN1_S,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.PARK2_W, TileType.NONE
			};
			break;

		case 7:
			markHole(5, 7);
			setCellStatus(5, 2, 1);
			setCellStatus(8, 9, 1);
			setCellStatus(2, 7, 1);
			if (level == 7) {
				// Only level 7 reaches this case, so the signal cells here always apply. Together
				// with (3,4) and (6,11) this layout has eight lamps, the most of any level and
				// within the ten trafficSignals slots.
				setCellStatus(7, 4, 7);
				cells[7][4].waitSteps = 1;
				setCellStatus(6, 5, 7);
				cells[6][5].waitSteps = 2;
				setCellStatus(7, 6, 7);
				cells[7][6].waitSteps = 1;
				setCellStatus(4, 9, 7);
				cells[4][9].waitSteps = 2;
				setCellStatus(6, 9, 7);
				cells[6][9].waitSteps = 1;
				setCellStatus(3, 10, 7);
				cells[3][10].waitSteps = 1;
			} else {
				setCellStatus(3, 10, 3);
				setCellStatus(7, 4, 3);
			}
			setCellStatus(3, 4, 7);
			cells[3][4].waitSteps = 2;
			setCellStatus(6, 11, 7);
			cells[6][11].waitSteps = 2;
			setCellStatus(2, 3, 11);
			setCellStatus(4, 5, 10);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 8, 14);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE, TileType.HOUSE4_W,
					TileType.GARDEN4_W, TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.BLOCK3, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA3_S,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA3_N,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		case 8:
		case 10:
			markHole(5, 7);
			if (level == 8) {
				setCellStatus(5, 6, 8);
				setCellStatus(4, 7, 8);
				setCellStatus(6, 7, 8);
			}
			setCellStatus(5, 12, 1);
			setCellStatus(6, 3, 3);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 5, 1);
			if (level == 8)
				setCellStatus(3, 10, 7);
			else
				setCellStatus(3, 10, 3);
			setCellStatus(2, 8, 10);
			setCellStatus(7, 4, 12);
			setCellStatus(8, 11, 10);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 9, 14);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.PARK2B_W, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BUILD4_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD2_N, TileType.PLAZA3_N,
					TileType.BUILD5_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		case 9:
			// Level 9 builds its parking cells by hand. Each hole gets one parking neighbour whose
			// waitSteps points at it (2 means toward y+1), and some of its other neighbours become
			// plain road (8).
			setCellStatus(3, 2, 6);
			cells[3][2].waitSteps = 2;
			// The hole point lies one row below the parking cell, at (3,3), matching waitSteps 2.
			holes[holeCount].x = 3;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(4, 3, 8);
			setCellStatus(3, 4, 8);
			setCellStatus(7, 2, 6);
			cells[7][2].waitSteps = 2;
			holes[holeCount].x = 7;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(8, 3, 8);
			setCellStatus(5, 12, 6);
			cells[5][12].waitSteps = 1;
			holes[holeCount].x = 5;
			holes[holeCount].y = 11;
			holeCount++;
			// Status 5 cells here become block cells later, but until then they count as open
			// sides when neighbouring blocks pick their edge images.
			setCellStatus(5, 2, 1);
			setCellStatus(7, 4, 5);
			setCellStatus(2, 5, 1);
			setCellStatus(6, 5, 1);
			setCellStatus(4, 7, 5);
			setCellStatus(8, 7, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(6, 11, 5);
			setCellStatus(8, 6, 10);
			setCellStatus(7, 6, 12);
			setCellStatus(3, 10, 13);
			setCellStatus(6, 4, 16);
			setCellStatus(7, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PED_ZONE, TileType.NONE,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA3_N,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PED_ZONE, TileType.NONE,
					TileType.PARK3, TileType.NONE
			};
			break;

		case 11:
		case 13:
			markHole(5, 7);
			setCellStatus(5, 2, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(3, 4, 7);
			cells[3][4].waitSteps = 2;
			setCellStatus(6, 11, 7);
			cells[6][11].waitSteps = 2;
			setCellStatus(7, 4, 7);
			cells[7][4].waitSteps = 1;
			setCellStatus(2, 4, 10);
			setCellStatus(6, 5, 10);
			setCellStatus(2, 5, 11);
			setCellStatus(2, 10, 13);
			setCellStatus(6, 8, 17);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK4, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA3_S,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.PARK2B_N, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD3_N, TileType.PLAZA3_N,
					TileType.BUILD6_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		case 12:
			markHole(5, 7);
			setCellStatus(3, 4, 3);
			setCellStatus(3, 10, 1);
			setCellStatus(5, 2, 7);
			cells[5][2].waitSteps = 1;
			setCellStatus(8, 5, 7);
			cells[8][5].waitSteps = 2;
			setCellStatus(2, 7, 7);
			cells[2][7].waitSteps = 2;
			setCellStatus(8, 9, 7);
			cells[8][9].waitSteps = 1;
			setCellStatus(5, 12, 7);
			cells[5][12].waitSteps = 2;
			setCellStatus(2, 5, 10);
			setCellStatus(6, 5, 14);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 15);
			setCellStatus(8, 6, 12);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4B, TileType.NONE
			};
			upDown = new TileType[]{
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK4, TileType.NONE
			};
			leftSide = new TileType[]{
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.BUILD1_C, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK3, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.PARK2B_W, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BUILD1_N, TileType.PLAZA3_N,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		case 14:
			markHole(5, 3);
			// (5,2) and (5,7) are written twice. The later value wins, making (5,2) a start marker
			// and (5,7) a signal.
			setCellStatus(5, 2, 0);
			setCellStatus(5, 4, 8);
			setCellStatus(5, 7, 0);
			setCellStatus(5, 7, 7);
			setCellStatus(4, 5, 1);
			setCellStatus(6, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(6, 9, 1);
			setCellStatus(5, 2, 12);
			setCellStatus(3, 4, 13);
			setCellStatus(5, 6, 12);
			setCellStatus(8, 3, 11);
			setCellStatus(5, 8, 17);
			setCellStatus(2, 12, 14);
			setCellStatus(8, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4, TileType.NONE, TileType.HOUSE4_W,
					TileType.GARDEN3_W, TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN3B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK1_W, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK3, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD6_N, TileType.PLAZA3_N,
					TileType.BUILD3_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N
			};
			break;

		case 15:
			markHole(5, 11);
			setCellStatus(5, 10, 8);
			setCellStatus(5, 12, 8);
			setCellStatus(3, 4, 6);
			cells[3][4].waitSteps = 2;
			holes[holeCount].x = 3;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(4, 5, 8);
			setCellStatus(7, 4, 6);
			cells[7][4].waitSteps = 2;
			holes[holeCount].x = 7;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(8, 5, 8);
			setCellStatus(7, 6, 8);
			setCellStatus(5, 2, 7);
			cells[5][2].waitSteps = 1;
			setCellStatus(2, 9, 7);
			cells[2][9].waitSteps = 2;
			setCellStatus(3, 6, 3);
			setCellStatus(7, 10, 1);
			setCellStatus(6, 9, 5);
			setCellStatus(4, 4, 11);
			setCellStatus(6, 4, 12);
			setCellStatus(3, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 10, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 16:
			// Level 16 lines four holes along column 3, each with its parking cell at column 2
			// (waitSteps 4 points toward x+1), filling all four holes slots.
			setCellStatus(2, 3, 6);
			cells[2][3].waitSteps = 4;
			// The hole point is recorded separately from the parking cell, and draw only redraws
			// the tiles of the recorded cells over cars.
			holes[holeCount].x = 3;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(4, 3, 8);
			setCellStatus(3, 4, 8);
			setCellStatus(2, 5, 6);
			cells[2][5].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(4, 5, 8);
			setCellStatus(5, 6, 8);
			setCellStatus(2, 9, 6);
			cells[2][9].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 9;
			holeCount++;
			setCellStatus(4, 9, 8);
			setCellStatus(5, 10, 8);
			setCellStatus(2, 11, 6);
			cells[2][11].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 11;
			holeCount++;
			setCellStatus(4, 11, 8);
			setCellStatus(3, 12, 8);
			setCellStatus(5, 4, 7);
			cells[5][4].waitSteps = 1;
			setCellStatus(5, 7, 7);
			cells[5][7].waitSteps = 2;
			setCellStatus(5, 10, 7);
			cells[5][10].waitSteps = 1;
			// Cells in the fixed block column are switched back to road here, which opens paths
			// through the middle of the board.
			setCellStatus(3, 6, 1);
			setCellStatus(3, 7, 0);
			setCellStatus(3, 8, 1);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 6, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(7, 6, 1);
			setCellStatus(7, 8, 1);
			setCellStatus(7, 7, 0);
			setCellStatus(2, 7, 10);
			setCellStatus(2, 2, 13);
			setCellStatus(4, 7, 11);
			setCellStatus(4, 12, 12);
			setCellStatus(6, 8, 14);
			setCellStatus(8, 3, 15);
			setCellStatus(8, 10, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK2B_W, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK1_S, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD2_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.PARK2_W, TileType.NONE
			};
			break;

		case 17:
			// One central parking cell serves two recorded holes, on its left and right.
			setCellStatus(5, 7, 6);
			cells[5][7].waitSteps = 4;
			holes[holeCount].x = 6;
			holes[holeCount].y = 7;
			holeCount++;
			holes[holeCount].x = 4;
			holes[holeCount].y = 7;
			holeCount++;
			setCellStatus(6, 8, 8);
			setCellStatus(4, 8, 8);
			setCellStatus(4, 3, 1);
			setCellStatus(5, 3, 0);
			setCellStatus(6, 3, 1);
			setCellStatus(3, 4, 5);
			setCellStatus(4, 4, 5);
			setCellStatus(5, 4, 0);
			setCellStatus(6, 4, 5);
			setCellStatus(7, 4, 5);
			setCellStatus(4, 5, 1);
			setCellStatus(5, 5, 0);
			setCellStatus(6, 5, 1);
			setCellStatus(5, 6, 0);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(5, 8, 0);
			setCellStatus(4, 9, 1);
			setCellStatus(5, 9, 0);
			setCellStatus(6, 9, 1);
			setCellStatus(3, 10, 5);
			setCellStatus(4, 10, 5);
			setCellStatus(5, 10, 0);
			setCellStatus(6, 10, 5);
			setCellStatus(7, 10, 5);
			setCellStatus(4, 11, 1);
			setCellStatus(5, 11, 0);
			setCellStatus(6, 11, 1);
			setCellStatus(5, 6, 10);
			setCellStatus(5, 8, 11);
			setCellStatus(2, 10, 10);
			setCellStatus(8, 4, 11);
			setCellStatus(2, 4, 10);
			setCellStatus(2, 12, 14);
			setCellStatus(8, 2, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.PED_ZONE5, TileType.NONE,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK1_W, TileType.NONE,
					TileType.BLOCK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PED_ZONE5, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N
			};
			break;

		case 18:
			// waitSteps 3 points toward x-1, at the hole recorded at (3,11).
			setCellStatus(4, 11, 6);
			cells[4][11].waitSteps = 3;
			holes[holeCount].x = 3;
			holes[holeCount].y = 11;
			holeCount++;
			setCellStatus(3, 12, 8);
			setCellStatus(4, 5, 5);
			setCellStatus(6, 5, 5);
			setCellStatus(3, 4, 1);
			setCellStatus(7, 4, 1);
			setCellStatus(5, 6, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(6, 9, 1);
			setCellStatus(5, 10, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 12, 10);
			setCellStatus(2, 2, 15);
			setCellStatus(8, 8, 14);
			setCellStatus(8, 10, 16);
			setCellStatus(4, 2, 17);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.BLOCK3, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.PED_ZONE2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.BUILD5_W, TileType.PLAZA5_W,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD3_N, TileType.PLAZA3_W,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BLOCK3, TileType.NONE
			};
			break;

		case 19:
			markHole(5, 9);
			setCellStatus(6, 3, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(4, 5, 5);
			setCellStatus(6, 5, 1);
			setCellStatus(8, 5, 5);
			setCellStatus(2, 11, 10);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.PED_ZONE2, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_W, TileType.PLAZA2_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BLOCK3, TileType.NONE
			};
			break;

		case 20:
			markHole(5, 7);
			setCellStatus(5, 12, 1);
			setCellStatus(4, 3, 3);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(7, 10, 3);
			setCellStatus(2, 6, 10);
			setCellStatus(5, 4, 13);
			setCellStatus(8, 11, 10);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 9, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD4_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD2_N, TileType.PLAZA3_N,
					TileType.BUILD5_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		case 21:
			markHole(5, 7);
			setCellStatus(3, 4, 1);
			setCellStatus(7, 10, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(4, 2, 11);
			setCellStatus(5, 4, 17);
			setCellStatus(7, 8, 12);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 12, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK4, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK4B, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE4_N, TileType.GARDEN2B_N,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 23:
			// Two holes, each with one neighbour then reset from parking to plain road (8) below.
			markHole(5, 5);
			setCellStatus(5, 6, 8);
			markHole(5, 9);
			setCellStatus(5, 8, 8);
			setCellStatus(2, 7, 1);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 5, 10);
			setCellStatus(8, 3, 11);
			setCellStatus(4, 2, 17);
			setCellStatus(2, 11, 10);
			setCellStatus(8, 9, 11);
			setCellStatus(6, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK1_S, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BUILD6_N, TileType.PLAZA3_N,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.PARK2B_N, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA3_S,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.HOUSE2_S, TileType.GARDEN3_S,
					TileType.PARK1_N, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S
			};
			break;

		case 24:
			markHole(5, 7);
			setCellStatus(5, 6, 8);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(8, 9, 1);
			setCellStatus(2, 2, 13);
			setCellStatus(6, 2, 13);
			setCellStatus(4, 12, 12);
			setCellStatus(8, 12, 12);
			setCellStatus(2, 6, 13);
			setCellStatus(6, 5, 14);
			setCellStatus(4, 9, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK2_W, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BLOCK1, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2B_N,
					TileType.PARK2B_W, TileType.NONE
			};
			break;
		}

		// Cells marked 10..13 and then 14 and up become point locations; the marker is cleared.
		for (int j = 0; j < 11; j++) {
			// Collected in column-major order (x outer, y inner), so a marker's slot index depends
			// on its column first. reset starts normal cars from the first slots and, in split
			// mode, fast cars from index carCount+1 on.
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				if (cell.status >= 10 && cell.status < 14) {
					// startPoints slots are preallocated Points written through x and y.
					startPoints[pointNumber].x = j;
					startPoints[pointNumber].y = l;
					// Marker 10 gives direction 1, 11 gives 2, 12 gives 3 and 13 gives 4.
					startDirections[pointNumber] = cell.status - 9;
					// Nothing bounds pointNumber here. startPoints and startDirections must hold every
					// marker of the largest level.
					pointNumber++;
					cell.status = 0;
				}
			}
		}

		// The second scan adds markers 14..17 after all of 10..13, so these always occupy the
		// later slots.
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				if (cell.status >= 14) {
					startPoints[pointNumber].x = j;
					startPoints[pointNumber].y = l;
					startDirections[pointNumber] = cell.status - 13;
					pointNumber++;
					cell.status = 0;
				}
			}
		}
		// Every status-7 cell gets the next lamp slot. lightNumber must stay below 10, the size of
		// trafficSignals.
		int lightNumber = 0;
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				if (cell.status == 7) {
					// waitSteps 1 starts the lamp red with redLightSeconds, and any other value
					// starts it green.
					if (cell.waitSteps == 1)
						setLightColor(lightNumber, TrafficSignal.SignalState.RED, j, l);
					else
						setLightColor(lightNumber, TrafficSignal.SignalState.GREEN, j, l);
					lightNumber++;
				}
			}
		}

		// Inner blocks take their tiles pairwise from block5, in row order.
		int blockPiece = 0;
		// Walks rows (k) and then columns (j) over the inner area and gives each block cell
		// (status 1 or 5) the next pair from block5. A layout with more block cells than pairs
		// would read past the end of the array.
		for (int k = 1; k < 14; k++) {
			for (int j = 1; j < 10; j++) {
				int m = cells[j][k].status;
				if ((m == 1 || m == 5) && j >= 2 && j < 9
						&& k >= 2 && k < 13) {
					setCellSides(j, k, block5[blockPiece], block5[blockPiece + 1]);
					blockPiece += 2;
				}
			}
		}
		// Row 1 takes top, row 13 bottom and row 14 upDown, one pair per column from 1 to 9.
		int sidePiece = 0;
		for (int j = 1; j < 10; j++) {
			setCellSides(j, 1, top[sidePiece], top[sidePiece + 1]);
			setCellSides(j, 13, bottom[sidePiece], bottom[sidePiece + 1]);
			setCellSides(j, 14, upDown[sidePiece], upDown[sidePiece + 1]);
			sidePiece += 2;
		}

		// Columns 1 and 9 take leftSide and rightSide, one pair per row from 2 to 12.
		int leftRightPiece = 0;
		for (int k = 2; k < 13; k++) {
			setCellSides(1, k, leftSide[leftRightPiece], leftSide[leftRightPiece + 1]);
			setCellSides(9, k, rightSide[leftRightPiece], rightSide[leftRightPiece + 1]);
			leftRightPiece += 2;
		}

		// Pick a path image for each passable cell from its passable neighbours.
		for (int j = 0; j < 11; j++) {
			// Border cells are status 1 and fail the passable test, so getNeighborCell is only
			// reached for cells at least one step inside the array.
			for (int l = 0; l < 15; l++) {
				// Road images come from which of the four neighbours are passable. 100
				// (left-right) and 101 (up-down) are the straight pieces, and tryAssignPassenger
				// places passengers only on those.
				int i = cells[j][l].status;
				if (!isPassableExit(i))
					continue;
				boolean over = isPassableExit(getNeighborCell(j, l, 1).status);
				boolean under = isPassableExit(getNeighborCell(j, l, 2).status);
				boolean left = isPassableExit(getNeighborCell(j, l, 3).status);
				boolean right = isPassableExit(getNeighborCell(j, l, 4).status);
				if (over && under && left && right)
					cells[j][l].imageIndex = 110;
				else if (over && right && under)
					cells[j][l].imageIndex = 106;
				else if (left && right && under)
					cells[j][l].imageIndex = 107;
				else if (over && left && under)
					cells[j][l].imageIndex = 108;
				else if (over && left && right)
					cells[j][l].imageIndex = 109;
				else if (over && right)
					cells[j][l].imageIndex = 102;
				else if (right && under)
					cells[j][l].imageIndex = 103;
				else if (left && under)
					cells[j][l].imageIndex = 104;
				else if (over && left)
					cells[j][l].imageIndex = 105;
				else if (left && right)
					cells[j][l].imageIndex = 100;
				else if (over && under)
					cells[j][l].imageIndex = 101;
				else
					cells[j][l].imageIndex = 0;
			}
		}

		// Block cells get edge images 117..124 from which sides face road. A status-5 neighbour
		// counts as open here, which is why 5 is only turned into 1 afterwards.
		for (int j = 1; j < 10; j++) {
			for (int l = 1; l < 14; l++) {
				RouteState cell = cells[j][l];
				if (cell.status == 1) {
					boolean over = false;
					boolean under = false;
					boolean left = false;
					boolean right = false;
					if (isPassableExit((getNeighborCell(j, l, 1)).status) || getNeighborCell(j, l, 1).status == 5)
						over = true;
					if (isPassableExit((getNeighborCell(j, l, 2)).status) || getNeighborCell(j, l, 2).status == 5)
						under = true;
					if (isPassableExit((getNeighborCell(j, l, 3)).status) || getNeighborCell(j, l, 3).status == 5)
						left = true;
					if (isPassableExit((getNeighborCell(j, l, 4)).status) || getNeighborCell(j, l, 4).status == 5)
						right = true;
					int image = 0;
					if (over && under && left && right)
						image = 117;
					else if (over && right && under)
						image = 121;
					else if (left && right && under)
						image = 119;
					else if (over && left && under)
						image = 120;
					else if (over && left && right)
						image = 118;
					else if (!left && !right)
						image = over || under ? 123 : 124;
					else
						image = 122;
					// Blocks whose endTile is PLAZA1 get image 0.
					if (cell.endTile == TileType.PLAZA1) {
						image = 0;
					}
					cells[j][l].imageIndex = image;
				}
			}

			// Row 14 always uses image 123, whatever its neighbours.
			cells[j][14].imageIndex = 123;
		}

		// Status 5 has done its job of shaping neighbour images and becomes an ordinary block (1).
		for (int j = 0; j < 15; j++) {
			for (int l1 = 0; l1 < 11; l1++) {
				RouteState cell = cells[l1][j];
				if (cell.status == 5) {
					cell.status = 1;
				}
			}
		}

		// Nine bottom-row tiles, one per column 1..9, alternating between two fixed patterns by
		// level parity.
		TileType[] zone = (level % 2 == 0) ?
			new TileType[]{
					TileType.PED_ZONE3, TileType.PED_ZONE5,
					TileType.PED_ZONE4,
					TileType.PED_ZONE5, TileType.PED_ZONE3,
					TileType.PED_ZONE5,
					TileType.PED_ZONE4, TileType.PED_ZONE3,
					TileType.PED_ZONE5
			}
			: new TileType[] {
					TileType.PED_ZONE5, TileType.PED_ZONE3,
					TileType.PED_ZONE4,
					TileType.PED_ZONE3, TileType.PED_ZONE5,
					TileType.PED_ZONE3,
					TileType.PED_ZONE4, TileType.PED_ZONE5,
					TileType.PED_ZONE4
			};
		// background is the screen-sized bitmap created in initialize. The board is painted into
		// it once per layout, and draw copies it each frame.
		canvas = new Canvas(background);
		// This turns off density scaling for bitmaps drawn into this canvas, so they are not
		// rescaled for the screen density.
		canvas.setDensity(Bitmap.DENSITY_NONE);
		// Statuses of the whole layout are final at this point, so drawCell can pick images from
		// them.
		drawBoard(canvas, zone);
	}

	private int curveLength;
	public int popSound, skid3Sound, floopSound;
	private int fareWaitTime;
	private int activeCar;
	private Bitmap[] rotatedCars;	
	
	public int tingSound;
	private int placedCount;
	
	/**
	 * Tries to place scheduled passenger targetPassenger on a random road cell. It returns whether
	 * the cell was acceptable, even if the quota then stops the placement, so a true result with
	 * the passenger still in status 100 means update tries again next frame.
	 */
	private boolean tryAssignPassenger(int targetPassenger)
	{
		int minY = 2;
		//first the lower bound for x, then the y of the slot
		int y = 6;
		int x = 8;
		Passenger passenger = passengers[targetPassenger];
		// Outside the tutorial, x and y come from random ranges. Inside it, the cell depends on
		// where car 0 is, which places each new passenger somewhere the tutorial expects.
		if(!tutorialMode)
		{
			//generate random slot
			if(!extraTime || passenger.isFare)
			{
				y = 2;
			}
			// x falls in y..9, so 2..9 normally and 6..9 in extra time for non-fare passengers.
			x = new Random().nextInt(9 - y + 1) + y;
			
			if(extendedLanes && !passenger.isFare)
			{
				minY = 8;
			}
			// y falls in minY..13, so 8..13 with extended lanes for non-fare passengers.
			y = new Random().nextInt(13 - minY + 1) + minY;
		}
		else
		{			
			//place the slot relative to the first car
			Car car = cars[0];
			Random r = new Random();
			
			// The tutorial rules: a car in the middle block (columns 4..6, rows 8..10) gets fixed
			// cells, a car above it a random column on row 12, a car below a random column on row
			// 6, and a car elsewhere a random row 6..13 on column 8 or 2.
			if(car.cellX >= 4 && car.cellX <= 6)
			{
				if(car.cellY >= 8 && car.cellY <= 10)
				{
					if(car.cellX == 4)
					{								
						y = 7;
					}
					else if(car.cellX == 6)
					{								
						y = 7;
						x = 2;
					}
					else if(car.cellY == 8)
					{								
						x = 3;
						y = 12;
					}
					else
					{								
						x = 7;
					}
				}
				else if(car.cellY < 9)
				{
					y = 12;
					x = r.nextInt(8) + 2;
				}
				else
				{
					x = r.nextInt(8) + 2;
				}
			}
			else if(car.cellX < 7)
			{
				y = 6 + r.nextInt(8);
			}
			else
			{
				y = 6 + r.nextInt(8);
				x = 2;
			}								
		}
		
		// A cell is acceptable only if it is plain road (status 0) with a straight image, no car
		// is on it or leaving it, and no passenger stands on it or next to it.
		RouteState cell = cells[x][y];
		boolean accepted;
		if(cell.status == 0 
			&& (cell.imageIndex == 100 || cell.imageIndex == 101)
			&& !isCarAt(x, y)
			&& !isPassengerNear(x, y))
		{
			accepted = true;
		}
		else
		{
			accepted = false;
		}
		
		// && binds tighter than ||, so placement is unlimited while hints are on and count is -1
		// (minute-timed levels); fare passengers skip the quota.
		if(accepted && (!hintDisabled && targetCount == -1 || placedCount < targetCount || passenger.isFare))
		{
			// Fares and demo placements do not count toward placedCount, the quota checked against
			// targetCount.
			if(!demoMode && !passenger.isFare)
			{
				placedCount++;
			}
			
			assignPassengerToCell(targetPassenger, x, y);	
			
			// The cell records a passenger (stored as 2 by setCellStatus). Fares start at 109 and
			// regular passengers at 102.
			if(passenger.isFare)
			{
				setCellStatus(x, y, 109);
				if(!demoMode)
				{
					playPrioritySound(floopSound);
				}
			}
			else
			{
				setCellStatus(x, y, 102);
				if(!demoMode)
				{
					playSound(tingSound);
				}
			}											
			
			// decideMove finds the passenger through this index when a car enters the cell.
			cells[x][y].passengerIndex = targetPassenger;
			boardState = GameEvent.CUST_FRESH;
		}
		
		return accepted;
	}

	/**
	 * Cycles 1→4→2→3→1. Two applications give the opposite direction (reverse), and any value
	 * outside 1..4, such as 0 or -1, is returned unchanged.
	 */
	private int rotateDirectionLeft(int prevDir) {
		switch(prevDir)
		{
			case 1: 
			{
				prevDir = 4;
				break;
			}					
			case 2:
			{
				prevDir = 3;
				break;
			}
			case 3:
			{
				prevDir = 1;
				break;
			}
			case 4: 
			{
				prevDir = 2;
				break;
			}
			default:
			{
				break;//don't change
			}
		}
		return prevDir;
	}
	
	/**
	 * Cycles 1→3→2→4→1, the inverse of rotateDirectionLeft, with other values unchanged.
	 */
	private int rotateDirectionRight(int prevDir) {
		switch(prevDir)
		{
			case 1: 
			{
				prevDir = 3;
				break;
			}					
			case 2:
			{
				prevDir = 4;
				break;
			}
			case 3:
			{
				prevDir = 2;
				break;
			}
			case 4: 
			{
				prevDir = 1;
				break;
			}
			default:
			{
				break;//don't change
			}
		}
		return prevDir;
	}
	
	/**
	 * Sprite angle in degrees for a direction code: 1 gives 0, 4 gives 90, 2 gives 180, 3 gives
	 * 270, and any other value 0.
	 */
	private int directionToAngle(final int dir) {
		int angle = 0;
		switch(dir)
		{
			case 2:
			{
				angle = 180;
				break;
			}
			case 3:
			{
				angle = 270;
				break;
			}
			case 4: 
			{
				angle = 90;
				break;
			}
			default:
			{
				break;
			}
		}
		return angle;
	}
	
	/**
	 * Flags car carId as reversing. decideMove's collision test and update use the flag when the
	 * car's halt ends, to try to back it out of the jam.
	 */
	private void markCarCrashed(int carId)
	{
		Car car = cars[carId];
		car.reversing = true;
		
		Log.d(TAG, "CRASHED CAR: " + carId);
		
		// If the crashed car was the last redirect target, activeCar is cleared and its
		// redirecting flag dropped.
		if(carId == activeCar)
		{		
			activeCar = -1;
			
			car.redirecting = false;
		}
	}
	
	/**
	 * Clears the car's cell reservations over the inner board only. Border cells never take
	 * reservations because cars do not enter them.
	 */
	private void clearCarVisited(int carId)
	{
		for (int i = 2; i < 9; i++)
		{
			for (int j = 2; j < 13; j++)
			{
				cells[i][j].visited[carId] = false;
			}
		}
	}	
	
	/**
	 * Returns the highest-indexed other active car whose main segment lies within 1.5 cells of
	 * this car's main segment, or -1. For example, cellSize 40 gives a 60-pixel radius. update
	 * uses it for the near-miss horn and flag.
	 */
	private int findNearbyCar(int mainCarId)
	{		
		int frontCarId = -1;
		
		Car mainCar = cars[mainCarId];
		
		int mainX = mainCar.x;
		int mainY = mainCar.y;
		
		for(int i = 0; i < MAX_CARS;i++)
		{
			Car checkCar = cars[i];
			
			if(i != mainCarId && checkCar.active)
			{
				int checkX = checkCar.x;
				int checkY = checkCar.y;
				
				// The distance is computed in integer pixels and truncated.
				int s = (int) Math.sqrt((mainY - checkY) * (mainY - checkY) + (mainX - checkX) * (mainX - checkX));
				if(s < (int)(cellSize * 1.5))
				{
					frontCarId = i;
				}
			}
		}
		
		return frontCarId;
	}
	
	/**
	 * Returns an active car whose sprite overlaps this car's sprite pixel for pixel, or -1. A
	 * cheap square test around both midpoints comes first, and only when the squares meet are
	 * rotated sprites compared with overlaps.
	 */
	private int findCollidingCar(int mainCarId)
	{
		int collidingCarId = -1;
		
		Car mainCar = cars[mainCarId];
		
		for(int other = 0; other < MAX_CARS;other++)
		{
			Car checkCar = cars[other];
			
			if(other != mainCarId && checkCar.active)
			{				
				// Centres come from the midpoint of front and rear, matching where drawCar draws
				// the body.
				int centreX = midpoint(carFronts[mainCarId].x, carRears[mainCarId].x);
				int centreY = midpoint(carFronts[mainCarId].y, carRears[mainCarId].y);
				
				int otherCentreX = midpoint(carFronts[other].x, carRears[other].x);
				int otherCentreY = midpoint(carFronts[other].y, carRears[other].y);
														
				// The square test uses side cellSize + 2*(cellSize/4). For example, cellSize 40
				// gives 60-pixel squares.
				int margin = cellSize / 4;
				int dim = cellSize;
				dim += margin * 2;
				Rect rect = new Rect(centreX - dim / 2, centreY - dim / 2, centreX - dim / 2 + dim, centreY - dim / 2 + dim);
				Rect rect2 = new Rect(otherCentreX - dim / 2, otherCentreY - dim / 2, otherCentreX - dim / 2 + dim, otherCentreY - dim / 2 + dim);
				boolean collision = Rect.intersects(rect, rect2);
				
				//refine collision after detecting its possibility
				if(collision)
				{
					// cachedAngle stores the angle of the cached rotated bitmap, so it is
					// rebuilt only after the car turns.
					if(mainCar.cachedAngle != mainCar.angle)
					{
						// Player cars use their own body sprite and every other car sprite 5, the
						// same choice drawCar makes for cars not in traffic.
						int sprite = mainCarId < carCount ? mainCarId : 5;					
						rotationMatrix.reset();
						rotationMatrix.setRotate(mainCar.angle);
						//recreate only for rotated
						rotatedCars[mainCarId] = Bitmap.createBitmap(carBitmaps[sprite], 0, 0, cellSize, cellSize, rotationMatrix, false);
						Log.d(TAG, "BITMAP CREATED FOR: " + mainCarId);
						
						mainCar.cachedAngle = mainCar.angle;
					}
					
					if(checkCar.cachedAngle != checkCar.angle)
					{
						//recreate only for rotated
						int otherSprite = other < carCount ? other : 5;
						rotationMatrix.reset();
						rotationMatrix.setRotate(checkCar.angle);
						rotatedCars[other] = Bitmap.createBitmap(carBitmaps[otherSprite], 0, 0, cellSize, cellSize, rotationMatrix, false);
						Log.d(TAG, "BITMAP CREATED FOR: " + other);
						
						checkCar.cachedAngle = checkCar.angle;
					}
					
					// A bitmap created with a rotation matrix is sized to the rotated bounds, so
					// each rectangle is re-centred on its own width and height.
					int rectX = centreX - rotatedCars[mainCarId].getWidth() / 2;
					int rectY = centreY - rotatedCars[mainCarId].getHeight() / 2;
					int rectX2 = otherCentreX - rotatedCars[other].getWidth() / 2;
					int rectY2 = otherCentreY - rotatedCars[other].getHeight() / 2;
					
					//check again with bitmaps					
					if(overlaps(rotatedCars[mainCarId], rectX, rectY, rotatedCars[other], rectX2, rectY2))
					{	
						collidingCarId = other;
						break;
					}
				}													
			}
		}
		
		return collidingCarId;
	}
	
	/**
	 * Treats alpha above 16 as solid, so faint anti-aliased edges do not count as contact.
	 */
	private static boolean isOpaque(final int color) {
		return Color.alpha(color) > 0x10;
	}
		
	/**
	 * Clears every path entry of the car over the inner board and its own current pathX/pathY.
	 * Touch-down calls it so each new drag starts from an empty route.
	 */
	private void resetCarPath(int nearCarId)
	{
		//erase all of car's path to reset
		for (int i2 = 2; i2 < 9; i2++)
		{
			for (int j2 = 2; j2 < 13; j2++)
			{
				cells[i2][j2].pathX[nearCarId] = -1;
				cells[i2][j2].pathY[nearCarId] = -1;
			}
		}
		// pathY on the car itself is only cleared here. placeCar resets pathX alone.
		Car car = cars[nearCarId];
		car.pathX = -1;
		car.pathY = -1;
	}
		
	/**
	 * Statuses cars can drive into: 0 road, 2 passenger, 3 slow road, 4, 6 parking, 7 signal and 8
	 * road. Blocks (1, 5) and unconverted markers are excluded.
	 */
	private boolean isPassableExit(int type) {
		return type == 0 
			|| type == 2
			|| type == 3
			|| type == 4
			|| type == 6 
			|| type == 7
			|| type == 8;
	}
	
	/**
	 * Direction code for the dominant axis from (tx,ty) to (ttx,tty), with ties going to the
	 * vertical axis, or 0 for the same point. For example, a move of (6,-5) gives 4, while (5,-5)
	 * gives 1.
	 */
	private int directionBetween(final int tx, final int ty, final int ttx, final int tty)
	{
		int dir = 0;
		if(tx != ttx || ty != tty)
		{
			// The comparison is strict, so only a clearly larger horizontal movement counts as
			// horizontal.
			if (abs(tx - ttx) > abs(ty - tty))
			{
				if (ttx > tx)
				{
					dir = 4;
				}
				else
				{
					dir = 3;
				}
			}
			else
			{
				if (tty > ty)
				{
					dir = 2;
				}
				else
				{
					dir = 1;
				}
			}
		}
		return dir;
	}
	
	/**
	 * Returns the neighbouring cell in direction `type` without bounds checks, so callers must
	 * keep (tx,ty) inside the border. A type outside 1..4 returns the cell itself.
	 */
	private RouteState getNeighborCell(final int tx, final int ty, final int type)
	{	
		// The default covers type 0, which callers use for "no direction".
		RouteState cell = cells[tx][ty];
		switch(type)
		{
			case 1: 
			{
				cell = cells[tx][ty - 1];
				break;						
			}					
			case 2:
			{
				cell = cells[tx][ty + 1];
				break;
			}
			case 3:
			{
				cell = cells[tx - 1][ty];
				break;						
			}
			case 4: 
			{
				cell = cells[tx + 1][ty];
				break;
			}
			default:
			{
				break;
			}
		}
		
		return cell;		
	}
	
	/**
	 * Grid coordinates of the neighbour in direction `type`, as a new Point. It may lie outside
	 * the grid, since no array is read.
	 */
	private Point getNeighborPoint(final int tx, final int ty, final int type)
	{	
		int rx = tx;
		int ry = ty;			
		
		switch(type)
		{
			case 1: 
			{
				ry = ty - 1;
				break;						
			}					
			case 2:
			{
				ry = ty + 1;
				break;
			}
			case 3:
			{
				rx = tx - 1;
				break;						
			}
			case 4: 
			{
				rx = tx + 1;
				break;
			}
			default:
			{
				break;
			}
		}		
		
		return new Point(rx, ry);		
	}
	
	/**
	 * Pixel point in the middle of the edge of cell (tx,ty) that a car leaves through in direction
	 * type. Top and left edges use the pixel just outside the cell (-1). For example, cellSize 40,
	 * cell (3,4) and type 1 give (140, 159), and type 0 gives (0,0).
	 */
	private Point getEdgePoint(final int tx, final int ty, final int type)
	{	
		int rx = 0;
		int ry = 0;			
		
		switch(type)
		{
			case 1: 
			{
				rx = tx * cellSize + cellSize / 2;
				// The -1 puts the leg end one pixel into the next cell, so the straight step in
				// moveCar reaches it exactly after moving a whole cell.
				ry = ty * cellSize - 1;
				break;						
			}					
			case 2:
			{
				rx = tx * cellSize + cellSize / 2;
				ry = (ty + 1) * cellSize;
				break;
			}
			case 3:
			{
				rx = tx * cellSize - 1;
				ry = ty * cellSize + cellSize / 2;
				break;						
			}
			case 4: 
			{
				rx = (tx + 1) * cellSize;
				ry = ty * cellSize + cellSize / 2;
				break;
			}
			default:
			{
				break;
			}
		}		
		
		return new Point(rx, ry);		
	}
		
	/**
	 * Writes a cell status, storing every passenger state as 2. Cars only need to know that a
	 * passenger is there, and the detailed state lives on the Passenger.
	 */
	private void setCellStatus(final int tx, final int ty, final int type)
	{	
		// This list matches the statuses that tryAssignPassenger, drawPassenger and update use
		// while a passenger occupies a cell.
		if(type == 107
				|| type == 102
				|| type == 108 
				|| type == 119
				|| type == 120
				|| type == 109
				|| type == 110)
		{
			//passenger states are stored as one cell state
			cells[tx][ty].status = 2;			
		}
		else
		{
			cells[tx][ty].status = type;
		}
	}
	
	/**
	 * Places passenger targetPassenger on cell (x,y) with its side, timer, status and a random
	 * type. It does not set active, the cell status or passengerIndex, so callers do that.
	 */
	private void assignPassengerToCell(int targetPassenger, int x, int y)
	{
		Passenger passenger = passengers[targetPassenger];
		
		passenger.cellX = x;
		passenger.cellY = y;
		
		// On horizontal road (image 100) the passenger stands on side 1, and otherwise on side 3.
		if(cells[x][y].imageIndex == 100)
		{
			passenger.side = 1;
		}
		else
		{
			passenger.side = 3;
		}
		
		if(!passenger.isFare)
		{
			// Fare passengers count from fareWaitTime, others from dwellTime.
			passenger.count = dwellTime;
		}
		else
		{
			passenger.count = fareWaitTime;
		}
			
		if(passenger.isFare)
		{
			passenger.status = 109;
		}
		else
		{
			passenger.status = 102;
		}
		
		// Type 0..3 picks one of the MAX_DRIVERS sprite sets in passengerSprites.
		passenger.type = new Random().nextInt(4);
	}
	
	/**
	 * Applies a drag's new direction reverseDirection to car nearCarId. It writes the turn into
	 * the car's current cell for activeCar, and when the exit changes it re-lays the car through
	 * layoutSegments. A U-turn can also mark the cell behind, using detourDir (-1 means straight
	 * back). Afterwards the car is halted for a red light, returned to its old halt if parked, or
	 * released.
	 */
	private void redirectCar(final int nearCarId, int reverseDirection, int detourDir) {
		
		Car nearCar = cars[nearCarId];											
		
		int direction;
		int outgoing;
		
		// Which fields hold the incoming and the outgoing direction depends on whether the
		// car is mid-turn.
		if(!nearCar.turning)
		{
			// Before a leg end, direction is the heading into the current cell and nextDirection
			// the planned exit. Just after a leg end (turning), those have shifted to
			// previousDirection and direction.
			direction = nearCar.direction;			
			
			outgoing = nearCar.nextDirection;								
		}
		else
		{
			direction = nearCar.previousDirection;
		
			outgoing = nearCar.direction;
		}
					
		// Saved because layoutSegments resets the halt state, and a parked car must keep waiting
		// for its riders.
		boolean wasHalted = nearCar.halted;
		int savedHaltTime = nearCar.haltTime; 
		
		//change only when directions differ
		if(reverseDirection != outgoing)
		{
			// The car is re-laid to the same number of pixels into the cell, so the change does
			// not make it jump.
			int progress = nearCar.legProgress;
			
			Log.d(TAG, "REDIR FROM: " + direction);
			Log.d(TAG, "CARBOX: " + nearCar.cellX + "/" + nearCar.cellY);
			
			boolean curving = nearCar.curving;
			
			// The new direction is not straight back.
			if(reverseDirection != reverse(direction))
			{//not a U-turn
				Log.d(TAG, "GO ON (2) " + progress);
									
				// The new exit and the arrival heading are stored as the cell's path entry, which
				// decideMove reads when the re-laid car arrives again.
				cells[nearCar.cellX][nearCar.cellY].pathX[activeCar] = reverseDirection;
				cells[nearCar.cellX][nearCar.cellY].pathY[activeCar] = direction;
				Log.d(TAG, "PATH INSERTED INTO CARBOX: " + reverseDirection);
				// Starting one cell back means layoutSegments' decideMove reads the new entry of
				// the current cell as the cell ahead, so the car immediately curves the new way.
				Point front = getNeighborPoint(nearCar.cellX, nearCar.cellY, reverse(direction));
				Log.d(TAG, "BACK TO: " + front.x + "/" + front.y);
				layoutSegments(activeCar, front.x, front.y, direction, progress);	
				
				if(!demoMode)
				{
					playSound(popSound);
				}
				
				RouteState cell = cells[nearCar.cellX][nearCar.cellY];
				
				// The lamp is read through the cell's signalIndex before the status is checked.
				// For cells that are not signals, the red halt only applies when the status test
				// also passes.
				TrafficSignal signal = trafficSignals[cell.signalIndex];
				
				if(cell.status == 7 && signal.state == TrafficSignal.SignalState.RED)
				{
					nearCar.haltTime = signal.count;
					nearCar.halted = true;
				}
				else if (nearCar.parked)
				{
					nearCar.halted = wasHalted;
					nearCar.haltTime = savedHaltTime;
				}						
				else
				{
					nearCar.haltTime = 0;
					nearCar.halted = false;
				}										
			}
			else
			{
				//U-turn
				cells[nearCar.cellX][nearCar.cellY].pathX[activeCar] = reverse(direction);
				// For a U-turn both entries point back the way the car came.
				cells[nearCar.cellX][nearCar.cellY].pathY[activeCar] = reverse(direction);
				Log.d(TAG, "PATH INSERTED INTO CARBOX: " + reverse(direction));
				
				// detourDir 0 leaves the cell behind alone. Any other value also writes a path
				// entry into the cell behind, so after turning around the car follows it.
				if(detourDir != 0)
				{
					if(detourDir == -1)
					{
						detourDir = reverse(direction);
					}					
					
					Point backCell = getNeighborPoint(nearCar.cellX, nearCar.cellY, reverse(direction));
					cells[backCell.x][backCell.y].pathX[activeCar] = detourDir;
					cells[backCell.x][backCell.y].pathY[activeCar] = reverse(direction);
					Log.d(TAG, "PATH INSERTED INTO BACKBOX: " + detourDir);
				}

				// The car is re-laid from the cell it was about to enter, heading back, so after
				// the move it travels through its current cell in reverse.
				Point aheadCell = getNeighborPoint(nearCar.cellX, nearCar.cellY, outgoing);
				Log.d(TAG, "CURVE: " + curving);
				Log.d(TAG, "CC: " + progress);
				
				Log.d(TAG, "END OF BOX: " + nearCar.turning);
				
				//remaining length depends on whether the car is in a curve
				int steps;
				if(curving)
				{	
					// Remaining pixels to the end of the current cell or curve, e.g. cellSize 40
					// and legProgress 15 give 26, and carLength is added on top.
					steps = (curveLength + 1) - progress;
				}
				else
				{
					// curveLength, measured once in initialize, replaces cellSize when the car was
					// on a curve.
					steps = (cellSize + 1) - progress;
				}
				
				Log.d(TAG, "REVERSE (2) " + steps + " + " + carLength);
				Log.d(TAG, "BACK TO: " + aheadCell.x + "/" + aheadCell.y);
				// Adding carLength moves the main segment a full car length further, so that after
				// re-laying the car faces back along the cell.
				layoutSegments(activeCar, aheadCell.x, aheadCell.y, reverse(outgoing), steps + carLength);
				
				if(!demoMode)
				{
					playSound(skid3Sound);
				}
				
				RouteState cell = cells[nearCar.cellX][nearCar.cellY];
				
				TrafficSignal signal = trafficSignals[cell.signalIndex];
				
				if(cell.status == 7 && signal.state == TrafficSignal.SignalState.RED)
				{
					nearCar.haltTime = signal.count;
					nearCar.halted = true;
				}
				else if (nearCar.parked)
				{
					nearCar.halted = wasHalted;
					nearCar.haltTime = savedHaltTime;
				}
				else
				{
					nearCar.haltTime = 0;
					nearCar.halted = false;
				}
			}
			
			Log.d(TAG, "CARBOX: " + nearCar.cellX + "/" + nearCar.cellY);
			
			Log.d(TAG, "CAR HALTED: " + nearCar.halted);
		}
		else
		{					
			// Same exit as before, so only the path entry is rewritten and the car keeps moving
			// undisturbed.
			cells[nearCar.cellX][nearCar.cellY].pathX[activeCar] = reverseDirection;
			cells[nearCar.cellX][nearCar.cellY].pathY[activeCar] = direction;
			Log.d(TAG, "PATH INSERTED INTO CARBOX: " + reverseDirection);
			Log.d(TAG, "NO CHANGE IN DIR");
			Log.d(TAG, "CARBOX: " + nearCar.cellX + "/" + nearCar.cellY);
			if(!demoMode)
			{
				playSound(popSound);
			}
		}
		
	}
	
	/**
	 * Opposite direction code: 1↔2 and 3↔4. Codes 0 and -1 come back unchanged, which lets callers
	 * pass empty path values.
	 */
	private int reverse(int direction) {
		return rotateDirectionLeft(rotateDirectionLeft(direction));
	}
	
	/**
	 * Lazily creates the single board. The check is not synchronized, so the first call should
	 * come from the thread that owns the board, which also needs a Looper for the Handler.
	 */
	public static CarpoolBoard getInstance()
	{
		return instance == null ? instance = new CarpoolBoard() : instance;
	}

	// CONSTANTS	
	
	private static final int MAX_CARS = 6;
	/**
	 * Number of driver colours. It sizes the path colours, passenger sprite types and arrow sets,
	 * and only cars below it have path images.
	 */
	private static final int MAX_DRIVERS = 4;
	
	/**
	 * First index of the road images in cellBitmaps. setupLevel's imageIndex values 100..124 and
	 * drawCell's special statuses 111..116 land in this range.
	 */
	private static final int CELL_ROAD = 100;
	
	/**
	 * Column of the first road texture in the road sheet.
	 */
	private static final int TEX_ROAD = 0;

/**
 * Direction the current drag committed to, waiting to be applied. finishDrag and the move handler
 * pass it to redirectCar and then clear it.
 */
private int carDir;
private boolean carSelected;
/**
 * Set when a tutorial stage-1 drag ends before it recorded a move.
 */
private boolean redirectPending;
/**
 * Set by winRound.
 */
public boolean roundStarted;
/**
 * pathPieces holds the four drawn path shapes per colour, built in initialize and turned into
 * pathBitmaps by loadBitmaps. elementImages holds three 240-pixel images returned by getImage.
 */
private Bitmap[] pathPieces, elementImages;
/**
 * The move recorded in tutorial learn stage 1, which finishDrag replays through redirectCar.
 */
private int replayDir, replayTurn;

// sound ids
public int swatchSound, buckSound, goalSound;
// sounds
public int customerSound;
/**
 * Sample ids loaded in initialize. passengerLeavingSound and ohOhSound load the same resource.
 */
public int xylo4Sound;
public int passengerLeavingSound;
public int ascendingBonkSound;
public int fanfareSound, attentionSound;

///////////////////////////////////////////////////////////////////////////////////

// READ IMAGES FROM RESOURCES

private void loadBitmaps() {
	
	// Builds every bitmap array from the raw resources, scaled to cellSize. It needs cellSize,
	// context and pathPieces from initialize and rotationMatrix from the constructor.
	BitmapFactory.Options options = new BitmapFactory.Options();		
	Matrix matrix = new Matrix();
	int tileCount;
	int cusSize;
	
	// Resources are decoded at their stored size and then scaled explicitly to cellSize multiples,
	// so density scaling does not change the slicing maths.
	options.inScaled = false;
	// inPurgeable and inInputShareable are deprecated hints that newer Android versions ignore.
	options.inPurgeable = true;        
	options.inInputShareable = true; 		
	
	// load tileset #1
	
	cellBitmaps = new Bitmap[125];
	
	// The first tile sheet is scaled to exactly 50 tiles of cellSize, whatever its stored width,
	// so it must hold 50 tiles.
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_tiles, options);
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, cellSize * 50, cellSize, false);
	
	// Slots 0..49 line up with the first 50 TileType ordinals that setupLevel and drawCellTiles
	// use.
	for (int i=0; i < 50; i++)
	{
		cellBitmaps[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i, 0, cellSize, cellSize);
	}
	
	// load tileset #2
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_tiles2, options);
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, cellSize * 50, cellSize, false);
	
	for (int i=0; i < 50; i++)
	{
		cellBitmaps[50 + i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i, 0, cellSize, cellSize);
	}
	
	// road tiles, with rotated and mirrored variants
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_road_tiles, options);
	
	// The number of square tiles is taken from width/height, so the sheet is assumed to be one row
	// of square tiles.
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();
	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);
	
	// Road images: 100 and 101 are the straights, 102..105 corners, 106..109 three-way pieces, 110
	// the crossing, 111..116 drawCell's parking, slow-road and signal variants, and 117..124 the
	// block edges.
	cellBitmaps[CELL_ROAD] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD), 0, cellSize, cellSize);
	
	// set* calls replace the matrix instead of adding to it, so each variant below is one fresh
	// rotation or flip of its source tile.
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 1] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD], 0, 0, cellSize, cellSize, matrix, false);	
	
	cellBitmaps[CELL_ROAD + 2] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 1), 0, cellSize, cellSize);		
	
	// Corners come from one texture: as is (102), flipped vertically (103), flipped both ways
	// (104) and flipped horizontally (105).
	matrix.setScale(1,-1);
	
	cellBitmaps[CELL_ROAD + 3] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);			
	
	matrix.setScale(-1,-1);
	
	cellBitmaps[CELL_ROAD + 4] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);		
	
	matrix.setScale(-1,1);
	
	cellBitmaps[CELL_ROAD + 5] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);			
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 6] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 2), 0, cellSize, cellSize);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 7] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);			
	
	matrix.setRotate(180);
	
	cellBitmaps[CELL_ROAD + 8] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);	
	
	matrix.setRotate(270);
	
	cellBitmaps[CELL_ROAD + 9] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);				
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 10] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 3), 0, cellSize, cellSize);	
	
	// Tiles 111/112 are one texture and its 90° turn. drawCell picks them by column parity for
	// parking cells.
	cellBitmaps[CELL_ROAD + 11] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 4), 0, cellSize, cellSize);
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 12] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 11], 0, 0, cellSize, cellSize, matrix, false);	
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 13] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 5), 0, cellSize, cellSize);	
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 14] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 13], 0, 0, cellSize, cellSize, matrix, false);					
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 15] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 6), 0, cellSize, cellSize);	
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 16] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 15], 0, 0, cellSize, cellSize, matrix, false);		
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 17] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 7), 0, cellSize, cellSize);	
	
	cellBitmaps[CELL_ROAD + 18] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 8), 0, cellSize, cellSize);	
	
	matrix.setRotate(180);
	
	cellBitmaps[CELL_ROAD + 19] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);	
	
	matrix.setRotate(270);
	
	cellBitmaps[CELL_ROAD + 20] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 21] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);	
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 22] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 9), 0, cellSize, cellSize);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 23] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 22], 0, 0, cellSize, cellSize, matrix, false);					
	
	cellBitmaps[CELL_ROAD + 24] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 10), 0, cellSize, cellSize);	
	
	// build the path textures from the drawn path pieces, 11 per color
	
	pathBitmaps = new Bitmap[44];
	
	// Per colour i, the four drawn pieces become eleven images: two straights, four arcs, four
	// half lines and the dot. drawCarPath relies on this order.
	for (int i=0; i < MAX_DRIVERS; i++) {		
		
		// createBitmap(Bitmap) returns an immutable bitmap with the same pixels as its source.
		pathBitmaps[i * 11 + 0] = Bitmap.createBitmap(pathPieces[i * 4 + 0]);
		
		matrix.setRotate(90);
		
		pathBitmaps[i * 11 + 1] = Bitmap.createBitmap(pathPieces[i * 4 + 0], 0, 0, cellSize, cellSize, matrix, false);					
		
		pathBitmaps[i * 11 + 2] = Bitmap.createBitmap(pathPieces[i * 4 + 1]);
		
		matrix.setScale(1,-1);
		
		pathBitmaps[i * 11 + 3] = Bitmap.createBitmap(pathPieces[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);					
		
		matrix.setScale(-1,-1);
		
		pathBitmaps[i * 11 + 4] = Bitmap.createBitmap(pathPieces[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);	
		
		matrix.setScale(-1,1);
		
		pathBitmaps[i * 11 + 5] = Bitmap.createBitmap(pathPieces[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);					
		
		// Half lines: 6 points right, 7 down, 8 left and 9 up (7 flipped vertically).
		pathBitmaps[i * 11 + 6] = Bitmap.createBitmap(pathPieces[i * 4 + 2]);
		
		matrix.setRotate(90);
		
		pathBitmaps[i * 11 + 7] = Bitmap.createBitmap(pathPieces[i * 4 + 2], 0, 0, cellSize, cellSize, matrix, false);					
		
		matrix.setScale(-1,1);
		
		pathBitmaps[i * 11 + 8] = Bitmap.createBitmap(pathPieces[i * 4 + 2], 0, 0, cellSize, cellSize, matrix, false);					
		
		matrix.setScale(1,-1);
		
		pathBitmaps[i * 11 + 9] = Bitmap.createBitmap(pathBitmaps[i * 11 + 7], 0, 0, cellSize, cellSize, matrix, false);			
		
		// The dot marks where a drawn path ends.
		pathBitmaps[i * 11 + 10] = Bitmap.createBitmap(pathPieces[i * 4 + 3]);
				
	}
	
	// cut the g_custs sheet, trimmed by a sixth on each side, in four orientations
	
	cusSize = cellSize + cellSize / 4;
	// Passenger sprites are cut from tiles 25% larger than a cell with a sixth trimmed off each
	// side. For example, cellSize 48 gives cusSize 60, padding 10 and 40-pixel sprites.
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_custs, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cusSize, cusSize, false);	
	passengerSprites = new Bitmap[4 * MAX_DRIVERS];
	// passengerSprites index type*4 + side-1: side 1 is the tile as drawn, 2 its vertical flip, 3
	// a 270° turn and 4 a 90° turn.
	int padding = cusSize/6;
	for (int i=0; i < MAX_DRIVERS; i++) {
		passengerSprites[i * 4 + 0] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2));
		matrix.setScale(1,-1);
		passengerSprites[i * 4 + 0 + 1] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);
		matrix.setRotate(270);
		passengerSprites[i * 4 + 0 + 2] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);
		matrix.setRotate(90);
		passengerSprites[i * 4 + 0 + 3] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);		
	}	
	// Arrows come from the g_custs tiles after the passenger types.
	arrowSprites = new Bitmap[MAX_DRIVERS];
	for (int i=0; i < MAX_DRIVERS; i++)
	{
		arrowSprites[i] = Bitmap.createBitmap(backgroundBitmap, (i + MAX_DRIVERS) * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2));		
	}
	
	// read in sprite sheet
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_sprites, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);	
	// carBitmaps length is the sheet's tile count. drawCar indexes up to 8 and findCollidingCar up
	// to 5.
	carBitmaps = new Bitmap[tileCount];
	for (int i=0; i < tileCount; i++)
	{
		carBitmaps[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i,0, cellSize,cellSize);		
	}
	
	// read in extra sprite sheet
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_extras, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);	
	// extraSprites length is the sheet's tile count, so indexes used elsewhere must stay below it.
	extraSprites = new Bitmap[tileCount];
	for (int i=0; i < tileCount; i++)
	{
		extraSprites[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i,0, cellSize,cellSize);		
	}	
	
	// game element bitmaps, 240x240 each, unscaled
	
	elementImages = new Bitmap[3];
	// These images are not scaled, so callers of getImage receive 240-pixel squares.
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_game_element, options);	
	for (int i=0; i < 3; i++)
	{
		elementImages[i] = Bitmap.createBitmap(backgroundBitmap, 240 * i, 0, 240, 240);		
	}	
	
	// unrotated copies of the first sprite
	
	rotatedCars = new Bitmap[MAX_CARS];
	// Seeds each car's rotation cache with an unrotated copy. findCollidingCar rebuilds an entry
	// whenever that car's angle differs from cachedAngle, which placeCar sets to -1.
	for (int i=0; i < MAX_CARS; i++)
	{
		rotationMatrix.reset();
		rotationMatrix.setRotate(0);
		rotatedCars[i] = Bitmap.createBitmap(carBitmaps[0], 0, 0, cellSize, cellSize, rotationMatrix, false);
	}
}

///////////////////////////////////////////////////////////////////////////////

private void winRound()
{
	
	// Ends the round as won. running goes false at once, so update stops moving cars and counting
	// time from the next frame.
	playPrioritySound(dropoffSound);
	
	roundOver = true;
	flashTimer = 0;
	running = false;
	roundWon = true;
	roundStarted = true;
	
}

///////////////////////////////////////////////////////////////////////////////

private void finishDrag()
{
	
	// Ends the current drag. A committed but unapplied carDir is applied through redirectCar
	// before the car is deselected, so a released drag still takes effect.
	carSelected = false;
	
	// carDir is 0 when the drag never chose a new direction or the move handler already applied
	// it.
	if (carDir != 0)
	{
		redirectCar(carIndex, carDir, 0);
	}
	
	// Clearing selected lets update move the car and its segments again.
	cars[carIndex].selected = false;
	
	// In tutorial learn stage 1 the drag only recorded a move. It is replayed here and the
	// tutorial advances to stage 2, or redirectPending is set if nothing was recorded.
	if ((tutorialMode) && (learnStage == 1))
	{
		if (canRedirect)
		{
			// apply the stored move for this learn stage
			
			redirectCar(carIndex, replayDir, replayTurn);						
			boardState = GameEvent.CAR_REDIRECTED;
			learnStage = 2;
			Log.d(TAG, "LEARN STAGE: " + learnStage);
		} else {
			redirectPending = true;
		}
	}	
		
}

///////////////////////////////////////////////////////////////////////////////

public void initialize(int w, int h, Context whichContext)
{
	
	// Must run once before reset, loadLevel or update. It fixes cellSize and every pixel measure
	// derived from it, builds the bitmaps and sounds, and allocates cars, cells, passengers and
	// lamps.
	context = whichContext;
	
	width = w;
	height = h;
	
	// Taller screens (ratio at least 1.6) fit 8 cells across, and others 9 cells plus 2%. For
	// example, 1080x1920 (ratio 1.78) gives 135, and 720x1080 (ratio 1.5) gives 80 + 1 = 81.
	float ratio = (float)h/w;
	
	Log.d(TAG,"DISPLAY RATIO: " + ratio);
	
	if (ratio >= 1.6f)
		cellSize = (width / 8);
	else
	{
		cellSize = (width / 9);
		cellSize +=  (cellSize/50); // extra 2%
	}
	
	// cellSize is kept even so that cellSize/2 is an exact centre. The examples above become 136
	// and 82.
	if ((cellSize % 2) != 0)
	{
		cellSize++;
	}
	
	Log.d(TAG,"BOXSIZE: " + cellSize);
	
	// For example, width 1080 and cellSize 136 give boardX (1080 - 952)/2 = 64.
	boardX = (width - (7 * cellSize)) / 2;
	boardY = cellSize;
	
	// With cellSize 136: shadowOffset 12, carLength 133, moveSpeedB 40.
	shadowOffset = (int)(cellSize * 0.09);
	carLength = (int)(cellSize * 0.98);
	moveSpeedB = (int)(cellSize * 0.3);
	
	// Screen-sized target for setupLevel's static board picture. draw copies it each frame.
	background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	// Three pixels larger than a cell so that the circle and moveCar's one-pixel look-ahead stay
	// inside the bitmap.
	markerBitmap = Bitmap.createBitmap(cellSize+1+2, cellSize+1+2, Bitmap.Config.ARGB_8888);
	canvas = new Canvas(markerBitmap);
	markerPaint = new Paint();
	markerPaint.setColor(Color.GREEN);
	markerPaint.setStyle(Paint.Style.STROKE);
	// Because cellSize is even, (cellSize+1)/2 equals cellSize/2, so the circle has radius
	// cellSize/2 and centre cellSize/2+2 in both axes.
	canvas.drawCircle(((cellSize+1)/2)+2, ((cellSize+1)/2)+2, (cellSize+1)/2, markerPaint);
	markerPaint.setStyle(Paint.Style.FILL);			
	
	Typeface fontTypeface = Typeface.createFromAsset(whichContext.getAssets(),"fonts/lobster.otf");	
	
	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	textPaint.setTypeface(fontTypeface);
	textPaint.setTextSize(cellSize);
	textPaint.setColor(Color.WHITE);
	textPaint.setStyle(Paint.Style.FILL);			
	
	shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	shadowPaint.setTypeface(fontTypeface);
	shadowPaint.setTextSize(cellSize);
	shadowPaint.setColor(Color.parseColor("#55000000"));
	shadowPaint.setStyle(Paint.Style.FILL);		
	
	bgPaint = new Paint();
	bgPaint.setColor(Color.parseColor("#97AB0B"));
	bgPaint.setStyle(Paint.Style.FILL);				
	
	pathPaint = new Paint();
	pathPaint.setStyle(Paint.Style.STROKE);
	pathPaint.setStrokeCap(Paint.Cap.ROUND);
	pathPaint.setStrokeWidth(cellSize / 6);
	
	// four drawn path pieces per color: full line, quarter circle, half line, dot
	
	pathPieces = new Bitmap[4 * MAX_DRIVERS];
	
	for (int i=0; i < MAX_DRIVERS; i++)
	{
		// Alpha 0xCC makes path strokes slightly see-through over the road.
		pathPaint.setColor(Color.parseColor("#CC" + HEX_COLORS[i]));
		// Piece 0 is a full horizontal line through the cell centre.
		pathPieces[i * 4] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(pathPieces[i * 4]);
		canvas.drawLine(0, cellSize / 2, cellSize, cellSize / 2, pathPaint);

		pathPieces[i * 4 + 1] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(pathPieces[i * 4 + 1]);
		// A circle centred on the top-right corner shows only its quarter arc inside the cell,
		// which is the corner piece.
		canvas.drawCircle(cellSize, 0.0f, cellSize / 2, pathPaint);

		RectF arcLeft = new RectF(cellSize / 2, -cellSize / 2, cellSize / 2 + cellSize, cellSize / 2);

		pathPieces[i * 4 + 2] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(pathPieces[i * 4 + 2]);						
		// Piece 2 is the half line from the centre to the right edge, used where a path starts or
		// ends in a cell.
		canvas.drawLine(cellSize / 2, cellSize / 2, cellSize, cellSize / 2, pathPaint);

		pathPieces[i * 4 + 3] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(pathPieces[i * 4 + 3]);		
		markerPaint.setColor(Color.parseColor("#FF" + HEX_COLORS[i]));
		// Piece 3 is an opaque dot of radius cellSize/5 in the colour of the path.
		canvas.drawCircle(cellSize / 2, cellSize / 2, cellSize / 5, markerPaint);		
	}	
	
	// loadBitmaps must run after the loop above, because it builds pathBitmaps by copying and
	// rotating the pathPieces drawn there. It also needs cellSize and context, which are
	// set earlier in this method.
	loadBitmaps();				
	
	if (!isAutoSolve) {
		
		// Up to 9 streams play at once. Each load returns the sample id kept in the matching
		// field.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		swatchSound = soundPool.load(this.context, R.raw.s_swatch, 1);
		buckSound = soundPool.load(this.context, R.raw.s_buck, 1);
		humpaSound = soundPool.load(this.context, R.raw.s_humpa, 1);
		goalSound = soundPool.load(this.context, R.raw.s_yuyu, 1);
		skid3Sound = soundPool.load(this.context, R.raw.s_skid3, 1);
		
		crashSound = soundPool.load(this.context, R.raw.s_crash, 1);
		
		popSound = soundPool.load(this.context, R.raw.s_pop, 1);
		customerSound = soundPool.load(this.context, R.raw.s_klack, 1);
		floopSound = soundPool.load(this.context, R.raw.s_floop, 1);
		alarmShortSound = soundPool.load(this.context, R.raw.s_alarm_short, 1);
		glurbsSound = soundPool.load(this.context, R.raw.s_glurbs, 1);  
		fanfare3Sound = soundPool.load(this.context, R.raw.s_fanfare3, 1);
		
		xylo1Sound = soundPool.load(this.context, R.raw.s_xylo1, 1);
		xylo4Sound = soundPool.load(this.context, R.raw.s_xylo4, 1);
		gigglesShortSound = soundPool.load(this.context, R.raw.s_giggles_short, 1);
		
		attention3Sound = soundPool.load(this.context, R.raw.s_attention3, 1);
		
		passengerLeavingSound = soundPool.load(this.context, R.raw.s_o_oh, 1);
		dropoffSound = soundPool.load(this.context, R.raw.s_wurr, 1);
		xylo15Sound = soundPool.load(this.context, R.raw.s_xylo15, 1);
		ohOhSound = soundPool.load(this.context, R.raw.s_o_oh, 1);
		
		tingSound = soundPool.load(this.context, R.raw.s_ting, 1);
		fareTokenSound = soundPool.load(this.context, R.raw.s_qupp, 1);
		quppSound = soundPool.load(this.context, R.raw.s_qupp, 1);
		
		ascendingBonkSound = soundPool.load(this.context, R.raw.s_ascending_bonk_gliss, 1);
		
		fanfareSound = soundPool.load(this.context, R.raw.s_fanfare, 1);
		
		carHornSound = soundPool.load(this.context, R.raw.s_car_horn, 1);
		
		attentionSound = soundPool.load(this.context, R.raw.s_attention, 1);				
		xylo1aSound = soundPool.load(this.context, R.raw.s_xylo1a, 1);		
		soundPool.play(swatchSound, 0, 0, 1, -1, 1);				
	}
	
	// Every car index gets three Car objects with the same index. Lanes are assigned later by
	// placeCar.
	cars = new Car[MAX_CARS];
	carFronts = new Car[MAX_CARS];
	carRears = new Car[MAX_CARS];
	
	for (int i=0; i < MAX_CARS; i++)
	{
		cars[i] = new Car(i);
		carFronts[i] = new Car(i);
		carRears[i] = new Car(i);
	}	
	
	// Eight start slots with preallocated Points, enough for the seven markers of the largest
	// layouts.
	startPoints = new Point[8];
	startDirections = new int[8];
	
	for (int i=0; i < startPoints.length; i++) {
		startPoints[i] = new Point();		
	}	
	
	// Four hole slots, preallocated because setupLevel writes their x and y.
	holes = new Point[4];
	
	for (int i=0; i < holes.length; i++) {
		holes[i] = new Point();		
	}		
	
	// 11 columns by 15 rows, indexed cells[x][y], each preallocated because setupLevel and every
	// loop read fields without null checks.
	cells = new RouteState[11][15];
	
	for (int i=0; i < 11; i++) {
		for (int j=0; j < 15; j++) {
			cells[i][j] = new RouteState();
		}
		
	}
	    
	// There is one Passenger per slot, so MAX_PASSENGERS entries.
	passengers = new Passenger[MAX_PASSENGERS];
	
	for (int i=0; i < passengers.length; i++) {
		passengers[i] = new Passenger();	
	}		
	
	// Ten lamps, the bound for setupLevel's signal scan and for the signal loops in update, draw
	// and reset.
	trafficSignals = new TrafficSignal[10];
	
	for (int i=0; i < trafficSignals.length; i++) {		
		trafficSignals[i] = new TrafficSignal();		
	}		
	
	levelIndex = 30;
	
	// moveCount stays 1 and is passed as startCarMove's targetCurveX argument.
	moveCount = 1;
	
	// place a dummy car to measure the length of a curve
	
	placeCar(cars[0], 1, 1, 2.0, 1, 3, 0, false);
	
	// A turn from heading 3 to 2 is set up on the border cell, and moveCar in pause mode runs it
	// to the end of the curve without calling decideMove.
	cars[0].nextDirection = 2;
	enterNextCell(cars[0]);
	// The returned pass count is the length of one curve in pixels. redirectCar uses it to re-lay
	// a car that was mid-curve. cars[0] stays active until reset or loadLevel clear it.
	curveLength = moveCar(cars[0], -1);
	Log.d(TAG,"CURVE_LEN: " + curveLength + "/ BOXSIZE: " + cellSize);	
}

///////////////////////////////////////////////////////////////////////////////

    private static final int MAX_PASSENGERS = 31;

    /**
     * A threshold on the timeLeft countdown. Crossing it downward plays attentionSound and sets
     * timeWarning once.
     */
    private static final int WARNING_TIME = 15000;

    /**
     * Countdown in ms while isTimerActive is set. draw shows it as minutes and seconds.
     */
    private int timeLeft;

    /**
     * Ms of running time since start or restartLevel. The move handler compares fingerDownTime
     * with it to detect a still finger.
     */
    private int elapsedTime;

    private int cars2Number;

    /**
     * Score a level must reach. The goal sound plays when a delivery crosses it, and timed levels
     * are won by reaching it.
     */
    private int targetScore;

    private boolean isBonusReady;

    /**
     * True for timed levels. When false, draw shows remaining deliveries instead of a clock.
     */
    private boolean isTimerActive;

    // the number of passengers delivered
    private int deliveredCount;

    /**
     * Compared with elapsedTime to detect a finger held still during a drag.
     */
    private int fingerDownTime;

    private boolean isPaused;

    private boolean blocked;

    /**
     * Advances the game by lastTicks milliseconds and draws one frame. In order it handles the
     * tutorial event, the countdown, car segments, passengers, lamps and the drag timeout (all
     * while running), then the blink clocks, draw, and finally the near-miss and collision checks.
     */
    public void update(int lastTicks, GameEvent event) {
        // process the event based on the type
        if (tutorialMode && event != GameEvent.NONE)
            switch (event) {
                case NEW_CUST:
                    schedulePassenger(0, 2000, false);
                    Log.d(TAG, "ACTION: NEW_CUST");
                    break;
                default:
                    break;
            }

        // The countdown only runs in timed, non-demo play. Ending with under one second left
        // counts as time out.
        if (running) {
            // Kept so the 15-second warning fires on the single frame that crosses WARNING_TIME.
            int previousTimeLeft = timeLeft;
            if (isTimerActive && !demoMode) {
                // substract the ticks
                timeLeft = timeLeft - lastTicks;

                // Fires only on the frame where timeLeft drops from above 15000 to 15000 or below,
                // so the sound and the bonus flag are set once.
                if (previousTimeLeft > WARNING_TIME && timeLeft <= WARNING_TIME) {
                    playPrioritySound(attentionSound);
                    timeWarning = true;
                }

                // check if the countdown is over
                if (timeLeft < 1000) {
                    // reset the timer
                    timeLeft = 0;
                    // if we reached the goal
                    if ((targetCount == -1 && score >= targetScore) || deliveredCount == targetCount) {
                        // Minute-timed levels (targetCount -1) are won by score. Other timed
                        // levels need the delivery count as well.
                        winRound();
                    } else {
                        loseRound(true);
                    }
                }
            }

        }

        // move the cars
        if (running) {

            // Each car moves in whole pixels. The fractional distance gathered from speed and
            // lastTicks decides how many one-pixel steps it gets this frame.
            for (int car = 0; car < MAX_CARS; car++) {
                // iterate through the cars and move each one

                Car carAnim = cars[car];

                // check if we have a car
                if (carAnim.active && !carAnim.selected && !isPaused) {

                    // Adds speed scaled to this frame, with speed taken per second. With
                    // speed 120 and lastTicks 16 the step is 120 / (1000 / 16) = 1.92. A
                    // lastTicks of 0 makes the divisor infinite and the step 0.
                    carAnim.travelled = carAnim.speed / (1000.0 / lastTicks) + carAnim.travelled;

                    // convert the velocity to a number of ticks
                    carAnim.stepsThisFrame = (int) carAnim.travelled - (int) carAnim.travelledBefore;

                    // travelledBefore keeps this frame's total, so the next frame's whole-unit
                    // difference starts from here. For example, 3.5 followed by 5.42 gives 5 - 3 =
                    // 2 steps.
                    carAnim.travelledBefore = carAnim.travelled;

                    // Runs the 2000 ms full-car blink down, and drawCar then shows the full icon
                    // steadily.
                    if (carAnim.fullBlinkTime > 0) {
                        carAnim.fullBlinkTime = carAnim.fullBlinkTime - lastTicks;
                    }

                    // Runs once per whole unit crossed, so a frame that crosses none moves
                    // nothing. stepsThisFrame is positive inside the loop, so the division below
                    // never divides by zero.
                    for (int ticks = 0; ticks < carAnim.stepsThisFrame; ticks++) {
                        boolean decided = false;
                        // update the wait cycle
                        if (carAnim.haltTime > 0) {
                            // Spreads this frame's ticks over its steps, so the halt loses about
                            // lastTicks per frame. For example, 16 ms over 3 steps takes 5 ms per
                            // step, 15 in total.
                            carAnim.haltTime -= (lastTicks / carAnim.stepsThisFrame);
                        }

                        // check if it is time to move
                        if (carAnim.haltTime <= 0) {

                            // The halt has run out. parked ends because the riders have boarded or
                            // left, and a crashed (reversing) car first looks for a way out.
                            if (carAnim.halted) {
                                if (carAnim.parked) {
                                    carAnim.parked = false;
                                }
                                // A reversing car tries to back out only when a self-driving car
                                // has reserved the cell ahead. Otherwise it just drives on.
                                carAnim.halted = false;

                                // check if we must redirect the car
                                if (carAnim.reversing) {
                                    // check if the next cell is accessible
                                    int lane = findSelfDrivingCar(getNeighborCell(carAnim.cellX, carAnim.cellY, carAnim.direction));
                                    // A redirect is attempted only when findSelfDrivingCar finds a
                                    // car ahead (not -1). The candidates are tried in the order
                                    // reverse, right, left, and the first that is neither a stop
                                    // cell nor holds a self-driving car wins. If none qualifies,
                                    // redirecting stays false and the car keeps its direction.
                                    if (lane != -1) {
                                        // check if going back is blocked
                                        RouteState nextCell = getNeighborCell(carAnim.cellX, carAnim.cellY, reverse(carAnim.direction));
                                        if ((isBlocked(nextCell, car) || findSelfDrivingCar(nextCell) != -1)) {
                                            // check if the right turn is available
                                            nextCell = getNeighborCell(carAnim.cellX, carAnim.cellY, rotateDirectionRight(carAnim.direction));
                                            if (isBlocked(nextCell, car) || findSelfDrivingCar(nextCell) != -1) {
                                                // check if the left turn is available
                                                nextCell = getNeighborCell(carAnim.cellX, carAnim.cellY, rotateDirectionLeft(carAnim.direction));
                                                if (!isBlocked(nextCell, car) && findSelfDrivingCar(nextCell) == -1) {
                                                    // redirect the car this way
                                                    carAnim.redirecting = true;
                                                    carAnim.redirectDirection = rotateDirectionLeft(carAnim.direction);
                                                }
                                            } else {
                                                // redirect the car this way
                                                carAnim.redirecting = true;
                                                carAnim.redirectDirection = rotateDirectionRight(carAnim.direction);
                                            }
                                        } else {
                                            // redirect the car this way
                                            carAnim.redirecting = true;
                                            carAnim.redirectDirection = reverse(carAnim.direction);
                                        }
                                    }
                                    // check if the car was redirected
                                    if (carAnim.redirecting) {
                                        // A car backing out drops all its reservations, rewrites
                                        // its own entries for this cell so the redirect is not
                                        // blocked by its old path, and re-lays its segments
                                        // heading the new way from the cell ahead.
                                        clearCarVisited(car);
                                        // unblock the path where we came in
                                        if (carAnim.direction != carAnim.previousDirection) {
                                            // If the car arrived on a turn, the cell's entry is
                                            // pointed back toward where it came from.
                                            cells[carAnim.cellX][carAnim.cellY].pathX[car] = reverse(carAnim.previousDirection);
                                        }
                                        // unblock the path where we are going
                                        if (carAnim.redirectDirection != reverse(carAnim.direction)) {
                                            cells[carAnim.cellX][carAnim.cellY].pathX[car] = carAnim.redirectDirection;
                                        }
                                        // Re-laying from the cell ahead with the reversed heading
                                        // puts the car back in its current cell facing away from
                                        // the blockage.
                                        Point nextPos = getNeighborPoint(carAnim.cellX, carAnim.cellY, carAnim.direction);
                                        Log.d(TAG, "REDIRECTING BUS FROM: " + nextPos.x + "/" + nextPos.y);
                                        Log.d(TAG, "HALTED: " + carAnim.halted);
                                        // A full carLength of travel places all three segments in
                                        // line behind the main segment.
                                        layoutSegments(car, nextPos.x, nextPos.y, reverse(carAnim.direction), carLength);
                                        Log.d(TAG, "HALTED: " + carAnim.halted);
                                        // clear the redirect flag
                                        carAnim.redirecting = false;
                                        carAnim.redirectDirection = 0;
                                    }
                                    // turn off the reverse flag
                                    carAnim.reversing = false;
                                }
                                // turning is set by moveCar at a leg end and cleared by
                                // enterNextCell. A car halted during that decision still has it
                                // set, so the decision runs again once the halt ends.
                                if (carAnim.turning) {
                                    decideMove(carAnim, carAnim.cellX, carAnim.cellY);
                                }
                            }

                            // One pixel per step. decideMove runs inside moveCar whenever this
                            // pixel finishes a leg.
                            if (!carAnim.halted)  {
                                moveCar(carAnim, 1);
                                // decided records that this step's move set halted, so the
                                // front and rear still follow on the step where the main car
                                // halts.
                                decided = carAnim.halted;
                            }
                        }

                        // get the front car
                        Car carFront = carFronts[car];
                        // Front and rear only move when the main segment moved this step, so a
                        // halted or dragged car keeps its three points together.
                        if (carAnim.active && (!carAnim.halted || decided) && !carAnim.selected) {
                            moveCar(carFront, 1);
                        }

                        // get the rear car
                        Car carBack = carRears[car];
                        // The rear segment's cell changes release self-driving reservations
                        // through enterNextCell.
                        if (carAnim.active && (!carAnim.halted || decided) && !carAnim.selected) {
                            moveCar(carBack, 1);
                            // restart the car if the distance between its parts is too large
                            if (!carAnim.selfDriving) {
                                // The usual front-to-rear gap is carLength - 2*moveSpeedB. For
                                // example, cellSize 136 gives 53 pixels, against a limit of 68. A
                                // larger gap means the segments split apart on different routes,
                                // so the player car is re-laid from the previous cell at its
                                // current legProgress.
                                double distance = Math.hypot(carFront.x - carBack.x, carFront.y - carBack.y);
                                if ((int) distance > (cellSize / 2)) {
                                    Point nextPos = getNeighborPoint(carAnim.cellX, carAnim.cellY, reverse(carAnim.direction));
                                    layoutSegments(car, nextPos.x, nextPos.y, carAnim.direction, carAnim.legProgress);
                                    Log.d(TAG, "RESTARTED DERAILED CAR: " + car);
                                }
                            }
                        }
                    }
                }
            }

            // move all the customers
            for (int passenger = 0; passenger < MAX_PASSENGERS; passenger++) {
                // Passenger slots step through their status machine: 100 scheduled,
                // 102→108→107→119→120 waiting moods, 104 boarding, 105→106 leaving a car, and
                // 109→110 fare expiring.
                Passenger p = passengers[passenger];
                // Only entries with active set are stepped. The rest are idle slots.
                if (p.active) {
                    switch (p.status) {
                        // A scheduled passenger gets two placement attempts per frame once its
                        // delay has run out. If both fail it waits 1000 ms, or 1 ms in the
                        // tutorial, before trying again.
                        case 100:
                            p.count -= lastTicks;
                            if (p.count <= 0) {
                                // On failure the passenger retries after 1 tick under tutorialMode,
                                // and after 1000 otherwise.
                                if (!tryAssignPassenger(passenger)) {
                                    if (!tryAssignPassenger(passenger)) {
                                        if (tutorialMode) {
                                            p.count = 1;
                                        } else
                                            p.count = 1000;
                                    }

                                }
                                break;
                            }
                            break;
                        // A waiting passenger loses patience in steps of customerTime. Each later
                        // step shows a different icon and pays less when delivered.
                        case 102:
                            // While customerTimerPaused is set the count freezes, so the wait resumes
                            // where it stopped.
                            if (!customerTimerPaused)
                                p.count -= (lastTicks);
                            if (p.count <= 0) {
                                p.count = customerTime;
                                // Status chain: 102 moves to 108 with customerTime, 108 to 107 with
                                // customerTime, 107 to 119 with dropoffTime, and 119 to 120.
                                setPassengerStatus(passenger, 108);
                                boardState = GameEvent.CUST_WAITING;
                            }
                            break;
                        // Boarding has finished. The passenger is already copied into the car, so
                        // its slot frees the cell and is rescheduled 1000 ms later.
                        case 104:
                            p.count -= lastTicks;
                            if (p.count <= 0) {

                                // free the cell
                                setCellStatus(p.cellX, p.cellY, 0);
                                // Under tutorialMode the passenger is removed and the event
                                // reported, instead of restarting its counter.
                                if (!tutorialMode) {
                                    schedulePassenger(passenger, 1000, false);
                                } else {
                                    boardState = GameEvent.CUST_TAKEN;
                                    passengers[passenger].active = false;
                                }
                            }
                            break;
                        // The rider's place in the drop-off queue has come up. It starts walking
                        // out (106) for 500 ms, or 100 ms if the car was boosting.
                        case 105:
                            p.count -= (lastTicks);
                            if (p.count <= 0) {
                                if (!p.boosted)
                                    p.count = 500;
                                else p.count = 100;
                                setPassengerStatus(passenger, 106);
                                if (!demoMode)
                                    playSound(customerSound);
                                break;
                            }
                            break;
                        // A delivered rider pays by how impatient it was when picked up: 50 for
                        // 102, 25 for 108, 10 for 107 and 5 for 119. The slot is freed either way.
                        case 106:
                            p.count -= (lastTicks);

                            if (p.count <= 0) {
                                // register the fare being dropped
                                if (!demoMode && running) {
                                    // save the old score
                                    int oldScore = score;
                                    // add the score for the fare
                                    switch (p.previousStatus) {
                                        // Points come from previousStatus, saved when the
                                        // passenger boarded, because by now the status is 106.
                                        case 119:
                                            score += 5;
                                            break;
                                        case 107:
                                            score += 10;
                                            break;
                                        case 108:
                                            score += 25;
                                            break;
                                        case 102:
                                            score += 50;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The goal sound plays only on the drop that crosses
                                    // targetScore, not on later drops.
                                    if (oldScore < targetScore && score >= targetScore) {
                                        playPrioritySound(goalSound);
                                    }
                                    // Every scored drop counts toward deliveredCount, which also
                                    // ends untimed rounds and the tutorial's stage.
                                    deliveredCount++;
                                    // Exact equality, so the round ends on the very drop that
                                    // reaches count.
                                    if (deliveredCount == targetCount) {
                                        if (!tutorialMode) {
                                            if (score >= targetScore) {
                                                winRound();
                                            } else
                                                loseRound(true);
                                        } else {
                                            playPrioritySound(dropoffSound);
                                            boardState = GameEvent.CUST_DROPOFF;
                                        }
                                    }
                                }
                                p.active = false;
                            }
                            break;
                        // A passenger at its last patience step before the dial starts a
                        // dropoffTime countdown (119) with a warning sound.
                        case 107:
                            p.count -= (lastTicks);
                            if (p.count <= 0) {
                                // Once demoMode is set, the passenger frees its cell and
                                // restarts instead of moving to 119.
                                if (!demoMode) {
                                    p.count = dropoffTime;
                                    setPassengerStatus(passenger, 119);
                                    if (!demoMode)
                                        playPrioritySound(passengerLeavingSound);
                                } else {
                                    // clean up a free cell
                                    setCellStatus(p.cellX, p.cellY, 0);
                                    schedulePassenger(passenger, 1000, false);
                                }
                            }
                            break;
                        // 108 is the middle patience step and leads to 107.
                        case 108:
                            p.count -= lastTicks;

                            if (p.count <= 0) {
                                // restart the counter for the customer
                                p.count = customerTime;
                                setPassengerStatus(passenger, 107);
                            }
                            break;
                        // An unclaimed fare goes into a 5-second blinking state (110) before it
                        // disappears.
                        case 109:
                            p.count -= lastTicks;
                            if (p.count <= 0) {
                                p.count = 5000;
                                setPassengerStatus(passenger, 110);
                            }
                            break;
                        // The expired fare frees its cell and is rescheduled after
                        // fareDelaySeconds.
                        case 110:
                            p.count -= lastTicks;
                            if (p.count <= 0) {
                                // free the cell
                                setCellStatus(p.cellX, p.cellY, 0);
                                // The restart delay is fareDelaySeconds seconds.
                                schedulePassenger(passenger, fareDelaySeconds * 1000, true);
                            }
                            break;
                        // A passenger whose dial runs out becomes 120, and during real play the
                        // round is lost.
                        case 119:
                            // Under tutorialMode this stage never counts down, so the passenger
                            // stays in it.
                            if (!tutorialMode)
                                p.count -= lastTicks;
                            if (p.count <= 0 && !tutorialMode) {
                                setPassengerStatus(passenger, 120);
                                if (running && !demoMode) {
                                    loseRound(false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // move the traffic signals
            for (int signal = 0; signal < 10; signal++) {
                // Lamps cycle red → green → yellow → red. Each phase's count is in ms and is
                // loaded from the matching seconds field.
                TrafficSignal trafficSignal = trafficSignals[signal];
                if (trafficSignal.isActive) {
                    // Inactive lamps keep their state but are not advanced or drawn.
                    switch (trafficSignal.state) {
                        case RED:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going green
                                trafficSignal.state = TrafficSignal.SignalState.GREEN;
                                trafficSignal.count = greenLightSeconds * 1000;
                            }
                            break;
                        case GREEN:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going yellow
                                trafficSignal.state = TrafficSignal.SignalState.YELLOW;
                                trafficSignal.count = yellowLightSeconds * 1000;
                            }
                            break;
                        case YELLOW:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going to red
                                trafficSignal.state = TrafficSignal.SignalState.RED;
                                trafficSignal.count = redLightSeconds * 1000;
                            }
                            break;
                        default:
                            break;
                    }

                }
            }

            // elapsedTime advances only while running is true, so the finger timeout below is
            // frozen otherwise.
            elapsedTime += lastTicks;

            // check if the finger stayed still too long while dragging
            if (dragging && (elapsedTime - fingerDownTime > 1000) && !tutorialMode) {
                finishDrag();
                Log.d(TAG, "FINGER STOPPED TOO LONG!");
            }
        }

        // animate the light blinking
        flashTimer += lastTicks;
        // flashOn blinks every 500 ms, twice as slow as exitOpen. Both clocks run while paused or
        // after the round ends.
        if (flashTimer >= 500) {
            flashOn = !flashOn;
            flashTimer = 0;
        }

        exitTimer += lastTicks;
        if (exitTimer >= 250) {
            exitOpen = !exitOpen;
            exitTimer = 0;
        }

        // The frame is drawn before the collision checks, so a crash shows on the following frame.
        draw();

        // check if any cars crashed
        if (running && !demoMode) {

            // The near-miss check sets each player car's crashed flag from findNearbyCar. The horn
            // plays only when at least one car starts being near this frame.
            boolean carCrash = false;
            // see if the car is on a collision point with another car
            for (int car = 0; car < MAX_CARS; car++) {
                Car carAnim = cars[car];
                // Boosting and self-driving cars are left out of the near-car check and keep their
                // previous crashed flag.
                if (carAnim.active && !carAnim.selfDriving && !carAnim.boosting) {
                    // The flag stays set while another car is within range and clears as soon as
                    // none is.
                    int crash = findNearbyCar(car);
                    if (crash != -1) {
                        // play the sound only when the car starts being near
                        if (!carAnim.crashed) {
                            carCrash = true;
                        }
                        carAnim.crashed = true;
                    } else carAnim.crashed = false;

                }
            }
            if (carCrash) {
                playPrioritySound(carHornSound);
            }

            // now check if cars collided
            for (int car = 0; car < MAX_CARS; car++) {
                // The pixel test runs from each player car in index order and stops at the first
                // collision, marking both cars and losing the round.
                Car carAnim = cars[car];
                if (carAnim.active && !carAnim.selfDriving) {
                    // findCollidingCar compares against all active cars, including self-driving
                    // ones.
                    int crash = findCollidingCar(car);
                    // The outer check already requires this car not to be self-driving, so any
                    // colliding car found ends the game.
                    if ((crash != -1 && (!carAnim.selfDriving || !cars[crash].selfDriving))) {
                        // mark both cars as crashed and end the game
                        markCarCrashed(car);
                        markCarCrashed(crash);
                        loseRound(false);
                         return;
                    }
                }
            }
        }
    }

    /**
     * Must be set before reset or loadLevel, since both end by calling draw, which locks this
     * holder's canvas.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Stores the flag in dimmed, which draw uses to lay a dark tint over the board.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.dimmed = soundEnabled;
    }

    /**
     * Builds the tutorial scene `level` (0..4). It clears lamps, passenger cells, reservations,
     * paths, cars and passengers, then sets up a hand-made layout with fixed paths, cars nudged to
     * exact positions and placed passengers, and draws one frame without the HUD.
     */
    public void loadLevel(int level) {

        // The same reset steps as reset, without choosing level parameters. Scenes 1 and 2 do not
        // call setupLevel and reuse the current layout.
        isBonusReady = false;
        timeWarning = false;

        // turn off all the traffic signals
        for (int signal = 0; signal < 10; signal++) {
            trafficSignals[signal].isActive = false;

        }

        // iterate through each of the board cells
        for (int col = 0; col < 15; col++) {
            for (int row = 0; row < 11; row++) {
                RouteState cell = cells[row][col];
                // free the traffic stop locations
                if (cell.status == 2)
                    cell.status = 0;
                // mark all connections as free
                for (int car = 0; car < MAX_CARS; car++) {
                    cell.visited[car] = false;
                }
            }
        }

        for (int car = 0; car < MAX_CARS; car++) {
            // reset all the connections
            resetCarPath(car);
        }

        for (int car = 0; car < MAX_CARS; car++) {
            cars[car].inTraffic = false;
            cars[car].onRoad = false;
            cars[car].active = false;
        }

        // Scenes 1..4 list the passengers they place. Any slot not reassigned stays inactive.
        cars2Number = 3;

        // remove all the passengers
        for (int passenger = 0; passenger < MAX_PASSENGERS; passenger++) {
            passengers[passenger].active = false;
        }

        switch (level) {
            case 0:
                // Scene 0 uses layout 1 and writes three player routes by hand. Each route ends in
                // a cell with pathX 0 and the arrival heading in pathY.
                setupLevel(1);

                // override the destination cells
                cells[7][6].pathX[0] = 3;
                // Car 0's route runs west along row 6 from (7,6) to (4,6), turns north and ends at
                // (4,5).
                cells[6][6].pathX[0] = 3;
                cells[6][6].pathY[0] = 3;
                cells[5][6].pathX[0] = 3;
                cells[5][6].pathY[0] = 3;

                cells[4][6].pathX[0] = 1;
                cells[4][6].pathY[0] = 3;

                cells[4][5].pathX[0] = 0;
                cells[4][5].pathY[0] = 1;

                // Car 2's route goes east to (4,8), south to (4,10), west to (2,10) and ends at
                // (2,11).
                cells[3][8].pathX[2] = 4;

                cells[4][8].pathX[2] = 2;
                cells[4][8].pathY[2] = 4;

                cells[4][9].pathX[2] = 2;
                cells[4][9].pathY[2] = 2;

                cells[4][9].pathX[2] = 2;
                cells[4][9].pathY[2] = 2;

                cells[4][10].pathX[2] = 3;
                cells[4][10].pathY[2] = 2;

                cells[3][10].pathX[2] = 3;
                cells[3][10].pathY[2] = 3;

                cells[2][10].pathX[2] = 2;
                cells[2][10].pathY[2] = 3;

                cells[2][11].pathX[2] = 0;
                cells[2][11].pathY[2] = 2;

                // Car 1's route goes east from (6,10) to (8,10) and ends one cell south at (8,11).
                cells[6][10].pathX[1] = 4;
                cells[6][10].pathY[1] = 2;

                cells[7][10].pathX[1] = 4;
                cells[7][10].pathY[1] = 4;

                cells[8][10].pathX[1] = 2;
                cells[8][10].pathY[1] = 4;

                cells[8][11].pathX[1] = 0;
                cells[8][11].pathY[1] = 2;

                int move = cellSize;
                // After startCarMove, the three segments are pushed the same extra distance, so
                // the car appears partway into its route without changing its segment spacing.
                startCarMove(0, 8, 8, defaultSpeed, moveCount, 1, false);
                move = move + (cellSize / 3);
                moveCar(cars[0], move);
                moveCar(carFronts[0], move);
                moveCar(carRears[0], move);

                startCarMove(2, 2, 6, defaultSpeed, moveCount, 2, false);
                move = cellSize;
                move = move + (cellSize / 2);
                moveCar(cars[2], move);
                moveCar(carFronts[2], move);
                moveCar(carRears[2], move);

                startCarMove(1, 4, 10, defaultSpeed, moveCount, 4, false);
                move = cellSize;
                move += (cellSize / 3);
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);

                // add a passenger to the map
                assignPassengerToCell(0, 8, 11);
                // The passengers here are given fixed types so the scene looks the same every
                // time.
                Passenger tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.active = true;

                assignPassengerToCell(1, 2, 11);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.active = true;

                assignPassengerToCell(2, 3, 10);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 3;
                tutorialCustomer.active = true;

                assignPassengerToCell(3, 4, 5);
                tutorialCustomer = passengers[3];
                tutorialCustomer.type = 2;
                tutorialCustomer.active = true;

                break;

            // Scene 1 adds two self-driving rivals running at fastSpeed, one player car with one
            // rider and one with two, the rider counts setting how many seats drawCar shows taken.
            case 1:
                blocked = false;
                int delay = cellSize / 3;
                // blocked is cleared before the rivals are placed.
                startCarMove(3, 2, 8, fastSpeed, moveCount, 4, true);
                moveCar(cars[3], delay);
                moveCar(carFronts[3], delay);
                moveCar(carRears[3], delay);

                // The second rival starts on the cell where passenger 0 is placed as status 107.
                startCarMove(4, 7, 10, fastSpeed, moveCount, 3, true);

                assignPassengerToCell(0, 7, 10);
                tutorialCustomer = passengers[0];
                tutorialCustomer.active = true;
                tutorialCustomer.status = 107;
                tutorialCustomer.type = 1;

                startCarMove(1, 8, 12, defaultSpeed, moveCount, 1, false);
                cars[1].riderCount = 1;

                startCarMove(0, 8, 6, defaultSpeed, moveCount, 3, false);
                cars[0].riderCount = 2;
                delay = cellSize / 2;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);

                // add a passenger to the map
                assignPassengerToCell(1, 7, 8);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.active = true;

                assignPassengerToCell(2, 4, 9);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 2;
                tutorialCustomer.active = true;

                startCarMove(2, 2, 3, defaultSpeed, moveCount, 2, false);

                break;
            // Scene 2 shows two passengers with dials in status 119 and a temporary dropoffTime of
            // 100, so their dials read 60% and 33% full.
            case 2:
                flashOn = true;
                int customerTicks;
                assignPassengerToCell(0, 3, 8);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.status = 119;
                // With status 119 and count 60, this passenger leaves that stage after 60 ticks
                // outside tutorialMode.
                tutorialCustomer.count = 60;
                tutorialCustomer.active = true;

                // 100 is the temporary dropoffTime applied below.
                customerTicks = 100;
                assignPassengerToCell(1, 8, 9);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 3;
                tutorialCustomer.status = 119;
                tutorialCustomer.count = 33;
                tutorialCustomer.active = true;

                assignPassengerToCell(2, 7, 6);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 0;
                tutorialCustomer.active = true;

                // The dials of this scene read 60/100 and 33/100; reset() sets dropoffTime again
                // for play.
                dropoffTime = customerTicks;

                // Each car is pushed a different fraction of a cell so the still image shows them
                // mid-move.
                delay = cellSize / 3;

                startCarMove(1, 5, 10, defaultSpeed, moveCount, 4, false);
                cars[1].riderCount = 2;
                moveCar(cars[1], delay);
                moveCar(carFronts[1], delay);
                moveCar(carRears[1], delay);

                delay = cellSize / 4;
                startCarMove(0, 4, 7, defaultSpeed, moveCount, 2, false);
                cars[0].riderCount = 1;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);

                startCarMove(2, 6, 4, defaultSpeed, moveCount, 3, false);

                // With delay 0, the rival is pushed exactly one cell.
                delay = 0;
                startCarMove(4, 4, 10, fastSpeed, moveCount, 3, true);
                moveCar(cars[4], cellSize * (delay + 1));
                moveCar(carFronts[4], cellSize * (delay + 1));
                moveCar(carRears[4], cellSize * (delay + 1));

                startCarMove(5, 4, 2, fastSpeed, moveCount, 4, true);

                break;
            // Scene 3 reuses layout 1 with one route for car 2 ending at (8,10), a car carrying a
            // fare token and a placed fare passenger.
            case 3:
                setupLevel(1);
                // override the destination cells
                flashOn = true;
                exitOpen = false;

                // Car 2's route runs east to (8,6), south to (8,8), west to (6,8), south to
                // (6,10), east to (8,10), where it ends.
                cells[7][6].pathX[2] = 4;

                cells[8][6].pathX[2] = 2;
                cells[8][6].pathY[2] = 4;

                cells[8][7].pathX[2] = 2;
                cells[8][7].pathY[2] = 2;

                cells[8][8].pathX[2] = 3;
                cells[8][8].pathY[2] = 2;

                cells[7][8].pathX[2] = 3;
                cells[7][8].pathY[2] = 3;

                cells[6][8].pathX[2] = 2;
                cells[6][8].pathY[2] = 3;

                cells[6][9].pathX[2] = 2;
                cells[6][9].pathY[2] = 2;

                cells[6][10].pathX[2] = 4;
                cells[6][10].pathY[2] = 2;

                cells[7][10].pathX[2] = 4;
                cells[7][10].pathY[2] = 4;

                cells[8][10].pathX[2] = 0;
                cells[8][10].pathY[2] = 4;

                move = cellSize;
                startCarMove(0, 2, 6, defaultSpeed, moveCount, 2, false);
                delay = (int)(cellSize * 0.75);
                cars[0].riderCount = 2;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);

                startCarMove(2, 5, 6, defaultSpeed, moveCount, 4, false);
                move = cellSize / 2;
                // fareTokens 1 makes drawCar and drawCarPath show the fare icons for this car.
                cars[2].fareTokens = 1;
                // boosting keeps this car out of the near-car sound check in update.
                cars[2].boosting = true;
                moveCar(cars[2], move);
                moveCar(carFronts[2], move);
                moveCar(carRears[2], move);

                startCarMove(1, 5, 10, defaultSpeed, moveCount, 3, false);
                move = cellSize / 3;
                cars[1].riderCount = 1;
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);

                // add a passenger to the map
                assignPassengerToCell(0, 7, 10);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.active = true;

                assignPassengerToCell(1, 6, 9);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.active = true;

                assignPassengerToCell(2, 7, 8);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 3;
                tutorialCustomer.active = true;

                assignPassengerToCell(3, 3, 8);
                tutorialCustomer = passengers[3];
                tutorialCustomer.isFare = true;
                tutorialCustomer.status = 109;
                tutorialCustomer.active = true;

                break;
            case 4:
                // Scene 4 uses layout 22, which includes signal cells.
                setupLevel(22);

                // override the destination cells
                cells[4][10].pathX[2] = 1;

                startCarMove(2, 2, 10, defaultSpeed, moveCount, 4, false);
                cars[2].riderCount = 1;
                delay = (int)(cellSize * 0.8);
                moveCar(cars[2], delay);
                moveCar(carFronts[2], delay);
                moveCar(carRears[2], delay);

                // add a passenger to the map
                assignPassengerToCell(0, 3, 12);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.active = true;

                // Car 0's route runs north from (8,10) to (8,8), west to (6,8) and north to its
                // end at (6,7).
                cells[8][10].pathX[0] = 1;
                cells[8][10].pathY[0] = 1;

                cells[8][9].pathX[0] = 1;
                cells[8][9].pathY[0] = 1;

                cells[8][8].pathX[0] = 3;
                cells[8][8].pathY[0] = 1;

                cells[7][8].pathX[0] = 3;
                cells[7][8].pathY[0] = 3;

                cells[6][8].pathX[0] = 1;
                cells[6][8].pathY[0] = 3;

                cells[6][7].pathX[0] = 0;
                cells[6][7].pathY[0] = 1;

                startCarMove(0, 8, 11, defaultSpeed, moveCount, 1, false);
                cars[0].riderCount = 2;
                // A zero-pixel moveCar leaves the segments where startCarMove put them.
                moveCar(cars[0], 0);
                moveCar(carFronts[0], 0);
                moveCar(carRears[0], 0);

                startCarMove(1, 5, 6, defaultSpeed, moveCount, 3, false);
                move = cellSize / 6;
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);

                // add a passenger to the map
                assignPassengerToCell(1, 2, 7);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.status = 108;
                tutorialCustomer.active = true;

                assignPassengerToCell(2, 7, 6);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 2;
                tutorialCustomer.active = true;

                break;
            default:
                break;
        }

        // force update the board graphics
        isPromptShown = true;
        // isPromptShown is set only for this call, so this frame has no HUD and later frames do.
        draw();
        isPromptShown = false;
    }

	/**
	 * With blockedX, a cell the drag refused to enter because the finger aimed at a non-passable
	 * cell. The diagonal-step choice avoids it.
	 */
	private int blockedY;
	/**
	 * Direction of the most recent one-cell drag step.
	 */
	private int currentDir; // TEMPORARY DIRECTION OF DRAG
	/**
	 * See dirBoxY.
	 */
	private int dirBoxX;
	/**
	 * With dragX, the cell the drag last accepted. Each move event steps from here by at most one
	 * cell.
	 */
	private int dragY;
	
	private int dragX;
	/**
	 * Direction from the touched cell toward the car when the touch landed next to it, or the
	 * queue direction for queue and side touches.
	 */
	private int touchDirection;
	/**
	 * Last finger position in screen pixels. directionBetween compares the next move with it.
	 */
	private int downX, downY;

	/**
	 * dirSet allows carDir to be committed, dirLocked stops newDirection from overwriting carDir,
	 * and sideTouched and queueTouched record which cell behind the car the drag started on.
	 */
	private boolean dirSet, dirLocked, sideTouched, queueTouched;
	/**
	 * True when the drag started on the car's own cell rather than a neighbour or the cells behind
	 * it.
	 */
	private boolean dragFromCar;
	private int blockedX;
	/**
	 * With previousDragY, the cell the last step came from. -1 means the next step writes no path
	 * entry.
	 */
	private int previousDragX;
	private int previousDragY;
	
	/**
	 * Returns one of the three 240-pixel images loaded by loadBitmaps. imgID must be 0..2.
	 */
	public  Bitmap getImage(final int imgID) {
		return elementImages[imgID];
	}

	public void playSound(int soundID) {
		if (!isAutoSolve) {
			// Sounds are posted 10 ms later on the handler's thread instead of played inline.
			// SoundTask's behaviour comes from its own class.
			handler.postDelayed(new SoundTask(soundID, soundPool), 10L);
		}
	}

	/**
	 * Same posting as playSound, through PrioritySoundTask.
	 */
	public void playPrioritySound(int soundID) {
		if (!isAutoSolve) {
			handler.postDelayed(new PrioritySoundTask(soundID, soundPool), 10L);
		}
	}

	/**
	 * soundPool is released whenever the board has one, even if auto-solve was set after
	 * initialize; instance is reset in both cases.
	 */
	public void clear() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		instance = null;
	}

	/**
	 * Running total of drop-off points for the current round. reset sets it to 0.
	 */
	public int getScore() {
		return score;
	}
	public int getWidth() {
		return width;
	}

	/**
	 * Handles touches given as screen pixels with action 0 down, 1 move and 2 up. Down picks a car
	 * to drag or spends a fare token, move extends the dragged route one cell at a time, and up
	 * ends the drag.
	 */
	public void onTouch(int x, int y, int action) {
		// Get current touch position, convert to board coordinates
		int sub = cellSize*2;
		// Grid indices are shifted by two cells, e.g. cellSize 40 and x at boardX gives
		// (0+80)/40 = 2, so touches up to two cells outside the board still map to a non-negative
		// index.
		int cellX = (x-this.boardX+sub)/cellSize;
		// For example, y = boardY with cellSize 40 gives row 2.
		int cellY = (y-this.boardY+sub)/cellSize;

		// Input is handled only while running is set and demoMode is clear, and never below row
		// 13. A touch-down also needs every cell around it on the grid.
		if (!running || demoMode || cellY > 13 || (action == 0 && (cellX < 1 || cellX > 9 || cellY < 1))) {
			return;
		}
		int i, j, k;

		/* TOUCH AND DRAG EVENTS */
		switch(action) {
		// On touch-down the drag state is cleared first, so a touch that finds nothing leaves no
		// selection.
		case 0:
			/* TOUCH EVENT DISABLED */
	        if (tutorialMode && learnStage == 2) {
	        	return;
	        }
	        int carID;
			// Tutorial learn stage 2 blocks new touches until the replayed move has played out.
			dragging = false;
			canRedirect = false;
			carSelected = false;
			downX = x;
			downY = y;
			touchDirection = 0;
			// TOUCHED A CAR BOX?
			carID = findNearestCar(x-this.boardX+sub, y-this.boardY+sub);
			// Touching the car's own cell, one of its four neighbours, or one of the three cells
			// around the cell behind it selects the car. Any other touch near a car falls through
			// to the fare-token tap below.
			if (carID != -1) {
			// CHECK WHETHER WHOLE CAR DRIVE OR ONLY ONE PASSENGER PORTION
			
			sideTouched = false;
			queueTouched = false;
			// Only the main segment's cell is compared, not the drawn sprite.
			Car tempCar = cars[carID];
			Log.d(TAG, " ");
			Log.d(TAG, "TOUCHBOX: "+cellX+"/"+cellY);
			Log.d(TAG, "CARBOX: "+tempCar.cellX+"/"+tempCar.cellY);
			
			// carHit stays true for a touch on the car's own cell or on one of its four
			// neighbours.
			boolean carHit = true;
			// CHECK WHETHER TOUCHED A CAR- OR ITS TARGET BOXES
			if (tempCar.cellX != cellX || tempCar.cellY != cellY) {
				// When the car is found next to the touch in direction i, touchDirection is
				// reverse(i), the direction from the car to the touched cell.
				i = 1;
				
				// Directions 1..4 match the drag code below: 1 is y-1, 2 is y+1, 3 is x-1, 4 is
				// x+1. A neighbour match stores reverse(i) in touchDirection.
				while (i < 5) {
					Point p1 = getNeighborPoint(cellX, cellY, i);
					if (tempCar.cellX != p1.x || tempCar.cellY != p1.y) {
						i++;
					} else {
						touchDirection = reverse(i);
						dragFromCar = false;
						break;
					}
				}
				
				// No neighbour matched, so the cells behind the car are checked: the queue cell
				// two behind, and the two cells beside the cell directly behind.
				if (i == 5) {
					carHit = false;
					/* CHECK WHETHER TOUCHED THE LEFT PASSENGER QUEUE */
					int curDir = reverse(tempCar.direction);
					// p1 is the cell directly behind the car, which the three checks below measure
					// from.
					Point p1 = getNeighborPoint(tempCar.cellX, tempCar.cellY, curDir);
					Point p2 = getNeighborPoint(p1.x, p1.y, curDir);
					if (cellX == p2.x && cellY == p2.y) {
						touchDirection = curDir;
						dragFromCar = false;
						queueTouched = true;
						carHit = true;
					}
					// Side cells use the same queue direction and set sideTouched, so the first
					// drag step records sideTurn.
					Point p3 = getNeighborPoint(p1.x, p1.y, rotateDirectionLeft(curDir));
					if (cellX == p3.x && cellY == p3.y) {
						touchDirection = curDir;
						dragFromCar = false;
						sideTouched = true;
						carHit = true;
					}
					Point p4 = getNeighborPoint(p1.x, p1.y, rotateDirectionRight(curDir));
					if (cellX == p4.x && cellY == p4.y) {
						touchDirection = curDir;
						dragFromCar = false;
						sideTouched = true;
						carHit = true;
					}
				} 
			} else {
				// Touched the car box itself
				dragFromCar = true;
			}
			if (!carHit) {
				carID = -1;
			}
			}
			// Self-driving and reversing cars cannot be dragged, and a touch on one is swallowed
			// by the break below without reaching the fare-token check.
			if (carID != -1) {
				Car tempCar2 = cars[carID];
				if (!tempCar2.selfDriving && !tempCar2.reversing) {
					newDirection = 0;
					carDir = 0;
					dirSet = false;
					currentDir = 0;
					previousDragX = cellX;
					previousDragY = cellY;
					fingerDownTime = elapsedTime;
					dragging = true;
					carIndex = carID;
					dragX = cellX;
					dragY = cellY;
					
					// The car's old route is wiped so the new drag starts empty. A boost in
					// progress is cancelled at the same time.
					resetCarPath(carID);
					dragStartX = cellX;
					dragStartY = cellY;
					
					dirLocked = false;
					isAnimating = false;
					// selected freezes the car and its segments in update until the drag ends or
					// commits.
					tempCar2.selected = true;
					if (tempCar2.boosting) {
						tempCar2.speed = this.defaultSpeed;
						tempCar2.boosting = false;
					}
					
					blockedX = -1;
					blockedY = -1;
					
				    Log.d(TAG, "CAR "+carID+" SELECTED: "+cellX+"/"+cellY+"  "+dragFromCar);
				    Log.d(TAG, "CARBOX: "+tempCar2.cellX+"/"+tempCar2.cellY);
					
					boardState = GameEvent.TOUCH_CAR;
				}
				// Any touch that found a car ends here. Only touches not near a car reach the
				// fare-token handling.
				break;
			}
		
		// TOUCHED LEFT OR RIGHT OF HALF-CAR?
		i = -1;
		// A fare-token tap needs a route end (pathX 0 with pathY set) in the touched cell, in one
		// of its four neighbours, or in one of its diagonals. The cell's lastCar is checked first,
		// then player cars by index.
		RouteState tempField = cells[cellX][cellY];
		// For action 0 cellX is 1..9 and cellY 1..13, so the neighbour and diagonal lookups below
		// stay inside the grid.
		if (tempField.lastCar != -1) {
			i = tempField.lastCar;
			if (tempField.pathY[i] == -1 || tempField.pathX[i] != 0) {
				i = -1;
				for (k=0; k < carCount; k++) {
					if (tempField.pathY[k] != -1 && tempField.pathX[k] == 0) {
						i = k;
						break;
					}
				}
			}
		}
		
		// 1.) IF NOT, TOUCHED A LEFT BOX BORDER?
		if (i == -1) {
			// Edge-neighbour cells are searched in direction order 1..4, stopping at the first
			// route end found.
			for (k = 1; k < 5; k++) {
				Point p = getNeighborPoint(cellX, cellY, k);
				tempField = cells[p.x][p.y];
				j = tempField.lastCar;
				if (j != -1) {
					if (tempField.pathY[j] != -1 && tempField.pathX[j] == 0) {
						// Half car has been selected!
						i = j;
						break;
					}
					for (j=0; j < carCount; j++) {
						if (tempField.pathY[j] != -1 && tempField.pathX[j] == 0) {
							i = j;
							break;
						}
					}
				}
			}
		}
		
		// 2.) IF NOT, TOUCHED A RIGHT BOX BORDER?
		if (i == -1) {
			// The neighbour in k followed by its rotateDirectionLeft neighbour gives the four
			// diagonals: up-right, down-left, up-left and down-right.
			for (k = 1; k < 5; k++) {
				Point p1 = getNeighborPoint(cellX, cellY, k);
				Point p2 = getNeighborPoint(p1.x, p1.y, rotateDirectionLeft(k));
				tempField = cells[p2.x][p2.y];
				j = tempField.lastCar;
				if (j != -1) {
					if (tempField.pathY[j] != -1 && tempField.pathX[j] == 0) {
						// Half car has been selected!
						i = j;
						break;
					}
					for (j=0; j < carCount; j++) {
						if (tempField.pathY[j] != -1 && tempField.pathX[j] == 0) {
							i = j;
							break;
						}
					}
				}
			}
		}
		
		// Is somebody still in the car?
		if (i != -1) {
			// A car boosting when its route end is tapped stops boosting. Otherwise a car with a
			// fare token spends one to boost at boostSpeed to the end of its route.
			Car tempCar1 = cars[i];
			// A second tap cancels a running drop-off without giving back the fare token that was
			// spent.
			if (tempCar1.boosting) {
				tempCar1.boosting = false;
				tempCar1.speed = defaultSpeed;
			} else {
				// A halted car that is not parked (for example at a light) has its halt cut to
				// zero so the boost starts at once.
				if (tempCar1.fareTokens > 0) {
					if (tempCar1.halted && !tempCar1.parked) {
						tempCar1.haltTime = 0;
					}
					// fareTokens counts the drop-offs left, so a car at 0 ignores taps.
					tempCar1.boosting = true;
					tempCar1.boostCount = 0;
					tempCar1.speed = boostSpeed;
					if (!demoMode) {
						playSound(ascendingBonkSound);
					}
					tempCar1.fareTokens--;
				}
			}
		}
		break;
		
		// Move events only act while a drag is active. Each one can extend the route by at most
		// one cell.
		case 1:
			if (dragging) {
			
			// Register dragging direction away or towards touched car
			int useFingerDir = directionBetween(downX, downY, x, y);
			// Any real finger movement restarts the stillness timer that update uses to end a drag
			// after 1000 ms.
			if (useFingerDir != 0) {
				fingerDownTime = elapsedTime;
			}
			
			// MOVED TO A NEW BOX?
			if ((cellX != dragX || cellY != dragY) && useFingerDir != 0) {

			// Fill in cells skipped by a fast drag
			boolean jumpedOverCell = false;
			// A fast drag that jumps several cells is pulled back one cell per check, from 4 down
			// to 2, so jumps of up to 4 cells along each axis shrink to a single step. For
			// example, a jump from dragX 3 to 6 becomes 5, then 4. The skipped cells are filled in
			// by later move events.
			if (abs(cellX-dragX) == 4) {
				if (cellX > dragX) {
					cellX--;
				} else {
					cellX++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (4): "+cellX+"/"+cellY);
			}

			if (abs(cellY-dragY) == 4) {
				if (cellY > dragY) {
					cellY--;
				} else {
					cellY++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (4): "+cellX+"/"+cellY);
			}

			if (abs(cellX-dragX) == 3) {
				if (cellX > dragX) {
					cellX--;
				} else {
					cellX++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (3): "+cellX+"/"+cellY);
			}
			if (abs(cellY-dragY) == 3) {
				if (cellY > dragY) {
					cellY--;
				} else {
					cellY++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (3): "+cellX+"/"+cellY);
			}
			if (abs(cellX - dragX) == 2) {
				if (cellX > dragX) {
					cellX--;
				} else {
					cellX++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (2): "+cellX+"/"+cellY);
			}
			if (abs(cellY - dragY) == 2) {
				if (cellY > dragY) {
					cellY--;
				} else {
					cellY++;
				}
				jumpedOverCell = true;
				Log.d(TAG, "MOVE INSERTED (2): "+cellX+"/"+cellY);
			}
			
			// MOVED TOO FAST? CHECK IF MOVED EVEN NEIGHBOUR BOX!
			if (abs(cellX - dragX) > 1 || abs(cellY - dragY) > 1) {
				// A jump still larger than one cell after the pull-back ends the drag, applying
				// whatever was committed.
				finishDrag();
				Log.d(TAG, "MOVE TOO FAST: "+abs(cellX - dragX)+"/"+abs(cellY - dragY));
			} else {
				// Diagonal movement: pick the passable one of both directions
				if (cellX != dragX && cellY != dragY) {
					// A diagonal step becomes two moves: the vertical-first cell (dragX, cellY) is
					// tried first, then the horizontal-first one. A cell remembered as blocked is
					// avoided unless neither option is free.
					int stepInfo1 = cells[dragX][cellY].status;
					if (isPassableExit(stepInfo1) && (dragX != blockedX || cellY != blockedY)) {
						// OK, no collision so this way!
						cellX = dragX;
						Log.d(TAG, "DIAGONAL MOVE: "+cellX+"/"+cellY);
					} else {
						// Second choice: move along x first, keeping the current row.
						int stepInfo2 = cells[cellX][dragY].status;
						if (isPassableExit(stepInfo2) && (cellX != blockedX || dragY != blockedY)) {
							// OK, no collision so that way!
							cellY = dragY;
							Log.d(TAG, "DIAGONAL MOVE: "+cellX+"/"+cellY);
						} else {
							// Both options failed the checks, so the blocked mark is cleared and
							// any passable option is taken regardless of it.
							blockedX = -1;
							blockedY = -1;
							if (isPassableExit(stepInfo1)) {
								// Seems we are blocked pretty hard! But is there an opening anyways?
								cellX = dragX;
								Log.d(TAG, "DIAGONAL MOVE: "+cellX+"/"+cellY);
							} else if (isPassableExit(stepInfo2)) {
								// Seems we are blocked pretty hard! But is there an opening anyways?
								cellY = dragY;
								Log.d(TAG, "DIAGONAL MOVE: "+cellX+"/"+cellY);
							}
						}
					}
				} else if (!jumpedOverCell && !(cars[carIndex].selected)) {
					// This check only runs for a straight step after the car has been deselected.
					// If the finger points elsewhere than the step and the cell it points at is
					// blocked, the step is refused and the cell remembered.
					int checkDir = 0;
					if (cellX > dragX) {
						checkDir = 4;
					} else if (cellX < dragX) {
						checkDir = 3;
					} else if (cellY < dragY) {
						checkDir = 1;
					} else {
						checkDir = 2;
					}
					// Drag direction differs from finger direction: stay if the aimed cell is blocked
					if (checkDir != useFingerDir) {
						Point p1 = getNeighborPoint(cellX, cellY, useFingerDir);
						if (!isPassableExit(cells[p1.x][p1.y].status)) {
							blockedX = cellX;
							blockedY = cellY;
							Log.d(TAG, "W R O N G  A N G L E: BLOCKED BOX "+blockedX+"/"+blockedY);
							Log.d(TAG, "W R O N G  A N G L E: AIMING AT "+p1.x+"/"+p1.y);
							cellX = dragX;
							cellY = dragY;
						}
					}
				}
				// A step is accepted only into a passable cell that this car's route has not
				// already used (entry -1). Re-entering the route ends the extension.
				RouteState cell = cells[cellX][cellY];
				// Cells with -2 (used or blocked) also fail this test, which keeps the route from
				// looping through them.
				if (isPassableExit(cell.status) && cell.pathX[carIndex] == -1) {
					// STORE TEMPORARY DIR
					Car tempCar2 = cars[carIndex];
					if (cellX > dragX) {
						currentDir = 4;
					} else if (cellX < dragX) {
						currentDir = 3;
					} else {
						if (cellY < dragY) {
							currentDir = 1;
						} else {
							currentDir = 2;
						}
					}
					Log.d(TAG, "now_dir = "+currentDir);
					// The cell just left becomes the cell that receives an exit direction below.
					previousDragX = dragX;
					previousDragY = dragY;
					// Check whether we are near the starting point and changing directions!
					if (dragX == dragStartX && dragY == dragStartY) {
						if (dragFromCar) {
							newDirection = currentDir;
							dirBoxX = cellX;
							dirBoxY = cellY;
							Log.d(TAG, "(a) NEW_DIR = "+newDirection);
							Log.d(TAG, "DIR BOX: "+dirBoxX+"/"+dirBoxY);
						} else if (cellX == tempCar2.cellX && cellY == tempCar2.cellY) {
							dragStartX = cellX;
							dragStartY = cellY;
							dragFromCar = true;
						} else {
							{
								// CHECK WHETHER WE COME FROM A CORRECT DIR (FOR DROPOFF)!!!
								Point p1 = getNeighborPoint(tempCar2.cellX, tempCar2.cellY, reverse(tempCar2.direction));
								// Dragging from a neighbour cell into the cell directly behind the
								// car moves the drag start there, so the route begins behind the
								// car.
								if (cellX == p1.x && cellY == p1.y) {
									dragStartX = cellX;
									dragStartY = cellY;
									sideTouched = false;
									previousDragX = -1;
								} else if (isPassableExit(cells[dragX][dragY].status)) {
									// Dragging from a passable start cell records the touched side
									// as the new heading and this first step as sideTurn.
									newDirection = touchDirection;
									sideTurn = currentDir;
									dirBoxX = cellX;
									dirBoxY = cellY;
									Log.d(TAG, "(b) NEW_DIR = "+newDirection);
									Log.d(TAG, "DIR BOX: "+dirBoxX+"/"+dirBoxY);
								} else {
									// Dragging away from a non-passable start cell cancels the
									// drag.
									previousDragX = -1;
									dragging = false;
									tempCar2.selected = false;
									Log.d(TAG, "DRAG AWAY FROM ILLEGAL BOX");
								}
							}
						}
					}
					// INSERT DIRBOX DRAG COMBINATION
					if (dragX == dirBoxX && dragY == dirBoxY) {
						// Passing back through the first step cell arms the commit. isAnimating is
						// set when the step matches the car's planned exit.
						if (dirLocked) {
							if (currentDir == tempCar2.nextDirection) {
								isAnimating = true;
							}
							dirSet = true;
						}
					}
					// A step onto the car's own cell writes no route entry and marks that cell -2
					// instead.
					if (cellX == tempCar2.cellX && cellY == tempCar2.cellY) {
						// You cannot enter a target!
						previousDragX = -1;
					}
					// Route entries: the previous cell gets the exit direction, and the new cell
					// becomes the route end with pathX 0, pathY set to the heading, and lastCar
					// set to this car.
					dragX = cellX;
					dragY = cellY;
					if (previousDragX != -1) {
						// The start cell also gets its arrival heading: touchDirection or sideTurn
						// for a drag begun beside the car, or the car's own direction for a drag
						// begun on a moving car.
						RouteState tempCell = cells[previousDragX][previousDragY];
						tempCell.pathX[carIndex] = currentDir;
						if (!dragFromCar && previousDragX == dragStartX && previousDragY == dragStartY) {
							if (!sideTouched) {
								tempCell.pathY[carIndex] = touchDirection;
							} else {
								tempCell.pathY[carIndex] = sideTurn;
							}
							Log.d(TAG, "INSERTED PATHDIR2 "+touchDirection+" IN "+previousDragX+"/"+previousDragY);
						} else if (!tempCar2.halted && dragFromCar && previousDragX == dragStartX && previousDragY == dragStartY) {
							tempCell.pathY[carIndex] = tempCar2.direction;
							Log.d(TAG, "INSERTED PATHDIR2 "+tempCar2.direction+" IN "+previousDragX+"/"+previousDragY);
						}
						// Only the newest cell has pathX 0, so drawCarPath and the fare-token tap
						// find one route end per car.
						tempCell = cells[dragX][dragY];
						tempCell.pathX[carIndex] = 0;
						tempCell.pathY[carIndex] = currentDir;
						Log.d(TAG, "WRITE PATHDIR "+currentDir+" IN "+previousDragX+"/"+previousDragY);
						tempCell.lastCar = carIndex;
					} else {
						// Without a previous cell the new cell is marked -2, so the route cannot
						// enter it later.
						RouteState tempCell = cells[dragX][dragY];
						tempCell.pathX[carIndex] = -2;
						Log.d(TAG, "BLOCK BOX: "+dragX+"/"+dragY);
					}
					// REGISTER DIRECTION CHANGE FOR CAR
					activeCar = carIndex;
					// The first non-zero newDirection of a drag becomes carDir, and dirLocked
					// stops later steps from replacing it.
					if (newDirection != 0 && activeCar != -1) {
						if (!dirLocked) {
							carDir = newDirection;
							dirLocked = true;
						}
					}
					// p1 is the cell behind the car. carOnTime is 1 when carDir points back at it
					// and the drag started there, which holds back a commit that would turn the
					// car around on its own tail.
					Point p1 = getNeighborPoint(tempCar2.cellX, tempCar2.cellY, reverse(tempCar2.direction));
					int carOnTime = (carDir == reverse(tempCar2.direction) && p1.x == dragStartX && p1.y == dragStartY)?1:0;
					// A commit needs a direction and either an armed dirSet, or a drag begun
					// beside the car that is not that turnaround case.
					if (carDir != 0 && (dirSet || (!dragFromCar && carOnTime == 0))) {
						int newCarDir = carDir;
						dirSet = false;
						carDir = 0;
						// The detour turn passed to redirectCar: -1 for a queue touch, sideTurn
						// for a side touch, otherwise 0.
						int turn = 0;
						if (queueTouched) {
							turn = -1;
						}
						// If both side and queue touches were flagged, sideTouched wins.
						if (sideTouched) {
							turn = sideTurn;
						}
						// In learn stage 1 of the tutorial, the move is only recorded for replay and
						// the car stays clutched.
						if (tutorialMode && learnStage == 1) {
							replayDir = newCarDir;
							replayTurn = turn;
						} else {
							redirectCar(activeCar, newCarDir, turn);
						}
						canRedirect = true;
						if (tutorialMode && learnStage == 1) {
							// Keep car clutched!
						} else {
							tempCar2.selected = false;
						}
					}
				}
			}
			}
			// Write last finger position
			downX = x;
			downY = y;
			}
			
			break;

		 // Touch Event UP
		case 2:
			// DRAG AND DROP EVENT IN PROGRESS?
			if (dragging) {
				// Lifting the finger applies any pending direction and releases the car.
				finishDrag();
			}
	        Log.d(TAG, "MOUSE UP!");
			break;
		} // END SWITCH
	} // END ONTOUCH

	/**
	 * Clearing running makes onTouch ignore all input.
	 */
	public void pause() {
		running = false;
		paused = true;
	}

//for bonus/timer
private boolean isBonusPending;
/**
 * Set per level in reset. It shortens the light phases to 5 and 1 seconds.
 */
private boolean easyMode;
/**
 * Copied from the level's CarSpec in reset.
 */
private String levelName;
/**
 * Number of regular passenger slots reset schedules (0..passengerCount-1). A value of 1 or less
 * places one passenger directly at (7,12) instead.
 */
private int passengerCount;
/**
 * Layout number handed to setupLevel, from the level's CarSpec.
 */
private int layoutIndex;
/**
 * Speed factor of the level in cells per second. It scales defaultSpeed and sets the passenger
 * timers.
 */
private double levelSpeed;

/**
 * Sets up a round for levelIndex (0-based, -1 is the tutorial). It picks the level parameters,
 * derives timers, speeds and lamp lengths, builds the layout, places the normal and fast cars on
 * the start points, schedules passengers and fares, and draws one frame. It ends with running
 * clear, so start or resume must follow.
 */
public void reset(int levelIndex) {
    // Default parameters for level numbers without a case below.
    CarSpec spec = new CarSpec(1, 1, 3, 1, 4, 10, 0);
    int specialCars = 0;  int fixedPlacement;  int randomStart;  double speedFactor;  int carInTraffic;  int randomFast;

    // Flags are cleared first so each level case only sets the ones it needs.
    fareDelaySeconds = 30;

    this.blockedByCar = false;
    this.customerTimerPaused = false;
    this.extendedLanes = false;
    this.extraTime = false;
    this.easyMode = false;
    this.tutorialMode = false;

    // Set up the level parameters
    switch (levelIndex + 1) {
        // Case 0 is levelIndex -1, the tutorial, which starts at learn stage 1 with no fare.
        case 0:
            spec = new CarSpec(19, 0.75, 1, 0, 3, 1, 0);
            this.fareDelaySeconds = 0;
            this.tutorialMode = true;
            this.learnStage = 1;
            fixedPlacement = 1; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 1:
            spec = new CarSpec(2, 0.618, 3, 1, 4, 10, 0);
            this.fareDelaySeconds = 0;
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 2:
            spec = new CarSpec(20, 0.65, 3, 2, 5, 15, 375);
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 3:
            spec = new CarSpec(6, 0.65, 3, 2, 5, 20, 550);
            randomStart = 0; fixedPlacement = 0;
            carInTraffic = 0; randomFast = 0;
            speedFactor = 0.5;
            break;
        case 4:
            spec = new CarSpec(3, 0.7, 3, 2, 5, 2, 0);
            // Levels 4 and 12 let rivals board passengers and freeze waiting passengers' patience.
            this.blockedByCar = true;
            this.customerTimerPaused = true;
            randomFast = 1; carInTraffic = 0;
            speedFactor = 0.667;
            fixedPlacement = 0; randomStart = 1;
            break;
        case 5:
            spec = new CarSpec(16, 0.7, 3, 2, 10, 20, 0);
            this.customerTimerPaused = true;
            this.extraTime = true;
            this.fareDelaySeconds = 1;
            this.easyMode = true;
            fixedPlacement = 0; randomStart = 0;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 6:
            spec = new CarSpec(21, 0.85, 3, 2, 5, 20, 475);
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 7:
            spec = new CarSpec(4, 0.75, 3, 2, 5, 20, 650);
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 8:
            spec = new CarSpec(7, 0.75, 3, 2, 5, 20, 650);
            this.fareDelaySeconds=10;
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 9:
            spec = new CarSpec(13, 0.75, 4, 1, 6, 30, 750);
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 10:
            spec = new CarSpec(9, 0.85, 3, 2, 5, 2, 750);
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 11:
            spec = new CarSpec(10, 0.85, 3, 2, 7, 30, 800);
            this.fareDelaySeconds=1;
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 12:
            spec = new CarSpec(11, 0.85, 3, 2, 6, 2, 0);
            this.blockedByCar = true;
            this.customerTimerPaused = true;
            this.fareDelaySeconds =10;
            randomFast = 1; carInTraffic = 1;
            speedFactor = 0.75;
            fixedPlacement = 0; randomStart = 1;
            break;
        case 13:
            spec = new CarSpec(12, 0.75, 3, 2, 6, 2, 900);
            this.fareDelaySeconds=15;
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 14:
            spec = new CarSpec(14, 0.85, 3, 2, 10, 10, 0);
            customerTimerPaused = true;
            this.extendedLanes = true;
            this.fareDelaySeconds=5;
            this.easyMode = true;
            randomStart = 0;
            speedFactor = 0.5;
            randomFast = 1; carInTraffic = 1;
            fixedPlacement = 0;
            break;
        case 15:
            spec = new CarSpec(17, 0.85, 4, 2, 6, 25, 875);
            this.fareDelaySeconds=10;
            randomStart = 0; fixedPlacement = 0;
            carInTraffic = 0; randomFast = 0;
            speedFactor = 0.5;
            break;
        case 16:
            spec = new CarSpec(18, 0.85, 1, 4, 1, 1, 0);
            customerTimerPaused = true;
            this.fareDelaySeconds=1;
            fixedPlacement = 1; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 17:
            spec = new CarSpec(24, 0.85, 4, 1, 6, 25, 750);
            randomStart = 0; fixedPlacement = 0;
            carInTraffic = 0; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 18:
            spec = new CarSpec(8, 0.85, 3, 2, 5, 20, 650);
            specialCars = 2;
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 19:
            spec = new CarSpec(15, 1.1, 4, 1, 5, 25, 900);
            randomFast = 1; carInTraffic = 1;
            speedFactor = 0.667;
            fixedPlacement = 0; randomStart = 1;
            break;
        case 20:
            spec = new CarSpec(23, 0.85, 4, 2, 7, 30, 900);
            fixedPlacement = 1; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        default:
            fixedPlacement = 0; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
    }
    // Level values are copied out of the CarSpec. targetCount is rewritten by the timer setup
    // below.
    this.levelSpeed = spec.speed;

    // carCount + fastCarCount must not exceed MAX_CARS, and the start-point scheme used must stay
    // within the 8 start slots.
    this.carCount = spec.carCount;  //normal cars
    fastCarCount = spec.fastCarCount;     //fast cars
    passengerCount = spec.passengerCount;
    layoutIndex = spec.layout;
    // 0 means no score target, and draw then shows the score without blinking.
    targetScore = spec.targetScore;

    // targetCount comes from spec.goal: 1 gives a 90-second timer, 2 to 5 give that many minutes,
    // and above 5 means an untimed level counted by deliveries.
    this.targetCount = spec.goal; // minutes of play if 5 or less

    // Set up the timer
    if (extendedLanes||extraTime||targetCount==1||tutorialMode) {
      // Timer choice: extendedLanes gives 75 s, extraTime 120 s, the tutorial no timer with
      // targetCount 1, and goal 1 gives 90 s. Above 5 the level is untimed and counted by
      // deliveries, and otherwise it runs goal minutes.
      if (extendedLanes) {
        isTimerActive = true;
        timeLeft = 75000;
      } else if (extraTime) {
        isTimerActive = true;
        timeLeft = 120000;
      } else if (tutorialMode) {
        isTimerActive = false;
    targetCount = 1;
      } else {
        isTimerActive = true;
        timeLeft = 90000;
      }
    } else if (targetCount > 5) {
        // Untimed levels keep targetCount as the delivery goal, and draw shows targetCount -
        // deliveredCount.
        isTimerActive = false;
      } else {
        isTimerActive = true;
        timeLeft = targetCount * 60 * 1000;
    // Minute-timed levels leave targetCount at -1, so getTargetCount returns -1 for them; for
    // example targetCount 3 gives timeLeft 180000 ms.
    targetCount = -1;
      }

      // Lamp phases: green 10, yellow 2 and red 8 seconds normally, and 5, 1 and 4 in easyMode.
      if (!easyMode) {
         greenLightSeconds = 10;
         yellowLightSeconds = 2;
      } else {
         greenLightSeconds = 5;
         yellowLightSeconds = 1;
      }
    redLightSeconds = greenLightSeconds - yellowLightSeconds;

      // Set up all the car speeds
      this.defaultSpeed = this.levelSpeed * cellSize;
      // For example, levelSpeed 0.85 and cellSize 136 give defaultSpeed 115.6 and fastSpeed 57.8
      // with speedFactor 0.5.
      this.fastSpeed = speedFactor * defaultSpeed;
      this.onRoadSpeed = defaultSpeed * 0.9;
      this.slowRoadSpeed = defaultSpeed / 2;
      this.boostSpeed = defaultSpeed * 5;

      // Base time in seconds; the first five levels get more
      double adjustMs;

      // Base patience in seconds: 6/levelSpeed for levels 1..5 and 5/levelSpeed after.
      if (levelIndex+1 > 0 && levelIndex+1 <= 5) {
      adjustMs = 1/levelSpeed*6;
      } else {
      adjustMs = 1/levelSpeed*5;
      }

      // The casts drop fractions before the multiplication by 1000. For example, levelSpeed 0.85
      // gives 5.88 s, so customerTime 5000, dwellTime (int)11.76 = 11 → 11000 and dropoffTime
      // (int)23.5 = 23 → 23000 ms.
      this.customerTime = (int) adjustMs * 1000;
      this.dwellTime = (int)(adjustMs * 2) * 1000;
      this.dropoffTime = (int)(adjustMs * 4) * 1000;

      // Fares stay 7 s before entering their 5 s blinking phase.
      this.fareWaitTime = 7000;
      this.levelName = spec.name;

      // Set up the seat counts for the cars
      rivalSeats = 3;
      // Player cars seat five passengers and rivals three, whatever the level.
      seatsInTraffic = 5;
      seats = 5;

        // Lamps are cleared before setupLevel so the layout starts with none active;
        // trafficSignals must hold at least 10 entries.
        for (int m = 0; m < 10; m++) {
          trafficSignals[m].isActive = false;
        }
    // setupLevel sets all statuses to 0 first, so no status-2 cell survives it. The clearing loop
    // below mainly resets reservations.
    setupLevel(layoutIndex); //draw board

      // Reservations from the previous round are dropped before any car reserves a start cell.
      for (int x = 0; x < 15; x++) {
    for (int y = 0; y < 11; y++) {
            RouteState cell = cells[y][x];
            if (cell.status == 2) {
              cell.status = 0;
            }
            for (int i = 0; i < MAX_CARS; i++) {
                cell.visited[i] = false; //car path
              }
          }
        }

          // Old routes are wiped for all six cars, including ones unused this level.
          for (int i = 0; i < MAX_CARS; i++) {
            resetCarPath(i); //clear old paths
          }
          for (int i = 0; i < MAX_CARS; i++) {
            cars[i].inTraffic = false;
            cars[i].onRoad = false;
            cars[i].active = false;
          }

          // No car is the redirect target at round start, and the blink clocks restart with both
          // blinks on.
          activeCar = -1;
      currentDir = 0;
      flashTimer = 0;
      flashOn = true;
      exitTimer = 0;
      exitOpen = true;
          // Round counters start from zero. targetCount was already set above.
          score = 0;
          placedCount = 0;
      pickupCount = 0;
      deliveredCount = 0;
      missCount = 0;
      roundWon = false;

    // Three placement schemes: one shared random rotation over all start points, separate
    // rotations for normal and fast cars, or fixed point i for car i.
    if (fixedPlacement == 0) {
        //Pseudo random placement
      Random rnd = new Random();

    // Normal cars take consecutive start points from a random offset and fast cars continue the
    // same rotation, so all carCount+fastCarCount points are used.
    if (randomStart != 0) {

          // nextInt(carCount + fastCarCount) gives 0..carCount+fastCarCount-1, and the loops wrap j
          // back to 0 there; a total of zero cars makes nextInt throw IllegalArgumentException.
          int j = 0+rnd.nextInt(this.carCount+fastCarCount-1-(0)+1);

          // Normal cars, then fast cars, from one random start point
          for (int i = 0; i < this.carCount; i++) {
          // Normal cars pass the current demoMode flag; fast cars always pass true.
          startCarMove(i, this.startPoints[j].x, this.startPoints[j].y, this.defaultSpeed, this.moveCount, this.startDirections[j], demoMode);
    // j wraps at carCount+fastCarCount, so with 3 normal cars, 1 fast car and offset 2 the cars
    // start at points 2, 3, 0 and 1.
    j++;
    if (j > this.carCount+fastCarCount-1) {j=0;}
          }

          // Fast cars always start self-driving at fastSpeed.
          for (int i = this.carCount; i < carCount+fastCarCount; i++) {
          startCarMove(i, this.startPoints[j].x, this.startPoints[j].y, this.fastSpeed, this.moveCount, this.startDirections[j], true);
    j++;
    if (j > this.carCount+fastCarCount-1) {j=0;}
          }

    } else { // normal and fast cars start from separate point ranges

    // Normal cars rotate over points 0..carCount, one more point than there are cars, starting at
    // a random offset in that range.
    int j = 0+rnd.nextInt(this.carCount-(0)+1);

          for (int i = 0; i < this.carCount; i++) {
          startCarMove(i, this.startPoints[j].x, this.startPoints[j].y, this.defaultSpeed, this.moveCount, this.startDirections[j], demoMode);
    j++;
    // With 3 normal cars and offset 2 they start at points 2, 3 and 0.
    if (j > this.carCount) {j=0;}
          }

       if (randomFast != 0) {
        // Fast cars use the separate range carCount+1..carCount+fastCarCount+1; with 3 normal and 1
        // fast, j is 4 or 5.
        j = this.carCount+1+rnd.nextInt(this.carCount+fastCarCount+1-(this.carCount+1)+1);
        // j wraps back to carCount+1, so fast cars rotate only over their own range.
        for (int i = this.carCount; i < carCount+fastCarCount; i++) {
          startCarMove(i, this.startPoints[j].x, this.startPoints[j].y, this.fastSpeed, this.moveCount, this.startDirections[j], true);
    j++;
    if (j > this.carCount+fastCarCount+1) {j=this.carCount+1;}
        }
       } else {
        // Without randomFast, fast cars take consecutive points from carCount+1 with no wrap.
        j = this.carCount+1;
        for (int i = this.carCount; i < carCount+fastCarCount; i++) {
          startCarMove(i, this.startPoints[j].x, this.startPoints[j].y, this.fastSpeed, this.moveCount, this.startDirections[j], true);
          j++;
        }
       }
              }

    } else { // Fixed placement of the cars
        // Fixed placement puts car i on start point i, so the layout's marker order decides which
        // car starts where.
        for (int i = 0; i < this.carCount; i++) { //normal
          startCarMove(i, this.startPoints[i].x, this.startPoints[i].y, this.defaultSpeed, this.moveCount, this.startDirections[i], demoMode);
        }
        for (int i = this.carCount; i < carCount+fastCarCount; i++) { //fast
          startCarMove(i, this.startPoints[i].x, this.startPoints[i].y, this.fastSpeed, this.moveCount, this.startDirections[i], true);
        }
      }

      // Set up any special cars
      if (specialCars == 2) {
    // Level 18 flags cars 3 and 4 as onRoad, so decideMove keeps them at onRoadSpeed and drawCar
    // shows the onRoad marker when they are self-driving.
    cars[3].onRoad = true;
          cars[3].speed = this.onRoadSpeed;
    cars[4].onRoad = true;
          cars[4].speed = this.onRoadSpeed;
      } else if (specialCars == 1) {
    cars[4].onRoad = true;
          cars[4].speed = this.onRoadSpeed;
      }

    // Car 1 becomes the traffic car, with its own sprites and seatsInTraffic capacity.
    if (carInTraffic != 0) cars[1].inTraffic = true;

      // All slots are cleared first so only this round's schedule below is active.
      for (int i = 0; i < MAX_PASSENGERS; i++) {
        passengers[i].active = false;
      }

    if (!tutorialMode) {

      // Regular passengers all appear about 2 s after the round starts, through
      // tryAssignPassenger.
      if (passengerCount > 1) {
    for (int i = 0; i < passengerCount; i++) {
      schedulePassenger(i, 2000, false);
    }
      } else {
    // With a single passenger it is placed directly, counted toward the quota and written into the
    // cell, so no random pick is needed.
    assignPassengerToCell(0, 7, 12);
    setCellStatus(7, 12, 102);
    cells[7][12].passengerIndex = 0;
    passengers[0].active = true;
    placedCount++;
      }

      // The fare uses slot 10 and first appears about 5 s in.
      if (this.fareDelaySeconds > 0) {
        schedulePassenger(10, 5000, true);
      }

      // targetCount is still 1 here only after the 90-second branch, since tutorialMode never
      // enters this block and minute timers set targetCount to -1.
      if (this.targetCount == 1) {
        // Two extra fares in slots 8 and 9.
        schedulePassenger(9, 5000, true);
        schedulePassenger(8, 5000, true);
      }
    }

    // This frame is drawn before roundOver, paused and the bonus flags are cleared below, so it
    // still sees their old values.
    this.draw();

    // The round waits for start or resume. roundOver, paused and the bonus flags are only cleared
    // now, after the frame has been drawn.
    running = false;
    roundOver = false;
    paused = false;
    this.isBonusPending = false;
    this.timeWarning = false;
  }

  /**
   * Continues after pause without resetting elapsedTime or the timer.
   */
  public void resume() {
    running = true;
    this.paused = false;
  }

  public void setLevel(int i) {
     this.level = i;
  }

  /**
   * Starts a prepared round. elapsedTime restarts so the drag stillness timer measures from here,
   * and the start fanfare plays only in normal play.
   */
  public void start() {
     this.elapsedTime=0;
     running = true;
     roundOver = false;
     paused = false;
     this.isBonusPending = false;
     this.timeWarning = false;

     if (!demoMode)
     {
    if (!tutorialMode)
    {
      playPrioritySound(fanfareSound);
    }
    }
  }

  /**
   * Rebuilds the level stored by setLevel in demo mode and starts it running right away, with no
   * start sound.
   */
  public void restartLevel() {
     demoMode = true;
     // demoMode is set before reset, so normal cars are started with true and the HUD is not drawn
     // on reset's frame.
     reset(level);
     elapsedTime=0;
     running = true;
     roundOver = false;
     paused = false;
     this.isBonusPending = false;
     this.timeWarning = false;
  }

  // Draws everything on the surface
   public void draw() {
    // Locks the surface canvas, draws one frame, and always posts it back when a canvas was
    // obtained. A null canvas (surface not ready) skips drawing.
    Canvas canvas = null;

    int j;
    int k;
    try {
      // surfaceHolder must have been set through setSurfaceHolder.
      canvas = this.surfaceHolder.lockCanvas();

      // lockCanvas returns null while the surface is not ready, and the frame is then skipped
      // without error.
      if (canvas != null) {
        // Layer order: static background, paths, signals, then passengers and cars alternating
        // over three passes (icon, pass 0, arrow, body, figure, status icons), then hole tiles
        // over the cars, then the HUD and the dim tint.
        if (isPlayingBack) {
          // Draw the background
          canvas.drawBitmap(this.background, 0, 0, null);
          drawPaths(canvas);

          // N.B. Multiple z-plane setup
          for (int i = 0; i < 10; i++) {
            // Only lamps activated by setLightColor are drawn.
            if (trafficSignals[i].isActive) {
              drawSignal(i, canvas);
            }
          }
          for (j = 0; j < MAX_PASSENGERS; j++) {
            if (passengers[j].active) {
              drawPassenger(j, canvas, 0);
            }
          }
          for (j = 0; j < MAX_CARS; j++) {
            if (cars[j].active) {
              drawCar(j, canvas, 0);
            }
          }
          for (j = 0; j < MAX_PASSENGERS; j++) {
            if (passengers[j].active) {
              drawPassenger(j, canvas, 1);
            }
          }
          for (j = 0; j < MAX_CARS; j++) {
            if (cars[j].active) {
              drawCar(j, canvas, 1);
            }
          }
          for (j = 0; j < MAX_PASSENGERS; j++) {
            if (passengers[j].active) {
              drawPassenger(j, canvas, 2);
            }
          }
          for (j = 0; j < MAX_CARS; j++) {
            if (cars[j].active) {
              drawCar(j, canvas, 2);
            }
          }

              // Redrawing the hole cells' tiles after the cars makes cars pass beneath those
              // tiles.
              for (k = 0; k < this.holeCount; k++) {
              drawCellTiles(holes[k].x, holes[k].y, canvas);
              }

          // The HUD is left out in demo mode, in the tutorial and on loadLevel's frame.
          if (!demoMode && !isPromptShown && !tutorialMode) {
            // Draw the score message
            messageBuilder.delete(0, messageBuilder.length());
            // The score is drawn twice, first in the shadow paint offset by shadowOffset and then
            // in white on top.
            messageBuilder.append('$');
            messageBuilder.append(score);
            float x = cellSize / 2;
            float y = cellSize - (cellSize / 8);
            // Below the target, or with no target, the score always shows; once reached it blinks
            // with flashOn unless roundOver, roundWon or paused keeps it steady.
            if ((score < this.targetScore) || (this.targetScore == 0) ||
                ((score >= this.targetScore) &&
                    (flashOn || roundOver || roundWon|| paused))) {
              canvas.drawText(messageBuilder.toString(), shadowOffset + x,
                              shadowOffset + y, shadowPaint);
              canvas.drawText(messageBuilder.toString(), x, y, textPaint);
            }

            // Draw the remaining count or the timer message
            messageBuilder.delete(0, messageBuilder.length());
            // Untimed levels show deliveries still needed, right-aligned at the right edge. The
            // alignment is set back to LEFT afterwards because both paints are shared with the
            // score text.
            if (!isTimerActive) {
              // For example, targetCount 20 after 7 deliveries shows 13.
              messageBuilder.append(targetCount - deliveredCount);
              x = width - (cellSize / 2);
              textPaint.setTextAlign(Paint.Align.RIGHT);
              shadowPaint.setTextAlign(Paint.Align.RIGHT);
              canvas.drawText(messageBuilder.toString(), x,
                              shadowOffset + y, shadowPaint);
              canvas.drawText(messageBuilder.toString(), x - shadowOffset, y, textPaint);
              textPaint.setTextAlign(Paint.Align.LEFT);
              shadowPaint.setTextAlign(Paint.Align.LEFT);
            } else {
              // timeLeft is milliseconds; 75000 shows as "1:15".
              j = timeLeft / 1000;
              messageBuilder.append(j / 60);
              messageBuilder.append(':');
              k = j % 60;
              if (k < 10) messageBuilder.append('0');
              messageBuilder.append(k);

              // The clock sits two and a quarter cells in from the right edge and blinks after the
              // 15-second warning while play runs.
              x = (width - (cellSize * 2)) - (cellSize / 4);
              if (!timeWarning ||
                  (timeWarning && (flashOn || roundOver || roundWon || paused))) {
                canvas.drawText(messageBuilder.toString(), shadowOffset + x,
                                shadowOffset + y, shadowPaint);
                canvas.drawText(messageBuilder.toString(), x, y, textPaint);
              }
            }
          }

          // If the UI has been dimmed, darken it
          if (dimmed) canvas.drawColor(Color.parseColor("#44000000"));
        } else {
          // Before isPlayingBack is set the surface only shows black.
          canvas.drawColor(Color.BLACK);
        }
      }
    } catch (IllegalArgumentException e) {
    // lockCanvas can throw IllegalArgumentException, and the frame is then dropped after logging
    // the trace.
    e.printStackTrace();
    }

    finally { if (canvas != null) {surfaceHolder.unlockCanvasAndPost(canvas);}}
  }

    /**
     * Fixed number of levels reported to callers, independent of the cases in reset.
     */
    public int getLevelCount() {
        return 20;
    }

    /**
     * Fixed at 3.
     */
    public int getLives() {
        return 3;
    }

    /**
     * Layout number of the level last set up by reset.
     */
    public int getLayoutIndex() {
        return layoutIndex;
    }

    public int getTargetCount() {
        return targetCount;
    }

    /**
     * Reports whether the current level counts down timeLeft.
     */
    public boolean isTimed() {
        return isTimerActive;
    }

    /**
     * Returns blockedByCar, which reset sets for levels 4 and 12.
     */
    public boolean isBonusEnabled() {
    return blockedByCar;
  }

  /**
   * In milliseconds; untimed levels never assign timeLeft, so it keeps the previous level's value.
   */
  public int getTimeLeft() {
  // In timed levels this is the remaining time in ms, with 0 after time runs out.
  return timeLeft;
  }

  /**
   * Score target copied from the level's CarSpec by reset.
   */
  public int getTargetScore() {
    return targetScore;
  }

    /**
     * Number of riders delivered and scored this round.
     */
    public int getFinishedCount() {
        return deliveredCount;
    }

    /**
     * Number of passengers rivals picked up this round, the counter that decideMove compares with
     * rivalSeats * fastCarCount.
     */
    public int getMissCount() {
        return missCount;
    }
}
