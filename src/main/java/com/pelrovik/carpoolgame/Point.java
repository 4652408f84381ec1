/*
 * Mutable integer coordinate pair; the no-argument constructor gives (0, 0).
 */
package com.pelrovik.carpoolgame;

class Point {
    int x = 0, y = 0;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point() {
    }
}
