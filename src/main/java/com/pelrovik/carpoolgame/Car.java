/*
 * Mutable record of one car's state: position, path, motion, turning and status fields, plus up to
 * five passengers. It has no methods, and every field is package-private.
 */
package com.pelrovik.carpoolgame;

class Car {
    /**
     * Starts false; every other primitive field starts at zero or false.
     */
    boolean active = false;
    int index;
    int x;
    int y;
    int legEndX;
    int legEndY;
    double speed;
    double travelled;
    double travelledBefore;
    int cellY;
    int stepsThisFrame;
    int angle;
    boolean halted;
    int cachedAngle;
    int direction;
    boolean selected;
    boolean isLeaving;
    boolean boosting;
    int turnX;
    int turnY;
    int legProgress;
    int previousCellX;
    int previousCellY;
    int riderCount;
    int stepsLeft;
    int boostCount;
    int redirectDirection;
    int nextDirection;
    int previousDirection;
    int lane;
    int fareTokens;
    int pathX;
    int previousPathX;
    int pathY;
    int previousPathY;
    int cellX;
    boolean honking;
    boolean crashed;
    boolean redirecting;
    boolean full;
    boolean reversing;
    boolean parked;
    boolean turning;
    boolean curving;
    boolean selfDriving;
    boolean inTraffic;
    boolean onRoad;
    int haltTime;
    int fullBlinkTime;
    /**
     * Each constructor allocates five slots, and every entry starts null.
     */
    Passenger[] passengers;
    public Car() {
        passengers = new Passenger[5];
    }
    /**
     * Sets index; the no-argument constructor leaves it at 0.
     */
    public Car(int i) {
        index = i;
        passengers = new Passenger[5];
    }
}
