package com.pelrovik.carpoolgame;

/**
 * State not set by the constructors starts at the Java defaults: zero, false or null.
 */
class Car {
    boolean finished = false;
    int index;
    int x;
    int y;
    int gear;
    int maxSpeed;
    double heading;
    double velocityX;
    double velocityY;
    int carSpeed;
    int wheelAngle;
    int angle;
    boolean hasCustomer;
    int passengerCount;
    int fare;
    boolean isFull;
    boolean isLeaving;
    boolean isDropping;
    int routeIndex;
    int routeCount;
    int delay;
    int turnTimer;
    int stopTimer;
    int pathIndex;
    int spawnDelay;
    int speedLimit;
    int stuckTime;
    int distance;
    int segment;
    int lane;
    int targetX;
    int targetY;
    int lastX;
    int lastY;
    int waitCounter;
    int waitingFor;
    boolean honking;
    boolean crashed;
    boolean stopped;
    boolean redirected;
    boolean reversing;
    boolean parked;
    boolean turning;
    boolean braking;
    boolean overtaking;
    boolean inTraffic;
    boolean onRoad;
    int count;
    int routeStep;
    Passenger[] passengers;
    /**
     * Both constructors allocate five empty passenger slots. This one leaves index at 0.
     */
    public Car() {
        passengers = new Passenger[5];
    }
    public Car(int i) {
        index = i;
        passengers = new Passenger[5];
    }
}
