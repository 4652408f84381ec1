package com.pelrovik.carpoolgame;

// Parameters of a car type
class CarSpec {
    int capacity;
    int weight;
    int minX;
    int minY;
    int maxX;
    int maxY;
    double speed;
    String name;

    /**
     * Takes the X bounds before the Y bounds, and weight last. name stays null.
     */
    public CarSpec(int cap, double spd, int minx, int maxx, int miny, int maxy, int wt) {
        capacity = cap;
        speed = spd;
        minX = minx;
        maxX = maxx;
        minY = miny;
        maxY = maxy;
        weight = wt;
    }
}
