package com.pelrovik.carpoolgame;

class RouteState {
    /**
     * Routes have six fixed slots. -1 marks an unset path direction, passenger index or last car,
     * and startTile and endTile stay null.
     */
    public RouteState() {
        for (int i = 0; i < 6; i++) {
            visited[i] = false;
        }
        pathX = new int[6];
        pathY = new int[6];
        for (int i = 0; i < 6; i++) {
            pathX[i] = -1;
            pathY[i] = -1;
        }
        passengerIndex = -1;
        signalIndex = 0;
        imageIndex = 0;
        waitSteps = 0;
        lastCar = -1;
    }

    int status = -1;
    boolean[] visited = new boolean[6];
    int[] pathX;
    int[] pathY;
    int passengerIndex;
    int signalIndex;
    int imageIndex;
    int waitSteps;
    int lastCar;
    TileType startTile;
    TileType endTile;
}
