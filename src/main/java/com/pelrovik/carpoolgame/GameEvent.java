/*
 * Game events, with NONE as the first constant (ordinal 0).
 */
package com.pelrovik.carpoolgame;

enum GameEvent {
    NONE,
    TOUCH_CAR,
    NO_PATH,
    CAR_REDIRECTED,
    END_OF_PATH,
    NEW_CUST,
    CUST_FRESH,
    CUST_WAITING,
    CUST_TAKEN,
    CUST_DROPOFF
}
