package com.pelrovik.carpoolgame;

// Parameters of a level
class CarSpec {
    int layout;
    int targetScore;
    int carCount;
    int passengerCount;
    int fastCarCount;
    int goal;
    double speed;
    String name;

    /**
     * Takes the car counts before the passenger count and goal, and the target score last. name
     * stays null.
     */
    public CarSpec(int layout, double speed, int carCount, int fastCarCount, int passengerCount, int goal,
            int targetScore) {
        this.layout = layout;
        this.speed = speed;
        this.carCount = carCount;
        this.fastCarCount = fastCarCount;
        this.passengerCount = passengerCount;
        this.goal = goal;
        this.targetScore = targetScore;
    }
}
