package com.pelrovik.carpoolgame;

class RouteState {
    /**
     * Routes have six fixed slots. -1 marks an unset coordinate, path length or step, and
     * startTile and endTile stay null.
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
        pathLength = -1;
        stepCount = 0;
        pathIndex = 0;
        waitSteps = 0;
        lastStep = -1;
    }

    int currentStep = -1;
    boolean[] visited = new boolean[6];
    int[] pathX;
    int[] pathY;
    int pathLength;
    int stepCount;
    int pathIndex;
    int waitSteps;
    int lastStep;
    TileType startTile;
    TileType endTile;
}
