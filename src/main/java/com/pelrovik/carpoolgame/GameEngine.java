package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import java.util.Random;

public class GameEngine {

private boolean flashOn;      // If the lamps are showing or not
private int level;            // Current level
private int width;            // Width, in pixels, of the surface drawing area
private int cellSize;         // In pixels
private int boardOffset;      // Offset of the text shadow, in pixels
private StringBuilder messageBuilder; // Buffer for text messages
private SurfaceHolder surfaceHolder;  // Holds the surface
private boolean autoPlay; // for demo mode
private int score; // dollars
private int lastMoveCount;
public boolean canInput;
public boolean finished;
public boolean dimmed;    // Has the screen been dimmed (popup)
public boolean isPromptShown;
public boolean isPlayingBack;
//for bonus/timer
private boolean isBonusPending;
private boolean isBonusActive;
private boolean isTimerActive;
public boolean gameOver;
public boolean animating;
public boolean bonusMode;
private Paint textPaint;      // For drawing text
private Paint shadowPaint;    // For drawing the text shadow
private int boardingTime;
private int dwellTime;
private int exitTime;
private double fastSpeed;
private double defaultSpeed;
private double accelX;
private double accelY;
private double boostSpeed;
private int moveCount;
private boolean exitOpen;
private boolean blockedByCar;
private boolean customerTimerPaused;
private boolean extendedLanes;
private boolean extraTime;
private boolean easyMode;
private int frameCounter;
private int animStep;
private int animTarget;
private int deliveredCount;
private int dropCount;
private int activeCar;
private int currentDir;
private int blinkTimer;
public int boardColumns;
private int boardOffsetX;
private int boardOffsetY;
private int maxCells;
private int hintCount;
private String levelName;
private int maxLives;
private int holeCount;
private int learnStage;
private int targetScore;
private int baseFrame;
private int alternateFrame;
private int capacityAlt;
private int count;
private int elapsedTime;
private int carCount;
private int extraCount;
private int passengerCount;
private int layoutIndex;
private Point[] points;
private int[] pointValues;
private Point[] holes;
// The cars
private Car[] cars;
// Traffic lights
private TrafficSignal[] flashes;
// The cells on the board
private RouteState[][] cells;
// The passengers
private Passenger[] passengers;
private Bitmap background;
private double count2;

public void reset(int levelIndex) {
    // Kept by the default case; other cases replace it.
    CarSpec spec = new CarSpec(1, 1, 3, 1, 4, 10, 0);
    int specialCars = 0;  int fixedPlacement;  int randomStart;  double speedFactor;  int carInTraffic;  int randomFast;

    // Default hint count, overridden by many cases.
    hintCount = 30;

    this.blockedByCar = false;
    this.customerTimerPaused = false;
    this.extendedLanes = false;
    this.extraTime = false;
    this.easyMode = false;
    this.autoPlay = false;

    // Set up the level parameters
    switch (levelIndex + 1) {
        case 0:
            spec = new CarSpec(19, 0.75, 1, 0, 3, 1, 0);
            this.hintCount = 0;
            this.autoPlay = true;
            this.learnStage = 1;
            fixedPlacement = 1; randomStart = 1;
            speedFactor = 0.5;
            carInTraffic = 0; randomFast = 1;
            break;
        case 1:
            spec = new CarSpec(2, 0.618, 3, 1, 4, 10, 0);
            this.hintCount = 0;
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
            this.hintCount = 1;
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
            this.hintCount=10;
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
            this.hintCount=1;
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 12:
            spec = new CarSpec(11, 0.85, 3, 2, 6, 2, 0);
            this.blockedByCar = true;
            this.customerTimerPaused = true;
            this.hintCount =10;
            randomFast = 1; carInTraffic = 1;
            speedFactor = 0.75;
            fixedPlacement = 0; randomStart = 1;
            break;
        case 13:
            spec = new CarSpec(12, 0.75, 3, 2, 6, 2, 900);
            this.hintCount=15;
            fixedPlacement = 0; randomStart = 1;
            carInTraffic = 1; randomFast = 1;
            speedFactor = 0.5;
            break;
        case 14:
            spec = new CarSpec(14, 0.85, 3, 2, 10, 10, 0);
            customerTimerPaused = true;
            this.extendedLanes = true;
            this.hintCount=5;
            this.easyMode = true;
            randomStart = 0;
            speedFactor = 0.5;
            randomFast = 1; carInTraffic = 1;
            fixedPlacement = 0;
            break;
        case 15:
            spec = new CarSpec(17, 0.85, 4, 2, 6, 25, 875);
            this.hintCount=10;
            randomStart = 0; fixedPlacement = 0;
            carInTraffic = 0; randomFast = 0;
            speedFactor = 0.5;
            break;
        case 16:
            spec = new CarSpec(18, 0.85, 1, 4, 1, 1, 0);
            customerTimerPaused = true;
            this.hintCount=1;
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
    this.count2 = spec.speed;

    this.carCount = spec.minX;  //normal cars
    extraCount = spec.maxX;     //fast cars
    passengerCount = spec.passengerCount;
    layoutIndex = spec.layout;
    targetScore = spec.weight;

    // count comes from spec.maxY: 1 gives a 90-second timer, 2 to 5 give that many minutes, and
    // above 5 means an untimed level counted by deliveries.
    this.count = spec.maxY; // minutes of play if 5 or less

    // Set up the timer
    if (extendedLanes||extraTime||count==1||autoPlay) {
      if (extendedLanes) {
        isTimerActive = true;
        animStep = 75000;
      } else if (extraTime) {
        isTimerActive = true;
        animStep = 120000;
      } else if (autoPlay) {
        isTimerActive = false;
    count = 1;
      } else {
        isTimerActive = true;
        animStep = 90000;
      }
    } else if (count > 5) {
        isTimerActive = false;
      } else {
        isTimerActive = true;
        animStep = count * 60 * 1000;
    // Minute-timed levels leave count at -1, so getTargetCount returns -1 for them; for example
    // count 3 gives animStep 180000 ms.
    count = -1;
      }

      if (!easyMode) {
         maxLives = 10;
         boardOffsetX = 2;
      } else {
         maxLives = 5;
         boardOffsetX = 1;
      }
    // Gives 8 normally and 4 in easy mode.
    boardOffsetY = maxLives - boardOffsetX;

      // Set up all the car speeds
      this.defaultSpeed = this.count2 * cellSize;
      // With the common factor 0.5 this is half of defaultSpeed, e.g. 15 when defaultSpeed is 30.
      this.fastSpeed = speedFactor * defaultSpeed;
      this.accelX = defaultSpeed * 0.9;
      this.accelY = defaultSpeed / 2;
      this.boostSpeed = defaultSpeed * 5;

      // Base time in seconds; the first five levels get more
      double adjustMs;

      if (levelIndex+1 > 0 && levelIndex+1 <= 5) {
      // This value is in seconds and is inversely tied to speed: 6 / 0.65 is about 9.23 for levels
      // 1 to 5, and 5 / 0.85 is about 5.88 afterwards.
      adjustMs = 1/count2*6;
      } else {
      adjustMs = 1/count2*5;
      }

      // Truncation happens before the * 1000, so times are whole seconds: 9.23 gives 9000, 18000
      // and 36000 ms.
      this.boardingTime = (int)(adjustMs * 1) * 1000;
      this.dwellTime = (int)(adjustMs * 2) * 1000;
      this.exitTime = (int)(adjustMs * 4) * 1000;

      this.maxCells = 7000;
      this.levelName = spec.name;

      // Set up the frame indexes for the cars
      baseFrame = 3;
      capacityAlt = 5;
      alternateFrame = 5;


        // Lamps are cleared before setupLevel so the layout starts with none active; flashes must
        // hold at least 10 entries.
        for (int m = 0; m < 10; m++) {
          flashes[m].isActive = false;
        }
    setupLevel(layoutIndex); //draw board

      // cells is indexed [y][x]; only the top 11 rows and 15 columns are reset, and step 2 is
      // turned back to 0.
      for (int x = 0; x < 15; x++) {
    for (int y = 0; y < 11; y++) {
            RouteState cell = cells[y][x];
            if (cell.currentStep == 2) {
              cell.currentStep = 0;
            }
            for (int i = 0; i < 6; i++) {
                cell.visited[i] = false; //car path
              }
          }
        }

          for (int i = 0; i < 6; i++) {
            resetCarPath(i); //clear old paths
          }
          for (int i = 0; i < 6; i++) {
            cars[i].inTraffic = false;
            cars[i].onRoad = false;
            cars[i].finished = false;
          }

          activeCar = -1;
      currentDir = 0;
      blinkTimer = 0;
      flashOn = true;
      frameCounter = 0;
      exitOpen = true;
          score = 0;
          lastMoveCount = 0;
      animTarget = 0;
      deliveredCount = 0;
      dropCount = 0;
      canInput = false;

    if (fixedPlacement == 0) {
        //Pseudo random placement
      Random rnd = new Random();

    if (randomStart != 0) {

          // nextInt(carCount + extraCount) gives 0..carCount+extraCount-1, and the loops wrap j
          // back to 0 there; a total of zero cars makes nextInt throw IllegalArgumentException.
          int j = 0+rnd.nextInt(this.carCount+extraCount-1-(0)+1);

          // Normal cars, then fast cars, from one random start point
          for (int i = 0; i < this.carCount; i++) {
          // Normal cars pass the current finished flag; fast cars always pass true.
          startCarMove(i, this.points[j].x, this.points[j].y, this.defaultSpeed, this.moveCount, this.pointValues[j], finished);
    j++;
    if (j > this.carCount+extraCount-1) {j=0;}
          }

          for (int i = this.carCount; i < carCount+extraCount; i++) {
          startCarMove(i, this.points[j].x, this.points[j].y, this.fastSpeed, this.moveCount, this.pointValues[j], true);
    j++;
    if (j > this.carCount+extraCount-1) {j=0;}
          }

    } else { // normal and fast cars start from separate point ranges

    // Normal cars draw from points 0..carCount inclusive, one more point than there are normal
    // cars.
    int j = 0+rnd.nextInt(this.carCount-(0)+1);

          for (int i = 0; i < this.carCount; i++) {
          startCarMove(i, this.points[j].x, this.points[j].y, this.defaultSpeed, this.moveCount, this.pointValues[j], finished);
    j++;
    if (j > this.carCount) {j=0;}
          }

       if (randomFast != 0) {
        // Fast cars use the separate range carCount+1..carCount+extraCount+1; with 3 normal and 1
        // fast, j is 4 or 5.
        j = this.carCount+1+rnd.nextInt(this.carCount+extraCount+1-(this.carCount+1)+1);
        for (int i = this.carCount; i < carCount+extraCount; i++) {
          startCarMove(i, this.points[j].x, this.points[j].y, this.fastSpeed, this.moveCount, this.pointValues[j], true);
    j++;
    if (j > this.carCount+extraCount+1) {j=this.carCount+1;}
        }
       } else {
        // Without randomFast the fast cars take consecutive points from carCount+1 with no wrap.
        j = this.carCount+1;
        for (int i = this.carCount; i < carCount+extraCount; i++) {
          startCarMove(i, this.points[j].x, this.points[j].y, this.fastSpeed, this.moveCount, this.pointValues[j], true);
          j++;
        }
       }
              }

    } else { // Fixed placement of the cars
        // Fixed placement ties car i to point i.
        for (int i = 0; i < this.carCount; i++) { //normal
          startCarMove(i, this.points[i].x, this.points[i].y, this.defaultSpeed, this.moveCount, this.pointValues[i], finished);
        }
        for (int i = this.carCount; i < carCount+extraCount; i++) { //fast
          startCarMove(i, this.points[i].x, this.points[i].y, this.fastSpeed, this.moveCount, this.pointValues[i], true);
        }
      }

      // Set up any special cars
      if (specialCars == 2) {
    cars[3].onRoad = true;
          cars[3].heading = this.accelX;
    cars[4].onRoad = true;
          cars[4].heading = this.accelX;
      } else if (specialCars == 1) {
    cars[4].onRoad = true;
          cars[4].heading = this.accelX;
      }

    if (carInTraffic != 0) cars[1].inTraffic = true;

      // The passenger array holds 31 entries; draw walks the same 31.
      for (int i = 0; i < (3 * 10) + 1; i++) {
        passengers[i].isDelivered = false;
      }

    if (!autoPlay) {

      // With one passenger, it is placed directly at x 7, y 12 instead of waiting on a 2-second
      // counter.
      if (passengerCount > 1) {
    for (int i = 0; i < passengerCount; i++) {
      startCounter(i, 2000, false);
    }
      } else {
    assignPassengerToCell(0, 7, 12);
    setCellStatus(7, 12, 102);
    cells[12][7].pathLength = 0;
    passengers[0].isDelivered = true;
    lastMoveCount++;
      }

      if (this.hintCount > 0) {
        startCounter(10, 5000, true);
      }

      // count is still 1 here only after the 90-second branch, since autoPlay never enters this
      // block and minute timers set count to -1.
      if (this.count == 1) {
        startCounter(9, 5000, true);
        startCounter(8, 5000, true);
      }
    }

    // This frame is drawn before animating, bonusMode and the bonus flags are cleared below, so it
    // still sees their old values.
    this.draw();

    gameOver = false;
    animating = false;
    bonusMode = false;
    this.isBonusPending = false;
    this.isBonusActive = false;
  }

  public void resume() {
    gameOver = true;
    this.bonusMode = false;
  }

  public void setLevel(int i) {
     this.level = i;
  }

  public void start() {
     this.elapsedTime=0;
     gameOver = true;
     animating = false;
     bonusMode = false;
     this.isBonusPending = false;
     this.isBonusActive = false;

     if (!finished)
     {
    if (!autoPlay)
    {
      playCrashSound(boardColumns);
    }
    }
  }

  public void restartLevel() {
     finished = true;
     // finished is set before reset, so normal cars are started with true and the HUD is not drawn
     // on reset's frame.
     reset(level);
     elapsedTime=0;
     gameOver = true;
     animating = false;
     bonusMode = false;
     this.isBonusPending = false;
     this.isBonusActive = false;
  }

  // Draws everything on the surface
   public void draw() {
    Canvas canvas = null;

    int j;
    int k;
    try {
      // lockCanvas can return null when the surface is not ready; then nothing is drawn and
      // nothing is posted.
      canvas = this.surfaceHolder.lockCanvas();

      if (canvas != null) {
        if (isPlayingBack) {
          // Draw the background
          canvas.drawBitmap(this.background, 0, 0, null);
          drawCells(canvas);

          // N.B. Multiple z-plane setup
          for (int i = 0; i < 10; i++) {
            if (flashes[i].isActive) {
              drawRider(i, canvas);
            }
          }
          for (j = 0; j < 31; j++) {
            if (passengers[j].isDelivered) {
              drawPassenger(j, canvas, 0);
            }
          }
          for (j = 0; j < 6; j++) {
            if (cars[j].finished) {
              drawCar(j, canvas, 0);
            }
          }
          for (j = 0; j < 31; j++) {
            if (passengers[j].isDelivered) {
              drawPassenger(j, canvas, 1);
            }
          }
          for (j = 0; j < 6; j++) {
            if (cars[j].finished) {
              drawCar(j, canvas, 1);
            }
          }
          for (j = 0; j < 31; j++) {
            if (passengers[j].isDelivered) {
              drawPassenger(j, canvas, 2);
            }
          }
          for (j = 0; j < 6; j++) {
            if (cars[j].finished) {
              drawCar(j, canvas, 2);
            }
          }

              for (k = 0; k < this.holeCount; k++) {
              drawCell2(holes[k].x, holes[k].y, canvas);
              }

          if (!finished && !isPromptShown && !autoPlay) {
            // Draw the score message
            messageBuilder.delete(0, messageBuilder.length());
            messageBuilder.append('$');
            messageBuilder.append(score);
            float x = cellSize / 2;
            float y = cellSize - (cellSize / 8);
            // Below the target, or with no target, the score always shows; once reached it blinks
            // with flashOn unless animating, input or bonus mode keeps it steady.
            if ((score < this.targetScore) || (this.targetScore == 0) ||
                ((score >= this.targetScore) &&
                    (flashOn || animating || canInput|| bonusMode))) {
              canvas.drawText(messageBuilder.toString(), boardOffset + x,
                              boardOffset + y, shadowPaint);
              canvas.drawText(messageBuilder.toString(), x, y, textPaint);
            }

            // Draw the remaining count or the timer message
            messageBuilder.delete(0, messageBuilder.length());
            if (!isTimerActive) {
              messageBuilder.append(count - deliveredCount);
              x = width - (cellSize / 2);
              textPaint.setTextAlign(Paint.Align.RIGHT);
              shadowPaint.setTextAlign(Paint.Align.RIGHT);
              canvas.drawText(messageBuilder.toString(), x,
                              boardOffset + y, shadowPaint);
              // Right-aligned text is shifted left instead of the shadow right, so both stay
              // inside the right edge.
              canvas.drawText(messageBuilder.toString(), x - boardOffset, y, textPaint);
              // Alignment goes back to LEFT because the same paints draw the score on the next
              // frame.
              textPaint.setTextAlign(Paint.Align.LEFT);
              shadowPaint.setTextAlign(Paint.Align.LEFT);
            } else {
              // animStep is milliseconds; 75000 shows as "1:15".
              j = animStep / 1000;
              messageBuilder.append(j / 60);
              messageBuilder.append(':');
              k = j % 60;
              if (k < 10) messageBuilder.append('0');
              messageBuilder.append(k);

              x = (width - (cellSize * 2)) - (cellSize / 4);
              if (!isBonusActive ||
                  (isBonusActive && (flashOn || animating || canInput || bonusMode))) {
                canvas.drawText(messageBuilder.toString(), boardOffset + x,
                                boardOffset + y, shadowPaint);
                canvas.drawText(messageBuilder.toString(), x, y, textPaint);
              }
            }
          }

          // If the UI has been dimmed, darken it
          if (dimmed) canvas.drawColor(Color.parseColor("#44000000"));
        } else {
          canvas.drawColor(0xFF000000);
        }
      }
    } catch (IllegalArgumentException e) {
    e.printStackTrace();
    }

    finally { if (canvas != null) {surfaceHolder.unlockCanvasAndPost(canvas);}}
  }

    public int getLevelCount() {
        return 20;
    }

    public int getLives() {
        return 3;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public int getTargetCount() {
        return count;
    }

    public boolean isTimed() {
        return isTimerActive;
    }

    /**
     * True only on switch cases 4 and 12.
     */
    public boolean isBonusEnabled() {
    return blockedByCar;
  }

  /**
   * In milliseconds; untimed levels never assign animStep, so it keeps the previous level's value.
   */
  public int getTimeLeft() {
  return animStep;
  }

  public int getTargetScore() {
    return targetScore;
  }

    public int getFinishedCount() {
        return deliveredCount;
    }

    public int getMissCount() {
        return dropCount;
    }

}
