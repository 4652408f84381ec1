/*
 * Signal at position x, y with a three-state light; a new signal starts YELLOW and inactive.
 */
package com.pelrovik.carpoolgame;

class TrafficSignal {
    enum SignalState {
        GREEN,
        YELLOW,
        RED,
    }

    int x;
    int y;
    int count;
    SignalState state;
    boolean isActive = false;

    public TrafficSignal() {
        state = SignalState.YELLOW;
    }
}
