package com.pelrovik.carpoolgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

public class CarpoolBoard {
	private static final String[] HEX_COLORS = {"77A6FE", "8FCEC5", "F05A28", "F7D444"};

	private static CarpoolBoard instance = null;

	private double accelX;
	private double accelY;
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
	private int hudY;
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

	private RouteState[][] cells;
	private Car[] cars;
	private Car[] carFronts;
	private Car[] carRears;
	private TrafficSignal[] flashes;
	private Context context;
	private Bitmap backgroundBitmap;
	private Bitmap markerBitmap;
	private Bitmap whiteBitmap;
	private boolean prefCoolPan;
	private boolean prefShowSteps;
	private boolean dragging;
	private int carIndex;
	private int buttonY;
	private int buttonWidth;
	private int dirBoxY;
	private int menuIndex;
	private int bestScore;
	private Point[] points;
	private int[] pointValues;
	private Point[] holes;

	private Bitmap[] carBitmaps;
	private Bitmap[] cellBitmaps;
	private Bitmap[] passengerBitmaps;
	private Bitmap[] riderBitmaps;
	private Bitmap[] carSprites;
	private Bitmap[] markerBitmaps;
	private Bitmap[] digitBitmaps;
	private Bitmap[] pathBitmaps;
	private Bitmap[] effectBitmaps;
	private Canvas canvas;
	private Paint textPaint;
	private Paint shadowPaint;
	private Paint bgPaint;
	private Paint riderPaint;
	private Paint markerPaint;
	private Rect bandRect;
	private SoundPool soundPool;

	private double curveProgress;
	private int laneX;
	private int laneY;
	private int destX;
	private int curveX;
	private int curveY;
	private Passenger[] passengers;
	private int minX;
	private int minY;
	private boolean debugMode;
	public int levelIndex;

	private int cellSize;
	private int carSpeed;
	private int moveSpeedB;
	private int boardOffsetX;
	private int boardOffsetX2;
	private int boardY;
	private int boardOffsetY;
	private int originX;
	private int gridLeft;
	private int boardRows;
	private boolean flashOn;
	private int rideId;
	private int height;
	private int level;
	private int width;

	private final boolean isDebug;

	public boolean isLocked;
	public boolean isPlayingBack;
	public boolean isFinished;
	public boolean gameOver;
	public boolean canInput;
	public boolean animating;
	public boolean isRestarting;
	public boolean bonusMode;
	public boolean finished;
	public boolean dimmed;
	public boolean isPromptShown;
	public boolean isAutoSolve;
	public GameEvent boardState;

	private boolean isHintShown;
	private boolean isStarted;
	private int frameCounter;
	private int score;
	private boolean hintDisabled;
	private boolean canRedirect;
	private boolean isReady;
	private SurfaceHolder surfaceHolder;
	private Matrix rotationMatrix;
	private StringBuilder messageBuilder;
	final Handler handler;

	private CarpoolBoard() {
		isDebug = true;
		isLocked = false;
		isPlayingBack = false;
		isFinished = false;
		gameOver = false;
		canInput = false;
		animating = false;
		isRestarting = false;
		bonusMode = false;
		finished = false;
		dimmed = true;
		isPromptShown = false;
		isAutoSolve = false;
		boardState = GameEvent.NONE;
		isHintShown = false;
		isStarted = false;
		frameCounter = 0;
		score = 0;
		hintDisabled = false;
		canRedirect = false;
		isReady = false;
		surfaceHolder = null;
		rotationMatrix = new Matrix();
		messageBuilder = new StringBuilder(6);
		// The no-argument Handler binds to the current thread's Looper, so construction must
		// happen on a thread that has one.
		handler = new Handler();
	}

	/**
	 * Records the cell in holes, so holes needs a free slot at holeCount, and all four neighbours
	 * must lie inside cells. Each neighbour's waitSteps is set to the direction code that leads
	 * back to (x, y), using moveCar's codes (1 y--, 2 y++, 3 x--, 4 x++). The cell above gets 2
	 * because moving down from it reaches (x, y).
	 */
	private void markPathCell(int x, int y) {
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
		// Checks each of the six cars' tile (waitingFor, carSpeed) and the tile behind it against
		// its heading.
		for(int i = 0; i < 6; i++) {
			Car c2 = this.cars[i];
			if(c2.finished) {
				Point way2 = getNeighborPoint(c2.waitingFor, c2.carSpeed, reverse(c2.fare));
				if(x == c2.waitingFor && y == c2.carSpeed || (x == way2.x && y == way2.y))
					return true;
			}
		}
		return false;
	}

	private boolean isPassengerNear(int x, int y) {
		for(int i = 0; i < 31; i++) {
			Passenger pass2 = this.passengers[i];
			if(pass2.isDelivered) {
				// Matches the passenger's own cell and the four cells sharing an edge with it, not
				// diagonals.
				if((abs(x-pass2.destination) <= 1 && y == pass2.waitTicks) || (abs(y-pass2.waitTicks) <= 1 && x == pass2.destination)) {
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
	 * Halves the gap rather than the sum, so large values cannot overflow. Argument order does not
	 * matter: midpoint(3, 8) and midpoint(8, 3) both give 5.
	 */
	private int midpoint(int min, int max) {
		if(min < max) {
			return ((max-min)/2)+min;
		}
		return ((min-max)/2)+max;
	}
	
	// Index of the nearest free car closer than two cells, or -1
	private int findNearestCar(int x, int y) {
		// Starts one above the two-cell limit, so any car that passes the limit check replaces it.
		// On a tie the lower index wins.
		int minDist = this.cellSize*2+1;
		int car = -1;
		for(int i = 0; i < 6; i++) {
			Car car2 = this.cars[i];
			if(car2.finished && !car2.overtaking) {
				int dx = car2.x;
				int dy = car2.y;
				int dist = (int) Math.sqrt(Math.pow((x-dx), 2)+Math.pow((y-dy), 2));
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
	 * t runs from 0 to 1 and the result is truncated. lerpCoord(10, 20, 0.5) and lerpCoord(20, 10,
	 * 0.5) both give 15.
	 */
	private int lerpCoord(int v0, int v1, double t) {
		if(v0 < v1) {
			return (int) (v0+(v1-v0)*t);
		}
		return (int) (v0-(v0-v1)*t);
	}

	/**
	 * Returns the first of the six car indexes that visited the cell and is overtaking.
	 * cell.visited needs at least six entries.
	 */
	private int findFreeLane(RouteState cell) {
		for(int i = 0; i < 6; i++) {
			if(cell.visited[i] && cars[i].overtaking) {
				return i;
			}
		}
		return -1;
	}

	// With max == -1 the car moves up to two cells and stops at the first arrival
	private int moveCar(Car c, int max) {
		int pause = 0;
		if(max == -1) {
			max = this.cellSize*2;
			pause = 1;
		}
		c.spawnDelay = max;
		int lock = 0;
		int locky = 0;
		boolean finished2 = false;
		// On a turn, an axis that already matches its target is locked so the diagonal fallback
		// stops moving along it.
		if(c.braking && (c.distance == 2 || c.distance == 1)) {
			if(c.x == c.gear)
				lock = 1;
		} else if(c.braking) {
			if(c.y == c.maxSpeed)
				locky = 1;
		}
		int j = 0;
		while(j < max) {
			c.delay++;
			finished2 = false;
			// Heading already matches the wanted direction, so move one pixel straight. The leg
			// ends when the moving coordinate reaches gear (x) or maxSpeed (y).
			if(c.distance == c.fare) {
				switch(c.fare) {
					case 1: {
						c.y--;
						if(c.y == c.maxSpeed) {
							finished2 = true;
						}
						break;
					}
					case 2: {
						c.y++;
						if(c.y == c.maxSpeed)
							finished2 = true;
						break;
					}
					case 3: {
						c.x--;
						if(c.x == c.gear)
							finished2 = true;
						break;
					}
					case 4: {
						c.x++;
						if(c.x == c.gear)
							finished2 = true;
						break;
					}
				}
			} else {
				if(c.braking) {
					// Follow the green track pixels through the turn
					if((c.fare == 2 && c.distance == 4) || (c.fare == 4 && c.distance == 2)) {
						// routeIndex/routeCount are pixel coordinates in markerBitmap. They must
						// stay inside the bitmap, because getPixel throws for out-of-range
						// coordinates.
						if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex+1, c.routeCount)) {
							c.x++;
							c.routeIndex++;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex, c.routeCount+1)) {
							c.y++;
							c.routeCount++;
						} else {
							if(lock == 0) {
								c.x++;
								c.routeIndex++;
							}
							if(locky == 0) {
								c.y++;
								c.routeCount++;
							}
						}
					}
					if((c.fare == 3 && c.distance == 1) || (c.fare == 1 && c.distance == 3)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex-1, c.routeCount)) {
							c.x--;
							c.routeIndex--;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex, c.routeCount-1)) {
							c.y--;
							c.routeCount--;
						} else {
							if(lock == 0) {
								c.x--;
								c.routeIndex--;
							}
							if(locky == 0) {
								c.y--;	
								c.routeCount--;
							}
						}
					}
					if((c.fare == 1 && c.distance == 4) || (c.fare == 4 && c.distance == 1)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex+1, c.routeCount)) {
							c.x++;
							c.routeIndex++;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex, c.routeCount-1)) {
							c.y--;	
							c.routeCount--;
						} else {
							if(lock == 0) {
								c.x++;
								c.routeIndex++;
							}
							if(locky == 0) {
								c.y--;	
								c.routeCount--;
							}
						}
					}
					if((c.fare == 2 && c.distance == 3) || (c.fare == 3 && c.distance == 2)) {
						if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex-1, c.routeCount)) {
							c.x--;
							c.routeIndex--;
						} else if(Color.GREEN == this.markerBitmap.getPixel(c.routeIndex, c.routeCount+1)) {
							c.y++;	
							c.routeCount++;
						} else {
							if(lock == 0) {
								c.x--;
								c.routeIndex--;
							}
							if(locky == 0) {
								c.y++;	
								c.routeCount++;
							}
						}
					}
					// The turn ends when the coordinate of the new direction's axis reaches its
					// target. The other axis is locked once it arrives.
					if(c.distance != 2 && c.distance != 1) {
						finished2 = c.x == c.gear;
						if(c.y == c.maxSpeed)
							locky = 1;
					} else {
						finished2 = c.y == c.maxSpeed;
						if(c.x == c.gear)
							lock = 1;
					}
				}
				if(!c.braking) {
					// Without braking only y moves. It moves down if either the old or the new
					// direction is 2, otherwise up.
					if(c.fare == 2 || c.distance == 2) {
						c.y++;
					} else {
						c.y--;
					}
					if(c.y == c.maxSpeed)
						finished2 = true;
				}
			}
			c.spawnDelay--;
			if(finished2) {
				// In pause mode this returns before the heading changes, so the caller sees the
				// car stopped on the arrival pixel.
				if(pause == 1) {
					return j;
				}
				// segment keeps the finished heading and fare takes the new one. The locks are
				// cleared so the next leg starts free.
				c.segment = c.fare;
				c.fare = c.distance;
				c.turning = true;
				if(c.lane == 0) {
					c.turnTimer = c.waitingFor;
					c.stopTimer = c.carSpeed;
					decideMove(c, c.waitingFor, c.carSpeed);
					lock = 0;
					locky = 0;
				} else {
					// Lanes 1 and 2 copy the next direction from cars[c.index] instead of deciding
					// their own.
					Car child = this.cars[c.index];
					if(c.lane == 1) {
						child.lastY = -1;
						child.waitCounter = -1;
					}
					c.distance = child.distance;
					updateTarget(c);
					lock = 0;
					locky = 0;
				}
			}
			j++;
		}
		return j;
	}

	/**
	 * Disjoint rectangles give left > right or top > bottom. The result is not clamped to an empty
	 * Rect.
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
	 * different amount. With carSpeed 40 and moveSpeedB 10 they move 40, 30 and 10 pixels.
	 */
	private void startCarMove(int i, int curveX2, int curveY2,
			double startAngle, int targetCurveX, int targetCurveY, boolean bb) {
		Car car = this.cars[i];
		placeCar(car, curveX2, curveY2, startAngle, targetCurveX, targetCurveY, 0, bb);
		updateTarget(car);
		moveCar(car, this.carSpeed);
		
		car = this.carFronts[i];
		placeCar(car, curveX2, curveY2, startAngle, targetCurveX, targetCurveY, 1, bb);
		updateTarget(car);
		moveCar(car, this.carSpeed-this.moveSpeedB);
		
		car = this.carRears[i];
		placeCar(car, curveX2, curveY2, startAngle, targetCurveX, targetCurveY, 2, bb);
		updateTarget(car);
		moveCar(car, this.moveSpeedB);
	}
	
	/**
	 * Each car owns eleven path bitmaps starting at car*11. Slots 0 to 5 are straight and turn
	 * pieces, 6 to 9 end caps by direction, and 10 the start overlay. Car 2 leaving upward uses
	 * slot 29.
	 */
	private void drawCarPath(int car, int entrance, int exit, int x, int y, Canvas canvas) {
		Car car2 = this.cars[car];
		if(entrance > -1) {
			// A reversing car's path blinks with flashOn unless animation is running.
			if(!car2.reversing || flashOn || !animating) {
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
							// Board indexes start at 2, so column 2 draws at boardOffsetX2.
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d("CarpoolGame", "ILLEGAL PATH: "+entrance+"/"+exit);
						}
	
						if(!this.dragging || this.carIndex != car || this.animating) {
							canvas.drawBitmap(this.pathBitmaps[car*11+10], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
							if(car2.targetX != 0 && (this.flashOn || this.animating || this.canInput || this.bonusMode)) {
								canvas.drawBitmap(this.carSprites[10], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
							}
						}
					}
				} else {
					// Path
					if(exit != -1) {
						int rot = -1;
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
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d("CarpoolGame", "ILLEGAL PATH: "+entrance+"/"+exit);
						}
					} else {
						// A path that ends here draws the end cap facing back the way it came in.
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
							canvas.drawBitmap(this.pathBitmaps[rot], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
						} else {
							Log.d("CarpoolGame", "ILLEGAL PATH: "+entrance+"/"+exit);
						}
					}
	            }
			}
		}
	}
	
	private void spawnPassenger(int id, int timer, int x, int y, boolean isBike) {
		Passenger p = this.passengers[id];
		p.destination = x;
		p.waitTicks = y;
		// With timer 2 this gives 1080, or 216 for a bike after integer division.
		p.count = (timer+1)*360;
		if(isBike) {
			p.count /= 5;
			p.isPaid = true;
		}
		p.status = 105;
		// If markPathCell marked this cell, priority gets the direction back toward the hole.
		p.priority = this.cells[x][y].waitSteps;
		p.isDelivered = true;
	}
	
	private void drawCell(int x, int y, Canvas canvas) {
		RouteState cell = this.cells[x][y];
		// Status 2 draws like status 0. Statuses 0, 8 and 1 use the cell's own pathIndex bitmap,
		// and any other status is used directly as a bitmap index.
		int pathType = this.cells[x][y].currentStep;
		if(pathType == 2)
			pathType = 0;
		if(pathType == 6) {
			// Even columns take the higher variant. Cell (5, 7) always does for status 6, but for
			// status 7 only when extendedLanes is set.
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
			canvas.drawBitmap(this.cellBitmaps[cell.pathIndex], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
		} else {
			canvas.drawBitmap(this.cellBitmaps[pathType], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
		}
	}
	
	private void setCellSides(int x, int y, TileType a, TileType b) {
		RouteState pa = this.cells[x][y];
		pa.startTile = a;
		pa.endTile = b;
	}
	
	private void drawRider(int id, Canvas canvas) {
		TrafficSignal drop = this.flashes[id];
		int x = drop.x;
		int y = drop.y;
		int image2 = 15;
		switch(drop.state) {
			case GREEN:
				image2 = 13;
				break;
			case YELLOW:
				image2 = 14;
				break;
			default:
				break;
		}
		
		// Even rows, and cell (5, 7) when extraTime is set, use the variant three slots up (16 to
		// 18).
		if(y % 2 == 0 || (this.extraTime && (x == 5 && y == 7))) {
			image2 = image2+3;
		}
		canvas.drawBitmap(this.carSprites[image2], (x-2)*this.cellSize+this.boardOffsetX2, (y-2)*this.cellSize+this.boardY, null);
	}
}
