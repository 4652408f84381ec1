package com.pelrovik.carpoolgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

// This section of the CarpoolBoard class covers loading the sprite bitmaps,
// resetting a round, ending a car's step, and setting up the board.
// Members used here are declared in the other sections of the class.
public class CarpoolBoard {
	
	// CONSTANTS	
	
	private static final int MAX_CARS = 6;
	private static final int MAX_TURNS = 31;
	private static final int MAX_DRIVERS = 4;
	
	private static final int CELL_ROAD = 100;
	
	private static final int TEX_ROAD = 0;
	
	private static final String[] HEX_COLORS = {"77A6FE","8FCEC5","F05A28","F7D444"};

private Car[] cars, carFronts, carRears;
private Point[] points;
private int pointValues[];
private Point[] holes;
private int curveLength;
private int moveCount;
private RouteState[][] cells;
private Passenger[] passengers;
private TrafficSignal[] flashes;
private Paint shadowPaint, bgPaint, riderPaint, textPaint;

private int carIndex;

private int carDir;
public int levelIndex;

private boolean canRedirect;
private boolean carSelected;
private boolean redirectPending;
private Matrix rotationMatrix;
private int boardOffset;
private boolean animating;
private int flashTimer;
private int learnStage;
private int cellSize;

private int width;
private int height;
public boolean gameOver;
public boolean roundStarted;
private int boardY;
private int boardOffsetX2;
private Bitmap[] arrowSprites;


private boolean autoPlay;

// object vars
private Context context;
private int carSpeed;
private int moveSpeedB;
private Bitmap backgroundBitmap, background, markerBitmap;
private Bitmap[] cellBitmaps, carBitmaps, pathBitmaps, carBitmapsA, carBitmapsC,
		carBitmapsD, carBitmapsF, carSprites;
private Paint markerPaint;
private Canvas canvas;
private int replayDir, replayTurn;
public boolean canInput;
public GameEvent boardState;
public boolean isAutoSolve;
private SoundPool soundPool;

// sound ids
public int swatchSound, buckSound, humpaSound, goalSound, lastColumn;
public int crashSound, pendingStepSound, customerSound, blueCount;
public int alarmShortSound, glurbsSound, fanfare3Sound;
public int soundTypeB, blackCount, gigglesShortSound, attention3Sound;
public int boardSound, dropoffSound, soundOpen, ohOhSound;
public int freshCarSound, hudY, buttonY, ascendingBonkSound;
public int exitLimit, buttonWidth, attentionSound, xylo1aSound;

///////////////////////////////////////////////////////////////////////////////////

// READ IMAGES FROM RESOURCES

private void loadBitmaps() {
	
	BitmapFactory.Options options = new BitmapFactory.Options();		
	Matrix matrix = new Matrix();
	int tileCount;
	int cusSize;
	
	// With inScaled off, images decode at their stored size, and createScaledBitmap below does the
	// only resizing to cellSize.
	options.inScaled = false;
	options.inPurgeable = true;        
	options.inInputShareable = true; 		
	
	// load tileset #1
	
	cellBitmaps = new Bitmap[125];
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_tiles, options);
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, cellSize * 50, cellSize, false);
	
	for (int i=0; i < 50; i++)
	{
		cellBitmaps[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i, 0, cellSize, cellSize);
	}
	
	// load tileset #2
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_tiles2, options);
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, cellSize * 50, cellSize, false);
	
	for (int i=0; i < 50; i++)
	{
		cellBitmaps[50 + i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i, 0, cellSize, cellSize);
	}
	
	// road tiles, with rotated and mirrored variants
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_road_tiles, options);
	
	// This assumes each sheet is a single row of square tiles. Integer division drops a partial
	// tile, so a 1000x200 sheet yields 5 tiles.
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();
	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);
	
	
	cellBitmaps[CELL_ROAD] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD), 0, cellSize, cellSize);
	
	// Matrix.setRotate and setScale replace the whole matrix, so each variant below gets exactly
	// one transform rather than adding to the previous one.
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 1] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD], 0, 0, cellSize, cellSize, matrix, false);	
	
	cellBitmaps[CELL_ROAD + 2] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 1), 0, cellSize, cellSize);		
	
	matrix.setScale(1,-1);
	
	cellBitmaps[CELL_ROAD + 3] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);			
	
	matrix.setScale(-1,-1);
	
	cellBitmaps[CELL_ROAD + 4] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);		
	
	matrix.setScale(-1,1);
	
	cellBitmaps[CELL_ROAD + 5] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 2], 0, 0, cellSize, cellSize, matrix, false);			
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 6] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 2), 0, cellSize, cellSize);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 7] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);			
	
	matrix.setRotate(180);
	
	cellBitmaps[CELL_ROAD + 8] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);	
	
	matrix.setRotate(270);
	
	cellBitmaps[CELL_ROAD + 9] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 6], 0, 0, cellSize, cellSize, matrix, false);				
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 10] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 3), 0, cellSize, cellSize);	
	
	cellBitmaps[CELL_ROAD + 11] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 4), 0, cellSize, cellSize);
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 12] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 11], 0, 0, cellSize, cellSize, matrix, false);	
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 13] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 5), 0, cellSize, cellSize);	
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 14] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 13], 0, 0, cellSize, cellSize, matrix, false);					
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 15] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 6), 0, cellSize, cellSize);	
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 16] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 15], 0, 0, cellSize, cellSize, matrix, false);		
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 17] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 7), 0, cellSize, cellSize);	
	
	cellBitmaps[CELL_ROAD + 18] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 8), 0, cellSize, cellSize);	
	
	matrix.setRotate(180);
	
	cellBitmaps[CELL_ROAD + 19] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);	
	
	matrix.setRotate(270);
	
	cellBitmaps[CELL_ROAD + 20] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 21] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 18], 0, 0, cellSize, cellSize, matrix, false);	
	
	// rotate tiles after creation	
	
	cellBitmaps[CELL_ROAD + 22] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 9), 0, cellSize, cellSize);		
	
	matrix.setRotate(90);
	
	cellBitmaps[CELL_ROAD + 23] = Bitmap.createBitmap(cellBitmaps[CELL_ROAD + 22], 0, 0, cellSize, cellSize, matrix, false);					
	
	cellBitmaps[CELL_ROAD + 24] = Bitmap.createBitmap(backgroundBitmap, cellSize * (TEX_ROAD + 10), 0, cellSize, cellSize);	
	
	// build the path textures from the drawn path pieces, 11 per color
	
	pathBitmaps = new Bitmap[44];
	
	for (int i=0; i < MAX_DRIVERS; i++) {		
		
		
		pathBitmaps[i * 11 + 0] = Bitmap.createBitmap(carBitmapsA[i * 4 + 0]);
		
		matrix.setRotate(90);
		
		pathBitmaps[i * 11 + 1] = Bitmap.createBitmap(carBitmapsA[i * 4 + 0], 0, 0, cellSize, cellSize, matrix, false);					
		
		pathBitmaps[i * 11 + 2] = Bitmap.createBitmap(carBitmapsA[i * 4 + 1]);
		
		matrix.setScale(1,-1);
		
		pathBitmaps[i * 11 + 3] = Bitmap.createBitmap(carBitmapsA[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);					
		
		matrix.setScale(-1,-1);
		
		pathBitmaps[i * 11 + 4] = Bitmap.createBitmap(carBitmapsA[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);	
		
		matrix.setScale(-1,1);
		
		pathBitmaps[i * 11 + 5] = Bitmap.createBitmap(carBitmapsA[i * 4 + 1], 0, 0, cellSize, cellSize, matrix, false);					
		
		pathBitmaps[i * 11 + 6] = Bitmap.createBitmap(carBitmapsA[i * 4 + 2]);
		
		matrix.setRotate(90);
		
		pathBitmaps[i * 11 + 7] = Bitmap.createBitmap(carBitmapsA[i * 4 + 2], 0, 0, cellSize, cellSize, matrix, false);					
		
		matrix.setScale(-1,1);
		
		pathBitmaps[i * 11 + 8] = Bitmap.createBitmap(carBitmapsA[i * 4 + 2], 0, 0, cellSize, cellSize, matrix, false);					
		
		// This flips slot 7, which is already rotated, so slot 9 is rotation plus mirror, unlike
		// the other slots that transform the unrotated piece.
		matrix.setScale(1,-1);
		
		pathBitmaps[i * 11 + 9] = Bitmap.createBitmap(pathBitmaps[i * 11 + 7], 0, 0, cellSize, cellSize, matrix, false);			
		
		pathBitmaps[i * 11 + 10] = Bitmap.createBitmap(carBitmapsA[i * 4 + 3]);
				
	}
	
	// cut the g_custs sheet, trimmed by a sixth on each side, in four orientations
	
	cusSize = cellSize + cellSize / 4;
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_custs, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cusSize, cusSize, false);	
	carBitmapsD = new Bitmap[4 * MAX_DRIVERS];
	int padding = cusSize/6;
	for (int i=0; i < MAX_DRIVERS; i++) {
		carBitmapsD[i * 4 + 0] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2));
		matrix.setScale(1,-1);
		carBitmapsD[i * 4 + 0 + 1] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);
		matrix.setRotate(270);
		carBitmapsD[i * 4 + 0 + 2] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);
		matrix.setRotate(90);
		carBitmapsD[i * 4 + 0 + 3] = Bitmap.createBitmap(backgroundBitmap, i * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2), matrix, false);		
	}	
	arrowSprites = new Bitmap[MAX_DRIVERS];
	for (int i=0; i < MAX_DRIVERS; i++)
	{
		// Arrows come from tiles MAX_DRIVERS to 2*MAX_DRIVERS-1, so g_custs must hold at least 8
		// tiles.
		arrowSprites[i] = Bitmap.createBitmap(backgroundBitmap, (i + MAX_DRIVERS) * cusSize + padding, padding, cusSize-(padding*2), cusSize-(padding*2));		
	}
	
	// read in sprite sheet
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_sprites, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);	
	carBitmaps = new Bitmap[tileCount];
	for (int i=0; i < tileCount; i++)
	{
		carBitmaps[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i,0, cellSize,cellSize);		
	}
	
	// read in extra sprite sheet
	
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_extras, options);
	tileCount =  backgroundBitmap.getWidth() / backgroundBitmap.getHeight();	
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tileCount * cellSize, cellSize, false);	
	carSprites = new Bitmap[tileCount];
	for (int i=0; i < tileCount; i++)
	{
		carSprites[i] = Bitmap.createBitmap(backgroundBitmap, cellSize * i,0, cellSize,cellSize);		
	}	
	
	// game element bitmaps, 240x240 each, unscaled
	
	carBitmapsF = new Bitmap[3];
	backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.g_game_element, options);	
	for (int i=0; i < 3; i++)
	{
		carBitmapsF[i] = Bitmap.createBitmap(backgroundBitmap, 240 * i, 0, 240, 240);		
	}	
	
	// unrotated copies of the first sprite
	
	carBitmapsC = new Bitmap[6];
	for (int i=0; i < 6; i++)
	{
		// The matrix is reset each time so all six copies come out unrotated, at cellSize from
		// carBitmaps[0].
		rotationMatrix.reset();
		rotationMatrix.setRotate(0);
		carBitmapsC[i] = Bitmap.createBitmap(carBitmaps[0], 0, 0, cellSize, cellSize, rotationMatrix, false);
	}
}

///////////////////////////////////////////////////////////////////////////////

private void resetRound()
{
	
	// The sound plays first, then the flags reopen input and mark the round as started and not
	// over.
	playCrashSound(dropoffSound);
	
	animating = true;
	flashTimer = 0;
	gameOver = false;
	canInput = true;
	roundStarted = true;
	
}

///////////////////////////////////////////////////////////////////////////////

private void finishCarStep()
{
	
	carSelected = false;
	
	// A nonzero carDir is applied once with turn 0 before the car is marked not full.
	if (carDir != 0)
	{
		redirectCar(carIndex, carDir, 0);
	}
	
	cars[carIndex].isFull = false;
	
	// Only in auto-play at learn stage 1 is the stored replay move applied. That moves the stage
	// to 2, so this branch runs once.
	if ((autoPlay) && (learnStage == 1))
	{
		if (canRedirect)
		{
			// apply the stored move for this learn stage
			
			redirectCar(carIndex, replayDir, replayTurn);						
			boardState = GameEvent.CAR_REDIRECTED;
			learnStage = 2;
			Log.d("CarpoolGame", "LEARN STAGE: " + learnStage);
		} else {
			// If the redirect is not allowed yet, the move is flagged as pending and learnStage
			// stays at 1.
			redirectPending = true;
		}
	}	
		
}

///////////////////////////////////////////////////////////////////////////////

public void initialize(int w, int h, Context whichContext)
{
	
	context = whichContext;
	
	width = w;
	height = h;
	
	float ratio = (float)h/w;
	
	Log.d("CarpoolGame","DISPLAY RATIO: " + ratio);
	
	// Tall screens fit 8 cells across and shorter ones fit 9 plus 2%. For example, 1080x1920
	// (ratio 1.78) gives 135, and 1200x1600 (ratio 1.33) gives 133 + 2 = 135.
	if (ratio >= 1.6f)
		cellSize = (width / 8);
	else
	{
		cellSize = (width / 9);
		cellSize +=  (cellSize/50); // extra 2%
	}
	
	// Forcing an even size keeps cellSize / 2 an exact centre for the path lines and dots, so 135
	// becomes 136.
	if ((cellSize % 2) != 0)
	{
		cellSize++;
	}
	
	
	Log.d("CarpoolGame","BOXSIZE: " + cellSize);
	
	// This centres a board 7 cells wide. With width 1080 and cellSize 136, (1080 - 952) / 2 = 64.
	boardOffsetX2 = (width - (7 * cellSize)) / 2;
	boardY = cellSize;
	
	// With cellSize 136 these come to 12, 133 and 40 pixels, truncated toward zero.
	boardOffset = (int)((double)cellSize * 0.09);
	carSpeed = (int)((double)cellSize * 0.98);
	moveSpeedB = (int)((double)cellSize * 0.3);
	
	background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	// The extra 3 pixels leave room for the stroke. With cellSize 136 the bitmap is 139 wide, the
	// centre is 70 and the radius is 68.
	markerBitmap = Bitmap.createBitmap(cellSize+1+2, cellSize+1+2, Bitmap.Config.ARGB_8888);
	canvas = new Canvas(markerBitmap);
	markerPaint = new Paint();
	markerPaint.setColor(Color.GREEN);
	markerPaint.setStyle(Paint.Style.STROKE);
	canvas.drawCircle(((cellSize+1)/2)+2, ((cellSize+1)/2)+2, (cellSize+1)/2, markerPaint);
	// This is switched to FILL here so the dots drawn with markerPaint in the loop below come out
	// solid.
	markerPaint.setStyle(Paint.Style.FILL);			
	
	Typeface fontTypeface = Typeface.createFromAsset(whichContext.getAssets(),"fonts/lobster.otf");	
	
	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	textPaint.setTypeface(fontTypeface);
	textPaint.setTextSize(cellSize);
	textPaint.setColor(Color.WHITE);
	textPaint.setStyle(Paint.Style.FILL);			
	
	shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	shadowPaint.setTypeface(fontTypeface);
	shadowPaint.setTextSize(cellSize);
	shadowPaint.setColor(Color.parseColor("#55000000"));
	shadowPaint.setStyle(Paint.Style.FILL);		
	
	bgPaint = new Paint();
	bgPaint.setColor(Color.parseColor("#97AB0B"));
	bgPaint.setStyle(Paint.Style.FILL);				
	
	riderPaint = new Paint();
	riderPaint.setStyle(Paint.Style.STROKE);
	riderPaint.setStrokeCap(Paint.Cap.ROUND);
	// This uses integer division, so cellSize 136 gives a 22 pixel stroke.
	riderPaint.setStrokeWidth((float)(cellSize / 6));
	
	// four drawn path pieces per color: full line, quarter circle, half line, dot
	
	carBitmapsA = new Bitmap[4 * MAX_DRIVERS];
	
	for (int i=0; i < MAX_DRIVERS; i++)
	{
		// The CC alpha prefix makes path lines about 80% opaque. The dots below use FF for full
		// opacity.
		riderPaint.setColor(Color.parseColor("#CC" + HEX_COLORS[i]));
		carBitmapsA[i * 4] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(carBitmapsA[i * 4]);
		canvas.drawLine(0, cellSize / 2, cellSize, cellSize / 2, riderPaint);

		carBitmapsA[i * 4 + 1] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(carBitmapsA[i * 4 + 1]);
		// A circle centred on the top-right corner with radius cellSize/2 shows only a quarter arc
		// inside the tile. The arc joins the midpoint of the top edge to the midpoint of the right
		// edge.
		canvas.drawCircle(cellSize, 0.0f, cellSize / 2, riderPaint);

		RectF arcLeft = new RectF(cellSize / 2, -cellSize / 2, cellSize / 2 + cellSize, cellSize / 2);

		carBitmapsA[i * 4 + 2] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(carBitmapsA[i * 4 + 2]);						
		canvas.drawLine(cellSize / 2, cellSize / 2, cellSize, cellSize / 2, riderPaint);

		carBitmapsA[i * 4 + 3] = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(carBitmapsA[i * 4 + 3]);		
		// markerPaint keeps the last driver's colour after this loop.
		markerPaint.setColor(Color.parseColor("#FF" + HEX_COLORS[i]));
		canvas.drawCircle(cellSize / 2, cellSize / 2, cellSize / 5, markerPaint);		
	}	
	
	// loadBitmaps must run after the loop above, because it builds pathBitmaps by copying and
	// rotating the carBitmapsA pieces drawn there. It also needs cellSize and context, which are
	// set earlier in this method.
	loadBitmaps();				
	
	// In auto-solve mode no SoundPool is created and every sound id stays 0.
	if (!isAutoSolve) {
		
		// At most 9 sounds play at once. Each load returns its own id, even when the same resource
		// is loaded twice, as s_o_oh and s_qupp are.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		swatchSound = soundPool.load(this.context, R.raw.s_swatch, 1);
		buckSound = soundPool.load(this.context, R.raw.s_buck, 1);
		humpaSound = soundPool.load(this.context, R.raw.s_humpa, 1);
		goalSound = soundPool.load(this.context, R.raw.s_yuyu, 1);
		lastColumn = soundPool.load(this.context, R.raw.s_skid3, 1);
		
		crashSound = soundPool.load(this.context, R.raw.s_crash, 1);
		
		pendingStepSound = soundPool.load(this.context, R.raw.s_pop, 1);
		customerSound = soundPool.load(this.context, R.raw.s_klack, 1);
		blueCount = soundPool.load(this.context, R.raw.s_floop, 1);
		alarmShortSound = soundPool.load(this.context, R.raw.s_alarm_short, 1);
		glurbsSound = soundPool.load(this.context, R.raw.s_glurbs, 1);  
		fanfare3Sound = soundPool.load(this.context, R.raw.s_fanfare3, 1);
		
		soundTypeB = soundPool.load(this.context, R.raw.s_xylo1, 1);
		blackCount = soundPool.load(this.context, R.raw.s_xylo4, 1);
		gigglesShortSound = soundPool.load(this.context, R.raw.s_giggles_short, 1);
		
		attention3Sound = soundPool.load(this.context, R.raw.s_attention3, 1);
		
		boardSound = soundPool.load(this.context, R.raw.s_o_oh, 1);
		dropoffSound = soundPool.load(this.context, R.raw.s_wurr, 1);
		soundOpen = soundPool.load(this.context, R.raw.s_xylo15, 1);
		ohOhSound = soundPool.load(this.context, R.raw.s_o_oh, 1);
		
		freshCarSound = soundPool.load(this.context, R.raw.s_ting, 1);
		hudY = soundPool.load(this.context, R.raw.s_qupp, 1);
		buttonY = soundPool.load(this.context, R.raw.s_qupp, 1);
		
		ascendingBonkSound = soundPool.load(this.context, R.raw.s_ascending_bonk_gliss, 1);
		
		exitLimit = soundPool.load(this.context, R.raw.s_fanfare, 1);
		
		buttonWidth = soundPool.load(this.context, R.raw.s_car_horn, 1);
		
		attentionSound = soundPool.load(this.context, R.raw.s_attention, 1);				
		xylo1aSound = soundPool.load(this.context, R.raw.s_xylo1a, 1);		
		// Zero volume with loop -1 repeats swatchSound silently until it is stopped.
		soundPool.play(swatchSound, 0, 0, 1, -1, 1);				
	}
	
	cars = new Car[MAX_CARS];
	carFronts = new Car[MAX_CARS];
	carRears = new Car[MAX_CARS];
	
	for (int i=0; i < MAX_CARS; i++)
	{
		cars[i] = new Car(i);
		carFronts[i] = new Car(i);
		carRears[i] = new Car(i);
	}	
	
	
	points = new Point[8];
	pointValues = new int[8];
	
	for (int i=0; i < points.length; i++) {
		points[i] = new Point();		
	}	
	
	holes = new Point[4];
	
	for (int i=0; i < holes.length; i++) {
		holes[i] = new Point();		
	}		
	
	// The grid is 11 by 15, and every cell gets its own RouteState object before any car is
	// placed.
	cells = new RouteState[11][15];
	
	for (int i=0; i < 11; i++) {
		for (int j=0; j < 15; j++) {
			cells[i][j] = new RouteState();
		}
		
	}
	    
	// There is one Passenger per turn, so MAX_TURNS entries.
	passengers = new Passenger[MAX_TURNS];
	
	for (int i=0; i < passengers.length; i++) {
		passengers[i] = new Passenger();	
	}		
	
	flashes = new TrafficSignal[10];
	
	for (int i=0; i < flashes.length; i++) {		
		flashes[i] = new TrafficSignal();		
	}		
	
	levelIndex = 30;
	
	moveCount = 1;
	
	// place a dummy car to measure the length of a curve
	
	placeCar(cars[0], 1, 1, 2.0, 1, 3, 0, false);
	
	cars[0].distance = 2;
	steerCar(cars[0]);
	// The step count returned here is stored as curveLength. cars[0] keeps the position this move
	// leaves it in.
	curveLength = moveCar(cars[0], -1);
	Log.d("CarpoolGame","CURVE_LEN: " + curveLength + "/ BOXSIZE: " + cellSize);	
}

///////////////////////////////////////////////////////////////////////////////
}
