package com.pelrovik.carpoolgame;

class Passenger {
    int cellY;
    boolean isFare;
    boolean boosted;
    boolean active = false;
    boolean isBoarded;
    int status;
    int previousStatus;
    int type;
    int cellX;
    int count;
    int side;

    public Passenger() {
    }

    /**
     * Copies only status, previousStatus, type and side; every other field starts at its default.
     */
    public Passenger(Passenger p) {
        status = p.status;
        previousStatus = p.previousStatus;
        type = p.type;
        side = p.side;
    }
}
