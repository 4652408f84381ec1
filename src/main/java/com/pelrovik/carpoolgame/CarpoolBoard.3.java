package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

// Part of the CarpoolBoard class: the layout of car segments, the drawing of cell tiles,
// passengers and cars, and the drawing of car paths. Helpers it calls, such as midpoint,
// lerpCoord, moveCar, decideMove, resetCar and drawCarPath, are declared with the rest of the class.
public class CarpoolBoard {

    private Car[] cars;
    private Car[] carFronts;
    private Car[] carRears;
    private Passenger[] passengers;

    private Bitmap[] cellBitmaps;
    private Bitmap[] carBitmaps;
    private Bitmap[] carSprites;

    private RouteState[][] cells;

    private int carCount;
    private int boardOffset;
    private int boardOffsetX2;
    private int boardY;
    private int cellSize;

    private int carSpeed;
    private int moveSpeedB;
    private int trafficFrame;
    private int baseFrame;
    private int alternateFrame;

    private boolean hintDisabled;
    private boolean blockedByCar;
    private boolean exitOpen;
    private boolean flashOn;
    public boolean canInput;
    public boolean animating;
    public boolean bonusMode;
    public boolean finished;
    private boolean isBonusActive;

    private Matrix rotationMatrix;

    /**
     * Places a car and its front and rear segments along the path from the same start. Front and
     * rear are set only once dist is long enough; otherwise they keep their previous positions.
     */
    private void layoutSegments(int carIndex, int startX, int startY, int pathIndex, int dist) {
        Car car = cars[carIndex];
        this.resetCar(car, startX, startY, pathIndex);
        this.decideMove(car, startX, startY);
        int savedDistance = car.distance;
        this.moveCar(car, dist);
        car.isLeaving = false;
        // Example: dist 30, moveSpeedB 4 and carSpeed 20 give remainderA 26 and remainderB 14. The
        // front needs dist of at least 4, and the rear at least 16.
        int remainderA = dist - this.moveSpeedB;
        if (remainderA >= 0) {
            Car front = this.carFronts[carIndex];
            // The front starts from the car's distance as it was before moveCar, not the advanced
            // value.
            front.distance = savedDistance;
            this.resetCar(front, startX, startY, pathIndex);
            this.moveCar(front);
            if (remainderA > 0) {
                this.moveCar(front, remainderA);
            }
        }
        int remainderB = remainderA - (this.carSpeed - this.moveSpeedB * 2);
        if (remainderB >= 0) {
            Car rear = this.carRears[carIndex];
            rear.distance = savedDistance;
            this.resetCar(rear, startX, startY, pathIndex);
            this.moveCar(rear);
            if (remainderB > 0) {
                this.moveCar(rear, remainderB);
            }
        }
    }

    private void drawCellTiles(int x, int y, Canvas canvas) {
        // Grid indices carry a two-cell margin, so cell (2, 2) is drawn at the board origin.
        RouteState cell = this.cells[x][y];
        if (cell.endTile != TileType.NONE &&
            cell.endTile != TileType.PLAZA1) {
            // Bitmaps are looked up by ordinal, so cellBitmaps must follow TileType declaration
            // order. The end tile is drawn first so the start tile lies on top.
            canvas.drawBitmap(this.cellBitmaps[cell.endTile.ordinal()],
                (x - 2) * this.cellSize + this.boardOffsetX2,
                (y - 2) * this.cellSize + this.boardY, null);
        }
        if (cell.startTile != TileType.NONE) {
            canvas.drawBitmap(this.cellBitmaps[cell.startTile.ordinal()],
                (x - 2) * this.cellSize + this.boardOffsetX2,
                (y - 2) * this.cellSize + this.boardY, null);
        }
    }

    private void startCounter(int index, int count, boolean isFare) {
        Passenger passenger = this.passengers[index];
        passenger.count = count;
        passenger.isFare = isFare;
        passenger.status = 100;
        passenger.isDelivered = true;
    }

    /**
     * Called once per pass. Only pass 0 computes the angle that passes 1 and 2 reuse, so pass 0
     * must run first for each car.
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

        if (pass == 0) {
            // The heading runs from rear to front. atan2 measures from the +x axis, and 90 degrees
            // is added on top.
            car.angle = (int) Math.toDegrees(
                Math.atan2(front.y - rear.y, front.x - rear.x)) + 90;
        }
        if (pass < 2) {
            midX1 = this.midpoint(front.x, rear.x);
            midY1 = this.midpoint(front.y, rear.y);
            if (carIndex < this.carCount) {
                if (!car.inTraffic) {
                    spriteIdx2 = 4;
                    // The car index doubles as the bitmap index, so own cars take entries 0 to
                    // carCount-1. These must stay clear of fixed entries 4 to 8.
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
            if (!car.inTraffic) {
                midX2 = this.lerpCoord(front.x, rear.x, 0.7);
                midY2 = this.lerpCoord(front.y, rear.y, 0.7);
            } else {
                midX2 = this.lerpCoord(front.x, rear.x, 0.75);
                midY2 = this.lerpCoord(front.y, rear.y, 0.75);
            }
        }

        // Reversing cars blink, hidden whenever flashOn is off during animation. Overtaking cars
        // are exempt unless blockedByCar is set.
        boolean skipDraw = !this.blockedByCar
            ? car.reversing && !this.flashOn && this.animating && !car.overtaking
            : car.reversing && !this.flashOn && this.animating;

        if (!skipDraw) {
            switch (pass) {
                case 0: {
                    // Pass 0 is pass 1's placement shifted by boardOffset on both axes.
                    int drawX = this.boardOffset + midX1
                        - this.cellSize * 2 + this.boardOffsetX2;
                    int drawY = this.boardOffset + midY1
                        - this.cellSize * 2 + this.boardY;
                    // Order matters: centre the bitmap on the origin, rotate about that centre,
                    // then move it to the car's midpoint.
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
                    int drawX = midX1 - this.cellSize * 2 + this.boardOffsetX2;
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
                case 2: {
                    boolean finishedOrOvertaking = this.finished || car.overtaking;
                    boolean ownFinished = this.finished && carIndex < this.carCount;
                    // Alternate sprites for cars that are not drawn in their normal style
                    boolean altStyle = (!finishedOrOvertaking || ownFinished) ? false : true;
                    int routeBase = !altStyle
                        ? (!car.inTraffic ? this.alternateFrame : this.trafficFrame)
                        : this.baseFrame;
                    // Taken before routeBase is decremented below.
                    int stepIndex = routeBase - car.pathIndex;
                    int spriteBase = 0;
                    if (altStyle) {
                        midX2 = this.midpoint(front.x, rear.x);
                        midY2 = this.midpoint(front.y, rear.y);
                        spriteBase = 21;
                    }
                    if (!car.overtaking || (this.finished && carIndex < this.carCount)
                            || this.blockedByCar) {
                        if (car.targetX == 0 || (car.targetX > 0 &&
                                (this.exitOpen || this.animating || this.canInput || this.bonusMode))) {
                            if (car.redirected) {
                                if (car.routeStep <= 0 || (car.routeStep > 0 &&
                                        (this.exitOpen || this.animating || this.canInput || this.bonusMode))) {
                                    canvas.drawBitmap(this.carSprites[spriteBase + 0],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                }
                            } else {
                                // Matches when stepIndex is 1, which draws entry spriteBase + 1.
                                if (car.pathIndex == --routeBase) {
                                    canvas.drawBitmap(this.carSprites[spriteBase + 1],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                } else if (!altStyle) {
                                    // Steps 0 to 3 map straight to sprites. Later steps skip ahead
                                    // by 7, for example step 4 to entry 11, past the fixed icons
                                    // at 4, 6 and 9.
                                    if (stepIndex <= 3) {
                                        canvas.drawBitmap(this.carSprites[stepIndex],
                                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                    } else {
                                        canvas.drawBitmap(this.carSprites[stepIndex + 7],
                                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                    }
                                } else {
                                    canvas.drawBitmap(this.carSprites[stepIndex + 21],
                                        midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                        midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                                }
                            }
                        }
                        // This is the complement of the targetX test above: a car with targetX set
                        // and none of the four flags gets icon 9 instead of its route sprite.
                        if (car.targetX > 0 &&
                                (!this.exitOpen && !this.animating && !this.canInput && !this.bonusMode)) {
                            canvas.drawBitmap(this.carSprites[9],
                                midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                        if (this.isBonusActive && !altStyle &&
                                !this.hintDisabled &&
                                (this.flashOn || this.animating || this.canInput || this.bonusMode) &&
                                car.pathIndex != 0) {
                            canvas.drawBitmap(this.carSprites[4],
                                midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                        if (car.crashed) {
                            // The crash marker always sits at the true midpoint, not the 0.7 or
                            // 0.75 point.
                            int crashX = this.midpoint(front.x, rear.x);
                            int crashY = this.midpoint(front.y, rear.y);
                            canvas.drawBitmap(this.carSprites[6],
                                crashX - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                                crashY - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                        }
                    } else if (car.onRoad) {
                        canvas.drawBitmap(this.carSprites[27],
                            midX2 - this.cellSize / 2 - this.cellSize * 2 + this.boardOffsetX2,
                            midY2 - this.cellSize / 2 - this.cellSize * 2 + this.boardY, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void drawCells(Canvas canvas) {
        // Covers only the inner cells, skipping the two-cell margin, so x from 2 to 8 and y from 2
        // to 12.
        for (int x = 2; x < 9; ++x) {
            for (int y = 2; y < 13; ++y) {
                RouteState cell = this.cells[x][y];
                int px, py;
                // Paths of all cars except the cell's last one, which is drawn on top afterwards
                for (int c = 0; c < this.carCount; ++c) {
                    // A lastStep of -1 matches no car here, so every car is drawn in this loop.
                    if (c == cell.lastStep) continue;
                    px = cell.pathX[c];
                    py = cell.pathY[c];
                    // With no stored path point, the car's own fields supply one. The pair (lastY,
                    // waitCounter) is dropped when both values are equal or lastY is 0. This logic
                    // is repeated for lastStep below, and both copies must stay alike.
                    if (px <= -1) {
                        Car car = this.cars[c];
                        if (car.turnTimer == x && car.stopTimer == y) {
                            if ((px = car.lastY) == (py = car.waitCounter) || px == 0) {
                                px = -1;
                            }
                        } else if (car.waitingFor == x && car.carSpeed == y) {
                            px = car.targetY;
                            py = car.lastX;
                        }
                    }
                    if (px <= -1) continue;
                    this.drawCarPath(c, px, py, x, y, canvas);
                }
                // The cell's lastStep car is drawn after all others so its path ends up on top.
                if (cell.lastStep == -1) continue;
                int c = cell.lastStep;
                px = cell.pathX[c];
                py = cell.pathY[c];
                if (px <= -1) {
                    Car car = this.cars[c];
                    if (car.turnTimer == x && car.stopTimer == y) {
                        if ((px = car.lastY) == (py = car.waitCounter) || px == 0) {
                            px = -1;
                        }
                    } else if (car.waitingFor == x && car.carSpeed == y) {
                        px = car.targetY;
                        py = car.lastX;
                    }
                }
                if (px <= -1) continue;
                this.drawCarPath(c, px, py, x, y, canvas);
            }
        }
    }
}
