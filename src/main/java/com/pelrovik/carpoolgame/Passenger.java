package com.pelrovik.carpoolgame;

class Passenger {
    int waitTicks;
    boolean isFare;
    boolean isPaid;
    boolean isDelivered = false;
    boolean isBoarded;
    int status;
    int fareAmount;
    int type;
    int destination;
    int count;
    int priority;

    public Passenger() {
    }

    /**
     * Copies only status, fareAmount, type and priority; every other field starts at its default.
     */
    public Passenger(Passenger p) {
        status = p.status;
        fareAmount = p.fareAmount;
        type = p.type;
        priority = p.priority;
    }
}
