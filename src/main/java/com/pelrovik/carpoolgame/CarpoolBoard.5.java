package com.pelrovik.carpoolgame;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import java.util.Random;

public class CarpoolBoard {
	private static CarpoolBoard instance=null;
	
	private int cellSize, curveLength;
	public int boardRows, exitCount, fareSound;
	
	public GameEvent boardState;	
	private boolean extendedLanes, hintDisabled;
	public boolean finished;
	private int carSpeed;
	private int carCount;
	private int customerWait;
	private int maxCells;
	private int activeCar;
	
	private Car[] cars;
	private Car[] carFronts;
	private Car[] carRears;
	private Passenger[] passengers;	
	private RouteState[][] cells;
	private Bitmap[] carBitmaps;
	private Bitmap[] carBitmapsC;	
	private TrafficSignal[] flashes;
	
	public int boardingTime;
	
	private boolean autoPlay, extraTime;
	
	private Matrix rotationMatrix;
	private int maxQueueLength;
	private int lastMoveCount;
	
	private boolean tryAssignPassenger(int targetPassenger)
	{
		int minY = 2;
		//first the lower bound for x, then the y of the slot
		int y = 6;
		int x = 8;
		Passenger passenger = passengers[targetPassenger];
		if(!autoPlay)
		{
			//generate random slot
			if(!extraTime || passenger.mine)
			{
				y = 2;
			}
			// x falls in y..9, so 2..9 normally and 6..9 in extra time for non-mine passengers.
			x = new Random().nextInt(9 - y + 1) + y;
			
			if(extendedLanes && !passenger.mine)
			{
				minY = 8;
			}
			// y falls in minY..13, so 8..13 with extended lanes for non-mine passengers.
			y = new Random().nextInt(13 - minY + 1) + minY;
		}
		else
		{			
			//place the slot relative to the first car
			Car car = cars[0];
			Random r = new Random();
			
			if(car.waitingFor >= 4 && car.waitingFor <= 6)
			{
				if(car.carSpeed >= 8 && car.carSpeed <= 10)
				{
					if(car.waitingFor == 4)
					{								
						y = 7;
					}
					else if(car.waitingFor == 6)
					{								
						y = 7;
						x = 2;
					}
					else if(car.carSpeed == 8)
					{								
						x = 3;
						y = 12;
					}
					else
					{								
						x = 7;
					}
				}
				else if(car.carSpeed < 9)
				{
					y = 12;
					x = r.nextInt(8) + 2;
				}
				else
				{
					x = r.nextInt(8) + 2;
				}
			}
			else if(car.waitingFor < 7)
			{
				y = 6 + r.nextInt(8);
			}
			else
			{
				y = 6 + r.nextInt(8);
				x = 2;
			}								
		}
		
		RouteState cell = cells[x][y];
		boolean accepted;
		// Only empty cells of type 100 or 101 with no car and no nearby passenger accept a
		// passenger.
		if(cell.state == 0 
			&& (cell.cellType == 100 || cell.cellType == 101)
			&& !isCarAt(x, y)
			&& !isPassengerNear(x, y))
		{
			accepted = true;
		}
		else
		{
			accepted = false;
		}
		
		// && binds tighter than ||, so placement is unlimited only when hints are off and
		// maxQueueLength is -1; mine passengers skip the quota.
		if(accepted && (hintDisabled && maxQueueLength == -1 || lastMoveCount < maxQueueLength || passenger.mine))
		{
			if(!finished && !passenger.mine)
			{
				lastMoveCount++;
			}
			
			assignPassengerToCell(targetPassenger, x, y);	
			
			if(passenger.mine)
			{
				setCellStatus(x, y, 109);
				if(!finished)
				{
					playCrashSound(fareSound);
				}
			}
			else
			{
				setCellStatus(x, y, 102);
				if(!finished)
				{
					playMoveSound(boardingTime);
				}
			}											
			
			// The cell keeps the passenger index so the passenger can be found from the cell.
			cells[x][y].pathLength = targetPassenger;
			boardState = GameEvent.CUST_FRESH;
		}
		
		// Reports only the cell check, so it can be true even when the quota stopped the
		// placement.
		return accepted;
	}

	/**
	 * Maps 1 to 4, 2 to 3, 3 to 1 and 4 to 2; other values pass through.
	 */
	private int rotateDirectionLeft(int prevDir) {
		switch(prevDir)
		{
			case 1: 
			{
				prevDir = 4;
				break;
			}					
			case 2:
			{
				prevDir = 3;
				break;
			}
			case 3:
			{
				prevDir = 1;
				break;
			}
			case 4: 
			{
				prevDir = 2;
				break;
			}
			default:
			{
				break;//don't change
			}
		}
		return prevDir;
	}
	
	/**
	 * Inverse of rotateDirectionLeft: 1 to 3, 2 to 4, 3 to 2, 4 to 1.
	 */
	private int rotateDirectionRight(int prevDir) {
		switch(prevDir)
		{
			case 1: 
			{
				prevDir = 3;
				break;
			}					
			case 2:
			{
				prevDir = 4;
				break;
			}
			case 3:
			{
				prevDir = 2;
				break;
			}
			case 4: 
			{
				prevDir = 1;
				break;
			}
			default:
			{
				break;//don't change
			}
		}
		return prevDir;
	}
	
	/**
	 * Up and unknown values give 0 degrees, right 90, down 180, left 270.
	 */
	private int directionToAngle(final int dir) {
		int angle = 0;
		switch(dir)
		{
			case 2:
			{
				angle = 180;
				break;
			}
			case 3:
			{
				angle = 270;
				break;
			}
			case 4: 
			{
				angle = 90;
				break;
			}
			default:
			{
				break;
			}
		}
		return angle;
	}
	
	private void markCarCrashed(int carId)
	{
		Car car = cars[carId];
		car.reversing = true;
		
		Log.d("CarpoolGame", "CRASHED CAR: " + carId);
		
		// Only the active car releases control; -1 means no active car.
		if(carId == activeCar)
		{		
			activeCar = -1;
			
			car.stopped = false;
		}
	}
	
	private void clearCarVisited(int carId)
	{
		// Covers the playable cells x 2..8 and y 2..12.
		for (int i = 2; i < 9; i++)
		{
			for (int j = 2; j < 13; j++)
			{
				cells[i][j].visited[carId] = false;
			}
		}
	}	
	
	private int findNearbyCar(int mainCarId)
	{		
		int frontCarId = -1;
		
		Car mainCar = cars[mainCarId];
		
		int mainX = mainCar.x;
		int mainY = mainCar.y;
		
		for(int i = 0; i < 6;i++)
		{
			Car checkCar = cars[i];
			
			if(i != mainCarId && checkCar.active)
			{
				int checkX = checkCar.x;
				int checkY = checkCar.y;
				
				int s = (int) Math.sqrt((mainY - checkY) * (mainY - checkY) + (mainX - checkX) * (mainX - checkX));
				// Distance is truncated to an int and compared with 1.5 cells, e.g. 60 for
				// cellSize 40; the last matching index wins, not the nearest.
				if(s < (int)(cellSize * 1.5))
				{
					frontCarId = i;
				}
			}
		}
		
		return frontCarId;
	}
	
	private int findCollidingCar(int mainCarId)
	{
		int collidingCarId = -1;
		
		Car mainCar = cars[mainCarId];
		
		for(int i2 = 0; i2 < 6;i2++)
		{
			Car checkCar = cars[i2];
			
			if(i2 != mainCarId && checkCar.active)
			{				
				int frontX = midpoint(carFronts[mainCarId].x, carRears[mainCarId].x);
				int frontY = midpoint(carFronts[mainCarId].y, carRears[mainCarId].y);
				
				int frontX2 = midpoint(carFronts[i2].x, carRears[i2].x);
				int frontY2 = midpoint(carFronts[i2].y, carRears[i2].y);
														
				// Coarse box is a cell plus a quarter cell on each side, e.g. cellSize 40 gives 60
				// pixels.
				int cdim2 = cellSize / 4;
				int dim = cellSize;
				dim += cdim2 * 2;
				Rect rect = new Rect(frontX - dim / 2, frontY - dim / 2, frontX - dim / 2 + dim, frontY - dim / 2 + dim);
				Rect rect2 = new Rect(frontX2 - dim / 2, frontY2 - dim / 2, frontX2 - dim / 2 + dim, frontY2 - dim / 2 + dim);
				boolean collision = Rect.intersects(rect, rect2);
				
				//refine collision after detecting its possibility
				if(collision)
				{
					// passengerCount stores the angle of the cached rotated bitmap, so it is
					// rebuilt only after the car turns.
					if(mainCar.passengerCount != mainCar.angle)
					{
						// Indices at or past carCount share bitmap 5.
						int i3 = mainCarId < carCount ? mainCarId : 5;					
						rotationMatrix.reset();
						rotationMatrix.setRotate(mainCar.angle);
						//recreate only for rotated
						carBitmapsC[mainCarId] = Bitmap.createBitmap(carBitmaps[i3], 0, 0, cellSize, cellSize, rotationMatrix, false);
						Log.d("CarpoolGame", "BITMAP CREATED FOR: " + mainCarId);
						
						mainCar.passengerCount = mainCar.angle;
					}
					
					if(checkCar.passengerCount != checkCar.angle)
					{
						//recreate only for rotated
						int t = i2 < carCount ? i2 : 5;
						rotationMatrix.reset();
						rotationMatrix.setRotate(checkCar.angle);
						carBitmapsC[i2] = Bitmap.createBitmap(carBitmaps[t], 0, 0, cellSize, cellSize, rotationMatrix, false);
						Log.d("CarpoolGame", "BITMAP CREATED FOR: " + i2);
						
						checkCar.passengerCount = checkCar.angle;
					}
					
					int rectX = frontX - carBitmapsC[mainCarId].getWidth() / 2;
					int rectY = frontY - carBitmapsC[mainCarId].getHeight() / 2;
					int rectX2 = frontX2 - carBitmapsC[i2].getWidth() / 2;
					int rectY2 = frontY2 - carBitmapsC[i2].getHeight() / 2;
					
					//check again with bitmaps					
					if(overlaps(carBitmapsC[mainCarId], rectX, rectY, carBitmapsC[i2], rectX2, rectY2))
					{	
						collidingCarId = i2;
						break;
					}
				}													
			}
		}
		
		return collidingCarId;
	}
	
	private static boolean isOpaque(final int color) {
		// Pixels with alpha of 16 or less count as empty for the overlap test.
		return Color.alpha(color) > 0x10;
	}
		
	private void resetCarPath(int nearCarId)
	{
		//erase all of car's path to reset
		for (int i2 = 2; i2 < 9; i2++)
		{
			for (int j2 = 2; j2 < 13; j2++)
			{
				// -1 marks no path entry for this car.
				cells[i2][j2].pathX[nearCarId] = -1;
				cells[i2][j2].pathY[nearCarId] = -1;
			}
		}
		Car car = cars[nearCarId];
		car.targetY = -1;
		car.lastY = -1;
	}
		
	private boolean isPassableExit(int type) {
		boolean val = type == 0 
			|| type == 2
			|| type == 3
			|| type == 4
			|| type == 6 
			|| type == 7
			|| type == 8;
		return val;
	}
	
	private int directionBetween(final int tx, final int ty, final int ttx, final int tty)
	{
		int dir = 0;
		if(tx != ttx && ty != tty)
		{
			// The longer axis decides, and ties go to vertical.
			if (abs(tx - ttx) > abs(ty - tty))
			{
				if (ttx > tx)
				{
					dir = 4;
				}
				else
				{
					dir = 3;
				}
			}
			else
			{
				if (tty > ty)
				{
					dir = 2;
				}
				else
				{
					dir = 1;
				}
			}
		}
		return dir;
	}
	
	/**
	 * No bounds check, so callers must keep a border cell around tx and ty; unknown types return
	 * the cell itself.
	 */
	private RouteState getNeighborCell(final int tx, final int ty, final int type)
	{	
		RouteState cell = cells[tx][ty];
		switch(type)
		{
			case 1: 
			{
				cell = cells[tx][ty - 1];
				break;						
			}					
			case 2:
			{
				cell = cells[tx][ty + 1];
				break;
			}
			case 3:
			{
				cell = cells[tx - 1][ty];
				break;						
			}
			case 4: 
			{
				cell = cells[tx + 1][ty];
				break;
			}
			default:
			{
				break;
			}
		}
		
		return cell;		
	}
	
	private Point getNeighborPoint(final int tx, final int ty, final int type)
	{	
		int rx = tx;
		int ry = ty;			
		
		switch(type)
		{
			case 1: 
			{
				ry = ty - 1;
				break;						
			}					
			case 2:
			{
				ry = ty + 1;
				break;
			}
			case 3:
			{
				rx = tx - 1;
				break;						
			}
			case 4: 
			{
				rx = tx + 1;
				break;
			}
			default:
			{
				break;
			}
		}		
		
		return new Point(rx, ry);		
	}
	
	/**
	 * Up and left give the pixel just outside the cell, down and right the first pixel of the next
	 * cell, e.g. cellSize 40 at (2,3) going up gives (100,119).
	 */
	private Point getEdgePoint(final int tx, final int ty, final int type)
	{	
		int rx = 0;
		int ry = 0;			
		
		switch(type)
		{
			case 1: 
			{
				rx = tx * cellSize + cellSize / 2;
				ry = ty * cellSize - 1;
				break;						
			}					
			case 2:
			{
				rx = tx * cellSize + cellSize / 2;
				ry = (ty + 1) * cellSize;
				break;
			}
			case 3:
			{
				rx = tx * cellSize - 1;
				ry = ty * cellSize + cellSize / 2;
				break;						
			}
			case 4: 
			{
				rx = (tx + 1) * cellSize;
				ry = ty * cellSize + cellSize / 2;
				break;
			}
			default:
			{
				break;
			}
		}		
		
		return new Point(rx, ry);		
	}
		
	private void setCellStatus(final int tx, final int ty, final int type)
	{	
		// All passenger statuses collapse to cell state 2.
		if(type == 107
				|| type == 102
				|| type == 108 
				|| type == 119
				|| type == 120
				|| type == 109
				|| type == 110)
		{
			//passenger states are stored as one cell state
			cells[tx][ty].state = 2;			
		}
		else
		{
			cells[tx][ty].state = type;
		}
	}
	
	private void assignPassengerToCell(int targetPassenger, int x, int y)
	{
		Passenger passenger = passengers[targetPassenger];
		
		passenger.destX = x;
		passenger.destY = y;
		
		if(cells[x][y].cellType == 100)
		{
			passenger.spotType = 1;
		}
		else
		{
			passenger.spotType = 3;
		}
		
		if(!passenger.mine)
		{
			// Mine passengers count from maxCells, others from customerWait.
			passenger.count = customerWait;
		}
		else
		{
			passenger.count = maxCells;
		}
			
		if(passenger.mine)
		{
			passenger.status = 109;
		}
		else
		{
			passenger.status = 102;
		}
		
		// Random type in 0..3.
		passenger.type = new Random().nextInt(4);
	}
	
	private void redirectCar(final int nearCarId, int reverseDirection, int detourDir) {
		
		Car nearCar = cars[nearCarId];											
		
		int curveType2;
		int distance;
		
		// Which fields hold the current heading and the incoming direction depends on whether the
		// car is mid-turn.
		if(!nearCar.turning)
		{
			curveType2 = nearCar.fare;			
			
			distance = nearCar.distance;								
		}
		else
		{
			curveType2 = nearCar.segment;
		
			distance = nearCar.fare;
		}
					
		boolean occupied = nearCar.hasCustomer;
		// Saved before the path is relaid so that a parked car gets its earlier wait and customer
		// flag back.
		int startTime3 = nearCar.count; 
		
		//change only when directions differ
		if(reverseDirection != distance)
		{
			int cc = nearCar.delay;
			
			Log.d("CarpoolGame", "REDIR FROM: " + curveType2);
			Log.d("CarpoolGame", "CARBOX: " + nearCar.waitingFor + "/" + nearCar.carSpeed);
			
			boolean greatTurn = nearCar.braking;
			
			if(reverseDirection != reverse(curveType2))
			{//not a U-turn
				Log.d("CarpoolGame", "GO ON (2) " + cc);
									
				// The new path is written into the active car's slots of the cell under nearCar,
				// not into nearCar's own slots; pathX holds the outgoing direction and pathY the
				// incoming one.
				cells[nearCar.waitingFor][nearCar.carSpeed].pathX[activeCar] = reverseDirection;
				cells[nearCar.waitingFor][nearCar.carSpeed].pathY[activeCar] = curveType2;
				Log.d("CarpoolGame", "PATH INSERTED INTO CARBOX: " + reverseDirection);
				Point front = getNeighborPoint(nearCar.waitingFor, nearCar.carSpeed, reverse(curveType2));
				Log.d("CarpoolGame", "BACK TO: " + front.x + "/" + front.y);
				layoutSegments(activeCar, front.x, front.y, curveType2, cc);	
				
				if(!finished)
				{
					playMoveSound(boardRows);
				}
				
				RouteState cell = cells[nearCar.waitingFor][nearCar.carSpeed];
				
				TrafficSignal signal = flashes[cell.signalIndex];
				
				// A car left on a signal cell at red is held for the signal's remaining count.
				if(cell.state == 7 && signal.state == TrafficSignal.Light.RED)
				{
					nearCar.count = signal.count;
					nearCar.hasCustomer = true;
				}
				else if (nearCar.parked)
				{
					nearCar.hasCustomer = occupied;
					nearCar.count = startTime3;
				}						
				else
				{
					nearCar.count = 0;
					nearCar.hasCustomer = false;
				}										
			}
			else
			{
				//U-turn
				cells[nearCar.waitingFor][nearCar.carSpeed].pathX[activeCar] = reverse(curveType2);
				cells[nearCar.waitingFor][nearCar.carSpeed].pathY[activeCar] = reverse(curveType2);
				Log.d("CarpoolGame", "PATH INSERTED INTO CARBOX: " + reverse(curveType2));
				
				// 0 writes no detour cell, and -1 means carry on in the reversed direction.
				if(detourDir != 0)
				{
					if(detourDir == -1)
					{
						detourDir = reverse(curveType2);
					}					
					
					Point queueCell2 = getNeighborPoint(nearCar.waitingFor, nearCar.carSpeed, reverse(curveType2));
					cells[queueCell2.x][queueCell2.y].pathX[activeCar] = detourDir;
					cells[queueCell2.x][queueCell2.y].pathY[activeCar] = reverse(curveType2);
					Log.d("CarpoolGame", "PATH INSERTED INTO BACKBOX: " + detourDir);
				}

				Point queueCell = getNeighborPoint(nearCar.waitingFor, nearCar.carSpeed, distance);
				Log.d("CarpoolGame", "CURVE: " + greatTurn);
				Log.d("CarpoolGame", "CC: " + cc);
				
				Log.d("CarpoolGame", "END OF BOX: " + nearCar.turning);
				
				//remaining length depends on whether the car is in a curve
				int steps;
				if(greatTurn)
				{	
					// Remaining pixels to the end of the current cell or curve, e.g. cellSize 40
					// and delay 15 give 26, and carSpeed is added on top.
					steps = (curveLength + 1) - cc;
				}
				else
				{
					steps = (cellSize + 1) - cc;
				}
				
				Log.d("CarpoolGame", "REVERSE (2) " + steps + " + " + carSpeed);
				Log.d("CarpoolGame", "BACK TO: " + queueCell.x + "/" + queueCell.y);
				layoutSegments(activeCar, queueCell.x, queueCell.y, reverse(distance), steps + carSpeed);
				
				if(!finished)
				{
					playMoveSound(exitCount);
				}
				
				RouteState cell = cells[nearCar.waitingFor][nearCar.carSpeed];
				
				TrafficSignal signal = flashes[cell.signalIndex];
				
				if(cell.state == 7 && signal.state == TrafficSignal.Light.RED)
				{
					nearCar.count = signal.count;
					nearCar.hasCustomer = true;
				}
				else if (nearCar.parked)
				{
					nearCar.hasCustomer = occupied;
					nearCar.count = startTime3;
				}
				else
				{
					nearCar.count = 0;
					nearCar.hasCustomer = false;
				}
			}
			
			Log.d("CarpoolGame", "CARBOX: " + nearCar.waitingFor + "/" + nearCar.carSpeed);
			
			Log.d("CarpoolGame", "CAR HALTED: " + nearCar.hasCustomer);
		}
		else
		{					
			cells[nearCar.waitingFor][nearCar.carSpeed].pathX[activeCar] = reverseDirection;
			cells[nearCar.waitingFor][nearCar.carSpeed].pathY[activeCar] = curveType2;
			Log.d("CarpoolGame", "PATH INSERTED INTO CARBOX: " + reverseDirection);
			Log.d("CarpoolGame", "NO CHANGE IN DIR");
			Log.d("CarpoolGame", "CARBOX: " + nearCar.waitingFor + "/" + nearCar.carSpeed);
			if(!finished)
			{
				playMoveSound(boardRows);
			}
		}
		
	}
	
	private int reverse(int curveType2) {
		// Two steps give the opposite direction: 1 and 2 swap, and 3 and 4 swap.
		return rotateDirectionLeft(rotateDirectionLeft(curveType2));
	}
	
	public static CarpoolBoard getInstance()
	{
		// Created on first call and reused afterwards.
		return instance == null ? instance = new CarpoolBoard() : instance;
	}

}
