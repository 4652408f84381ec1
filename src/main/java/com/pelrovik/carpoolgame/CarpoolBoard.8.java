package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

/**
 * Board state for one game: turns touch events into car paths, half-car drop-offs and car
 * redirects.
 */
public class CarpoolBoard {
	
	final Handler handler;
	private static CarpoolBoard instance = null;

	private int width;
	private Car[] cars;
	private int carCount;
	
	public boolean gameOver, bonusMode, finished;
	
	private int cellSize;
	private int boardY;
	private int gridLeft;
	private int blockedY;
	private int boardOffsetX2;

	private boolean dragging;
	public GameEvent boardState;
	private int currentDir; // TEMPORARY DIRECTION OF DRAG
	private int originX;
	private int dirBoxY;
	private int menuIndex;
	private int comboCount;
	private int hintStep;
	
	private int hintDirection;
	private int levelTimer;
	private int bestScore;
	private int downX, downY;

	private boolean dirSet, dirLocked, isFlashing, isSoundOn;
	public	int ascendingBonkSound;
	private SoundPool soundPool;

	private int fingerDownTime;
	private boolean isGameOver;
	private int activeCar;
	private boolean canRedirect;
	public boolean isAutoSolve;

	private int learnStage;
	private boolean autoPlay;
	private int replayDir;
	private int replayTurn;
	private int carDir;
	private int blockedX;
	private int carIndex;
	private int elapsedTime;
	private Bitmap[] carBitmapsF;
	private Cell[][] cells;
	private double defaultSpeed;
	private boolean isAnimating;
	private double boostSpeed;
	private int pathX;
	private int pathY;
	private int score;
	private boolean carSelected;
	
	public  Bitmap getImage(final int imgID) {
		return carBitmapsF[imgID];
	}

	/**
	 * Sound goes through the handler with a 10 ms delay instead of playing directly, and is
	 * skipped entirely during auto-solve.
	 */
	public void playMoveSound(int soundID) {
		if (!isAutoSolve) {
			SoundTask runnableTask = new SoundTask(soundID, soundPool);
			handler.postDelayed(runnableTask, 10L);
		}
	}

	public void playCrashSound(int soundID) {
		if (!isAutoSolve) {
			PrioritySoundTask runnableTask = new PrioritySoundTask(soundID, soundPool);
			handler.postDelayed(runnableTask, 10L);
		}
	}

	/**
	 * soundPool is released only outside auto-solve, matching the guards in the play methods;
	 * instance is reset in both cases.
	 */
	public void clear() {
		if (!isAutoSolve) {
			soundPool.release();
			soundPool = null;
		}
		instance = null;
	}

	public int getScore() {
		return score;
	}
	public int getWidth() {
		return width;
	}

	/**
	 * action 0 is touch-down, 1 is drag, 2 is touch-up.
	 */
	public void onTouch(int x, int y, int action) {
		// Get current touch position, convert to board coordinates
		int sub = cellSize*2;
		// Grid indices are shifted by two cells, e.g. cellSize 40 and x at boardOffsetX2 gives
		// (0+80)/40 = 2, so touches up to two cells outside the board still map to a non-negative
		// index.
		int tempX = (x-this.boardOffsetX2+sub)/cellSize;
		int tempY = (y-this.boardY+sub)/cellSize;

		// Input is handled only while gameOver is set and finished is clear, and never below row
		// 13.
		if (!gameOver || finished || tempY > 13) {
			return;
		}
		int i, j, k;

		/* TOUCH AND DRAG EVENTS */
		switch(action) {
		// If a car is hit, the break inside the carID check ends this case; otherwise it falls
		// through to the half-car and drop-off handling.
		case 0:
			/* TOUCH EVENT DISABLED */
	        if (autoPlay && learnStage == 2) {
	        	return;
	        }
	        int carID;
			dragging = false;
			canRedirect = false;
			carSelected = false;
			downX = x;
			downY = y;
			levelTimer = 0;
			// TOUCHED A CAR BOX?
			carID = findNearestCar(x-this.boardOffsetX2+sub, y-this.boardY+sub);
			if (carID != -1) {
			// CHECK WHETHER WHOLE CAR DRIVE OR ONLY ONE PASSENGER PORTION
			
			isFlashing = false;
			isSoundOn = false;
			Car tempCar = cars[carID];
			Log.d("CarpoolGame", " ");
			Log.d("CarpoolGame", "TOUCHBOX: "+tempX+"/"+tempY);
			Log.d("CarpoolGame", "CARBOX: "+tempCar.waitingFor+"/"+tempCar.carSpeed);
			
			boolean carHit = true;
			// CHECK WHETHER TOUCHED A CAR- OR ITS TARGET BOXES
			if (tempCar.waitingFor != tempX || tempCar.carSpeed != tempY) {
				i = 1;
				
				// Directions 1..4 match the drag code below: 1 is y-1, 2 is y+1, 3 is x-1, 4 is
				// x+1. A neighbour match stores reverse(i) in levelTimer.
				while (i < 5) {
					Point p1 = getNeighborPoint(tempX, tempY, i);
					if (tempCar.waitingFor != p1.x || tempCar.carSpeed != p1.y) {
						i++;
					} else {
						levelTimer = reverse(i);
						isGameOver = false;
						break;
					}
				}
				
				if (i == 5) {
					carHit = false;
					/* CHECK WHETHER TOUCHED THE LEFT PASSENGER QUEUE */
					int curDir = reverse(tempCar.fare);
					Point p1 = getNeighborPoint(tempCar.waitingFor, tempCar.carSpeed, curDir);
					Point p2 = getNeighborPoint(p1.x, p1.y, curDir);
					if (tempX == p2.x && tempY == p2.y) {
						levelTimer = curDir;
						isGameOver = false;
						isSoundOn = true;
						carHit = true;
					}
					Point p3 = getNeighborPoint(p1.x, p1.y, rotateDirectionLeft(curDir));
					if (tempX == p3.x && tempY == p3.y) {
						levelTimer = curDir;
						isGameOver = false;
						isFlashing = true;
						carHit = true;
					}
					Point p4 = getNeighborPoint(p1.x, p1.y, rotateDirectionRight(curDir));
					if (tempX == p4.x && tempY == p4.y) {
						levelTimer = curDir;
						isGameOver = false;
						isFlashing = true;
						carHit = true;
					}
				} 
			} else {
				// Touched the car box itself
				isGameOver = true;
			}
			if (!carHit) {
				carID = -1;
			}
			}
			if (carID != -1) {
				Car tempCar2 = cars[carID];
				if (!tempCar2.overtaking && !tempCar2.reversing) {
					gridLeft = 0;
					carDir = 0;
					dirSet = false;
					currentDir = 0;
					pathX = tempX;
					pathY = tempY;
					fingerDownTime = elapsedTime;
					dragging = true;
					carIndex = carID;
					hintDirection = tempX;
					hintStep = tempY;
					
					resetCarPath(carID);
					originX = tempX;
					menuIndex = tempY;
					
					dirLocked = false;
					isAnimating = false;
					tempCar2.isFull = true;
					if (tempCar2.isDropping) {
						tempCar2.heading = this.defaultSpeed;
						tempCar2.isDropping = false;
					}
					
					blockedX = -1;
					blockedY = -1;
					
				    Log.d("CarpoolGame", "CAR "+carID+" SELECTED: "+tempX+"/"+tempY+"  "+isGameOver);
				    Log.d("CarpoolGame", "CARBOX: "+tempCar2.waitingFor+"/"+tempCar2.carSpeed);
					
					boardState = GameEvent.TOUCH_CAR;
				}
				break;
			}
		
		// TOUCHED LEFT OR RIGHT OF HALF-CAR?
		i = -1;
		Cell tempField = cells[tempX][tempY];
		if (tempField.lastStep != -1) {
			i = tempField.lastStep;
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
			for (k = 1; k < 5; k++) {
				Point p = getNeighborPoint(tempX, tempY, k);
				tempField = cells[p.x][p.y];
				j = tempField.lastStep;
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
			for (k = 1; k < 5; k++) {
				Point p1 = getNeighborPoint(tempX, tempY, k);
				Point p2 = getNeighborPoint(p1.x, p1.y, rotateDirectionLeft(k));
				tempField = cells[p2.x][p2.y];
				j = tempField.lastStep;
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
			Car tempCar1 = cars[i];
			// A second tap cancels a running drop-off without giving back the targetX that was
			// spent.
			if (tempCar1.isDropping) {
				tempCar1.isDropping = false;
				tempCar1.heading = defaultSpeed;
			} else {
				if (tempCar1.targetX > 0) {
					if (tempCar1.hasCustomer && !tempCar1.parked) {
						tempCar1.count = 0;
					}
					// targetX counts the drop-offs left, so a car at 0 ignores taps.
					tempCar1.isDropping = true;
					tempCar1.speedLimit = 0;
					tempCar1.heading = boostSpeed;
					if (!finished) {
						playMoveSound(ascendingBonkSound);
					}
					tempCar1.targetX--;
				}
			}
		}
		break;
		
		case 1:
			if (dragging) {
			
			// Register dragging direction away or towards touched car
			int useFingerDir = directionBetween(downX, downY, x, y);
			// fingerDownTime is refreshed only by real finger motion, not by repeated events at
			// the same spot.
			if (useFingerDir != 0) {
				fingerDownTime = elapsedTime;
			}
			
			// MOVED TO A NEW BOX?
			if ((tempX != hintDirection || tempY != hintStep) && useFingerDir != 0) {

			// Fill in cells skipped by a fast drag
			boolean jumpedOverCell = false;
			// The checks for 4, 3 and 2 pull the target one step at a time, so their order
			// matters. For example, from x 5 to 9 the target goes to 8, then 7, then 6, leaving
			// one step. Jumps of 5 or more are not reduced and end the drag below.
			if (abs(tempX-hintDirection) == 4) {
				if (tempX > hintDirection) {
					tempX--;
				} else {
					tempX++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (4): "+tempX+"/"+tempY);
			}

			if (abs(tempY-hintStep) == 4) {
				if (tempY > hintStep) {
					tempY--;
				} else {
					tempY++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (4): "+tempX+"/"+tempY);
			}

			if (abs(tempX-hintDirection) == 3) {
				if (tempX > hintDirection) {
					tempX--;
				} else {
					tempX++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (3): "+tempX+"/"+tempY);
			}
			if (abs(tempY-hintStep) == 3) {
				if (tempY > hintStep) {
					tempY--;
				} else {
					tempY++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (3): "+tempX+"/"+tempY);
			}
			if (abs(tempX - hintDirection) == 2) {
				if (tempX > hintDirection) {
					tempX--;
				} else {
					tempX++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (2): "+tempX+"/"+tempY);
			}
			if (abs(tempY - hintStep) == 2) {
				if (tempY > hintStep) {
					tempY--;
				} else {
					tempY++;
				}
				jumpedOverCell = true;
				Log.d("CarpoolGame", "MOVE INSERTED (2): "+tempX+"/"+tempY);
			}
			
			// MOVED TOO FAST? CHECK IF MOVED EVEN NEIGHBOUR BOX!
			if (abs(tempX - hintDirection) > 1 || abs(tempY - hintStep) > 1) {
				finishCarStep();
				Log.d("CarpoolGame", "MOVE TOO FAST: "+abs(tempX - hintDirection)+"/"+abs(tempY - hintStep));
			} else {
				// Diagonal movement: pick the passable one of both directions
				if (tempX != hintDirection && tempY != hintStep) {
					int stepInfo1 = cells[hintDirection][tempY].currentStep;
					if (isPassableExit(stepInfo1) && (hintDirection != blockedX || tempY != blockedY)) {
						// OK, no collision so this way!
						tempX = hintDirection;
						Log.d("CarpoolGame", "DIAGONAL MOVE: "+tempX+"/"+tempY);
					} else {
						int stepInfo2 = cells[tempX][hintStep].currentStep;
						if (isPassableExit(stepInfo2) && (tempX != blockedX || hintStep != blockedY)) {
							// OK, no collision so that way!
							tempY = hintStep;
							Log.d("CarpoolGame", "DIAGONAL MOVE: "+tempX+"/"+tempY);
						} else {
							blockedX = -1;
							blockedY = -1;
							if (isPassableExit(stepInfo1)) {
								// Seems we are blocked pretty hard! But is there an opening anyways?
								tempX = hintDirection;
								Log.d("CarpoolGame", "DIAGONAL MOVE: "+tempX+"/"+tempY);
							} else if (isPassableExit(stepInfo2)) {
								// Seems we are blocked pretty hard! But is there an opening anyways?
								tempY = hintStep;
								Log.d("CarpoolGame", "DIAGONAL MOVE: "+tempX+"/"+tempY);
							}
						}
					}
				} else if (!jumpedOverCell && !(cars[carIndex].isFull)) {
					int checkDir = 0;
					if (tempX > hintDirection) {
						checkDir = 4;
					} else if (tempX < hintDirection) {
						checkDir = 3;
					} else if (tempY < hintStep) {
						checkDir = 1;
					} else {
						checkDir = 2;
					}
					// Drag direction differs from finger direction: stay if the aimed cell is blocked
					if (checkDir != useFingerDir) {
						Point p1 = getNeighborPoint(tempX, tempY, useFingerDir);
						if (!isPassableExit(cells[p1.x][p1.y].currentStep)) {
							blockedX = tempX;
							blockedY = tempY;
							Log.d("CarpoolGame", "W R O N G  A N G L E: BLOCKED BOX "+blockedX+"/"+blockedY);
							Log.d("CarpoolGame", "W R O N G  A N G L E: AIMING AT "+p1.x+"/"+p1.y);
							tempX = hintDirection;
							tempY = hintStep;
						}
					}
				}
				Cell cell = cells[tempX][tempY];
				// pathX of -1 means the cell is still unused by this car, so a path cannot cross
				// itself or re-enter a cell marked -2.
				if (isPassableExit(cell.currentStep) && cell.pathX[carIndex] == -1) {
					// STORE TEMPORARY DIR
					Car tempCar2 = cars[carIndex];
					if (tempX > hintDirection) {
						currentDir = 4;
					} else if (tempX < hintDirection) {
						currentDir = 3;
					} else {
						if (tempY < hintStep) {
							currentDir = 1;
						} else {
							currentDir = 2;
						}
					}
					Log.d("CarpoolGame", "now_dir = "+currentDir);
					pathX = hintDirection;
					pathY = hintStep;
					// Check whether we are near the starting point and changing directions!
					if (hintDirection == originX && hintStep == menuIndex) {
						if (isGameOver) {
							gridLeft = currentDir;
							comboCount = tempX;
							dirBoxY = tempY;
							Log.d("CarpoolGame", "(a) NEW_DIR = "+gridLeft);
							Log.d("CarpoolGame", "DIR BOX: "+comboCount+"/"+dirBoxY);
						} else if (tempX == tempCar2.waitingFor && tempY == tempCar2.carSpeed) {
							originX = tempX;
							menuIndex = tempY;
							isGameOver = true;
						} else {
							{
								// CHECK WHETHER WE COME FROM A CORRECT DIR (FOR DROPOFF)!!!
								Point p1 = getNeighborPoint(tempCar2.waitingFor, tempCar2.carSpeed, reverse(tempCar2.fare));
								if (tempX == p1.x && tempY == p1.y) {
									originX = tempX;
									menuIndex = tempY;
									isFlashing = false;
									pathX = -1;
								} else if (isPassableExit(cells[hintDirection][hintStep].currentStep)) {
									gridLeft = levelTimer;
									bestScore = currentDir;
									comboCount = tempX;
									dirBoxY = tempY;
									Log.d("CarpoolGame", "(b) NEW_DIR = "+gridLeft);
									Log.d("CarpoolGame", "DIR BOX: "+comboCount+"/"+dirBoxY);
								} else {
									pathX = -1;
									dragging = false;
									tempCar2.isFull = false;
									Log.d("CarpoolGame", "DRAG AWAY FROM ILLEGAL BOX");
								}
							}
						}
					}
					// INSERT DIRBOX DRAG COMBINATION
					if (hintDirection == comboCount && hintStep == dirBoxY) {
						if (dirLocked) {
							if (currentDir == tempCar2.distance) {
								isAnimating = true;
							}
							dirSet = true;
						}
					}
					if (tempX == tempCar2.waitingFor && tempY == tempCar2.carSpeed) {
						// You cannot enter a target!
						pathX = -1;
					}
					hintDirection = tempX;
					hintStep = tempY;
					// The previous cell keeps its exit direction in pathX. The new cell becomes
					// the head (pathX 0, pathY entry direction), which the touch-down half-car
					// search looks for.
					if (pathX != -1) {
						Cell tempCell = cells[pathX][pathY];
						tempCell.pathX[carIndex] = currentDir;
						if (!isGameOver && pathX == originX && pathY == menuIndex) {
							if (!isFlashing) {
								tempCell.pathY[carIndex] = levelTimer;
							} else {
								tempCell.pathY[carIndex] = bestScore;
							}
							Log.d("CarpoolGame", "INSERTED PATHDIR2 "+levelTimer+" IN "+pathX+"/"+pathY);
						} else if (!tempCar2.hasCustomer && isGameOver && pathX == originX && pathY == menuIndex) {
							tempCell.pathY[carIndex] = tempCar2.fare;
							Log.d("CarpoolGame", "INSERTED PATHDIR2 "+tempCar2.fare+" IN "+pathX+"/"+pathY);
						}
						tempCell = cells[hintDirection][hintStep];
						tempCell.pathX[carIndex] = 0;
						tempCell.pathY[carIndex] = currentDir;
						Log.d("CarpoolGame", "WRITE PATHDIR "+currentDir+" IN "+pathX+"/"+pathY);
						tempCell.lastStep = carIndex;
					} else {
						Cell tempCell = cells[hintDirection][hintStep];
						tempCell.pathX[carIndex] = -2;
						Log.d("CarpoolGame", "BLOCK BOX: "+hintDirection+"/"+hintStep);
					}
					// REGISTER DIRECTION CHANGE FOR CAR
					activeCar = carIndex;
					// dirLocked stays set until the next touch-down, so carDir is assigned and the
					// redirect fires at most once per drag.
					if (gridLeft != 0 && activeCar != -1) {
						if (!dirLocked) {
							carDir = gridLeft;
							dirLocked = true;
						}
					}
					Point p1 = getNeighborPoint(tempCar2.waitingFor, tempCar2.carSpeed, reverse(tempCar2.fare));
					// carOnTime is 1 when the locked direction points at the car's entry cell and
					// the drag started there. Such a move waits for dirSet instead of redirecting
					// at once.
					int carOnTime = (carDir == reverse(tempCar2.fare) && p1.x == originX && p1.y == menuIndex)?1:0;
					if (carDir != 0 && (dirSet || (!isGameOver && carOnTime == 0))) {
						int newCarDir = carDir;
						dirSet = false;
						carDir = 0;
						int turn = 0;
						if (isSoundOn) {
							turn = -1;
						}
						// If both side and queue touches were flagged, isFlashing wins.
						if (isFlashing) {
							turn = bestScore;
						}
						// In learn stage 1 of autoplay, the move is only recorded for replay and
						// the car stays clutched.
						if (autoPlay && learnStage == 1) {
							replayDir = newCarDir;
							replayTurn = turn;
						} else {
							redirectCar(activeCar, newCarDir, turn);
						}
						canRedirect = true;
						if (autoPlay && learnStage == 1) {
							// Keep car clutched!
						} else {
							tempCar2.isFull = false;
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
				finishCarStep();
			}
	        Log.d("CarpoolGame", "MOUSE UP!");
			break;
		} // END SWITCH
	} // END ONTOUCH

	/**
	 * Clearing gameOver makes onTouch ignore all input.
	 */
	public void pause() {
		gameOver = false;
		bonusMode = true;
	}
}
