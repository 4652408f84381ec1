package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import java.util.Random;

public class CarpoolBoard {

    private static final String TAG = "CarpoolGame";

    private double defaultSpeed;
    private double fastSpeed;
    private double accelX;
    private double accelY;
    private int fareDelaySeconds;
    private int redLightSeconds;
    private int greenLightSeconds;
    private boolean exitOpen;
    private boolean blockedByCar;
    private boolean customerTimerPaused;
    private int animTarget;
    private int dropCount;
    private int capacityBase;
    private int redCount;
    private int capacityAlt;
    public int soundOpen;
    public int crashSound;
    public int lastPassengerSound;
    public int hudY;
    private RouteState cells[][];
    private Car cars[];
    private TrafficSignal flashes[];
    private int learnStage;
    public int rivalClaimSound;
    public int glurbsSound;
    public int alarmShortSound;
    public int giggles2Sound;
    public int gigglesShortSound;
    public int soundTypeB;
    public int specialPickupSound;
    public int attention3Sound;
    private Bitmap cellBitmaps[];
    private Bitmap carSprites[];
    private Bitmap carBitmapsD[];
    private Bitmap arrowSprites[];
    private Paint bgPaint;
    private Rect bandRect;
    private int carCount;
    private int extraCount;
    private int maxQueueLength;
    private Passenger passengers[];
    private int cellSize;
    private int carSpeed;
    private int boardOffsetX2;
    private int boardY;
    private int claimTime;
    private int parkAndGoDelay;
    private boolean flashOn;
    private int flashTimer;
    private int width;
    public boolean gameOver;
    public boolean canInput;
    public boolean animating;
    public boolean finished;
    public boolean bonusMode;
    public boolean demoMode;
    public GameEvent state;
    private boolean allPickedUp;
    private int moveCount;
    private boolean autoPlay;
    private Matrix rotMatrix;

    private void drawPassenger(int index, Canvas c, int step) {
        int itemSize = cellSize / 9;
        Passenger p = passengers[index];
        int destination = p.destination;
        int waitTicks = p.waitTicks;
        int xC = (destination - 2) * cellSize;
        int itemX = boardOffsetX2 + xC;
        int itemY = (waitTicks - 2) * cellSize + boardY;
        int status = p.status;
        int itemSprite;
        // Statuses 104 and 106 draw the sprite of the pre-boarding status, which is stored in
        // fareAmount.
        if (p.status != 104 && p.status != 106) {
            itemSprite = p.status;
        } else {
            itemSprite = p.fareAmount;
            if (step > 0) {
                // slide the passenger between the curb and the car
                if (p.status == 104) {
                    int travel = cellSize / 2 - itemSize;
                    // The count is divided by 750, so a count of 250 gives a progress of one third
                    // and the offset cancels to zero. With cellSize 90, travel is 35, and the
                    // offset runs from 11 at count 0 down to 0 at count 250.
                    double progress = p.count / 250.0 / 3.0;
                    if (p.priority == 1) {
                        itemY += travel / 3 - (int) (progress * travel);
                    } else {
                        itemX += travel / 3 - (int) (progress * travel);
                    }
                } else {
                    int travel = (cellSize / 2 - itemSize) * 2;
                    double progress = p.count / 250.0 / 3.0;
                    int start = travel / 3;
                    switch (p.priority) {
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

        // Statuses 100 and 105 are never drawn. Outside bonus mode, 119 blinks with flashOn during
        // play, 120 blinks during animation, and 110 appears only while the exit is open.
        boolean isVisible;
        if (!bonusMode) {
            if (!animating) {
                isVisible = status != 100 && status != 105 && (status != 119 || flashOn) && (status != 110 || exitOpen);
            } else {
                isVisible = status != 100 && status != 105 && (status != 120 || flashOn);
            }
        } else {
            isVisible = status != 100 && status != 105;
        }
        // Priorities 1 to 4 push the item toward the top, bottom, left and right edges of the
        // cell. A fare sits a further twentieth of a cell out, but only on the top and left.
        switch (p.priority) {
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
            // Unlisted statuses use sprite 0. In the step pass, sprite 0 draws nothing.
            default:
                spriteIndex = 0;
                break;
        }

        if (step > 0) {
            int dx = itemX - (carBitmapsD[0].getWidth() - cellSize) / 2;
            int dy = itemY - (carBitmapsD[0].getWidth() - cellSize) / 2;

            if (spriteIndex != 0 && !p.isFare) {
                if (step == 1) {
                    int offset;
                    switch (p.status != 106 ? reverse(p.priority) : p.priority) {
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
                    // Types 0 and 2 use the second pair of arrow sprites.
                    int arrowSourceIndex = p.type == 0 || p.type == 2 ? offset + 2 : offset;
                    c.drawBitmap(arrowSprites[arrowSourceIndex], dx, dy, null);
                } else if (p.status != 106) {
                    // carBitmapsD holds four images per type, one for each direction from 1 to 4.
                    // A status other than 106 faces the reversed direction.
                    c.drawBitmap(carBitmapsD[p.type * 4 + reverse(p.priority) - 1], dx, dy, null);
                } else {
                    c.drawBitmap(carBitmapsD[p.type * 4 + p.priority - 1], dx, dy, null);
                }
            }
        } else if (isVisible && p.status != 106) {
            c.drawBitmap(carSprites[spriteIndex], itemX, itemY, null);

            if (p.status == 119 || p.status == 120) {
                // countdown dial drawn over the passenger
                float gamePhase = (float) p.count / parkAndGoDelay;
                rotMatrix.reset();
                rotMatrix.postTranslate(-cellSize / 2, -cellSize / 2);
                rotMatrix.postRotate(360.0F * gamePhase - 180.0F);
                rotMatrix.postTranslate(cellSize / 2 + itemX, cellSize / 2 + itemY);
                c.drawBitmap(carSprites[20], rotMatrix, null);
                // The second sprite covers the first half of the dial, and the other sprite covers
                // the second half.
                if (gamePhase <= 0.5) {
                    c.drawBitmap(carSprites[20], itemX, itemY, null);
                } else {
                    c.drawBitmap(carSprites[19], itemX, itemY, null);
                }
            }
        }
    }

    private void setLightColor(int path, TrafficSignal.SignalState color, int x, int y) {
        TrafficSignal light = flashes[path];
        // Only RED and GREEN reset the timer, in milliseconds. Any other color keeps the current
        // state and count but still moves and activates the light.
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
        // flashes[cell.stepCount].
        cells[x][y].stepCount = path;
        light.isActive = true;
    }

    /**
     * Drawing order matters: cell bases first, then the dark bands, then cell contents over them,
     * then the tile row. tiles needs at least nine entries.
     */
    private void drawBoard(Canvas c, TileType tiles[]) {
        c.drawRGB(0, 0, 0);

        for (int x = 1; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                drawCellBase(x, y, c);
            }
        }

        bandRect = new Rect(0, 0, width, cellSize / 2);
        c.drawRect(bandRect, bgPaint);
        bandRect = new Rect(0, cellSize * 12 + cellSize / 2, width, cellSize * 13 + cellSize / 2);
        c.drawRect(bandRect, bgPaint);

        for (int x = 1; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                RouteState cell = cells[x][y];
                // Empty cells and cells ending in PLAZA1 get only their base layer.
                if (cell.startTile != TileType.NONE && cell.endTile != TileType.PLAZA1) {
                    drawCell(x, y, c);
                }
            }
        }

        for (int x = 1; x < 10; x++) {
            c.drawBitmap(cellBitmaps[tiles[x - 1].ordinal()], (x - 2) * cellSize + boardOffsetX2, cellSize * 13 + boardY, null);
        }
    }

    private void moveCar(Car car) {
        int carIndex = car.index;
        // This clears the visited mark that placeCar or decideMove set when the car entered the
        // cell.
        if (car.lane == 2 && car.overtaking) {
            cells[car.waitingFor][car.carSpeed].visited[carIndex] = false;
        }

        car.delay = 0;
        car.turning = false;

        Point p = getNeighborPoint(car.waitingFor, car.carSpeed, car.fare);
        car.waitingFor = p.x;
        car.carSpeed = p.y;
        Point p2 = getEdgePoint(car.waitingFor, car.carSpeed, car.distance);

        // When distance equals fare, the car goes straight and braking is cleared. Otherwise
        // braking marks a turn through this cell.
        if (car.distance == car.fare) {
            if (car.braking && (car.fare == 3 || car.fare == 4)) {
                if (car.segment == 2) {
                    car.y++;
                } else {
                    car.y--;
                }
            }
            car.gear = p2.x;
            car.maxSpeed = p2.y;
            car.braking = false;
        } else {
            car.gear = p2.x;
            car.maxSpeed = p2.y;
            car.braking = true;
            // pivot of the turn inside the cell
            if (car.fare == 1 && car.distance == 3) {
                car.routeIndex = cellSize;
                car.routeCount = cellSize / 2;
            }
            if (car.fare == 4 && car.distance == 2) {
                car.routeIndex = cellSize / 2;
                car.routeCount = 0;
            }
            if (car.fare == 2 && car.distance == 3) {
                car.routeIndex = cellSize;
                car.routeCount = cellSize / 2;
            }
            if (car.fare == 4 && car.distance == 1) {
                car.routeIndex = cellSize / 2;
                car.routeCount = cellSize;
            }
            if (car.fare == 3 && car.distance == 1) {
                car.routeIndex = cellSize / 2;
                car.routeCount = cellSize;
            }
            if (car.fare == 2 && car.distance == 4) {
                car.routeIndex = 0;
                car.routeCount = cellSize / 2;
            }
            if (car.fare == 1 && car.distance == 4) {
                car.routeIndex = 0;
                car.routeCount = cellSize / 2;
            }
            if (car.fare == 3 && car.distance == 2) {
                car.routeIndex = cellSize / 2;
                car.routeCount = 0;
            }
            car.routeIndex++;
            car.routeCount++;
        }
    }

    private void decideMove(Car car, int x, int y) {
        boolean hardTurn = false;
        boolean headingChanged = false;
        int carIndex = car.index;
        boolean isRival;
        // Outside demo mode, overtaking cars are rivals. In demo mode, the cars from index
        // carCount upward are rivals.
        if (!demoMode && !car.overtaking || demoMode && carIndex < carCount) {
            isRival = false;
        } else {
            isRival = true;
        }
        int carFare = car.fare;

        if (!car.isLeaving) {
            if (car.isDropping) {
                car.speedLimit++;
                // The drop ends only when the counter reaches exactly -1, or when a path runs out
                // further below.
                if (car.speedLimit == -1) {
                    car.isDropping = false;
                    car.heading = defaultSpeed;
                }
            }

            RouteState cell = cells[x][y];
            if (cell.currentStep != 3) {
                if (!demoMode && car.overtaking || demoMode && carIndex >= carCount) {
                    if (!car.onRoad) {
                        car.heading = fastSpeed;
                    } else {
                        car.heading = accelX;
                    }
                } else if (!car.isDropping) {
                    car.heading = defaultSpeed;
                }
            } else if (!car.isDropping) {
                car.heading = accelY;
            }

            // drop off all riders at a parking cell
            if (cell.currentStep == 6 && car.pathIndex > 0 && !isRival) {
                car.parked = true;
                for (int pathSource = 0; pathSource < car.pathIndex; pathSource++) {
                    Passenger p = car.passengers[pathSource];
                    // Each car owns five passenger slots starting at index 11, so car 0 uses 11 to
                    // 15 and car 1 uses 16 to 20; a car must never hold more than five riders or
                    // it writes into the next car's slots.
                    int pathDest = carIndex * 5 + 11 + pathSource;
                    passengers[pathDest] = new Passenger(p);
                    spawnPassenger(pathDest, pathSource, x, y, car.isDropping);
                }
                // The stop lasts 360 per rider plus 500, so three riders give 1580, or 316 while
                // dropping.
                car.count = car.pathIndex * 360 + 500;
                if (car.isDropping) {
                    car.count /= 5;
                }
                car.hasCustomer = true;
                car.pathIndex = 0;
                car.redirected = false;
            }

            if (cell.currentStep == 2) {
                int pathSource = cell.pathLength;
                Passenger p = passengers[pathSource];
                if (p.status == 104) {
                    car.count = 0;
                    car.hasCustomer = true;
                } else if (isRival && !blockedByCar) {
                    // A rival claims a waiting passenger only if the claim timer isn't paused, the
                    // passenger isn't a fare, and it isn't already in status 107 or 119.
                    if (!customerTimerPaused && !p.isFare && p.status != 107 && p.status != 119) {
                        p.count = claimTime;
                        setPassengerStatus(pathSource, 107);
                        if (!demoMode) {
                            playMoveSound(rivalClaimSound);
                        }
                    }
                } else if (p.isFare) {
                    // A player car takes at most one fare, since targetX is raised from 0 to 1
                    // here. The fare delay is kept in milliseconds.
                    if (car.targetX < 1 && !isRival) {
                        car.targetX++;
                        setCellStatus(p.destination, p.waitTicks, 0);
                        setPassengerFare(pathSource, fareDelaySeconds * 1000, true);
                        if (!demoMode) {
                            playMoveSound(hudY);
                        }
                        car.count = 250;
                        car.hasCustomer = true;
                    }
                } else if (car.redirected) {
                    // If a full rival reaches another passenger after rivals have collected
                    // redCount times extraCount, the round ends in failure.
                    if (isRival && !demoMode && dropCount == redCount * extraCount) {
                        markCarCrashed(carIndex);
                        setMode(false);
                    }
                } else {
                    car.parked = true;
                    int soundToPlay = 0;
                    boolean capacityReached;
                    if (!isRival) {
                        switch (p.status) {
                            case 102:
                                soundToPlay = giggles2Sound;
                                break;
                            case 107:
                                soundToPlay = soundTypeB;
                                break;
                            case 108:
                                soundToPlay = gigglesShortSound;
                                break;
                            case 119:
                                soundToPlay = specialPickupSound;
                                break;
                            default:
                                break;
                        }
                        if (!demoMode) {
                            animTarget++;
                        }
                        // Only player pickups outside demo mode count toward maxQueueLength.
                        // autoPlay never ends the round this way.
                        capacityReached = animTarget == maxQueueLength && !autoPlay;
                    } else {
                        dropCount++;
                        moveCount--;
                        capacityReached = false;
                    }

                    // fareAmount keeps the status the passenger had before boarding, because
                    // drawPassenger takes the sprite from it once the status is 104 or 106.
                    p.fareAmount = p.status;
                    p.isBoarded = false;
                    p.status = 104;
                    car.passengers[car.pathIndex] = new Passenger(p);
                    car.pathIndex++;

                    if (!car.isDropping) {
                        p.count = 250;
                        car.count = 250;
                    } else {
                        p.count = 50;
                        car.count = 50;
                    }
                    car.hasCustomer = true;

                    int carCapacity;
                    if (!isRival) {
                        if (!car.inTraffic) {
                            carCapacity = capacityBase;
                        } else {
                            carCapacity = capacityAlt;
                        }
                    } else {
                        carCapacity = redCount;
                    }
                    // A full car is sent away with routeStep 2000. A player car's limit is
                    // capacityBase, or capacityAlt while in traffic, and a rival's is redCount.
                    if (car.pathIndex == carCapacity) {
                        car.redirected = true;
                        car.routeStep = 2000;
                    }
                    // Only one sound plays per pickup, chosen in this order: all picked up, then
                    // car full, then the passenger's own status sound.
                    if (capacityReached) {
                        allPickedUp = true;
                        if (!demoMode) {
                            playCrashSound(lastPassengerSound);
                        }
                    } else if (car.pathIndex == carCapacity) {
                        if (!isRival) {
                            if (!demoMode) {
                                playCrashSound(attention3Sound);
                            }
                        } else if (dropCount == redCount * extraCount) {
                            if (!demoMode) {
                                playCrashSound(alarmShortSound);
                            }
                        } else if (!demoMode) {
                            playMoveSound(glurbsSound);
                        }
                    } else if (!isRival) {
                        if (soundToPlay == specialPickupSound) {
                            if (!demoMode) {
                                playCrashSound(soundToPlay);
                            }
                        } else if (!demoMode) {
                            playMoveSound(soundToPlay);
                        }
                    } else if (!demoMode) {
                        playMoveSound(glurbsSound);
                    }
                }
            }

            // Cells of type 4 never read or consume path entries.
            if (cell.currentStep != 4) {
                car.previousTargetY = car.targetY;
                car.waitCounter = car.lastY;
                car.targetY = cell.pathX[carIndex];
                car.lastY = cell.pathY[carIndex];
                if (car.targetY > -1 && car.targetY == reverse(car.lastY)) {
                    Log.d(TAG, "READ ILLEGAL PATH: " + car.targetY + "/" + car.lastY);
                }

                int heading = cell.pathX[carIndex];
                if (heading > -1) {
                    // A heading of 0 or equal to the current direction goes straight on. Any other
                    // heading relays the segments from the cell behind and skips this tick's move,
                    // since hardTurn stops moveCar from running.
                    if (heading != 0 && heading != car.distance) { // hard turn
                        Point edgeCoord = getNeighborPoint(car.waitingFor, car.carSpeed, reverse(heading));
                        Log.d(TAG, "HARD TURN FROM: " + edgeCoord.x + "/" + edgeCoord.y);
                        layoutSegments(carIndex, edgeCoord.x, edgeCoord.y, heading, carSpeed);
                        hardTurn = true;
                    }
                    // -2 marks the path entry as used, so each cell's entry is read only once per
                    // car. Any negative value means no path.
                    cell.pathX[carIndex] = -2;
                }
            }
        }

        if (!hardTurn) {
            if (!car.hasCustomer) {
                RouteState cell = getNeighborCell(x, y, car.fare);
                int collidingCar = findFreeLane(cell);
                if (car.overtaking && collidingCar != -1 && !car.hasCustomer) {
                    Car currentCar = cars[collidingCar];
                    // A crash needs the other car either reversing or stopped and facing the
                    // opposite way. A car stopped and facing the same way only blocks.
                    if (currentCar.hasCustomer && currentCar.fare == reverse(car.fare) || currentCar.reversing) {
                        car.count = 1000;
                        car.hasCustomer = true;
                        markCarCrashed(carIndex);
                        // Against a reversing car, only this car is marked crashed. The
                        // reassignment below shortens its wait to a single tick.
                        if (!currentCar.reversing) {
                            currentCar.count = 1000;
                            markCarCrashed(collidingCar);
                        } else {
                            car.count = 1;
                            car.hasCustomer = true;
                        }
                    }
                }
                // Cars that are leaving skip the speed and light checks.
                if (!car.hasCustomer && !car.isLeaving) {
                    if (cell.currentStep == 3 && !car.isDropping) {
                        car.heading = accelY;
                    }
                    if (cell.currentStep == 7) {
                        TrafficSignal light = flashes[cell.stepCount];
                        // A red light holds the car for the light's remaining milliseconds, unless
                        // it is dropping. Any other light state lets it go.
                        if (light.state == TrafficSignal.SignalState.RED) {
                            if (!car.isDropping) {
                                car.count = light.count;
                                car.hasCustomer = true;
                            }
                        } else {
                            car.hasCustomer = false;
                        }
                    }
                }

                if (!car.hasCustomer) {
                    car.distance = car.fare;
                    if (cell.currentStep != 4) {
                        car.targetY = cell.pathX[carIndex];
                        car.lastY = cell.pathY[carIndex];

                        if (car.targetY > -1 && car.targetY == reverse(car.lastY)) {
                            Log.d(TAG, "READ ILLEGAL PATH: " + car.targetY + "/" + car.lastY);
                        }

                        int heading = cell.pathX[carIndex];
                        if (heading > -1) {
                            getNeighborPoint(x, y, car.fare);
                            if (heading != 0 && heading != reverse(car.fare)) {
                                car.distance = heading;
                                headingChanged = true;
                            }
                            cell.pathX[carIndex] = -2;
                        } else {
                            if (car.isDropping) {
                                car.isDropping = false;
                                car.heading = defaultSpeed;
                            }
                            if (autoPlay && learnStage == 2) {
                                state = GameEvent.END_OF_PATH;
                                learnStage = 3;
                                Log.d(TAG, "LEARN STAGE: " + learnStage);
                            }
                        }
                    }
                }
            }
            if (!car.hasCustomer) {
                Point edgeCoord = getNeighborPoint(x, y, car.fare);
                if (!headingChanged) {
                    // steer around blocked cells until a passable exit is found
                    do {
                        if (overlapsCell(getNeighborCell(edgeCoord.x, edgeCoord.y, car.distance), carIndex)) {
                            if (new Random().nextBoolean()) {
                                car.distance = rotateDirectionLeft(car.distance);
                            } else {
                                car.distance = rotateDirectionRight(car.distance);
                            }
                        }
                        if (overlapsCell(getNeighborCell(edgeCoord.x, edgeCoord.y, car.distance), carIndex)) {
                            car.distance = reverse(car.distance);
                        }
                    } while (!isPassableExit(getNeighborCell(edgeCoord.x, edgeCoord.y, car.distance).currentStep));
                }

                RouteState cell = getNeighborCell(x, y, car.fare);
                // An overtaking car never enters an occupied cell. It restores its direction and
                // waits one tick before trying again.
                if (!car.hasCustomer && car.overtaking && findFreeLane(cell) != -1) {
                    car.fare = carFare;
                    car.count = 1;
                    car.hasCustomer = true;
                }

                if (!car.hasCustomer && car.overtaking) {
                    getNeighborCell(x, y, car.fare).visited[carIndex] = true;
                }

                if (demoMode && carIndex < carCount) {
                    // Demo player cars slow to the speed of a slower car ahead, unless that car is
                    // oncoming. Otherwise they return to default speed.
                    int collidingCar = findFreeLane(getNeighborCell(edgeCoord.x, edgeCoord.y, car.distance));
                    if (collidingCar != -1) {
                        Car currentCar = cars[collidingCar];
                        if (currentCar.fare != reverse(car.fare) && currentCar.heading < car.heading) {
                            car.heading = currentCar.heading;
                        } else {
                            car.heading = defaultSpeed;
                        }
                    }
                }
            }

            // A waiting car still moves while stuckTime is positive.
            if (!car.hasCustomer || car.hasCustomer && car.stuckTime > 0) {
                moveCar(car);
            }
        }
    }

    private void placeCar(Car car, int x, int y, double heading, int speed, int direction, int laneSync, boolean overtaking) {
        int carIndex = car.index;
        car.lane = laneSync;
        car.overtaking = overtaking;
        car.waitingFor = x;
        car.carSpeed = y;
        Point p = getEdgePoint(x, y, direction);
        car.x = p.x;
        car.y = p.y;
        car.fare = direction;
        car.previousDirection = car.fare;
        car.stopped = false;
        car.passengerCount = -1;
        car.heading = heading;
        car.velocityX = 0.0;
        car.velocityY = 0.0;
        car.wheelAngle = 0;
        car.count = 0;
        car.hasCustomer = false;
        car.isFull = false;
        car.isLeaving = false;
        car.isDropping = false;
        car.reversing = false;
        car.honking = false;
        car.crashed = false;
        car.pathIndex = 0;
        car.redirected = false;
        car.parked = false;
        car.targetX = 0;
        car.targetY = -1;
        car.routeStep = 0;
        // A full reset clears riders, fare, path and route state. targetY -1 means no path.
        car.finished = true;

        RouteState cell = cells[x][y];
        if (overtaking) {
            cell.visited[carIndex] = true;
        }
        car.angle = directionToAngle(car.fare);
        car.braking = false;
        car.delay = 0;
        car.distance = car.fare;
    }

    /**
     * This is a partial reset: riders, fare and route state are kept, and the car is marked as
     * leaving, so decideMove skips all cell handling for it.
     */
    private void resetCar(Car car, int x, int y, int direction) {
        car.waitingFor = x;
        car.carSpeed = y;
        Point p = getEdgePoint(x, y, direction);
        car.x = p.x;
        car.y = p.y;
        car.velocityX = 0.0;
        car.velocityY = 0.0;
        car.fare = direction;
        car.previousDirection = car.fare;
        car.stopped = false;
        car.passengerCount = -1;
        car.hasCustomer = false;
        car.count = 0;
        car.isLeaving = true;
        car.reversing = false;
        car.honking = false;
        car.angle = directionToAngle(car.fare);
        car.braking = false;
        car.delay = 0;
    }

    /**
     * This is a pixel-exact test over the shared area only, and it returns on the first pixel that
     * is opaque in both bitmaps. Its cost grows with the size of the overlap.
     */
    private static boolean overlaps(Bitmap bm1, int x1, int y1, Bitmap bm2, int x2, int y2) {
        Rect bounds1 = new Rect(x1, y1, x1 + bm1.getWidth(), y1 + bm1.getHeight());
        Rect bounds2 = new Rect(x2, y2, x2 + bm2.getWidth(), y2 + bm2.getHeight());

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
     * Cells of type 1 and 5 always block. A type 7 cell blocks while its light is red or yellow.
     */
    private boolean overlapsCell(RouteState cell, int carIndex) {
        return cell.currentStep == 1 || cell.currentStep == 5
                || cell.currentStep == 7
                && (flashes[cell.stepCount].state == TrafficSignal.SignalState.RED
                || flashes[cell.stepCount].state == TrafficSignal.SignalState.YELLOW);
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back negative.
     */
    private int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * true plays the success sound and false the crash sound. Either way input stops and the end
     * animation starts with the flash on.
     */
    private void setMode(boolean isFinished) {
        if (isFinished) {
            playCrashSound(soundOpen);
        } else {
            playCrashSound(crashSound);
        }
        this.finished = isFinished;
        flashOn = true;
        flashTimer = 0;
        gameOver = false;
        canInput = false;
        animating = true;
    }
}
