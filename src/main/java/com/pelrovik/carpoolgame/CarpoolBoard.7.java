package com.pelrovik.carpoolgame;
import android.util.Log;
import android.view.SurfaceHolder;

public class CarpoolBoard {

    /**
     * These are full-array loop bounds: passengers must hold at least 31 entries, and cars,
     * carFronts and carRears at least 6.
     */
    private static final int MAX_PASSENGERS = 31;
    private static final int MAX_CARS = 6;

    /**
     * A threshold on the animStep countdown. Crossing it downward plays attentionSound and sets
     * isBonusActive once.
     */
    private static final int ANIM_STATE_GAME_OVER = 15000;

    private int score;

    private Car[] cars;

    private Car[] carFronts;
    private Car[] carRears;

    private TrafficSignal[] flashes;

    private int carSpeed;

    private SurfaceHolder surfaceHolder;

    private Passenger[] passengers;

    // board graphics
    private int cellSize;

    // sounds
    public int customerSound;
    public int attentionSound;
    public int dropoffSound;
    public int buttonWidth;
    public int boardSound;
    public int goalSound;

    private int animStep;

    // when the finger is dragging
    private boolean dragging;
    public boolean isPromptShown;

    // our cells of data for our board
    private RouteState cells[][];

    private int currentTick;
    private int brightTick;
    private int exitTick;

    private int cars2Number;

    private int deliveryGoal;

    private int goalScore;

    private boolean isBonusReady;

    private boolean isBonusActive;

    private boolean isTimerActive;
    public boolean dimmed;

    // the number of passengers delivered
    private int passengersDelivered;

    /**
     * Compared with currentTick to detect a finger held still during a drag.
     */
    private int fingerTime;

    // the current state of the board
    public GameEvent boardState;

    public boolean gameOver;

    public boolean gameFinished;

    private double defaultSpeed;
    private double fastSpeed;
    private int numberSegments;

    // traffic signal phase lengths in seconds
    private int boardX;
    private int boardY;
    private int greenDuration;

    private int hintCount;

    private boolean autoPlay;

    private boolean isPaused;

    private boolean blocked;

    private boolean isWaitPaused;

    private int customerTime;
    private int pickupTime;
    private int dropoffTime;
    private boolean blinkLight;
    private boolean exitOpen;

    /**
     * Per-frame step. lastTicks is elapsed time in the same units as every counter here (signal
     * phases are seconds times 1000). The order is: events, round countdown, cars, passengers,
     * signals, blink timers, draw, then crash checks.
     */
    public void update(int lastTicks, GameEvent event) {
        // process the event based on the type
        if (autoPlay && event != GameEvent.NONE)
            switch (event) {
                case NEW_CUST:
                    startCounter(0, 2000, false);
                    Log.d("CarpoolGame", "ACTION: NEW_CUST");
                    break;
                default:
                    break;
            }

        if (gameOver) {
            int prevState = animStep;
            if (isTimerActive && !gameFinished) {
                // substract the ticks
                animStep = animStep - lastTicks;

                // Fires only on the frame where animStep drops from above 15000 to 15000 or below,
                // so the sound and the bonus flag are set once.
                if (prevState > ANIM_STATE_GAME_OVER && animStep <= ANIM_STATE_GAME_OVER) {
                    playCrashSound(attentionSound);
                    isBonusActive = true;
                }

                // check if the countdown is over
                if (animStep < 1000) {
                    // reset the timer
                    animStep = 0;
                    // if we reached the goal
                    if ((deliveryGoal == -1 && score >= goalScore) || passengersDelivered == deliveryGoal) {
                        resetRound();
                    } else {
                        setMode(true);
                    }
                }
            }

        }


        // move the cars
        if (gameOver) {

            // These loops cover MAX_CARS slots of cars, carFronts and carRears alike, so each
            // array needs that many entries.
            for (int car = 0; car < MAX_CARS; car++) {
                // iterate through the cars and move each one

                Car carAnim = cars[car];

                // check if we have a car
                if (carAnim.finished && !carAnim.isFull && !isPaused) {

                    // Adds heading scaled to this frame, with heading taken per second. With
                    // heading 120 and lastTicks 16 the step is 120 / (1000 / 16) = 1.92. A
                    // lastTicks of 0 makes the divisor infinite and the step 0.
                    carAnim.velocityX = carAnim.heading / (1000.0 / lastTicks) + carAnim.velocityX;

                    // convert the velocity to a number of ticks
                    carAnim.wheelAngle = (int) carAnim.velocityX - (int) carAnim.velocityY;

                    // velocityY keeps this frame's total, so the next frame's whole-unit
                    // difference starts from here. For example, 3.5 followed by 5.42 gives 5 - 3 =
                    // 2 steps.
                    carAnim.velocityY = carAnim.velocityX;

                    if (carAnim.routeStep > 0) {
                        carAnim.routeStep = carAnim.routeStep - lastTicks;
                    }

                    // Runs once per whole unit crossed, so a frame that crosses none moves
                    // nothing. wheelAngle is positive inside the loop, so the division below never
                    // divides by zero.
                    for (int ticks = 0; ticks < carAnim.wheelAngle; ticks++) {
                        boolean decided = false;
                        // update the wait cycle
                        if (carAnim.count > 0) {
                            // Splits the frame's ticks evenly across the steps using integer
                            // division. With lastTicks 16 over 3 steps, each step takes 5 and the
                            // remainder is dropped.
                            carAnim.count -= (lastTicks / carAnim.wheelAngle);
                        }

                        // check if it is time to move
                        if (carAnim.count <= 0) {

                            if (carAnim.hasCustomer) {
                                if (carAnim.parked) {
                                    carAnim.parked = false;
                                }
                                carAnim.hasCustomer = false;

                                // check if we must redirect the car
                                if (carAnim.reversing) {
                                    // check if the next cell is accessible
                                    int lane = findFreeLane(getNeighborCell(carAnim.waitingFor, carAnim.carSpeed, carAnim.fare));
                                    // A redirect is attempted only when findFreeLane finds a lane
                                    // ahead (not -1). The candidates are tried in the order
                                    // reverse, right, left, and the first that is neither a stop
                                    // cell nor has a free lane wins. If none qualifies, stopped
                                    // stays false and the car keeps its heading.
                                    if (lane != -1) {
                                        // check if going back is blocked
                                        RouteState nextCell = getNeighborCell(carAnim.waitingFor, carAnim.carSpeed, reverse(carAnim.fare));
                                        if ((isStopCell(nextCell, car) || findFreeLane(nextCell) != -1)) {
                                            // check if the right turn is available
                                            nextCell = getNeighborCell(carAnim.waitingFor, carAnim.carSpeed, rotateDirectionRight(carAnim.fare));
                                            if (isStopCell(nextCell, car) || findFreeLane(nextCell) != -1) {
                                                // check if the left turn is available
                                                nextCell = getNeighborCell(carAnim.waitingFor, carAnim.carSpeed, rotateDirectionLeft(carAnim.fare));
                                                if (!isStopCell(nextCell, car) && findFreeLane(nextCell) == -1) {
                                                    // redirect the car this way
                                                    carAnim.stopped = true;
                                                    carAnim.stuckTime = rotateDirectionLeft(carAnim.fare);
                                                }
                                            } else {
                                                // redirect the car this way
                                                carAnim.stopped = true;
                                                carAnim.stuckTime = rotateDirectionRight(carAnim.fare);
                                            }
                                        } else {
                                            // redirect the car this way
                                            carAnim.stopped = true;
                                            carAnim.stuckTime = reverse(carAnim.fare);
                                        }
                                    }
                                    // check if the car was redirected
                                    if (carAnim.stopped) {
                                        clearCarVisited(car);
                                        // unblock the path where we came in
                                        if (carAnim.fare != carAnim.segment) {
                                            // Both writes target the same pathX[car] entry, so
                                            // when both conditions hold the second value stands.
                                            cells[carAnim.waitingFor][carAnim.carSpeed].pathX[car] = reverse(carAnim.segment);
                                        }
                                        // unblock the path where we are going
                                        if (carAnim.stuckTime != reverse(carAnim.fare)) {
                                            cells[carAnim.waitingFor][carAnim.carSpeed].pathX[car] = carAnim.stuckTime;
                                        }
                                        Point nextPos = getNeighborPoint(carAnim.waitingFor, carAnim.carSpeed, carAnim.fare);
                                        Log.d("CarpoolGame", "REDIRECTING BUS FROM: " + nextPos.x + "/" + nextPos.y);
                                        Log.d("CarpoolGame", "HALTED: " + carAnim.hasCustomer);
                                        layoutSegments(car, nextPos.x, nextPos.y, reverse(carAnim.fare), carSpeed);
                                        Log.d("CarpoolGame", "HALTED: " + carAnim.hasCustomer);
                                        // clear the redirect flag
                                        carAnim.stopped = false;
                                    }
                                    // turn off the reverse flag
                                    carAnim.reversing = false;
                                }
                                if (carAnim.turning) {
                                    decideMove(carAnim, carAnim.waitingFor, carAnim.carSpeed);
                                }
                            }

                            if (!carAnim.hasCustomer)  {
                                moveCar(carAnim, 1);
                                // decided records that this step's move set hasCustomer, so the
                                // front and rear still follow on the step where the main car
                                // halts.
                                decided = carAnim.hasCustomer;
                            }
                        }

                        // get the front car
                        Car carFront = carFronts[car];
                        // The front and rear advance exactly when the main car did, which keeps
                        // the three parts together.
                        if (carAnim.finished && (!carAnim.hasCustomer || decided) && !carAnim.isFull) {
                            moveCar(carFront, 1);
                        }

                        // get the rear car
                        Car carBack = carRears[car];
                        if (carAnim.finished && (!carAnim.hasCustomer || decided) && !carAnim.isFull) {
                            moveCar(carBack, 1);
                            // restart the car if the distance between its parts is too large
                            if (!carAnim.overtaking) {
                                double distance = Math.hypot(carFront.x - carBack.x, carFront.y - carBack.y);
                                // Integer compare against half a cell. With cellSize 48, the parts
                                // are laid out again once they are more than 24 apart. Overtaking
                                // cars skip this check.
                                if ((int) distance > (cellSize / 2)) {
                                    Point nextPos = getNeighborPoint(carAnim.waitingFor, carAnim.carSpeed, reverse(carAnim.fare));
                                    layoutSegments(car, nextPos.x, nextPos.y, carAnim.fare, carAnim.delay);
                                    Log.d("CarpoolGame", "RESTARTED DERAILED CAR: " + car);
                                }
                            }
                        }
                    }
                }
            }

            // move all the customers
            for (int passenger = 0; passenger < MAX_PASSENGERS; passenger++) {
                Passenger Passenger = passengers[passenger];
                // Only entries with isDelivered set are stepped. The rest are idle slots.
                if (Passenger.isDelivered) {
                    switch (Passenger.status) {
                        case 100:
                            Passenger.count -= lastTicks;
                            if (Passenger.count <= 0) {
                                // On failure the passenger retries after 1 tick under autoPlay,
                                // and after 1000 otherwise.
                                if (!tryAssignPassenger(passenger)) {
                                    if (!tryAssignPassenger(passenger)) {
                                        if (autoPlay) {
                                            Passenger.count = 1;
                                        } else
                                        if (!Passenger.isFare)
                                            Passenger.count = 1000;
                                        else Passenger.count = 1000;
                                    }

                                }
                                break;
                            }
                            break;
                        case 102:
                            // While isWaitPaused is set the count freezes, so the wait resumes
                            // where it stopped.
                            if (!isWaitPaused)
                                Passenger.count -= (lastTicks);
                            if (Passenger.count <= 0) {
                                Passenger.count = pickupTime;
                                // Status chain: 102 moves to 108 with pickupTime, 108 to 107 with
                                // customerTime, 107 to 119 with dropoffTime, and 119 to 120.
                                setPassengerStatus(passenger, 108);
                                boardState = GameEvent.CUST_WAITING;
                            }
                            break;
                        case 104:
                            Passenger.count -= lastTicks;
                            if (Passenger.count <= 0) {

                                // free the cell
                                setCellStatus(Passenger.destination, Passenger.waitTicks, 0);
                                // Under autoPlay the passenger is removed and the event reported,
                                // instead of restarting its counter.
                                if (!autoPlay) {
                                    startCounter(passenger, 1000, false);
                                } else {
                                    boardState = GameEvent.CUST_TAKEN;
                                    passengers[passenger].isDelivered = false;
                                }
                            }
                            break;
                        case 105:
                            Passenger.count -= (lastTicks);
                            if (Passenger.count <= 0) {
                                // An unpaid passenger waits 500 before the next stage, and a paid
                                // one waits 100.
                                if (!Passenger.isPaid)
                                    Passenger.count = 500;
                                else Passenger.count = 100;
                                setPassengerStatus(passenger, 106);
                                if (!gameFinished)
                                    playMoveSound(customerSound);
                                break;
                            }
                            break;
                        case 106:
                            Passenger.count -= (lastTicks);

                            if (Passenger.count <= 0) {
                                // register the fare being dropped
                                if (!gameFinished && gameOver) {
                                    // save the old score
                                    int oldScore = score;
                                    // add the score for the fare
                                    switch (Passenger.fareAmount) {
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
                                    // goalScore, not on later drops.
                                    if (oldScore < goalScore && score >= goalScore) {
                                        playCrashSound(goalSound);
                                    }
                                    passengersDelivered++;
                                    // Exact equality, so the round ends on the very drop that
                                    // reaches deliveryGoal.
                                    if (passengersDelivered == deliveryGoal) {
                                        if ((!autoPlay)) {
                                            if ((score >= goalScore)) {
                                                resetRound();
                                            } else
                                                setMode(true);
                                        } else {
                                            playCrashSound(dropoffSound);
                                            boardState = GameEvent.CUST_DROPOFF;
                                        }
                                    }
                                }
                                Passenger.isDelivered = false;
                            }
                            break;
                        case 107:
                            Passenger.count -= (lastTicks);
                            if (Passenger.count <= 0) {
                                // Once gameFinished is set, the passenger frees its cell and
                                // restarts instead of moving to 119.
                                if (!gameFinished) {
                                    Passenger.count = dropoffTime;
                                    setPassengerStatus(passenger, 119);
                                    if (!gameFinished)
                                        playCrashSound(boardSound);
                                } else {
                                    // clean up a free cell
                                    setCellStatus(Passenger.destination, Passenger.waitTicks, 0);
                                    startCounter(passenger, 1000, false);
                                }
                            }
                            break;
                        case 108:
                            Passenger.count -= lastTicks;

                            if (Passenger.count <= 0) {
                                // restart the counter for the customer
                                Passenger.count = customerTime;
                                setPassengerStatus(passenger, 107);
                            }
                            break;
                        case 109:
                            Passenger.count -= lastTicks;
                            if (Passenger.count <= 0) {
                                Passenger.count = 5000;
                                setPassengerStatus(passenger, 110);
                            }
                            break;
                        case 110:
                            Passenger.count -= lastTicks;
                            if (Passenger.count <= 0) {
                                // free the cell
                                setCellStatus(Passenger.destination, Passenger.waitTicks, 0);
                                // The restart delay is hintCount seconds.
                                startCounter(passenger, hintCount * 1000, true);
                            }
                            break;
                        case 119:
                            // Under autoPlay this stage never counts down, so the passenger stays
                            // in it.
                            if (!autoPlay)
                                Passenger.count -= lastTicks;
                            if (Passenger.count <= 0 && !autoPlay) {
                                setPassengerStatus(passenger, 120);
                                if (gameOver && !gameFinished) {
                                    setMode(false);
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
                TrafficSignal trafficSignal = flashes[signal];
                if (trafficSignal.isActive) {
                    switch (trafficSignal.state) {
                        case RED:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going green
                                trafficSignal.state = TrafficSignal.SignalState.GREEN;
                                trafficSignal.count = greenDuration * 1000;
                            }
                            break;
                        case GREEN:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going yellow
                                trafficSignal.state = TrafficSignal.SignalState.YELLOW;
                                trafficSignal.count = boardX * 1000;
                            }
                            break;
                        case YELLOW:
                            trafficSignal.count -= lastTicks;
                            if (trafficSignal.count <= 0) {
                                // set the going to red
                                trafficSignal.state = TrafficSignal.SignalState.RED;
                                trafficSignal.count = boardY * 1000;
                            }
                            break;
                        default:
                            break;
                    }

                }
            }


            // currentTick advances only while gameOver is true, so the finger timeout below is
            // frozen otherwise.
            currentTick += lastTicks;

            // check if the finger stayed still too long while dragging
            if (dragging && (currentTick - fingerTime > 1000) && !autoPlay) {
                finishCarStep();
                Log.d("CarpoolGame", "FINGER STOPPED TOO LONG!");
            }
        }

        // animate the light blinking
        brightTick += lastTicks;
        // Toggling every 500 ticks gives one full blink per 1000. The overshoot past 500 is not
        // carried over.
        if (brightTick >= 500) {
            blinkLight = !blinkLight;
            brightTick = 0;
        }

        exitTick += lastTicks;
        // Toggles every 250 ticks, twice as often as the blink light, also without carrying the
        // overshoot.
        if (exitTick >= 250) {
            exitOpen = !exitOpen;
            exitTick = 0;
        }

        // Drawing happens before the crash checks, so this frame is shown before markCarCrashed
        // runs.
        draw();

        // check if any cars crashed
        if (gameOver && !gameFinished) {

            boolean carCrash = false;
            // see if the car is on a collision point with another car
            for (int car = 0; car < MAX_CARS; car++) {
                Car carAnim = cars[car];
                // Dropping and overtaking cars are left out of the near-car check and keep their
                // previous crashed flag.
                if (carAnim.finished && !carAnim.overtaking && !carAnim.isDropping) {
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
                playCrashSound(buttonWidth);
            }

            // now check if cars collided
            for (int car = 0; car < MAX_CARS; car++) {
                Car carAnim = cars[car];
                if (carAnim.finished && !carAnim.overtaking) {
                    int crash = findCollidingCar(car);
                    // The outer check already requires this car not to be overtaking, so any
                    // colliding car found ends the game.
                    if ((crash != -1 && (!carAnim.overtaking || !cars[crash].overtaking))) {
                        // mark both cars as crashed and end the game
                        markCarCrashed(car);
                        markCarCrashed(crash);
                        setMode(false);
                         // Returning stops the collision scan at the first colliding pair.
                         return;
                    }
                }
            }
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }


    public void setSoundEnabled(boolean soundEnabled) {
        // The setting is stored in dimmed.
        this.dimmed = soundEnabled;
    }

    /**
     * Resets signals, cells, car paths, car flags and passengers, then stages the fixed layout for
     * levels 0 to 4. Any other level gets only the reset.
     */
    public void loadLevel(int level) {

        isBonusReady = false;
        isBonusActive = false;

        // turn off all the traffic signals
        for (int signal = 0; signal < 10; signal++) {
            flashes[signal].isActive = false;

        }

        // iterate through each of the board cells
        for (int col = 0; col < 15; col++) {
            // cells is indexed [row][col] and is walked here as 11 rows by 15 columns.
            for (int row = 0; row < 11; row++) {
                RouteState RouteState = cells[row][col];
                // free the traffic stop locations
                if (RouteState.currentStep == 2)
                    RouteState.currentStep = 0;
                // mark all connections as free
                for (int segment = 0; segment < 6; segment++) {
                    RouteState.visited[segment] = false;
                }
            }
        }

        for (int car = 0; car < MAX_CARS; car++) {
            // reset all the connections
            resetCarPath(car);
        }


        // Car flags are cleared after resetCarPath. The level cases then start only the slots they
        // use.
        for (int car = 0; car < MAX_CARS; car++) {
            cars[car].carInTraffic = false;
            cars[car].carOnRoad = false;
            cars[car].finished = false;
        }

        cars2Number = 3;

        // remove all the passengers
        for (int destination = 0; destination < MAX_PASSENGERS; destination++) {
            passengers[destination].isDelivered = false;
        }


        // Variables declared in one case (move, delay, tutorialCustomer) stay in scope for the
        // later cases. Each later case assigns them before use, so moving a declaration or
        // reordering the cases breaks compilation.
        switch (level) {
            case 0:
                // setupLevel runs first so that it cannot overwrite the per-cell overrides below.
                setupLevel(1);

                // override the destination cells
                cells[7][6].pathX[0] = 3;
                cells[6][6].pathX[0] = 3;
                cells[6][6].pathY[0] = 3;
                cells[5][6].pathX[0] = 3;
                cells[5][6].pathY[0] = 3;

                cells[4][6].pathX[0] = 1;
                cells[4][6].pathY[0] = 3;

                cells[4][5].pathX[0] = 0;
                cells[4][5].pathY[0] = 1;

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

                cells[6][10].pathX[1] = 4;
                cells[6][10].pathY[1] = 2;

                cells[7][10].pathX[1] = 4;
                cells[7][10].pathY[1] = 4;

                cells[8][10].pathX[1] = 2;
                cells[8][10].pathY[1] = 4;

                cells[8][11].pathX[1] = 0;
                cells[8][11].pathY[1] = 2;

                // Each staged car is advanced by the same offset on body, front and rear so the
                // parts start together. With cellSize 48, this car moves 48 + 16 = 64.
                int move = cellSize;
                startCarMove(0, 8, 8, defaultSpeed, numberSegments, 1, false);
                move = move + (cellSize / 3);
                moveCar(cars[0], move);
                moveCar(carFronts[0], move);
                moveCar(carRears[0], move);

                startCarMove(2, 2, 6, defaultSpeed, numberSegments, 2, false);
                move = cellSize;
                move = move + (cellSize / 2);
                moveCar(cars[2], move);
                moveCar(carFronts[2], move);
                moveCar(carRears[2], move);

                startCarMove(1, 4, 10, defaultSpeed, numberSegments, 4, false);
                move = cellSize;
                move += (cellSize / 3);
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);


                // add a passenger to the map
                assignPassengerToCell(0, 8, 11);
                Passenger tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(1, 2, 11);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(2, 3, 10);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 3;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(3, 4, 5);
                tutorialCustomer = passengers[3];
                tutorialCustomer.type = 2;
                tutorialCustomer.isDelivered = true;

                break;


            // Unlike levels 0, 3 and 4, this case calls no setupLevel.
            case 1:
                blocked = false;
                int delay = (int)(cellSize / 3);
                startCarMove(3, 2, 8, fastSpeed, numberSegments, 4, true);
                moveCar(cars[3], delay);
                moveCar(carFronts[3], delay);
                moveCar(carRears[3], delay);

                startCarMove(4, 7, 10, fastSpeed, numberSegments, 3, true);

                assignPassengerToCell(0, 7, 10);
                tutorialCustomer = passengers[0];
                tutorialCustomer.isDelivered = true;
                tutorialCustomer.status = 107;
                tutorialCustomer.type = 1;

                startCarMove(1, 8, 12, defaultSpeed, numberSegments, 1, false);
                // Set after startCarMove, so it takes precedence over any value startCarMove
                // leaves.
                cars[1].pathIndex = 1;


                startCarMove(0, 8, 6, defaultSpeed, numberSegments, 3, false);
                cars[0].pathIndex = 2;
                delay = cellSize / 2;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);


                // add a passenger to the map
                assignPassengerToCell(1, 7, 8);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(2, 4, 9);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 2;
                tutorialCustomer.isDelivered = true;


                startCarMove(2, 2, 3, defaultSpeed, numberSegments, 2, false);

                break;
            case 2:
                blinkLight = true;
                int customerTicks;
                assignPassengerToCell(0, 3, 8);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.status = 119;
                // With status 119 and count 60, this passenger leaves that stage after 60 ticks
                // outside autoPlay.
                tutorialCustomer.count = 60;
                tutorialCustomer.isDelivered = true;

                customerTicks = 100;
                assignPassengerToCell(1, 8, 9);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 3;
                tutorialCustomer.status = 119;
                tutorialCustomer.count = 33;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(2, 7, 6);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 0;
                tutorialCustomer.isDelivered = true;

                // dropoffTime is a field, so 100 stays in effect for later 107-to-119 transitions
                // after this call.
                dropoffTime = customerTicks;

                delay = (int)(cellSize / 3);

                startCarMove(1, 5, 10, defaultSpeed, numberSegments, 4, false);
                cars[1].pathIndex = 2;
                moveCar(cars[1], delay);
                moveCar(carFronts[1], delay);
                moveCar(carRears[1], delay);

                delay = (int)(cellSize / 4);
                startCarMove(0, 4, 7, defaultSpeed, numberSegments, 2, false);
                cars[0].pathIndex = 1;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);

                startCarMove(2, 6, 4, defaultSpeed, numberSegments, 3, false);

                delay = 0;
                startCarMove(4, 4, 10, fastSpeed, numberSegments, 3, true);
                // delay is 0, so each part moves exactly one cell.
                moveCar(cars[4], cellSize * (delay + 1));
                moveCar(carFronts[4], cellSize * (delay + 1));
                moveCar(carRears[4], cellSize * (delay + 1));

                startCarMove(5, 4, 2, fastSpeed, numberSegments, 4, true);


                break;
            case 3:
                setupLevel(1);
                // override the destination cells
                blinkLight = true;
                exitOpen = false;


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
                startCarMove(0, 2, 6, defaultSpeed, numberSegments, 2, false);
                delay = (int)(cellSize * 0.75);
                cars[0].pathIndex = 2;
                moveCar(cars[0], delay);
                moveCar(carFronts[0], delay);
                moveCar(carRears[0], delay);

                startCarMove(2, 5, 6, defaultSpeed, numberSegments, 4, false);
                move = cellSize / 2;
                cars[2].targetX = 1;
                // isDropping keeps this car out of the near-car sound check in update.
                cars[2].isDropping = true;
                moveCar(cars[2], move);
                moveCar(carFronts[2], move);
                moveCar(carRears[2], move);


                startCarMove(1, 5, 10, defaultSpeed, numberSegments, 3, false);
                move = cellSize / 3;
                cars[1].pathIndex = 1;
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);

                // add a passenger to the map
                assignPassengerToCell(0, 7, 10);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(1, 6, 9);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(2, 7, 8);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 3;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(3, 3, 8);
                tutorialCustomer = passengers[3];
                // Status 109 sends this passenger on to 110, which then waits 5000 before freeing
                // its cell.
                tutorialCustomer.isFare = true;
                tutorialCustomer.status = 109;
                tutorialCustomer.isDelivered = true;


                break;
            case 4:
                setupLevel(22);


                // override the destination cells
                cells[4][10].pathX[2] = 1;

                startCarMove(2, 2, 10, defaultSpeed, numberSegments, 4, false);
                cars[2].pathIndex = 1;
                delay = (int)(cellSize * 0.8);
                moveCar(cars[2], delay);
                moveCar(carFronts[2], delay);
                moveCar(carRears[2], delay);

                // add a passenger to the map
                assignPassengerToCell(0, 3, 12);
                tutorialCustomer = passengers[0];
                tutorialCustomer.type = 1;
                tutorialCustomer.isDelivered = true;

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


                startCarMove(0, 8, 11, defaultSpeed, numberSegments, 1, false);
                cars[0].pathIndex = 2;
                // An offset of 0 leaves the car at its start point.
                moveCar(cars[0], 0);
                moveCar(carFronts[0], 0);
                moveCar(carRears[0], 0);

                startCarMove(1, 5, 6, defaultSpeed, numberSegments, 3, false);
                move = cellSize / 6;
                moveCar(cars[1], move);
                moveCar(carFronts[1], move);
                moveCar(carRears[1], move);

                // add a passenger to the map
                assignPassengerToCell(1, 2, 7);
                tutorialCustomer = passengers[1];
                tutorialCustomer.type = 0;
                tutorialCustomer.status = 108;
                tutorialCustomer.isDelivered = true;

                assignPassengerToCell(2, 7, 6);
                tutorialCustomer = passengers[2];
                tutorialCustomer.type = 2;
                tutorialCustomer.isDelivered = true;

                break;
            default:
                break;
        }

        // force update the board graphics
        isPromptShown = true;
        draw();
        isPromptShown = false;
    }

}
