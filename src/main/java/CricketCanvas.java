/*
 * Runs a cricket match on a 240 by 320 full-screen canvas, driven by one game thread looping in
 * run(). Each pass acts on gameState, set by setMode. In state 2 it also runs one tick of the
 * current stage, set by setStage, then repaints and sleeps. Stages 2, 4 and 6 load text, tables
 * and images over loadStep ticks; stages 3, 5, 9, 10 and 11 feed keys to the menu records held by
 * CommentaryData; stage 8 calls updateState about every 66 ms. During play, state codes pass
 * through a seven-slot ring queue: queueEvent adds a code, pollEvent takes one and onStateChange
 * acts on it, often queueing the next. All data sits in static fields shared by the game thread,
 * the key callbacks and paint, and each sprite is an int array of slots: 0 to 2 position, 3 to 5
 * previous position, 6 and 7 velocity, 9 speed, 16 and 17 target, 18 wanted heading, 19 facing, 20
 * frame, 24 mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas for painting and key events, and implements Runnable so this same object is the
 * body of the game thread that startThread creates.
 */
final class CricketCanvas extends Canvas implements Runnable {

    /**
     * The host application, set by the constructor; run() calls its exitApp when gameState reaches
     * 6.
     */
    public static MVC2008 controller;

    /**
     * Set by setMode(1). Until then paint only stores the Graphics for CommentaryData and draws
     * nothing.
     */
    private static boolean started;

    /**
     * Non-null while the loop should run: run() tests it before every pass, and stopThread clears
     * it to end the loop.
     */
    private static Thread gameThread;

    /**
     * Maps the low byte of any key code to a key bit. It is built in run() on the pass with
     * gameState 1, before keyPressed can use it.
     */
    private static byte[] keyTable;

    /**
     * The key bits of the last press, 0 for none. keyReleased, setMode, setStage and every handler
     * that consumes a press reset it to 0, so a press counts once unless a state reads it while it
     * is still held.
     */
    private static int keyState;

    /**
     * Tick counter of the loading stages. setStage starts it at -2 and a load begins when it
     * reaches 0; afterwards loadStep >> 2 picks the group and loadStep & 3 the step within it.
     */
    private static int loadStep;

    /**
     * Number of loader ticks that do work in the current loading stage: 4 for stages 2 and 4,
     * which run only group 0, and 160 for stage 6.
     */
    private static int loadSteps;

    /**
     * The stage entered once loadStep passes loadSteps + 1; setStage(6) chooses 8 or 7 depending
     * on whether a match is running.
     */
    private static int nextStage;

    /**
     * Passed to CommentaryData.loadChunk. Phase 3, set only by stage 6, also draws the menu over
     * the bar and holds the stage for 4000 ms after screen 4 opens.
     */
    private static int loadPhase;

    /**
     * Screen number handed to loadChunk by the next load; -1 for none. The loader sets it back to
     * -1 when it changes stage, and endBall, onStateChange and checkGameOver set it before a
     * reload.
     */
    public static int nextScreen = -1;

    /**
     * Nonzero after a failed load step, which makes the loader restart. Each group uses three
     * codes for an Exception, an OutOfMemoryError and any other Error: 2 to 4 for interface
     * graphics, 5 to 7 for loadTables, 8 to 10 for match graphics.
     */
    public static int errorCode = 0;

    /** Set by the host's thread (pauseApp, startApp) and read by the game thread. */
    private static volatile int gameState;

    /**
     * Sub-state while gameState is 2: 1 shows logos, 2, 4 and 6 load, 3, 5 and 10 handle menus, 7
     * starts a game, 8 runs match ticks, and 9 and 11 are menus drawn over the match.
     */
    private static int stage;

    /**
     * Set by showNotify while gameState is 3 and cleared by hideNotify; the loop then returns to
     * state 2 on its next pass.
     */
    private static boolean pendingTransition;

    /**
     * Set by hideNotify during state 2 and by a confirmed stage 9 choice. Stage 8 leaves for stage
     * 9 while it is set, and setStage(8) replays reopenScreen and then clears it.
     */
    private static boolean pausePending;

    /**
     * The match menu screen to open again on the way back to the match; -1 for none.
     */
    private static int reopenScreen = -1;

    /**
     * Time at which the current state 2 pass began; the sleep after the repaint pads a stage 8
     * tick to 66 ms from here.
     */
    private static long lastTickTime;

    /**
     * Six effect names, loaded with a count of 6 by AudioPlayer.loadSounds; AudioPlayer.play takes
     * an index into this list.
     */
    private static String[] soundNames = {"swing", "wickets", "clap", "cheer", "quack", "owzat"};

    private static String[] musicNames = {"music"};

    /**
     * Time at which screen 4 opened during loadPhase 3; the loader waits until 4000 ms after it
     * before changing stage.
     */
    private static long loadScreenTime;

    /**
     * Four control points of the cubic Bezier curve the ball follows, stored at a quarter of world
     * scale. bezierPoint multiplies them back by four, so every curve builder shifts positions
     * right by 2 before storing them.
     */
    private static int curveX[];

    private static int curveY[];

    private static int curveZ[];

    /**
     * The ball's movement over the last tick, taken in playBall from its current and previous
     * position. chaseBall leads the ball with it, and setBallMotion receives it shifted left by 8.
     */
    private static int ballVelocityX;

    private static int ballVelocityY;

    private static int ballVelocityZ;

    /**
     * World point where the steered ball is to meet the bat. steerToBat sets it, and playBall
     * copies it into the ball when the curve ends with steering set.
     */
    private static int batTarget[];
    /**
     * The per-step change to the curve's end point, in world units. steerToBat sets it, and
     * playBall adds a quarter of it to the quarter-scale end point on each remaining step.
     */
    private static int steerStep[];
	/**
	 * True while the curve's end point is being moved towards batTarget. launchBall clears it and
	 * steerToBat sets it.
	 */
	private static boolean steering;

    /**
     * Indexed [shot][0 or 1][timing][x, y, height, lift]. launchBall blends row 0 towards row 1 by
     * the striker's playerStats[3], read as a percentage.
     */
    private static int shotTargets[][][][];

    /**
     * Indexed [shot][timing][x, y, z]: where the bat meets the ball. loadTables fills timings 0 to
     * 2 with their three coordinates; the x is taken relative to batsmanX and mirrored by the
     * striker's handedness flag.
     */
    private static int contactPoints[][][];

    /**
     * The ball, laid out like a sprite: 0 to 2 position, 3 to 5 previous position, 6 and 7 curve
     * progress and step (or ground speed while rolling), 14 the phase code, 19 the bounce count
     * (set to 2 when the bat launches it), 20 progress left to the bat.
     */
    private static int ballState[];

    /**
     * Scratch copy of the ball's position and progress, used by chooseShot to step along the curve
     * without moving the real ball.
     */
    private static int[] ballProbe;

    private static int[] ballZs;

    private static int batsmanRuns;

    private static int bowlerRuns;

    private static int actionTimer;

    private static int lastAction;

    /**
     * Ring buffer of seven state codes. queueEvent writes at queueTail and pollEvent reads at
     * queueHead, both wrapping at the array length.
     */
    private static int[] eventQueue;

    private static int queueHead;

    private static int queueTail;

    /**
     * The state code last passed to onStateChange; updateState, paintScreen and drawScreen all
     * switch on it.
     */
    private static int screenState;

    /**
     * Ticks left before a waiting state may move on. updateState counts it down to 0, and most
     * states set it to 30.
     */
    private static int cooldownTimer;

    /**
     * Ticks since the bat hit the ball. updateState raises it each tick while ballHit is set and
     * stops at 10; setupBall resets it.
     */
    private static int batFrame;

    /**
     * Match mode. 0 uses the scenario presets, 1 the cup fields, and 4 loads the nets image and
     * its practice rules; modes 2 and 4 start at over 1. Menu items 6 to 11 set it when they are
     * highlighted.
     */
    public static int gameMode;

    /**
     * Sine table from FixedMath.createTable, indexed by an 8-bit angle; entry (angle + 64) & 255
     * serves as the cosine, and products with it are shifted right by 16.
     */
    private static int sinTable[];

    /**
     * Sprite arrays for the fielders. Eleven rows of 29 slots are allocated, and the code uses
     * rows 0 to 8.
     */
    private static int[][] fielders;

    /**
     * Field layouts from formations.bin: 18 shorts per field setting, one (x, y) pair per fielder,
     * scaled by 256 / 100 in placeFielders.
     */
    public static short[] formations;

    /**
     * Index of the layout in formations. The code itself chooses 0 to 5; the menu copies values[0]
     * into it.
     */
    public static int fieldSetting;

    /**
     * Rows of fielders sent after the ball, nearest first; -1 for none. setupFielders fills both
     * entries and setupBall clears them.
     */
    private static int[] chasers;

    /**
     * Indexed 0 to 7; standFrames holds the same values.
     */
    private static int[] catchFrames = {
        10, 0, 25, 20, 30, 35, 15, 5
    };

    /**
     * Each entry is the catchFrames entry plus 72, e.g. 10 + 72 = 82 and 0 + 72 = 72.
     */
    private static int[] pickUpFrames = {
        82, 72, 97, 92, 102, 107, 87, 77
    };

    /**
     * Standing frame for each of eight headings, indexed by heading / 32.
     */
    private static int[] standFrames = {
        10, 0, 25, 20, 30, 35, 15, 5
    };

    /**
     * Each entry is 40 plus four fifths of the catchFrames entry, e.g. 40 + 10 * 4 / 5 = 48 and
     * 40 + 25 * 4 / 5 = 60.
     */
    private static int[] chaseFrames = {
        48, 40, 60, 56, 64, 68, 52, 44
    };

    /**
     * Seven entries, the same length as swingReadyFrames.
     */
    private static int[] animFrameCounts = {
        7, 4, 5, 3, 5, 5, 5
    };

    /**
     * Player numbers of the fielding side. startInnings fills it, and fielderPlayers is shuffled
     * from it.
     */
    static int fieldingSquad[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Player number named for each fielder. Entry 0 is the fielding team's keeper from keeperIds;
     * drawPopup reads entry activeFielder % 11.
     */
    static int fielderPlayers[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Set to the holding fielder's sprite type plus one when a fielder takes the ball, and to 0 on
     * a keeper catch; drawPopup uses it to name the catcher.
     */
    private static int activeFielder;

    /**
     * Sprite arrays of the two batsmen. setupBall puts row activePlayer at the batting end (y
     * 2263) and the other at y -2263.
     */
    private static int batsmen[][];

    /**
     * One row per side, 11 entries each, matching battingRuns and fieldingSquad.
     */
    public static int howOut[][] = {
        {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        }
    };

    /**
     * Both rows list 0 to 13, the same 14-entry length as oversByBowler.
     */
    public static int battingOrder[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
        }
    };

    /**
     * Runs of each batting-order row, per side; battingRow turns a player number into its row.
     */
    public static int battingRuns[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }
    };

    /**
     * True once the bat has launched the ball on this delivery; setupBall clears it.
     */
    private static boolean ballHit;

    /**
     * Player numbers of the two batsmen in; activePlayer picks the one facing.
     */
    public static int[] currentBatsmen = {
        0, 1
    };

    /**
     * 0 or 1: which currentBatsmen entry and batsmen sprite is on strike. Each completed run and
     * each change of ends flips it.
     */
    public static int activePlayer;

    /**
     * The striker at the start of the ball. It stays fixed while runs flip activePlayer, so runs
     * and dismissals go to the right batsman.
     */
    private static int facingBatsman;

    /**
     * Which of the two batsmen (0 or 1) a dismissal applies to.
     */
    private static int outBatsman;

    /**
     * Row of contactPoints and shotTargets for the shot: 0 when tryShot finds the swing exactly on
     * time, otherwise 0 or 1 at random.
     */
    private static int shotTiming;

    /**
     * The shot chooseShot picked for this ball, or -1 before one is picked; fire plays it.
     */
    private static int suitedShot;

    /**
     * Shot being played, 0 to 6. It picks rows of swingFrames, swingReadyFrames, animFrameCounts,
     * contactPoints and shotTargets.
     */
    private static int shotType;

    /**
     * Frame drawn for the striker in the batting-end view; 54 is the rest pose and 55 to 58 the
     * shuffle.
     */
    private static int batsmanFrame;

    /**
     * Runs completed on this ball by each batsman.
     */
    private static int[] runsRun;

    /**
     * Whether the bat will meet the ball at the end of its curve; chooseShot and steerToBat set
     * it.
     */
    private static boolean shotConnects;

    /**
     * For the computer batsman: the swing is held back until swingDelay ticks pass, so that its
     * animation ends as the ball arrives.
     */
    private static boolean swingDelayed;

    private static int swingDelay;

    /**
     * The striker's x at the crease. Keys keep it between -169 and 168 in steps of 8, and
     * setupBall starts it at 76 or -76 by handedness.
     */
    private static int batsmanX;

    /**
     * Runs run on this ball. A run out takes them back, and a boundary replaces them.
     */
    private static int runsThisBall = 0;

    /**
     * Balls faced by each current batsman; state 26 picks its caption by whether the value is 1.
     */
    static int ballsFaced[] = {
        0, 0
    };

    /**
     * Set when a dismissal is scored, so that states 6, 10 and 15 draw the out popup.
     */
    private static boolean showOutPopup;

    private static int bowler[];

    /**
     * Bowler numbers for menu screen 16, ended by -1; the selection there is clamped to its
     * entries.
     */
    public static int bowlerList[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Row of bowlerStats for the bowler; set to -1 between innings until a bowler is chosen.
     */
    public static int currentBowler;

    /**
     * Overs each of the 14 players has bowled this innings, checked against the limits in
     * isBowlerAvailable.
     */
    public static int oversByBowler[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Four run-up x positions for the bowler, picked by laneIndex.
     */
    public static int laneX[];

    public static int laneIndex;

    /**
     * Where the ball is aimed to pitch, as world x and y; setupBall starts it at (0, 1200).
     */
    private static int pitchPoint[];

    private static int phaseTimer;

    /**
     * Kind of delivery, 0 to 9. It indexes deliveryTable, computerPitches and drawScreen's
     * iconMap, and comes from the bowler's four slots in bowlerStats.
     */
    public static int deliveryType;

    /**
     * Which of the bowler's four delivery slots, bowlerStats[3] to [6], is chosen; 0 to 3.
     */
    public static int deliverySlot;

    /**
     * Per delivery type: the swing added to the x of the curve's middle points, a speed passed to
     * convertSpeed, and the turn added to the x velocity at the first bounce.
     */
    private static int deliveryTable[][];

    /**
     * Shaped 10 by 2 by 3, each innermost entry a pair; keeperIds below has the same ten
     * entries.
     */
    private static int computerPitches[][][][] = {
        {
            {
                {
                    0, 135
                }, {
                    38, 1753
                }, {
                    -46, 2206
                }
            }, {
                {
                    0, 1338
                }, {
                    7, 1792
                }, {
                    0, 2214
                }
            }
        }, {
            {
                {
                    30, 1838
                }, {
                    84, 2206
                }, {
                    -92, 1722
                }
            }, {
                {
                    -38, 1807
                }, {
                    30, 1530
                }, {
                    -30, 1932
                }
            }
        }, {
            {
                {
                    46, 1976
                }, {
                    -138, 1830
                }, {
                    30, 1623
                }
            }, {
                {
                    -138, 2252
                }, {
                    -130, 1884
                }, {
                    -7, 1676
                }
            }
        }, {
            {
                {
                    -291, 1899
                }, {
                    -61, 1830
                }, {
                    69, 1930
                }
            }, {
                {
                    -284, 2068
                }, {
                    -61, 1868
                }, {
                    -7, 1807
                }
            }
        }, {
            {
                {
                    261, 2014
                }, {
                    99, 1968
                }, {
                    -15, 1884
                }
            }, {
                {
                    76, 1830
                }, {
                    -130, 1960
                }, {
                    256, 1914
                }
            }
        }, {
            {
                {
                    -15, 1853
                }, {
                    -192, 1861
                }, {
                    84, 1884
                }
            }, {
                {
                    256, 1822
                }, {
                    -84, 1876
                }, {
                    -176, 2060
                }
            }
        }, {
            {
                {
                    261, 1937
                }, {
                    46, 1876
                }, {
                    230, 2183
                }
            }, {
                {
                    -30, 1661
                }, {
                    261, 1845
                }, {
                    -38, 1937
                }
            }
        }, {
            {
                {
                    176, 1930
                }, {
                    46, 1876
                }, {
                    23, 1891
                }
            }, {
                {
                    -92, 1845
                }, {
                    -122, 2099
                }, {
                    -238, 1968
                }
            }
        }, {
            {
                {
                    38, 1960
                }, {
                    222, 1223
                }, {
                    176, 2160
                }
            }, {
                {
                    -30, 1907
                }, {
                    -176, 1914
                }, {
                    38, 1853
                }
            }
        }, {
            {
                {
                    92, 1945
                }, {
                    -30, 1960
                }, {
                    -122, 2037
                }
            }, {
                {
                    23, 1914
                }, {
                    -15, 2168
                }, {
                    53, 1876
                }
            }
        }
    };

    /**
     * Sprite array of the wicketkeeper, placed at (-143, 4352) by setupBall.
     */
    private static int[] keeper;

    /**
     * Row of keeperTakeFrames for the take, 0 to 5. playBall sets it from the ball's x offset from
     * the keeper and from its height.
     */
    private static int keeperRow;

    /**
     * Player number of each team's keeper, indexed by team id; startInnings puts it first in
     * fielderPlayers.
     */
    private static int[] keeperIds = {
        6, 1, 6, 2, 6, 6, 7, 2, 6, 11
    };

    /**
     * The two sets of stumps, laid out like sprites with [13] set, so that checkStumpsHit treats
     * them as segments.
     */
    private static int[][] stumps;

    private static boolean stumpsBroken;

    private static boolean keeperCaught;

    private static boolean keeperHasBall;

    /**
     * The batting side's 14 players: [0] the handedness flag (1 or 0), [1] to [4] skill values
     * from stats.bin.
     */
    public static int[][] playerStats;

    /**
     * The bowling side's 14 players: [0] to [2] values from stats.bin, [3] to [6] four delivery
     * types, with 15 for an empty slot.
     */
    public static int[][] bowlerStats;

    /**
     * 1 when keys control the batsman, 0 when they control the bowler; startInnings derives
     * battingTeam from it.
     */
    public static int playerBatting;

    private static boolean stumpsHit;

    /**
     * Legal balls left after the current one: 5 at the first ball, down to 0. The ball number is 6
     * - ballsLeftInOver - 1.
     */
    public static int ballsLeftInOver;

    /**
     * Over number, starting from setStartingOver and compared against totalOvers.
     */
    public static int currentOver;

    public static int totalOvers;

    /**
     * Team id of side 0 and of side 1. It indexes keeperIds, the bowler preference lists, the name
     * keys and the palettes.
     */
    public static int[] teamIds = {
        0, 1
    };

    public static int[] teamRuns = {
        0, 0
    };

    /**
     * 0 or 1: which side of teamRuns, battingRuns and howOut the batting team uses.
     */
    public static int battingTeam;

    /**
     * 0 in the first innings, 1 in the chase, 2 once the match is over.
     */
    static int inningsNumber;

    /**
     * True while a match is set up. The loaders skip rebuilding match data while it holds.
     */
    public static boolean gameActive;

    public static boolean resumePending;

    /**
     * Picks the pitch palette through paletteMap, so it must be 0 to 7.
     */
    public static int pitchType;

    public static int scenarioIndex;

    /**
     * Set by state 19; setupBall then gives the ball back to the over.
     */
    private static boolean wideBall;

    private static boolean lbwGiven;

    private static boolean wicketFell;

    /**
     * Set by state 28. At the end of a load view becomes 3 unless this is set, and the load clears
     * it.
     */
    private static boolean firstFrame;

    /**
     * 0 or 1: which end is batting. It flips at each change of ends and picks the footmark rows
     * and counts.
     */
    static int strikerEnd;

    /**
     * Four footmark positions, two for each end, rows (strikerEnd << 1) + mark; newGame sets them
     * at random.
     */
    static int footmarkSpots[][] = {
        {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }
    };

    /**
     * Deliveries landed by each footmark, per end. A mark is drawn after 5 and darkens at 12 and
     * 18.
     */
    static int footmarkCounts[][] = {
        {
            0, 0
        }, {
            0, 0
        }
    };

    /**
     * Each side's score at the end of over 3; checkGameOver uses it to break a tie.
     */
    static int runsAfterThreeOvers[] = {
        0, 0
    };

    /**
     * Per matchFormat: the starting over and the last over. Rows 4 and 5 start late in a 50-over
     * game.
     */
    public static int formatOvers[][] = {
        {
            1, 5
        }, {
            1, 10
        }, {
            1, 25
        }, {
            1, 50
        }, {
            46, 50
        }, {
            41, 50
        }
    };

    /**
     * Per scenario preset: the starting over and the last over.
     */
    private static int scenarioOvers[][] = {
        {
            41, 50
        }, {
            43, 50
        }, {
            48, 50
        }, {
            46, 50
        }, {
            39, 50
        }, {
            45, 50
        }, {
            48, 50
        }, {
            50, 50
        }, {
            50, 50
        }
    };

    /**
     * Row of formatOvers. Values from 4 up keep the scorecards and make up the first innings with
     * makeUpInnings.
     */
    public static int matchFormat;

    public static int awayScore;

    public static int cupRound;

    /**
     * True while a cup run goes on; newGame sets it in mode 1 and a lost cup match clears it.
     */
    public static boolean cupAlive;

    public static boolean cupRoundWon;

    private static int sessionCount;

    private static int queueSize;

    /**
     * Row of the commentator image drawn in states 17 and 18.
     */
    private static int commentatorPose;

    /**
     * Per batsman slot, up to 100 shot records of five ints: start x, start y, end x, end y and
     * runs, drawn as the wagon wheel in state 20.
     */
    private static int[][] ballLog = new int[2][500];

    private static int ballLogCount[] = {
        0, 0
    };

    /**
     * True while the current shot's record follows the ball's position.
     */
    private static boolean tracingShot;

    /**
     * Slot of ballLog the current shot is written to: the facing batsman when it was launched.
     */
    private static int logBatsman;

    private static int menuCount;

    /**
     * Per shot type, with row 7 for the swing played in sprite mode 11: the batsman frame for each
     * tick of the swing. Each row holds its last value to the end.
     */
    private static int[][] swingFrames = {
        {
            0, 16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 23, 23, 23
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8
        }, {
            0, 66, 67, 68, 69, 70, 71, 72, 73, 73, 73, 73, 73, 73
        }, {
            0, 32, 9, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15
        }, {
            0, 32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 39, 39, 39
        }, {
            0, 32, 47, 48, 49, 50, 51, 52, 53, 53, 53, 53, 53, 53
        }, {
            0, 59, 60, 61, 62, 63, 64, 65, 65, 65, 65, 65, 65, 65
        }, {
            0, 32, 40, 41, 42, 43, 43, 44, 44, 44, 44, 45, 45, 46
        }
    };

    /**
     * Per shot, the swing tick from which the bat can meet the ball; tryShot compares the
     * striker's frame with it.
     */
    private static int[] swingReadyFrames = {
        5, 2, 2, 4, 3, 3, 3
    };

    /**
     * Keeper frames for each keeperRow; the keeper plays one a tick from index 0 and holds on the
     * last.
     */
    private static int[][] keeperTakeFrames = {
        {
            40, 0, 1, 2, 3, 4, 5, 6, 7
        }, {
            40, 32, 33, 34, 35, 36, 37, 38, 39
        }, {
            49, 50, 51, 52, 53, 54, 55, 56, 57
        }, {
            40, 41, 42, 43, 44, 45, 46, 47, 48
        }, {
            40, 24, 25, 26, 27, 28, 29, 30, 31
        }, {
            40, 16, 17, 18, 19, 20, 21, 22, 23
        }
    };

    /**
     * Set once the over-end code 8 has been queued for this delivery; setupBall clears it.
     */
    private static boolean overSummaryQueued;

    private static Image pitchImage;

    private static Image batsmanImages[];

    private static byte[] batsmanSpriteData;

    private static Image keeperImages[];

    private static byte[] keeperFrames;

    private static Image wicketsImage;

    private static byte[] wicketsFrames;

    private static Image overheadImage;

    private static Image isoPitchImage;

    private static Image bowlerImage;

    private static byte[] bowlerFrames;

    private static Image batsmanRunImages[];

    private static byte[] batsmanRunData;

    private static Image sidePitchImage;

    private static Image fielderImages[];

    private static byte[] fielderFrames;

    private static Image isoTileImage;

    private static Image netsImages[];

    private static Image footmarksImage;

    private static byte[] footmarksSpriteData;

    /**
     * Screen y of the batting-end stumps, projected once per load.
     */
    private static int stumpsScreenY;

    /**
     * Screen position of the keeper, projected once per load.
     */
    private static int keeperScreen[];

    private static int runUpTicks;

    /**
     * Frame of the bowler in the run-up panel, 0 to 15. It advances every third paint and is drawn
     * while below 15.
     */
    private static int runUpFrame;

    /**
     * 0 to 5 while the stumps are broken, rising every third paint; 10 while they stand.
     */
    private static int stumpsPose;

    private static int stumpsPoseTicks;

    /**
     * Two bails, each holding x, y, z and the velocities along those three axes.
     */
    private static int bails[][];

    /**
     * Which bail is drawn flat while they fly.
     */
    private static int flatBail;

    private static int bailFlipTicks;

    private static boolean bailsMoving;

    /** 0 the view from the batsman's end, 1 the top-down map, 2 the close-up of a fielder, 3 skip one paint. */
    public static int view;

    /**
     * Random start of the ground tiles in view 2, 0 to -31 on each axis.
     */
    private static int tileOffsetX;

    private static int tileOffsetY;

    /**
     * Centre of view 2: the fielder who took the ball.
     */
    private static int cameraX;

    private static int cameraY;

    /**
     * screenState at the moment a poll found the queue empty; state 22 draws it as a number.
     */
    private static int emptyQueueState;

    private static Image deliveryIconsImage;

    private static byte[] deliveryIconFrames;

    private static Image arrowImage;

    private static byte[] arrowData;

    private static Image commentatorImage;

    private static byte[] commentatorFrames;

    private static Image umpireImage;

    private static byte[] umpireFrames;

    private static Image popupImage;

    private static Image deliveryBoxImage;

    private static byte[] deliveryBoxFrames;

    private static Image duckImages[];

    private static byte[] duckFrames[];

    private static int duckStep;

    private static int duckTicks;

    private static int duckX;

    private static int prevDistance;

    /**
     * Row of the umpire popup: 0 and 1 draw the digits 4 and 6, 2 follows an appeal turned down,
     * and 3 an appeal given.
     */
    private static int umpireSignal;

    private static Image logoImage;

    /**
     * Which logo is shown, from -1 to 3.
     */
    private static int logoIndex;

    private static int logoStartTime;

    /**
     * Goes full screen, keeps the host, creates the AudioPlayer, FixedMath and ResourceLoader
     * helpers with it, and enters gameState 1. That state builds the tables on the loop's first
     * pass once showNotify has started the thread.
     */
    public CricketCanvas(MVC2008 mvc2008) {
        setFullScreenMode(true);
        controller = mvc2008;
        new AudioPlayer(controller);
        new FixedMath(controller);
        new ResourceLoader(controller);
        setMode(1);
    }

    /**
     * Creates and starts the loop only while gameThread is null, so later showNotify calls leave
     * the running thread alone.
     */
    public final synchronized void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Clearing gameThread makes the while test in run() fail, so the loop ends after its current
     * pass.
     */
    public static synchronized void stopThread() {
        gameThread = null;
    }

    /**
     * Hidden during state 2: pausePending makes stage 8 open the pause menu, and loadStep -4 makes
     * a loading stage restart its load four ticks later. Sound stops.
     */
    public final void hideNotify() {
        pendingTransition = false;
        if (gameState == 2) {
            pausePending = true;
            loadStep = -4;
            AudioPlayer.stopSound();
        }
    }

    /**
     * Starts the loop if needed, drops any held key and sets CommentaryData.displayTimer. While
     * paused (gameState 3) it asks the loop to return to state 2.
     */
    public final void showNotify() {
        startThread();
        keyState = 0;
        CommentaryData.displayTimer = 10;
        if (gameState == 3) {
            pendingTransition = true;
        }
        // Shown again after a hide that only stopped the sounds: the menus' music goes on, as it
        // does after a host pause.
        if (gameState == 2 && stage == 5) {
            AudioPlayer.playMusic();
        }
    }

    /**
     * Repeats are ignored: a held key stays in keyState until it is released or consumed.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Any release clears every bit, since keyState holds a single press.
     */
    public final void keyReleased(int keyCode) {
        keyState = 0;
    }

    /**
     * Any key code becomes an index from 0 to 255, negative soft-key codes included, so keyTable
     * must hold at least 256 entries and be loaded before the first key press. The second mask
     * reads the entry as unsigned, so keyState is always 0 to 255.
     */
    public final void keyPressed(int keyCode) {
        // translate the raw key code through the lookup table
        keyState = keyTable[keyCode & 0xff] & 0xff;
    }

    /**
     * Game loop. Each pass acts on gameState; in state 2 it runs one stage tick, repaints
     * synchronously and sleeps; paused or waiting states just repaint about every 20 ms. Any
     * exception ends the loop silently through the outer catch.
     */
    public final void run() {
        try {
            while(gameThread != null) {
                // State 1 runs once. It builds the key table and the maths and text tables, loads
                // sounds, allocates the stats arrays, and moves to state 2 with stage 2 loading.
                if(gameState == 1) {
                    // Key code to action bit table
                    keyTable = new byte[256];
                    for(int code = 0; code < 256; ++code) {
                        keyTable[code] = 0;
                    }

                    // Digit keys: 2 is up (4), 8 down (8), 4 left (1), 6 right (2) and 5 fire
                    // (16).
                    keyTable['2'] = 4;
                    keyTable['8'] = 8;
                    keyTable['4'] = 1;
                    keyTable['6'] = 2;
                    keyTable['5'] = 16;
                    // A byte holds -128 to 127, so 128 is stored as -128; keyPressed masks it back
                    // to 128.
                    keyTable['*'] = -128;
                    // Low bytes 249 to 255 come from the negative key codes -7 to -1 after masking
                    // with 0xff. They map to the direction and fire bits and to 32 and 64.
                    keyTable[253] = 1;
                    keyTable[252] = 2;
                    keyTable[255] = 4;
                    keyTable[254] = 8;
                    keyTable[251] = 16;
                    keyTable[250] = 64;
                    keyTable[249] = 32;
                    // 520 entries: 512 are expanded below from eight runs, and bytes 24 to 31 of
                    // the 32-byte file are copied raw into entries 512 to 519.
                    FixedMath.atanTable = new byte[520];
                    byte[] atanData;
                    System.arraycopy(atanData = FixedMath.readResource("/atan.bin", 32), 24, FixedMath.atanTable, 512, 8);
                    // Expand the delta-coded runs into the atan table
                    int pair = 0;
                    int offset = 0;
                    // Bytes 0 to 15 are eight pairs of start value and delta, each filling a run
                    // of 64 entries. The same 64 mask bits, bytes 16 to 23 read from bit 7 down,
                    // apply to every run: a set bit adds delta after that entry.
                    while(pair < 16) {
                        byte start = atanData[pair];
                        byte delta = atanData[pair + 1];
                        int base = offset;
                        int value = start;
                        int maskByte = 16;
                        int bit = 7;

                        for(int step = 0; step < 64; ++step) {
                            FixedMath.atanTable[step + base] = (byte) value;
                            if((atanData[maskByte] & 1 << bit) != 0) {
                                value += delta;
                            }

                            if(--bit < 0) {
                                bit = 7;
                                ++maskByte;
                            }
                        }

                        pair += 2;
                        offset += 64;
                    }

                    // Collections between loads keep peak memory low while the large tables are
                    // built one after another.
                    System.gc();
                    FixedMath.createTable();
                    FixedMath.init();
                    new CommentaryData();
                    AudioPlayer.loadSounds(soundNames, 6, musicNames, 1);
                    // This sine table is handed to the Scheduler and the field is then cleared;
                    // loadTables builds the match's own later.
                    sinTable = FixedMath.createTable();
                    new Scheduler(sinTable);
                    sinTable = null;
                    System.gc();
                    // 14 rows match the players per team; loadStats fills them for the two sides.
                    playerStats = new int[14][5];
                    bowlerStats = new int[14][7];
                    System.gc();
                    // Stage 2 is set before setMode(2) so the first state 2 pass finds loadStep at
                    // -2; nextScreen 1 goes to loadChunk in that load.
                    setStage(2);
                    nextScreen = 1;
                    setMode(2);
                }

                // State 6 asks the host to exit and stops the loop.
                if(gameState == 6) {
                    controller.exitApp();
                    stopThread();
                }

                if(gameState == 3 && pendingTransition) {
                    pendingTransition = false;
                    setMode(2);
                }

                // State 4 waits for any key. It then reloads the sounds, restarts the menu music
                // on stage 5 and returns to state 2.
                if(gameState == 4 && keyState != 0) {
                    AudioPlayer.loadSounds(soundNames, 6, musicNames, 1);
                    if(stage == 5) {
                        AudioPlayer.playMusic();
                    }

                    setMode(2);
                }

                if(gameState == 2) {
                    lastTickTime = System.currentTimeMillis();
                    switch(stage) {
                        case 1: {
                            int afterLogos = -1;
                            // Both times are truncated to int; the difference stays correct for
                            // the two-second intervals it measures.
                            int elapsed = (int)System.currentTimeMillis() - logoStartTime;
                            // A negative logoIndex advances at once and clears the menu
                            // state, so starting from -1 shows logo0 without a 2000 ms wait.
                            if(logoIndex < 0) {
                                CommentaryData.clear();
                            }

                            // Each logo shows for just over 2000 ms. The old image is released
                            // before the next loads, so only one is held. Once logoIndex
                            // reaches 3 the logos are done.
                            if(elapsed > 2000 || logoIndex < 0) {
                                ++logoIndex;
                                logoImage = null;
                                System.gc();
                                if(logoIndex >= 3) {
                                    afterLogos = 4;
                                } else {
                                    logoImage = FixedMath.loadImage("/logo" + logoIndex + ".png");
                                }

                                logoStartTime = (int)System.currentTimeMillis();
                            }

                            // afterLogos only acts as a flag here; the stage entered is always 4.
                            if(afterLogos >= 0) {
                                setStage(4);
                            }
                            break;
                        }
                        case 2:
                        case 4:
                        case 6:
                            // loadStep counts loader ticks, and reaching 0 starts a load. Unless
                            // gameActive is set, every asset and table is dropped first. errorCode
                            // is reset either way.
                            if(++loadStep == 0) {
                                // With no match active, every interface image and frame table is
                                // dropped first, so the loads that follow start from an empty
                                // heap.
                                if(!gameActive) {
                                    deliveryIconsImage = null;
                                    commentatorImage = null;
                                    umpireImage = null;
                                    popupImage = null;
                                    arrowImage = null;
                                    if(duckImages != null) {
                                        duckImages[1] = null;
                                        duckImages[0] = null;
                                        duckImages[2] = null;
                                    }

                                    duckImages = null;
                                    deliveryBoxImage = null;
                                    deliveryIconFrames = null;
                                    if(duckFrames != null) {
                                        duckFrames[0] = null;
                                        duckFrames[1] = null;
                                        duckFrames[2] = null;
                                    }

                                    duckFrames = null;
                                    deliveryBoxFrames = null;
                                    commentatorFrames = null;
                                    umpireFrames = null;
                                    arrowData = null;
                                }

                                if(!gameActive) {
                                    if(batsmanImages != null) {
                                        batsmanImages[0] = null;
                                        batsmanImages[1] = null;
                                    }

                                    batsmanImages = null;
                                    pitchImage = null;
                                    if(fielderImages != null) {
                                        fielderImages[0] = null;
                                        fielderImages = null;
                                    }

                                    if(keeperImages != null) {
                                        keeperImages[0] = null;
                                    }

                                    keeperImages = null;
                                    isoPitchImage = null;
                                    bowlerImage = null;
                                    overheadImage = null;
                                    sidePitchImage = null;
                                    isoTileImage = null;
                                    // The nets image is only released when gameMode is 4, the
                                    // only mode that loads it.
                                    if(gameMode == 4) {
                                        if(netsImages != null) {
                                            netsImages[0] = null;
                                        }

                                        netsImages = null;
                                    }

                                    footmarksImage = null;
                                    if(batsmanRunImages != null) {
                                        batsmanRunImages[0] = null;
                                        batsmanRunImages = null;
                                    }

                                    wicketsImage = null;
                                    fielderFrames = null;
                                    batsmanSpriteData = null;
                                    keeperFrames = null;
                                    bowlerFrames = null;
                                    batsmanRunData = null;
                                    wicketsFrames = null;
                                    footmarksSpriteData = null;
                                    bails = null;
                                }

                                if(!gameActive) {
                                    fielders = null;
                                    shotTargets = null;
                                    contactPoints = null;
                                    deliveryTable = null;
                                    batsmen = null;
                                    chasers = null;
                                    keeper = null;
                                    stumps = null;
                                    ballProbe = null;
                                    ballState = null;
                                    ballZs = null;
                                    formations = null;
                                    curveX = null;
                                    curveY = null;
                                    curveZ = null;
                                    batTarget = null;
                                    steerStep = null;
                                    laneX = null;
                                    pitchPoint = null;
                                    runsRun = null;
                                    bowler = null;
                                    sinTable = null;
                                }

                                if(!gameActive) {
                                    eventQueue = null;
                                }

                                CommentaryData.clear();
                                errorCode = 0;
                            }

                            if(errorCode != 0 && loadStep >= 0) {
                                // After a failed step loadStep drops to -2. Two ticks later the
                                // count reaches 0 again and the whole load restarts from scratch.
                                loadStep = -2;
                            } else if(loadStep >= loadSteps + 2) {
                                // The stage changes two ticks after the last step. In loadPhase 3 it
                                // also waits until 4000 ms after screen 4 opened.
                                if(loadPhase != 3 || System.currentTimeMillis() - loadScreenTime > 4000L) {
                                    nextScreen = -1;
                                    setStage(nextStage);
                                }
                            } else if(loadStep >= 0 && loadStep < loadSteps) {
                                // loadStep splits into a group (>>2) and a step (&3); 9 is group
                                // 2, step 1. Group 0 loads the texts and menus, group 1 tables,
                                // group 2 match graphics and group 3 interface graphics. Values
                                // from 16 up reach no group.
                                switch(loadStep >> 2) {
                                    case 0:
                                        // Each step of group 0 loads one chunk of text and menus
                                        // for loadPhase and nextScreen.
                                        CommentaryData.loadChunk(loadPhase, loadStep & 3, nextScreen);
                                        // loadScreenTime is set here so the loadPhase 3 wait counts from
                                        // the moment screen 4 opens.
                                        if(loadPhase == 3 && (loadStep & 3) == 3) {
                                            CommentaryData.openScreen(4);
                                            loadScreenTime = System.currentTimeMillis();
                                        }
                                        break;
                                    case 1:
                                        loadTables(loadStep & 3);
                                        break;
                                    case 2: {
                                        int step = loadStep & 3;
                                        int[] paletteMap = new int[]{0, 1, 2, 3, 2, 1, 3, 0};

                                        try {
                                            switch(step) {
                                                case 0:
                                                    byte side;
                                                    // side indexes the batting team in teamIds and
                                                    // 1 - side the other team. playerBatting 0 picks side
                                                    // 1.
                                                    if(playerBatting == 0) {
                                                        side = 1;
                                                    } else {
                                                        side = 0;
                                                    }

                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    System.gc();
                                                    // Batting-side sprites take side's team palette;
                                                    // fielding-side sprites take the other team's.
                                                    loadBatsmanImages(teamIds[side]);
                                                    // paletteMap picks one of four palettes from
                                                    // pitchType, so pitchType must be 0 to 7.
                                                    pitchImage = loadPalettedImage("/pbg.png", 33167, "/pbgpal.bin", 1560, paletteMap[pitchType]);
                                                    loadFielderImages(teamIds[1 - side]);
                                                    loadKeeperImage(teamIds[1 - side]);
                                                    isoPitchImage = Image.createImage("/isopitch.png");
                                                    loadBowlerImage(teamIds[1 - side]);
                                                    overheadImage = Image.createImage("/overheadbg.png");
                                                    sidePitchImage = Image.createImage("/sidepitch.png");
                                                    isoTileImage = Image.createImage("/isotile.png");
                                                    if(gameMode == 4) {
                                                        if(netsImages != null) {
                                                            netsImages[0] = null;
                                                        }

                                                        netsImages = null;
                                                        System.gc();
                                                        netsImages = new Image[1];

                                                        // A failed nets image is only printed.
                                                        // netsImages[0] stays null and the load carries
                                                        // on.
                                                        try {
                                                            netsImages[0] = Image.createImage("/nets.png");
                                                        } catch (Exception loadError) {
                                                            System.out.println("Error loading nets image: e = " + loadError);
                                                        }
                                                    }

                                                    footmarksImage = loadPalettedImage("/footmarks.png", 893, "/footmarkspal.bin", 288, paletteMap[pitchType]);
                                                    loadBatsmanRunImages(teamIds[side]);
                                                    wicketsImage = Image.createImage("/wickets.png");
                                                    break;
                                                // Frame records come one tick after the images,
                                                // spreading the load's time and memory over two
                                                // ticks.
                                                case 1:
                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    fielderFrames = FixedMath.readPackedResource("/fielder.bin", 4218);
                                                    batsmanSpriteData = FixedMath.readPackedResource("/batsman_mb.mbn", 3408);
                                                    keeperFrames = FixedMath.readPackedResource("/keeper.bin", 1474);
                                                    bowlerFrames = FixedMath.readResource("/bowler.bin", 168);
                                                    batsmanRunData = FixedMath.readPackedResource("/batsmanrun.bin", 280);
                                                    wicketsFrames = FixedMath.readResource("/wickets.bin", 66);
                                                    footmarksSpriteData = FixedMath.readResource("/footmarks.bin", 30);
                                                    bails = new int[2][6];
                                                    System.gc();
                                                    break;
                                                case 3:
                                                    // Neither point moves during play, since project's
                                                    // camera is fixed, so the two projections are
                                                    // computed once per load: the keeper at (-143, 4352)
                                                    // and the stumps at y 2575.
                                                    keeperScreen = project(-143, 4352, 0);
                                                    stumpsScreenY = project(0, 2575, 0)[1];
                                                    // view is set to 3 on any load where firstFrame
                                                    // is false. Clearing the flag here limits its effect
                                                    // to one load.
                                                    if(!firstFrame) {
                                                        view = 3;
                                                    }

                                                    firstFrame = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            errorCode = 8;
                                        } catch (OutOfMemoryError e) {
                                            errorCode = 9;
                                        } catch (Error e) {
                                            errorCode = 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        int step = loadStep & 3;

                                        try {
                                            switch(step) {
                                                // Interface images load only when no match is
                                                // active, since gameActive keeps the previous ones.
                                                case 0:
                                                    if(!gameActive) {
                                                        deliveryIconsImage = Image.createImage("/deliveryicons.png");
                                                        commentatorImage = Image.createImage("/mv_popup.png");
                                                        umpireImage = Image.createImage("/umpire.png");
                                                        popupImage = Image.createImage("/popup.png");
                                                        arrowImage = Image.createImage("/bowlerarrows.png");
                                                        (duckImages = new Image[3])[1] = Image.createImage("/duckbody.png");
                                                        // duckImages and duckFrames share one layout: 0
                                                        // head, 1 body, 2 feet.
                                                        duckImages[0] = Image.createImage("/duckhead.png");
                                                        duckImages[2] = Image.createImage("/duckfeet.png");
                                                        deliveryBoxImage = Image.createImage("/deliverybox.png");
                                                    }
                                                    break;
                                                case 2:
                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    deliveryIconFrames = FixedMath.readResource("/deliveryicons.bin", 72);
                                                    (duckFrames = new byte[3][])[0] = FixedMath.readResource("/duckhead.bin", 24);
                                                    duckFrames[1] = FixedMath.readResource("/duckbody.bin", 24);
                                                    duckFrames[2] = FixedMath.readResource("/duckfeet.bin", 24);
                                                    deliveryBoxFrames = FixedMath.readResource("/deliverybox.bin", 24);
                                                    commentatorFrames = FixedMath.readResource("/mv_popup.bin", 20);
                                                    umpireFrames = FixedMath.readResource("/umpire.bin", 16);
                                                    arrowData = FixedMath.readResource("/bowlerarrows.bin", 12);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            errorCode = 2;
                                        } catch (OutOfMemoryError e) {
                                            errorCode = 3;
                                        } catch (Error e) {
                                            errorCode = 4;
                                        }

                                        // The mode-select items set resumePending while clearing
                                        // gameActive. After the last interface step (loadStep 15)
                                        // it makes the load end by setting gameActive again and
                                        // calling setupBall(2).
                                        if((loadStep & 3) == 3 && resumePending) {
                                            resumePending = false;
                                            gameActive = true;
                                            setupBall(2);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 9:
                        case 11:
                            // Stages 9 and 11 are menus over the match: they redraw every tick and
                            // then share the menu key handling below.
                            CommentaryData.redraw = 1;
                        case 3:
                        case 5:
                        case 10: {
                            // keyState bits come from keyTable: 1, 2, 4 and 8 for the 4, 6, 2
                            // and 8 keys, 16 for 5 and 128 for *.
                            int keys = keyState;
                            // A random number is drawn every menu tick, so the sequence depends on
                            // how long the menus stay open.
                            CommentaryData.random.nextInt();
                            // Fire (16) also counts as key bit 64, so records bound to either bit
                            // react to it.
                            if((keys & 16) != 0) {
                                keys |= 64;
                            }

                            int pressed = keys;
                            menuInput: {
                                // itemRecord is the offset of the selected item's record in
                                // CommentaryData.data; 0 or less means no item, so only the
                                // scrolling and processKeys code below runs.
                                if(CommentaryData.itemRecord > 0) {
                                    CommentaryData.readPos = CommentaryData.itemRecord;
                                    int actionPending = 0;
                                    int actionArg = 0;
                                    int targetScreen = -1;
                                    int handledKeys = 0;
                                    // Four bytes read little-endian. The low 24 bits hold four
                                    // signed 6-bit selection moves and the top byte the item id.
                                    int header = CommentaryData.data[CommentaryData.readPos] & 255 | (CommentaryData.data[CommentaryData.readPos + 1] & 255) << 8 | (CommentaryData.data[CommentaryData.readPos + 2] & 255) << 16 | (CommentaryData.data[CommentaryData.readPos + 3] & 255) << 24;
                                    CommentaryData.readPos += 4;
                                    int moveMasks = header;
                                    int itemId = header >> 24 & 255;

                                    // Each entry binds a key bit to a menu command
                                    for(int remaining = CommentaryData.readByte(); remaining > 0; remaining -= 2) {
                                        int command = CommentaryData.readByte();
                                        int argument = CommentaryData.readByte();
                                        int extra = 0;
                                        // Bit 128 makes the binding conditional: when
                                        // values[condition] is 0, the alternative byte replaces
                                        // the argument.
                                        if((command & 128) != 0) {
                                            int condition = CommentaryData.readByte();
                                            extra = CommentaryData.readByte();
                                            remaining -= 2;
                                            if(CommentaryData.values[condition] == 0) {
                                                argument = extra;
                                            }
                                        }

                                        // The low four bits are the opcode and bits 4 to 6 the key
                                        // bit it answers to, so bindings can use key bits 0 to 7.
                                        int opcode = command & 15;
                                        int keyBit = command >> 4 & 7;
                                        if(opcode == 7 || opcode == 9 || opcode == 8) {
                                            extra = CommentaryData.readByte();
                                            --remaining;
                                        }

                                        if((pressed & 1 << keyBit) != 0) {
                                            switch(opcode) {
                                                // Opcodes 0 and 2 also mark the menu as changed and
                                                // fall through. Opcode 1 opens the argument screen
                                                // and remembers the current one; opcode 3 goes back
                                                // to the remembered screen.
                                                case 0:
                                                    CommentaryData.setChanged(true);
                                                case 1:
                                                    CommentaryData.previousScreen = CommentaryData.currentScreen;
                                                    targetScreen = argument;
                                                    break;
                                                case 2:
                                                    CommentaryData.setChanged(true);
                                                case 3:
                                                    targetScreen = CommentaryData.previousScreen;
                                                    break;
                                                // Increment. The low six bits of valueFlags give the
                                                // number of choices, and bit 128 wraps instead of
                                                // clamping. With 5 choices, 4 goes to 0 when
                                                // wrapping and stays 4 otherwise.
                                                case 4:
                                                    ++CommentaryData.values[argument];
                                                    if(CommentaryData.values[argument] >= (CommentaryData.valueFlags[argument] & 63)) {
                                                        if((CommentaryData.valueFlags[argument] & 128) == 0) {
                                                            CommentaryData.values[argument] = (CommentaryData.valueFlags[argument] & 63) - 1;
                                                        } else {
                                                            CommentaryData.values[argument] -= CommentaryData.valueFlags[argument] & 63;
                                                        }
                                                    }
                                                    break;
                                                // Decrement. Below 0 it clamps at 0, or wraps to the
                                                // last choice when bit 128 is set.
                                                case 5:
                                                    --CommentaryData.values[argument];
                                                    if(CommentaryData.values[argument] < 0) {
                                                        if((CommentaryData.valueFlags[argument] & 128) == 0) {
                                                            CommentaryData.values[argument] = 0;
                                                        } else {
                                                            CommentaryData.values[argument] = (CommentaryData.valueFlags[argument] & 63) - 1;
                                                        }
                                                    }
                                                    break;
                                                // The action runs after the bindings, through
                                                // handleAction, and it ends this tick's menu input.
                                                case 6:
                                                    actionPending = 1;
                                                    actionArg = argument;
                                                    CommentaryData.setChanged(true);
                                                    break;
                                                // Opcodes 7 to 9 store the argument in params at the
                                                // index from their extra byte.
                                                case 7:
                                                case 8:
                                                case 9:
                                                    CommentaryData.params[extra] = argument;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // Bits used by any matching binding are removed before
                                            // the keys move the selection.
                                            handledKeys |= 1 << keyBit;
                                        }
                                    }

                                    // Item id 255 means the item has no code of its own; otherwise
                                    // menuSet and the id select the code below.
                                    if(itemId != 255) {
                                        int mode = CommentaryData.menuSet;
                                        switch(mode) {
                                            case 1:
                                                switch(itemId) {
                                                    case 1:
                                                        // Left or right on items 1 and 2 copy three times
                                                        // values[0] or values[1] into values[3] or
                                                        // values[4].
                                                        if((pressed & 2) != 0 || (pressed & 1) != 0) {
                                                            CommentaryData.values[3] = CommentaryData.values[0] * 3;
                                                        }
                                                        break;
                                                    case 2:
                                                        if((pressed & 2) != 0 || (pressed & 1) != 0) {
                                                            CommentaryData.values[4] = CommentaryData.values[1] * 3;
                                                        }
                                                        break;
                                                    case 4:
                                                        // Only a lone key bit 32 acts here. The first press
                                                        // marks the selected slot and the second swaps the
                                                        // two entries in battingOrder[0]. values[42] holds
                                                        // the marked slot, or 255 for none. values[43 +
                                                        // slot] is rewritten for the marked slot and
                                                        // restored afterwards by slot parity, with slots
                                                        // from 11 up sharing one value.
                                                        if(pressed == 32) {
                                                            if(!CommentaryData.swapping) {
                                                                CommentaryData.swapIndex = CommentaryData.selection;
                                                                CommentaryData.swapping = true;
                                                                if(CommentaryData.values[42] == 255) {
                                                                    CommentaryData.values[42] = CommentaryData.swapIndex;
                                                                    CommentaryData.values[43 + CommentaryData.swapIndex] = 11055293;
                                                                }
                                                            } else {
                                                                int swapped = battingOrder[0][CommentaryData.swapIndex];
                                                                battingOrder[0][CommentaryData.swapIndex] = battingOrder[0][CommentaryData.selection];
                                                                battingOrder[0][CommentaryData.selection] = swapped;
                                                                CommentaryData.swapping = false;
                                                                CommentaryData.refresh();
                                                                if(CommentaryData.swapIndex < 11) {
                                                                    if(CommentaryData.swapIndex % 2 == 0) {
                                                                        CommentaryData.values[43 + CommentaryData.swapIndex] = 9280126;
                                                                    } else {
                                                                        CommentaryData.values[43 + CommentaryData.swapIndex] = 7897708;
                                                                    }
                                                                } else {
                                                                    CommentaryData.values[43 + CommentaryData.swapIndex] = 3363914;
                                                                }

                                                                CommentaryData.values[42] = 255;
                                                            }
                                                        }
                                                        break;
                                                    case 6:
                                                        // gameMode follows the highlighted item even
                                                        // without a key press; fire confirms. During a match
                                                        // it opens screen 31 and defers the restart through
                                                        // resumePending. Otherwise it prepares the mode and opens
                                                        // that mode's screen: 4, 5, 7 and 6 for modes 0 to
                                                        // 3, as item 20 does.
                                                        gameMode = 0;
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            CommentaryData.selectGameMode(0);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                resumePending = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(0);
                                                                CommentaryData.openScreen(4);
                                                            }
                                                        }
                                                        break;
                                                    case 7:
                                                        gameMode = 1;
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            CommentaryData.selectGameMode(1);
                                                            if(cupAlive) {
                                                                CommentaryData.openScreen(31);
                                                                resumePending = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(1);
                                                                CommentaryData.openScreen(5);
                                                            }
                                                        }
                                                        break;
                                                    case 8:
                                                        gameMode = 2;
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            CommentaryData.selectGameMode(2);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                resumePending = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(2);
                                                                CommentaryData.openScreen(7);
                                                            }
                                                        }
                                                        break;
                                                    case 9:
                                                        gameMode = 3;
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            CommentaryData.selectGameMode(3);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                resumePending = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(3);
                                                                CommentaryData.openScreen(6);
                                                            }
                                                        }
                                                        break;
                                                    case 10:
                                                        // Merely highlighting item 10 or 11 clears
                                                        // gameActive and sets gameMode to 4 or 5.
                                                        gameActive = false;
                                                        gameMode = 4;
                                                        break;
                                                    case 11:
                                                        gameActive = false;
                                                        gameMode = 5;
                                                        break;
                                                    case 12:
                                                        // Fire arrives as 80 (16 with 64 added), so all
                                                        // three exact values accept it. This only acts in
                                                        // gameMode 1 with cupRound above 0. The action
                                                        // argument is 0 when playerBatting is 1, else 1.
                                                        if((pressed == 64 || pressed == 16 || pressed == 80) && gameMode == 1 && cupRound > 0) {
                                                            if(playerBatting == 1) {
                                                                CommentaryData.handleAction(mode, 0);
                                                            } else {
                                                                CommentaryData.handleAction(mode, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 16:
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            // values[0] selects one of nine presets and must be
                                                            // 0 to 8, since scenarioOvers has nine rows.
                                                            scenarioIndex = CommentaryData.values[0];
                                                            teamIds[0] = 0;

                                                            int slot;
                                                            for(slot = 0; slot < 14; ++slot) {
                                                                battingOrder[0][slot] = slot;
                                                                battingOrder[1][slot] = slot;
                                                            }

                                                            for(slot = 0; slot < 11; ++slot) {
                                                                howOut[0][slot] = 0;
                                                                howOut[1][slot] = 0;
                                                                battingRuns[0][slot] = 0;
                                                                battingRuns[1][slot] = 0;
                                                            }

                                                            // In every preset the team written to is 1 -
                                                            // playerBatting, and its battingRuns add up to its
                                                            // teamRuns entry: 67 + 63 = 130 in preset 0.
                                                            // The two slots copied into currentBatsmen always have
                                                            // howOut 0. Since battingOrder was just reset,
                                                            // currentBatsmen receives the slot numbers themselves.
                                                            switch(scenarioIndex) {
                                                                case 0:
                                                                    teamIds[1] = 9;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 130;
                                                                    teamRuns[1] = 159;
                                                                    howOut[0][0] = 1;
                                                                    howOut[0][1] = 1;
                                                                    howOut[0][2] = 0;
                                                                    howOut[0][3] = 0;
                                                                    battingRuns[0][0] = 67;
                                                                    battingRuns[0][1] = 63;
                                                                    currentBatsmen[0] = battingOrder[0][2];
                                                                    currentBatsmen[1] = battingOrder[0][3];
                                                                    break;
                                                                case 1:
                                                                    teamIds[0] = 5;
                                                                    teamIds[1] = 9;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 160;
                                                                    teamRuns[1] = 184;

                                                                    for(slot = 0; slot < 6; ++slot) {
                                                                        howOut[0][slot] = 1;
                                                                    }

                                                                    battingRuns[0][0] = 35;
                                                                    battingRuns[0][1] = 29;
                                                                    battingRuns[0][2] = 31;
                                                                    battingRuns[0][3] = 15;
                                                                    battingRuns[0][4] = 31;
                                                                    battingRuns[0][5] = 19;
                                                                    currentBatsmen[0] = battingOrder[0][6];
                                                                    currentBatsmen[1] = battingOrder[0][7];
                                                                    break;
                                                                case 2:
                                                                    teamIds[1] = 3;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 430;
                                                                    teamRuns[1] = 449;

                                                                    for(slot = 0; slot < 8; ++slot) {
                                                                        howOut[0][slot] = 1;
                                                                    }

                                                                    howOut[0][2] = 0;
                                                                    howOut[0][8] = 0;
                                                                    battingRuns[0][0] = 69;
                                                                    battingRuns[0][1] = 71;
                                                                    battingRuns[0][2] = 80;
                                                                    battingRuns[0][3] = 45;
                                                                    battingRuns[0][4] = 43;
                                                                    battingRuns[0][5] = 40;
                                                                    battingRuns[0][6] = 39;
                                                                    battingRuns[0][7] = 31;
                                                                    battingRuns[0][8] = 12;
                                                                    currentBatsmen[0] = battingOrder[0][2];
                                                                    currentBatsmen[1] = battingOrder[0][8];
                                                                    break;
                                                                case 3:
                                                                    teamIds[0] = 1;
                                                                    teamIds[1] = 2;
                                                                    playerBatting = 0;
                                                                    teamRuns[0] = 340;
                                                                    teamRuns[1] = 315;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        howOut[1][slot] = 1;
                                                                    }

                                                                    battingRuns[1][0] = 45;
                                                                    battingRuns[1][1] = 32;
                                                                    battingRuns[1][2] = 64;
                                                                    battingRuns[1][3] = 55;
                                                                    battingRuns[1][4] = 27;
                                                                    battingRuns[1][5] = 53;
                                                                    battingRuns[1][6] = 39;
                                                                    currentBatsmen[0] = battingOrder[1][7];
                                                                    currentBatsmen[1] = battingOrder[1][8];
                                                                    break;
                                                                case 4:
                                                                    teamIds[1] = 1;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 260;
                                                                    teamRuns[1] = 299;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        howOut[0][slot] = 1;
                                                                    }

                                                                    howOut[0][2] = 0;
                                                                    howOut[0][6] = 0;
                                                                    battingRuns[0][0] = 42;
                                                                    battingRuns[0][1] = 25;
                                                                    battingRuns[0][2] = 160;
                                                                    battingRuns[0][3] = 0;
                                                                    battingRuns[0][4] = 10;
                                                                    battingRuns[0][5] = 11;
                                                                    battingRuns[0][6] = 12;
                                                                    currentBatsmen[0] = battingOrder[0][2];
                                                                    currentBatsmen[1] = battingOrder[0][6];
                                                                    break;
                                                                case 5:
                                                                    teamIds[0] = 6;
                                                                    teamIds[1] = 7;
                                                                    playerBatting = 0;
                                                                    teamRuns[0] = 247;
                                                                    teamRuns[1] = 220;

                                                                    for(slot = 0; slot < 6; ++slot) {
                                                                        howOut[1][slot] = 1;
                                                                    }

                                                                    howOut[1][6] = 0;
                                                                    howOut[1][7] = 0;
                                                                    battingRuns[1][0] = 53;
                                                                    battingRuns[1][1] = 54;
                                                                    battingRuns[1][2] = 44;
                                                                    battingRuns[1][3] = 45;
                                                                    battingRuns[1][4] = 10;
                                                                    battingRuns[1][5] = 4;
                                                                    battingRuns[1][6] = 10;
                                                                    currentBatsmen[0] = battingOrder[1][6];
                                                                    currentBatsmen[1] = battingOrder[1][7];
                                                                    break;
                                                                case 6:
                                                                    teamIds[1] = 6;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 190;
                                                                    teamRuns[1] = 208;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        howOut[0][slot] = 1;
                                                                    }

                                                                    howOut[0][7] = 0;
                                                                    howOut[0][8] = 0;
                                                                    battingRuns[0][0] = 35;
                                                                    battingRuns[0][1] = 23;
                                                                    battingRuns[0][2] = 42;
                                                                    battingRuns[0][3] = 36;
                                                                    battingRuns[0][4] = 21;
                                                                    battingRuns[0][5] = 4;
                                                                    battingRuns[0][6] = 11;
                                                                    battingRuns[0][7] = 7;
                                                                    battingRuns[0][8] = 11;
                                                                    currentBatsmen[0] = battingOrder[0][7];
                                                                    currentBatsmen[1] = battingOrder[0][8];
                                                                    break;
                                                                case 7:
                                                                    teamIds[1] = 2;
                                                                    playerBatting = 0;
                                                                    teamRuns[0] = 233;
                                                                    teamRuns[1] = 230;

                                                                    for(slot = 0; slot < 9; ++slot) {
                                                                        howOut[1][slot] = 1;
                                                                    }

                                                                    howOut[1][9] = 0;
                                                                    howOut[1][10] = 0;
                                                                    battingRuns[1][0] = 45;
                                                                    battingRuns[1][1] = 33;
                                                                    battingRuns[1][2] = 32;
                                                                    battingRuns[1][3] = 30;
                                                                    battingRuns[1][4] = 16;
                                                                    battingRuns[1][5] = 17;
                                                                    battingRuns[1][6] = 25;
                                                                    battingRuns[1][7] = 10;
                                                                    battingRuns[1][8] = 12;
                                                                    battingRuns[1][9] = 7;
                                                                    battingRuns[1][10] = 3;
                                                                    currentBatsmen[0] = battingOrder[1][9];
                                                                    currentBatsmen[1] = battingOrder[1][10];
                                                                    break;
                                                                case 8:
                                                                    teamIds[1] = 4;
                                                                    playerBatting = 1;
                                                                    teamRuns[0] = 160;
                                                                    teamRuns[1] = 174;

                                                                    for(slot = 0; slot < 8; ++slot) {
                                                                        howOut[0][slot] = 1;
                                                                    }

                                                                    howOut[0][7] = 0;
                                                                    howOut[0][8] = 0;
                                                                    battingRuns[0][0] = 31;
                                                                    battingRuns[0][1] = 22;
                                                                    battingRuns[0][2] = 17;
                                                                    battingRuns[0][3] = 29;
                                                                    battingRuns[0][4] = 21;
                                                                    battingRuns[0][5] = 14;
                                                                    battingRuns[0][6] = 11;
                                                                    battingRuns[0][7] = 6;
                                                                    battingRuns[0][8] = 9;
                                                                    currentBatsmen[0] = battingOrder[0][7];
                                                                    currentBatsmen[1] = battingOrder[0][8];
                                                                    break;
                                                                default:
                                                                    break;
                                                            }

                                                            // Column 1 of scenarioOvers is 50 in every row, so
                                                            // totalOvers starts at 50 for each preset.
                                                            totalOvers = scenarioOvers[scenarioIndex][1];
                                                            CommentaryData.values[20] = playerBatting;
                                                            CommentaryData.params[2] = teamIds[0];
                                                            CommentaryData.params[3] = teamIds[1];
                                                            setStartingOver();
                                                            // With ints this opens the next screen only when
                                                            // values[0] is at most params[8]: screen 16 when
                                                            // playerBatting is 0, screen 14 otherwise.
                                                            if(CommentaryData.values[0] < CommentaryData.params[8] + 1) {
                                                                if(playerBatting == 0) {
                                                                    CommentaryData.openScreen(16);
                                                                } else {
                                                                    CommentaryData.openScreen(14);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 20:
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            CommentaryData.prepareGameMode(gameMode);
                                                            switch(gameMode) {
                                                                case 0:
                                                                    CommentaryData.openScreen(4);
                                                                    break;
                                                                case 1:
                                                                    CommentaryData.openScreen(5);
                                                                    break;
                                                                case 2:
                                                                    CommentaryData.openScreen(7);
                                                                    break;
                                                                case 3:
                                                                    CommentaryData.openScreen(6);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break;
                                                    case 21:
                                                        // Left or right on item 21 toggle music by
                                                        // values[1]: 0 enables it and plays, any other value
                                                        // stops it.
                                                        if((pressed & 1) != 0 || (pressed & 2) != 0) {
                                                            if(CommentaryData.values[1] == 0) {
                                                                AudioPlayer.musicEnabled = true;
                                                                AudioPlayer.playMusic();
                                                            } else {
                                                                AudioPlayer.stopMusic();
                                                                AudioPlayer.musicEnabled = false;
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 3:
                                                switch(itemId) {
                                                    case 13:
                                                        // Fire confirms values[0] as the field setting.
                                                        // setStage(8) runs before the first event is polled,
                                                        // and view is zeroed after onStateChange.
                                                        if((pressed & 64) != 0 || (pressed & 16) != 0) {
                                                            fieldSetting = CommentaryData.values[0];
                                                            placeFielders();
                                                            setStage(8);
                                                            onStateChange(pollEvent());
                                                            view = 0;
                                                            CommentaryData.beginMatch(gameMode);
                                                        } else if((pressed & 32) != 0) {
                                                            // Key bit 32 picks the field from the batting side's
                                                            // runs per over. The divisor is currentOver - 1
                                                            // but never below 1, so overs 0 and 1 cannot divide
                                                            // by zero. Score 45 with currentOver 6 gives 45 / 5
                                                            // = 9: field 2 when isPaceBowler holds, else 5.
                                                            int divisor;
                                                            if(currentOver - 1 > 0) {
                                                                divisor = currentOver - 1;
                                                            } else {
                                                                divisor = 1;
                                                            }

                                                            int average = teamRuns[battingTeam] / divisor;
                                                            if(isPaceBowler(currentBowler)) {
                                                                if(average < 4) {
                                                                    fieldSetting = 0;
                                                                } else if(average < 8) {
                                                                    fieldSetting = 1;
                                                                } else {
                                                                    fieldSetting = 2;
                                                                }
                                                            } else if(average < 4) {
                                                                fieldSetting = 4;
                                                            } else if(average < 8) {
                                                                fieldSetting = 3;
                                                            } else {
                                                                fieldSetting = 5;
                                                            }

                                                            CommentaryData.values[0] = fieldSetting;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // Keys consumed by bindings no longer move the selection or
                                    // scroll.
                                    pressed &= ~handledKeys;
                                    if(targetScreen >= 0) {
                                        CommentaryData.openScreen(targetScreen);
                                    }

                                    // A pending action ends this tick's menu input, skipping the
                                    // selection moves, the scrolling and processKeys.
                                    if(actionPending != 0) {
                                        CommentaryData.handleAction(CommentaryData.menuSet, actionArg);
                                        break menuInput;
                                    }

                                    if(CommentaryData.selectable != 0) {
                                        // Each direction moves the selection by a signed 6-bit step from the header
                                        if((pressed & 1) != 0) {
                                            // The shift left by 14 and arithmetic shift right by
                                            // 26 extract bits 12 to 17 as a signed step; for
                                            // example, a field of 63 moves the selection by -1.
                                            CommentaryData.selection += moveMasks << 14 >> 26;
                                        }

                                        if((pressed & 2) != 0) {
                                            CommentaryData.selection += moveMasks << 8 >> 26;
                                        }

                                        if((pressed & 4) != 0) {
                                            CommentaryData.selection += moveMasks << 26 >> 26;
                                        }

                                        if((pressed & 8) != 0) {
                                            CommentaryData.selection += moveMasks << 20 >> 26;
                                        }

                                        int currentMode = CommentaryData.menuSet;
                                        int screen = CommentaryData.currentScreen;
                                        int selection = CommentaryData.selection;
                                        // bowlerList is a list ended by -1, and the selection is
                                        // clamped to its last entry. The array must contain a -1.
                                        // An empty list leaves the selection at -1.
                                        if(currentMode == 1 && screen == 16) {
                                            int count;
                                            for(count = 0; bowlerList[count] != -1; ++count) {
                                            }

                                            if(selection >= count) {
                                                selection = count - 1;
                                            }
                                        }

                                        CommentaryData.selection = selection;
                                        // scroll[7] above 0 marks a scrolled list. scroll[9]
                                        // points to 2-byte item positions, scroll[5] is the first
                                        // shown item, scroll[6] its position and scroll[8] the
                                        // visible span.
                                        if(CommentaryData.scroll[7] > 0) {
                                            int itemPos = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.selection << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.selection << 1) + 1] & 255) << 8;

                                            // Scroll back while the selected item lies above the
                                            // first shown item, and forward while it lies beyond
                                            // the span, within entries 0 to scroll[7].
                                            while(itemPos < CommentaryData.scroll[6] && CommentaryData.scroll[5] > 0) {
                                                --CommentaryData.scroll[5];
                                                CommentaryData.scroll[6] = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1) + 1] & 255) << 8;
                                            }

                                            while(itemPos > CommentaryData.scroll[6] + CommentaryData.scroll[8] && CommentaryData.scroll[5] < CommentaryData.scroll[7]) {
                                                ++CommentaryData.scroll[5];
                                                CommentaryData.scroll[6] = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1) + 1] & 255) << 8;
                                            }
                                        }
                                    }
                                }

                                // A negative scroll[7] marks free text, which up and down move by
                                // scrollStep between 0 and scrollMax.
                                if(CommentaryData.scroll[7] < 0) {
                                    if((pressed & 4) != 0) {
                                        CommentaryData.scrollOffset -= CommentaryData.scrollStep;
                                        if(CommentaryData.scrollOffset < 0) {
                                            CommentaryData.scrollOffset = 0;
                                        }
                                    }

                                    // The offset moves down only while a full step still fits
                                    // below scrollMax.
                                    if((pressed & 8) != 0 && CommentaryData.scrollOffset + CommentaryData.scrollStep < CommentaryData.scrollMax) {
                                        CommentaryData.scrollOffset += CommentaryData.scrollStep;
                                    }
                                }

                                // The remaining keys go on to processKeys; the second call runs
                                // only on screens without a selectable item.
                                CommentaryData.processKeys(pressed, 1, 0);
                                if(CommentaryData.selectable == 0) {
                                    CommentaryData.processKeys(pressed, 4, 5);
                                }
                            }

                            // A redraw is requested only when a key came in.
                            if(keys != 0) {
                                CommentaryData.redraw = 1;
                            }

                            // A press is consumed once, so holding a key does not repeat it in
                            // menus.
                            keyState = 0;
                            break;
                        }
                        // setStage(7) has already run newGame, so this tick only moves on to the
                        // match.
                        case 7:
                            setStage(8);
                            break;
                        case 8:
                            updateState();
                            // Leaves stage 8 for 9 on key bit 32 unless screenState is 8, or
                            // whenever pausePending is set.
                            if((keyState & 32) != 0 && screenState != 8 || pausePending) {
                                keyState = 0;
                                setStage(9);
                            }
                            break;
                        default:
                            break;
                    }

                    this.repaint();
                    this.serviceRepaints();
                    long sleepTime = System.currentTimeMillis();
                    if(stage == 8) {
                        // The tick is padded to 66 ms from lastTickTime: a 50 ms tick sleeps 16 ms
                        // and a 70 ms tick not at all. Other stages sleep 1 ms.
                        sleepTime = 66L - (System.currentTimeMillis() - lastTickTime);
                    } else {
                        sleepTime = 1L;
                    }

                    if(sleepTime < 0L) {
                        sleepTime = 0L;
                    }

                    if(sleepTime > 0L) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception ignored) {
                        }
                    }
                }

                if(gameState == 3 || gameState == 4) {
                    this.repaint();
                    this.serviceRepaints();
                    // Paused (3) or waiting for a key (4), the screen is redrawn about every
                    // 20 ms. This sleep has no catch of its own, so an interruption leaves run()
                    // through the outer catch.
                    Thread.sleep(20L);
                }
            }
        } catch (Exception ignored) {
        }

    }


    static {
        // The static block runs after the field initializers above, so these fresh arrays with the
        // same contents are the ones in use. fielderPlayers starts with eleven zeros.
        fielderPlayers = new int[11];
        howOut = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
        battingOrder = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
        battingRuns = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        currentBatsmen = new int[]{0, 1};
        bowlerList = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        teamIds = new int[]{0, 1};
        teamRuns = new int[]{0, 0};
        // One row per preset, indexed by scenarioIndex.
        scenarioOvers = new int[][]{{41, 50}, {43, 50}, {48, 50}, {46, 50}, {39, 50}, {45, 50}, {48, 50}, {50, 50}, {50, 50}};
    }


    /**
     * Draws by gameState and stage. In state 2 the stage picks the menus, the logo, the loading
     * bar or the match; any other state clears to black. The Graphics is handed to CommentaryData
     * before anything else, even before started is set.
     */
    public final void paint(Graphics screen) {
        CommentaryData.screenGraphics = screen;
        if (!started) {
            return;
        }
        switch (gameState) {
            case 2: {
                switch (stage) {
                    case 10:
                    case 3:
                    case 5:
                        CommentaryData.drawMenu(screen);
                        break;
                    case 1: {
                        // The logo is centred on a white screen at 120, 160, the middle of 240 by
                        // 320.
                        screen.setGrayScale(255);
                        screen.fillRect(0, 0, 240, 320);
                        if (logoImage != null) {
                            screen.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    }
                    case 2:
                    case 4:
                    case 6: {
                        // The loading screen is a flat colour, with the stage 6 menu drawn over it
                        // once loading is under way.
                        screen.setColor(5401030);
                        screen.setClip(0, 0, 240, 320);
                        screen.fillRect(0, 0, 240, 320);
                        if (stage == 6) {
                            if (loadPhase == 3) {
                                // Shifting by 2 delays the menu: -2 >> 2 is -1 and 3 >> 2 is
                                // 0, so drawing starts only once loadStep reaches 4.
                                int delayed = loadStep >> 2;
                                if (delayed > 0) {
                                    CommentaryData.drawState = 1;
                                    CommentaryData.drawMenu(screen);
                                }
                            }
                        }
                        // progress bar
                        int filled = loadStep;
                        // The bar sits 8 pixels above the progress image, which is drawn only when
                        // offsetY is positive.
                        int barY = 280 - (CommentaryData.offsetY + 8);
                        screen.setClip(0, 0, 240, 320);
                        screen.setGrayScale(255);
                        if (CommentaryData.offsetY > 0) {
                            screen.drawImage(CommentaryData.progressImage, 0, barY, Graphics.TOP | Graphics.LEFT);
                        }
                        screen.drawRect(58, barY + 2 + CommentaryData.offsetY, 123, 5);
                        // setStage starts loadStep at -2, so no fill is drawn until it turns
                        // positive.
                        if (filled > 0) {
                            if (filled > loadSteps) {
                                filled = loadSteps;
                            }
                            // Width scales the clamped value onto 120 pixels, e.g. loadSteps 160 and
                            // loadStep 80 give 120 * 80 / 160 = 60. The divisor is never zero
                            // here because setStage gives loadSteps 4 or 160 for stages 2, 4 and 6,
                            // the only stages that reach this branch.
                            int barWidth = 120 * filled / loadSteps;
                            screen.fillRect(60, barY + 4 + CommentaryData.offsetY, barWidth, 2);
                            break;
                        }
                        break;
                    }
                    case 11:
                    case 9: {
                        paintScreen(screen);
                        drawScreen(screen);
                        CommentaryData.drawMenu(screen);
                        break;
                    }
                    case 8: {
                        paintScreen(screen);
                        drawScreen(screen);
                        CommentaryData.drawOverlay(1, 0, 255, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                }
                break;
            }
            default: {
                screen.setColor(0);
                screen.setClip(0, 0, 240, 320);
                screen.fillRect(0, 0, 240, 320);
                break;
            }
        }
    }


    /**
     * Sets gameState. Mode 3 decides whether reopenScreen is kept, and mode 1 sets started so
     * paint begins drawing.
     */
    public static void setMode(int mode) {
        // keyState restarts on every mode change, including unknown modes.
        keyState = 0;
        gameState = mode;
        switch (mode) {
            case 3: {
                // Same rule as stage 9, but pausePending is left as it is, so no replay is armed here.
                if (CommentaryData.commentaryState != 3 || CommentaryData.optionIndex == -1) {
                    reopenScreen = -1;
                } else if (CommentaryData.optionIndex != 0) {
                    reopenScreen = CommentaryData.optionIndex;
                }
                break;
            }
            case 0: {
                break;
            }
            case 1: {
                started = true;
                break;
            }
            case 2: {
                break;
            }
        }
    }


    /**
     * Enters a stage and runs its setup: newGame for 7, the logo reset for 1, the load parameters
     * for 2, 4 and 6, and the match menu screens for 9, 10 and 11.
     */
    public static void setStage(int stageValue) {
        keyState = 0;
        // Entering a stage always restarts keyState, even for values with no case below.
        stage = stageValue;
        switch (stageValue) {
            case 7: {
                newGame();
                break;
            }
            case 1: {
                // logoIndex -1 makes the next stage 1 tick load logo 0 at once.
                logoIndex = -1;
                logoImage = null;
                break;
            }
            case 2: {
                // loadStep -2 gives two idle ticks before the load begins at 0.
                loadStep = -2;
                loadPhase = 2;
                loadSteps = 4;
                nextStage = 3;
                break;
            }
            case 4: {
                loadStep = -2;
                loadPhase = 1;
                loadSteps = 4;
                nextStage = 5;
                break;
            }
            case 6: {
                loadStep = -2;
                loadPhase = 3;
                loadSteps = 160;
                // A running or resuming match goes straight back to stage 8 after loading;
                // otherwise stage 7 starts a new game.
                if (gameActive || resumePending) {
                    nextStage = 8;
                } else {
                    nextStage = 7;
                }
                break;
            }
            case 10: {
                CommentaryData.openMatchScreen(1);
                break;
            }
            case 11: {
                CommentaryData.openMatchScreen(3);
                break;
            }
            case 9: {
                // Only a confirmed choice (commentaryState 3 with an option) is remembered, and
                // option 0 leaves the previous reopenScreen untouched. Any other case forgets it.
                if (CommentaryData.commentaryState == 3 && CommentaryData.optionIndex != -1) {
                    if (CommentaryData.optionIndex != 0) {
                        pausePending = true;
                        reopenScreen = CommentaryData.optionIndex;
                    }
                } else {
                    reopenScreen = -1;
                }
                CommentaryData.openMatchScreen(0);
                break;
            }
            case 8: {
                CommentaryData.setOverlay(4, 1);
                // The remembered option is replayed only after a stage 9 selection set pausePending,
                // and pausePending is cleared every time, so the replay happens at most once per
                // selection.
                // Failures from openMatchScreen are ignored so the stage change still completes.
                if (pausePending && reopenScreen != -1) {
                    try {
                        CommentaryData.openMatchScreen(reopenScreen);
                    } catch (Exception ex) {
                    }
                }
                pausePending = false;
                break;
            }
        }
    }


    /**
     * Runs one step of the table group. Step 0 allocates the match arrays, 1 fills shotTargets, 2
     * fills contactPoints and deliveryTable, and 3 loads the stats, or while a match runs handles
     * one queued code. A failure sets errorCode 5, 6 or 7.
     */
    private static void loadTables(int step) {
        try {

            switch (step) {
                case 0: {
                    if (!gameActive) {
                        // Sprite arrays have 29 slots and stumps 19; only fielder rows 0 to 8 are
                        // used.
                        fielders = new int[11][29];
                        shotTargets = new int[7][2][3][4];
                        contactPoints = new int[7][5][15];
                        deliveryTable = new int[10][3];
                        batsmen = new int[2][29];
                        bowler = new int[29];
                        keeper = new int[29];
                        stumps = new int[2][19];
                        ballZs = new int[64];
                        ballState = new int[21];
                        ballProbe = new int[15];
                        formations = FixedMath.readShorts("/formations.bin", 0x000000d8);
                        curveX = new int[4];
                        curveY = new int[4];
                        curveZ = new int[4];
                        batTarget = new int[3];
                        steerStep = new int[3];
                        laneX = new int[4];
                        // The lanes lie symmetrically about the middle: two on each side, at 234
                        // and 468 units out.
                        laneX[0] = -468;
                        laneX[1] = -234;
                        laneX[2] = 234;
                        laneX[3] = 468;
                        laneIndex = 0;
                        pitchPoint = new int[2];
                        chasers = new int[2];
                        runsRun = new int[2];
                        sinTable = FixedMath.createTable();
                    }
                    if (!gameActive) {
                        // Every slot starts at -1 before the head, tail and size are reset.
                        eventQueue = new int[7];
                        int slot = 0;
                        for (; slot < 7; slot++) {
                            eventQueue[slot] = -1;
                        }
                        clearEventQueue();
                    }
                    FixedMath.reset();
                    return;
                }
                case 1: {
                    if (!gameActive) {
                        // For each shot, row [0] is the target for a batsman whose playerStats[3]
                        // is 0 and row [1] for one whose value is 100. Each row holds x, y, height
                        // and lift for three timings.
                        shotTargets[0][0][0][0] = 0;
                        shotTargets[0][0][0][1] = 1024;
                        shotTargets[0][0][0][2] = 12800;
                        shotTargets[0][0][0][3] = 0;

                        shotTargets[0][0][1][0] = -768;
                        shotTargets[0][0][1][1] = 3840;
                        shotTargets[0][0][1][2] = 12800;
                        shotTargets[0][0][1][3] = 100;

                        shotTargets[0][0][2][0] = -2816;
                        shotTargets[0][0][2][1] = 1280;
                        shotTargets[0][0][2][2] = 12800;
                        shotTargets[0][0][2][3] = 100;

                        shotTargets[0][1][0][0] = 0;
                        shotTargets[0][1][0][1] = -1792;
                        shotTargets[0][1][0][2] = 12800;
                        shotTargets[0][1][0][3] = 0;

                        shotTargets[0][1][1][0] = -1024;
                        shotTargets[0][1][1][1] = -6912;
                        shotTargets[0][1][1][2] = 12800;
                        shotTargets[0][1][1][3] = 100;

                        shotTargets[0][1][2][0] = -6400;
                        shotTargets[0][1][2][1] = 1280;
                        shotTargets[0][1][2][2] = 12800;
                        shotTargets[0][1][2][3] = 100;

                        shotTargets[1][0][0][0] = -5120;
                        shotTargets[1][0][0][1] = 256;
                        shotTargets[1][0][0][2] = 38400;
                        shotTargets[1][0][0][3] = 50;

                        shotTargets[1][0][1][0] = -768;
                        shotTargets[1][0][1][1] = 4352;
                        shotTargets[1][0][1][2] = 38400;
                        shotTargets[1][0][1][3] = 100;

                        shotTargets[1][0][2][0] = -2048;
                        shotTargets[1][0][2][1] = 4096;
                        shotTargets[1][0][2][2] = 38400;
                        shotTargets[1][0][2][3] = 100;

                        shotTargets[1][1][0][0] = -12288;
                        shotTargets[1][1][0][1] = -2816;
                        shotTargets[1][1][0][2] = 12800;
                        shotTargets[1][1][0][3] = 50;

                        shotTargets[1][1][1][0] = -1280;
                        shotTargets[1][1][1][1] = 6912;
                        shotTargets[1][1][1][2] = 38400;
                        shotTargets[1][1][1][3] = 100;

                        shotTargets[1][1][2][0] = -1280;
                        shotTargets[1][1][2][1] = 6912;
                        shotTargets[1][1][2][2] = 38400;
                        shotTargets[1][1][2][3] = 100;

                        shotTargets[2][0][0][0] = 1024;
                        shotTargets[2][0][0][1] = 6144;
                        shotTargets[2][0][0][2] = 38400;
                        shotTargets[2][0][0][3] = 50;

                        shotTargets[2][0][1][0] = -512;
                        shotTargets[2][0][1][1] = 4096;
                        shotTargets[2][0][1][2] = 38400;
                        shotTargets[2][0][1][3] = 100;

                        shotTargets[2][0][2][0] = -2816;
                        shotTargets[2][0][2][1] = 4864;
                        shotTargets[2][0][2][2] = 38400;
                        shotTargets[2][0][2][3] = 100;

                        shotTargets[2][1][0][0] = 1024;
                        shotTargets[2][1][0][1] = -12544;
                        shotTargets[2][1][0][2] = 38400;
                        shotTargets[2][1][0][3] = 50;

                        shotTargets[2][1][1][0] = -768;
                        shotTargets[2][1][1][1] = 6144;
                        shotTargets[2][1][1][2] = 38400;
                        shotTargets[2][1][1][3] = 100;

                        shotTargets[2][1][2][0] = -4608;
                        shotTargets[2][1][2][1] = 7424;
                        shotTargets[2][1][2][2] = 38400;
                        shotTargets[2][1][2][3] = 100;

                        shotTargets[3][0][0][0] = -5888;
                        shotTargets[3][0][0][1] = 1792;
                        shotTargets[3][0][0][2] = 25600;
                        shotTargets[3][0][0][3] = 100;

                        shotTargets[3][0][1][0] = -1280;
                        shotTargets[3][0][1][1] = 3840;
                        shotTargets[3][0][1][2] = 25600;
                        shotTargets[3][0][1][3] = 100;

                        shotTargets[3][0][2][0] = -1792;
                        shotTargets[3][0][2][1] = 4096;
                        shotTargets[3][0][2][2] = 25600;
                        shotTargets[3][0][2][3] = 200;

                        shotTargets[3][1][0][0] = -12544;
                        shotTargets[3][1][0][1] = 1792;
                        shotTargets[3][1][0][2] = 25600;
                        shotTargets[3][1][0][3] = 100;

                        shotTargets[3][1][1][0] = -1536;
                        shotTargets[3][1][1][1] = 5888;
                        shotTargets[3][1][1][2] = 25600;
                        shotTargets[3][1][1][3] = 100;

                        shotTargets[3][1][2][0] = -3840;
                        shotTargets[3][1][2][1] = 8448;
                        shotTargets[3][1][2][2] = 25600;
                        shotTargets[3][1][2][3] = 200;

                        shotTargets[4][0][0][0] = 7936;
                        shotTargets[4][0][0][1] = 1536;
                        shotTargets[4][0][0][2] = 25600;
                        shotTargets[4][0][0][3] = 200;

                        shotTargets[4][0][1][0] = 1536;
                        shotTargets[4][0][1][1] = 4608;
                        shotTargets[4][0][1][2] = 25600;
                        shotTargets[4][0][1][3] = 200;

                        shotTargets[4][0][2][0] = 4608;
                        shotTargets[4][0][2][1] = 1024;
                        shotTargets[4][0][2][2] = 25600;
                        shotTargets[4][0][2][3] = 200;

                        shotTargets[4][1][0][0] = 17408;
                        shotTargets[4][1][0][1] = 1536;
                        shotTargets[4][1][0][2] = 25600;
                        shotTargets[4][1][0][3] = 200;

                        shotTargets[4][1][1][0] = 2048;
                        shotTargets[4][1][1][1] = 8192;
                        shotTargets[4][1][1][2] = 25600;
                        shotTargets[4][1][1][3] = 200;

                        shotTargets[4][1][2][0] = 9728;
                        shotTargets[4][1][2][1] = -768;
                        shotTargets[4][1][2][2] = 25600;
                        shotTargets[4][1][2][3] = 200;

                        shotTargets[5][0][0][0] = 2048;
                        shotTargets[5][0][0][1] = 3840;
                        shotTargets[5][0][0][2] = 25600;
                        shotTargets[5][0][0][3] = 100;

                        shotTargets[5][0][1][0] = 1024;
                        shotTargets[5][0][1][1] = 4096;
                        shotTargets[5][0][1][2] = 25600;
                        shotTargets[5][0][1][3] = 100;

                        shotTargets[5][0][2][0] = -2816;
                        shotTargets[5][0][2][1] = 2304;
                        shotTargets[5][0][2][2] = 25600;
                        shotTargets[5][0][2][3] = 100;

                        shotTargets[5][1][0][0] = 4608;
                        shotTargets[5][1][0][1] = 6912;
                        shotTargets[5][1][0][2] = 25600;
                        shotTargets[5][1][0][3] = 100;

                        shotTargets[5][1][1][0] = 1280;
                        shotTargets[5][1][1][1] = 5888;
                        shotTargets[5][1][1][2] = 25600;
                        shotTargets[5][1][1][3] = 100;

                        shotTargets[5][1][2][0] = -5888;
                        shotTargets[5][1][2][1] = 3072;
                        shotTargets[5][1][2][2] = 25600;
                        shotTargets[5][1][2][3] = 100;

                        shotTargets[6][0][0][0] = -5120;
                        shotTargets[6][0][0][1] = 2560;
                        shotTargets[6][0][0][2] = 19200;
                        shotTargets[6][0][0][3] = 100;

                        shotTargets[6][0][1][0] = 4096;
                        shotTargets[6][0][1][1] = 768;
                        shotTargets[6][0][1][2] = 19200;
                        shotTargets[6][0][1][3] = 200;

                        shotTargets[6][0][2][0] = -512;
                        shotTargets[6][0][2][1] = 2560;
                        shotTargets[6][0][2][2] = 19200;
                        shotTargets[6][0][2][3] = 100;

                        shotTargets[6][1][0][0] = 10752;
                        shotTargets[6][1][0][1] = 7680;
                        shotTargets[6][1][0][2] = 19200;
                        shotTargets[6][1][0][3] = 100;

                        shotTargets[6][1][1][0] = 7168;
                        shotTargets[6][1][1][1] = 2048;
                        shotTargets[6][1][1][2] = 19200;
                        shotTargets[6][1][1][3] = 200;

                        shotTargets[6][1][2][0] = -512;
                        shotTargets[6][1][2][1] = 4608;
                        shotTargets[6][1][2][2] = 19200;
                        shotTargets[6][1][2][3] = 100;
                        return;
                    } else {
                        return;
                    }
                }
                case 2: {
                    if (gameActive) {
                        return;
                    }
                    // Per shot and timing, the bat's meeting point: x relative to the striker, y
                    // along the pitch, z height. tryShot and chooseShot mirror x by handedness
                    // around batsmanX - 76 or batsmanX + 76.
                    contactPoints[0][0][0] = 74;
                    contactPoints[0][0][1] = 2118;
                    contactPoints[0][0][2] = 148;
                    contactPoints[0][1][0] = 59;
                    contactPoints[0][1][1] = 2018;
                    contactPoints[0][1][2] = 135;
                    contactPoints[0][2][0] = 64;
                    contactPoints[0][2][1] = 1969;
                    contactPoints[0][2][2] = 122;
                    contactPoints[1][0][0] = -23;
                    contactPoints[1][0][1] = 2215;
                    contactPoints[1][0][2] = 168;
                    contactPoints[1][1][0] = -151;
                    contactPoints[1][1][1] = 2020;
                    contactPoints[1][1][2] = 145;
                    contactPoints[1][2][0] = -208;
                    contactPoints[1][2][1] = 1867;
                    contactPoints[1][2][2] = 286;
                    contactPoints[2][0][0] = 59;
                    contactPoints[2][0][1] = 2161;
                    contactPoints[2][0][2] = 174;
                    contactPoints[2][1][0] = 116;
                    contactPoints[2][1][1] = 1908;
                    contactPoints[2][1][2] = 202;
                    contactPoints[2][2][0] = 168;
                    contactPoints[2][2][1] = 1844;
                    contactPoints[2][2][2] = 437;
                    contactPoints[3][0][0] = -8;
                    contactPoints[3][0][1] = 2426;
                    contactPoints[3][0][2] = 273;
                    contactPoints[3][1][0] = -77;
                    contactPoints[3][1][1] = 2283;
                    contactPoints[3][1][2] = 279;
                    contactPoints[3][2][0] = 127;
                    contactPoints[3][2][1] = 2212;
                    contactPoints[3][2][2] = 386;
                    contactPoints[4][0][0] = -41;
                    contactPoints[4][0][1] = 2370;
                    contactPoints[4][0][2] = 312;
                    contactPoints[4][1][0] = 224;
                    contactPoints[4][1][1] = 2141;
                    contactPoints[4][1][2] = 417;
                    contactPoints[4][2][0] = 211;
                    contactPoints[4][2][1] = 2373;
                    contactPoints[4][2][2] = 435;
                    contactPoints[5][0][0] = -5;
                    contactPoints[5][0][1] = 2316;
                    contactPoints[5][0][2] = 263;
                    contactPoints[5][1][0] = 76;
                    contactPoints[5][1][1] = 2263;
                    contactPoints[5][1][2] = 279;
                    contactPoints[5][2][0] = 104;
                    contactPoints[5][2][1] = 2084;
                    contactPoints[5][2][2] = 343;
                    contactPoints[6][0][0] = 20;
                    contactPoints[6][0][1] = 1892;
                    contactPoints[6][0][2] = 153;
                    contactPoints[6][1][0] = 227;
                    contactPoints[6][1][1] = 1928;
                    contactPoints[6][1][2] = 174;
                    contactPoints[6][2][0] = 275;
                    contactPoints[6][2][1] = 2089;
                    contactPoints[6][2][2] = 140;
                    // Rows are delivery types 0 to 9: swing, speed and turn. For example, type 1
                    // swings -20, has speed 30 and turns -32 at the bounce.
                    deliveryTable[0][0] = 0;
                    deliveryTable[0][1] = 32;
                    deliveryTable[0][2] = 0;
                    deliveryTable[1][0] = -20;
                    deliveryTable[1][1] = 30;
                    deliveryTable[1][2] = -32;
                    deliveryTable[2][0] = 20;
                    deliveryTable[2][1] = 30;
                    deliveryTable[2][2] = 32;
                    deliveryTable[3][0] = 0;
                    deliveryTable[3][1] = 27;
                    deliveryTable[3][2] = 20;
                    deliveryTable[4][0] = 0;
                    deliveryTable[4][1] = 27;
                    deliveryTable[4][2] = -20;
                    deliveryTable[5][0] = 0;
                    deliveryTable[5][1] = 20;
                    deliveryTable[5][2] = 20;
                    deliveryTable[6][0] = 0;
                    deliveryTable[6][1] = 20;
                    deliveryTable[6][2] = -20;
                    deliveryTable[7][0] = 0;
                    deliveryTable[7][1] = 27;
                    deliveryTable[7][2] = 20;
                    deliveryTable[8][0] = 0;
                    deliveryTable[8][1] = 27;
                    deliveryTable[8][2] = -20;
                    deliveryTable[9][0] = 0;
                    deliveryTable[9][1] = 27;
                    deliveryTable[9][2] = 0;
                    return;
                }
                case 3:
                    if (!gameActive) {
                        // When playerBatting is 1, teamIds is passed in stored order, otherwise
                        // swapped. With a game active this step instead handles one polled event.
                        if (playerBatting == 1) {
                            loadStats(teamIds[0], teamIds[1]);
                            return;
                        } else {
                            loadStats(teamIds[1], teamIds[0]);
                            return;
                        }
                    } else {
                        onStateChange(pollEvent());
                        return;
                    }
            }
        } catch (Exception ie) {
            errorCode = 5;
            return;
        } catch (OutOfMemoryError oom) {
            errorCode = 6;
            return;
        } catch (Error err) {
            errorCode = 7;
            return;
        }
    }



    public static void clearScorecards() {
        // Covers all 11 entries of both sides. howOut goes to zero here, not back to its
        // initial ones.
        for (int index = 0; index < 11; index++) {
            howOut[0][index] = 0;
            howOut[1][index] = 0;
            battingRuns[0][index] = 0;
            battingRuns[1][index] = 0;
        }

        teamRuns[0] = 0;
        teamRuns[1] = 0;
    }


    /**
     * Empties one batsman's wagon-wheel slot: the count goes to 0 and all 100 five-int records are
     * zeroed.
     */
    public static void clearBallLog(int side) {
        ballLogCount[side] = 0;

        for (int cell = 0; cell < 100; cell++) {
            ballLog[side][cell * 5] = 0;
            ballLog[side][cell * 5 + 1] = 0;
            ballLog[side][cell * 5 + 2] = 0;
            ballLog[side][cell * 5 + 3] = 0;
            ballLog[side][cell * 5 + 4] = 0;
        }

    }


    /**
     * Starts a match from stage 7. It resets the queue and the scores as the mode needs, sets the
     * innings, sets up the first ball with setupBall(1), takes the bowler's first delivery slot
     * and scatters the footmarks.
     */
    public static void newGame() {
        ballState[12] = 15;
        ballState[11] = 15;

        batsmanRuns = 0;
        bowlerRuns = 0;

        screenState = 0;

        for (int i = 0; i < 7; i++) {
            eventQueue[i] = -1;
        }

        clearEventQueue();

        gameActive = true;

        if (gameMode == 1) {
            cupAlive = true;
            cupRoundWon = false;
        }

        // Mode 0 starts at inningsNumber 1, the chase, keeping the preset's first-innings score;
        // other modes start at 0 and clear the cards unless the format makes up its first innings.
        if (gameMode != 0) {
            if (matchFormat < 4) {
                clearScorecards();
            }

            inningsNumber = 0;
        } else {
            inningsNumber = 1;
        }

        clearBallLog(0);
        clearBallLog(1);

        setupBall(1);

        deliverySlot = 0;
        // Slot 0 of the bowler's four deliveries is the starting choice.
        deliveryType = bowlerStats[currentBowler][3 + deliverySlot];

        for (int i = 0; i < 4; ++i) {
            // (r & 255) % 128 gives 0 to 127, so x falls in 192 to 319 and y in 1804 to 1931. Rows
            // 0 and 2 are then negated, putting one mark on each side of the middle at each end.
            footmarkSpots[i][0] = (FixedMath.random() & 255) % 128 + 256 - 64;
            footmarkSpots[i][1] = (FixedMath.random() & 255) % 128 + 1868 - 64;
        }

        for (int i = 0; i < 3; i += 2) {
            footmarkSpots[i][0] = -footmarkSpots[i][0];
        }

        footmarkCounts[0][0] = 0;
        footmarkCounts[0][1] = 0;
        footmarkCounts[1][0] = 0;
        footmarkCounts[1][1] = 0;

        runsAfterThreeOvers[0] = 0;
        runsAfterThreeOvers[1] = 0;
    }


    // mode 0 sets up the next ball, mode 1 starts a new innings.
    private static void setupBall(int mode) {
        // Clears the previous ball before setting up the next. setupBall(0) runs for state 12 or
        // 14, setupBall(1) from newGame and setupBall(2) when a resumed load ends, which only
        // resets the ball.
        view = 3;

        showOutPopup = false;
        keeperHasBall = false;

        runsThisBall = 0;
        actionTimer = 0;

        pitchPoint[0] = 0;
        pitchPoint[1] = 1200;

        phaseTimer = 1;

        swingDelayed = false;

        // After the last ball of an over (ballsLeftInOver 0, not a wide), the strike and the ends
        // change over.
        if ((ballsLeftInOver == 0) && (mode == 0) && (!wideBall)) {
            activePlayer = 1 - activePlayer;
            strikerEnd = 1 - strikerEnd;
        }

        // placeFielders reads the striker's handedness, so it runs after the swap above.
        placeFielders();

        for (int i = 0; i < 2; i++) {
            chasers[i] = -1;
        }

        ballHit = false;

        shotTiming = 0;

        suitedShot = -1;

        shotType = -1;

        batsmanFrame = 54;

        facingBatsman = activePlayer;

        runsRun[0] = 0;
        runsRun[1] = 0;

        runUpFrame = 0;

        keeperCaught = false;
        stumpsHit = false;
        overSummaryQueued = false;

        // Starts negative by the body's offset in duckFrames[1][4], so the duck walks in from
        // beyond the left edge.
        duckX = -duckFrames[1][4];

        stumpsPose = 10;

        stumpsBroken = false;
        bailsMoving = false;

        flatBail = 0;
        bailFlipTicks = 2;

        // The bails start on the batting-end stumps, 25 units either side of the middle at y 2575,
        // at the stump height of 332, and still.
        bails[0][0] = -25;
        bails[1][0] = 25;

        for (int i = 0; i < 2; i++) {
            bails[i][1] = 2575;
            bails[i][2] = 332;
            bails[i][3] = 0;
            bails[i][4] = 0;
            bails[i][5] = 0;
        }

        steering = false;

        shotConnects = false;

        // The facing angle stored by initSprite is computed from ball[0] and ball[1] as they are at
        // this point, before the ball is repositioned below.
        initSprite(batsmen[activePlayer], 100, 2263, 11, 20);
        // The non-striker starts at the far crease, the mirror of the striker's y 2263.
        initSprite(batsmen[1 - activePlayer], -100, -2263, 12, 20);

        // Headings are 8-bit angles: 128 points towards negative y, so the striker faces the
        // bowler, and the non-striker's 0 faces positive y.
        batsmen[activePlayer][19] = 128;
        batsmen[activePlayer][18] = 128;

        batsmen[1 - activePlayer][19] = 0;
        batsmen[1 - activePlayer][18] = 0;

        if ((playerBatting == 1)) {
            if (gameMode == 4) {
                laneIndex = 0;
            } else {
                // When the player bats, the computer bowls from a random lane; in the nets it uses
                // lane 0.
                laneIndex = (FixedMath.random() & 255) % 4;
            }
        }

        // The bowler starts his run-up at y -8960 in the chosen lane; the keeper stands at (-143,
        // 4352) behind the batting-end stumps.
        initSprite(bowler, laneX[laneIndex], -8960, 9, 5);
        initSprite(keeper, -143, 4352, 10, 5);

        placeStumps(stumps[0], 0, 2575, 128, 0);
        placeStumps(stumps[1], 0, -2575, 0, 1);

        // The ball starts in the bowler's hand, 132 units to his left and 15 behind him, at his
        // height: z is 0 + 460 + 128 = 588.
        ballState[0] = bowler[0] - 117 - 15;
        ballState[1] = bowler[1] - 15;
        ballState[2] = bowler[2] + bowler[11] + 128;
        ballState[3] = ballState[0];
        ballState[4] = ballState[1];
        ballState[5] = ballState[2];

        // Phase 64 is a ball not yet bowled; state 4 starts the run-up only in this phase.
        ballState[14] = 64;
        ballState[13] = 0;

        ballState[19] = 0;

        for (int i = 0; i < 15; i++) {
            ballProbe[i] = 0;
        }

        clearEventQueue();

        // After a wicket, code 27 shows the new batsman's card first.
        if ((wicketFell) && (gameMode != 4)) {
            queueEvent(27);
        }

        // In the nets the first ball of each over queues a commentary line chosen by params[9] or
        // params[10].
        if ((gameMode == 4) && (ballsLeftInOver == 6)) {
            cooldownTimer = 30;

            if (playerBatting == 0) {
                CommentaryData.params[2] = 48;
                CommentaryData.params[3] = CommentaryData.params[9];
            } else {
                CommentaryData.params[2] = 49;
                CommentaryData.params[3] = CommentaryData.params[10];
            }

            queueEvent(17);
        }

        // The player's bowling begins with state 0, the lane choice; the computer's bowling begins
        // with state 11. The first code is taken at once.
        if (playerBatting == 0) {
            queueEvent(0);
            onStateChange(pollEvent());
        } else {
            queueEvent(11);
            onStateChange(pollEvent());
        }

        switch (mode) {
            case 0:
                try {
                    // One ball is counted off here, and a wide gives it back.
                    ballsLeftInOver--;

                    if (wideBall) {
                        ballsLeftInOver++;
                        wideBall = false;
                    }

                    // Below 0 the six balls are done. The next over begins, and when the computer
                    // bowls it picks the next bowler and a field to suit him.
                    if (ballsLeftInOver < 0) {
                        if (currentOver == 3) {
                            runsAfterThreeOvers[battingTeam] = teamRuns[battingTeam];
                        }

                        Scheduler.clear();

                        ballsLeftInOver = 5;
                        currentOver++;

                        if ((gameMode != 4) && (playerBatting != 0)) {
                            oversByBowler[currentBowler]++;

                            selectNextBowler();

                            if (isPaceBowler(currentBowler)) {
                                // (r & 255) > 128 holds for 127 of the 256 values, so each field
                                // comes up about half the time.
                                if ((FixedMath.random() & 255) > 128) {
                                    fieldSetting = 0;
                                } else {
                                    fieldSetting = 1;
                                }
                            } else {
                                if ((FixedMath.random() & 255) > 128) {
                                    fieldSetting = 4;
                                } else {
                                    fieldSetting = 3;
                                }
                            }

                            placeFielders();
                        }
                    }

                    // The innings ends when the overs run out, ten wickets are down, or the chase
                    // has passed the target.
                    if ((gameMode != 4) && (
                            (currentOver > totalOvers)
                                    || (countWickets(battingTeam) == 10)
                                    || ((inningsNumber == 1) && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))) {
                        // Innings over.
                        inningsNumber++;

                        clearBallLog(0);
                        clearBallLog(1);

                        for (int i = 0; i < 14; i++) {
                            oversByBowler[i] = 0;
                        }

                        // inningsNumber 2 means both innings are done. Otherwise the sides swap
                        // and the new innings is set up, with the stats, queue, bowler and images
                        // reloaded.
                        if (inningsNumber == 2) {
                            checkGameOver();
                        } else {
                            // playerBatting must flip before startInnings, which derives battingTeam
                            // from it. The image loads below then read the new battingTeam.
                            if (playerBatting == 0) {
                                playerBatting = 1;
                            } else {
                                playerBatting = 0;
                            }

                            if (playerBatting == 1) {
                                loadStats(teamIds[0], teamIds[1]);

                                nextScreen = 14;
                            } else {
                                loadStats(teamIds[1], teamIds[0]);

                                nextScreen = 16;
                            }

                            for (int i = 0; i < 7; i++) {
                                eventQueue[i] = -1;
                            }

                            clearEventQueue();

                            if (playerBatting == 0) {
                                queueEvent(16);
                                queueEvent(0);
                            } else {
                                queueEvent(11);
                            }

                            // Cleared before startInnings, which in gameMode 4 may set it to 4.
                            currentBowler = -1;

                            startInnings();

                            // Formats 4 and up give the side now fielding a made-up innings to
                            // chase.
                            if (matchFormat >= 4) {
                                makeUpInnings(1 - playerBatting);
                            }

                            loadBatsmanImages(teamIds[battingTeam]);
                            loadBowlerImage(teamIds[1 - battingTeam]);
                            loadFielderImages(teamIds[1 - battingTeam]);
                            loadKeeperImage(teamIds[1 - battingTeam]);
                            loadBatsmanRunImages(teamIds[battingTeam]);
                        }

                        // Stage 4 loads with the nextScreen chosen above and then goes to the menu
                        // stage.
                        setStage(4);

                        pausePending = false;

                        reopenScreen = -1;
                    }

                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

            // A new innings: when the player bowls, state 16 opens the match menu at once, then
            // the new batsman's card and the lane choice follow.
            case 1:
                startInnings();

                if ((playerBatting == 0) && (gameMode != 4)) {
                    onStateChange(16);
                    queueEvent(27);
                    queueEvent(0);
                } else {
                    if (gameMode != 4) {
                        queueEvent(27);
                    }
                }

                break;

            default:
                break;
        }

        // Handedness flag 1 puts the striker at x 76 and 0 puts him at -76.
        if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
            batsmanX = 76;
        } else {
            batsmanX = -76;
        }

        ballsFaced[activePlayer]++;

        batFrame = 0;

        wideBall = false;

        CommentaryData.setLevel(gameMode);

        // view stays 3 while this setup runs and returns to 0 only after every branch has
        // finished.
        view = 0;

        System.gc();
    }


    /**
     * Lays out a stumps record. Slots 0 to 5 are the position twice, with no movement; [13] 1
     * marks it as a segment for checkStumpsHit; [16] is its width of 117, [17] its height, [18]
     * its angle. The clear covers slots 0 to 14 only.
     */
    private static void placeStumps(int[] stump, int x, int y, int angle, int end) {
        for (int i = 0; i < 15; i++) {
            stump[i] = 0;
        }

        stump[0] = 0;
        stump[1] = y;
        stump[2] = 0;

        stump[3] = 0;
        stump[4] = y;
        stump[5] = 0;

        stump[11] = 332;
        stump[13] = 1;

        stump[15] = end;
        stump[16] = 117;
        stump[17] = 332;
        stump[18] = angle;
    }


    /**
     * Resets a sprite to stand still at (x, y), with its previous position equal to the current
     * one. [11] is its height of 460, [12] its width of 117, [10] the acceleration and [15] its
     * type; the speed cap [26] is 135, the mode 0 and the facing points at the ball. Slots from 15
     * on are not cleared, so [16], [17] and [27] keep their old values.
     */
    private static void initSprite(int[] sprite, int x, int y, int type, int acceleration) {
        for (int k = 0; k < 15; k++) {
            sprite[k] = 0;
        }

        sprite[12] = 117;
        sprite[11] = 460;

        sprite[0] = x;
        sprite[1] = y;
        sprite[2] = 0;

        sprite[3] = x;
        sprite[4] = y;
        sprite[5] = 0;

        sprite[10] = acceleration;

        sprite[13] = 0;

        int dx = ballState[0] - x;
        int dy = ballState[1] - y;

        sprite[15] = type;
        sprite[19] = FixedMath.atan2(dx, dy);
        sprite[18] = 0;

        sprite[26] = 135;
        sprite[24] = 0;
        sprite[20] = 0;
        sprite[22] = 0;
    }


    /**
     * Returns true once the match is over, and then chooses the result screen, sets inningsNumber
     * to 2 and clears gameActive.
     */
    private static boolean checkGameOver() {
        boolean finished = false;

        // gameMode 4 never ends here. Otherwise the match ends once both innings are counted, on
        // the last legal ball of the final over, when countWickets reaches 10, or when the
        // second-innings side passes the first side's total.
        if ((gameMode != 4) && ((inningsNumber > 1)
                || ((currentOver >= totalOvers) && (ballsLeftInOver <= 0) && !wideBall)
                || (countWickets(battingTeam) == 10)
                || ((inningsNumber == 1) && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))
                && (inningsNumber >= 1)) {
            inningsNumber = 2;

            finished = true;

            gameActive = false;

            // A cup match won by side 0 before round 2 goes to screen 22. Mode 0 shows 18 or 19 by
            // runs alone; other modes use the tie-break below, with 20 for a side 0 win and 21 for
            // side 1.
            if ((gameMode == 1) && (teamRuns[0] > teamRuns[1]) && (cupRound < 2)) {
                cupRoundWon = true;

                nextScreen = 22;
            } else {
                if (gameMode == 0) {
                    if (teamRuns[0] > teamRuns[1]) {
                        nextScreen = 18;
                    } else {
                        nextScreen = 19;
                    }
                } else {
                    // Tie-break order: more runs wins; on equal runs, the team with the higher
                    // countWickets loses; then the higher runsAfterThreeOvers wins; then a
                    // random bit decides. Example: 150 to 150, counts 6 and 6, 20 against 25 after
                    // three overs, gives winner 1.
                    int winner;

                    if (teamRuns[0] <= teamRuns[1]) {
                        if (teamRuns[0] < teamRuns[1]) {
                            winner = 1;
                        } else if ((teamRuns[0] == teamRuns[1])
                                && (countWickets(0) >= countWickets(1))) {
                            if (countWickets(0) > countWickets(1)) {
                                winner = 1;
                            } else if ((countWickets(0) == countWickets(1))
                                    && (runsAfterThreeOvers[0] <= runsAfterThreeOvers[1])) {
                                if (runsAfterThreeOvers[0] < runsAfterThreeOvers[1]) {
                                    winner = 1;
                                } else {
                                    winner = FixedMath.random() & 1;
                                }
                            } else {
                                winner = 0;
                            }
                        } else {
                            winner = 0;
                        }
                    } else {
                        winner = 0;
                    }

                    if (winner == 0) {
                        nextScreen = 20;
                    } else {
                        nextScreen = 21;
                    }

                    if (gameMode == 1) {
                        cupAlive = false;
                    }
                }
            }
        }

        return finished;
    }


    /**
     * Sets up the innings for the side playerBatting makes bat: over count, bowler usage, the
     * scorecard and openers (except in mode 0 and the made-up formats), strike, and the fielding
     * order with the keeper first.
     */
    private static void startInnings() {
        Scheduler.clear();

        ballsLeftInOver = 5;

        setStartingOver();

        for (int i = 0; i < 14; i++) {
            oversByBowler[i] = 0;
        }

        if (playerBatting == 0) {
            battingTeam = 1;
        } else {
            battingTeam = 0;
            // A bowler is picked here only when the computer bowls; with playerBatting 0,
            // currentBowler is left as it is.
            selectNextBowler();
        }

        if ((gameMode != 0) && (matchFormat < 4)) {
            for (int i = 0; i < 11; i++) {
                battingRuns[battingTeam][i] = 0;
            }

            teamRuns[battingTeam] = 0;
            currentBatsmen[0] = battingOrder[battingTeam][0];
            currentBatsmen[1] = battingOrder[battingTeam][1];
        }

        activePlayer = 0;

        ballsFaced[0] = 0;
        ballsFaced[1] = 0;

        wicketFell = false;

        strikerEnd = 0;

        int other = 1 - battingTeam;

        // When the player bats, or in the nets, the fielders are numbered 0 to 10; otherwise they
        // come from the fielding side's batting order.
        if ((playerBatting != 0) || (gameMode == 4)) {
            for (int i = 0; i < 11; i++) {
                fieldingSquad[i] = i;
            }
        } else {
            for (int i = 0; i < 11; i++) {
                fieldingSquad[i] = battingOrder[other][i];
            }
        }

        // The fielding team's keeper comes first, looked up by that team's id.
        fielderPlayers[0] = keeperIds[teamIds[other]];

        // Shuffle the remaining entries without repeats.
        for (int i = 1; i < 11; i++) {
            int player = 0;
            int unique = 0;

            while (unique == 0) {
                // Draws repeat until a number not yet placed comes up. This ends because
                // fieldingSquad holds 11 distinct numbers and only 10 more are needed.
                player = fieldingSquad[(FixedMath.random() & 255) % 11];

                unique = 1;

                for (int k = 0; k < i; k++) {
                    if (player == fielderPlayers[k]) {
                        unique = 0;
                    }
                }
            }
            fielderPlayers[i] = player;
        }

        // In the nets, player 2 always bats first, and the practice drill in params[10] can make
        // player 4 bowl.
        if (gameMode == 4) {
            currentBatsmen[0] = 2;
            selectNextBowler();

            if ((playerBatting == 1) && (CommentaryData.params[10] == 6)) {
                currentBowler = 4;
            }
        }
    }


    /**
     * Mode 2 and the nets start at over 1, mode 0 at the preset's over, and other modes at
     * formatOvers' first column: format 4 starts at over 46 of 50.
     */
    public static void setStartingOver() {
        if ((gameMode == 2) || (gameMode == 4)) {
            currentOver = 1;
        } else if (gameMode == 0) {
            currentOver = scenarioOvers[scenarioIndex][0];
        } else {
            currentOver = formatOvers[matchFormat][0];
        }
    }


    /**
     * queueTail starts at -1 so that the first queueEvent writes to index 0.
     */
    private static void clearEventQueue() {
        // The queue is empty when queueSize is 0. The head and the tail start one slot apart, as
        // after a full cycle.
        queueHead = 0;
        queueTail = -1;
        queueSize = 0;
    }


    /**
     * Appends a code at the next tail slot, wrapping at seven. No more than seven codes may be
     * queued at once, since an eighth takes the oldest slot.
     */
    private static void queueEvent(int code) {
        if (++queueTail == eventQueue.length) {
            queueTail = 0;
        }

        eventQueue[queueTail] = code;

        queueSize++;
    }


    /**
     * Pops the oldest queued code. The head advances even when the queue is empty; in that case 22
     * is returned and the current screenState is stored in emptyQueueState.
     */
    private static int pollEvent() {
        int code = eventQueue[queueHead];

        if (++queueHead == eventQueue.length) {
            queueHead = 0;
        }

        if (--queueSize >= 0) {
            return code;
        } else {
            // paintScreen draws code 22 as a red screen showing the state that found the queue
            // empty.
            emptyQueueState = screenState;
            return 22;
        }
    }


    /**
     * Stops the two chasing fielders; the other fielders keep their modes.
     */
    private static void resetFielderSprites() {
        for (int i = 0; i < 2; i++) {
            if (chasers[i] != -1) {
                setSpriteMode(fielders[chasers[i]], 0);
            }
        }
    }


    private static void resetBatsmanSprites() {
        for (int i = 0; i < 2; i++) {
            setSpriteMode(batsmen[i], 0);
        }
    }


    /**
     * Closes a delivery. It keeps the wagon-wheel record, then queues what follows: the duck, the
     * innings end, the over summary, the dismissed batsman's wagon wheel, the next batsman or the
     * result. Code 12, the next ball, goes last when nothing else ends it.
     */
    private static void endBall(boolean wicketTaken, boolean showSummary) {
        tracingShot = false;

        // A shot's record is kept only if it scored (slot 4 nonzero) and fewer than 100 are
        // stored.
        if ((ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 4] != 0) && (ballLogCount[logBatsman] < 100)) {
            ballLogCount[logBatsman]++;
        }

        // In the nets the end of an over only shows a commentary line.
        if ((gameMode == 4) && (ballsLeftInOver == 0)) {
            cooldownTimer = 30;

            CommentaryData.params[2] = 21;
            CommentaryData.params[3] = 0;

            queueEvent(17);
        } else {
            cooldownTimer = 30;

            // A wicket to a batsman on 0 runs queues the duck walk, 26.
            if ((wicketTaken)
                    && (battingRuns[battingTeam][battingRow(currentBatsmen[outBatsman])]
                    == 0)) {
                queueEvent(26);
            }

            // In modes 1 to 3 an innings that has just ended queues 28, and in the chase 18 too.
            if ((((currentOver >= totalOvers) && (ballsLeftInOver <= 0) && !wideBall)
                    || (countWickets(battingTeam) == 10)
                    || ((inningsNumber == 1)
                    && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))
                    && ((gameMode == 1)
                    || (gameMode == 2)
                    || (gameMode == 3))) {
                queueEvent(28);

                if ((inningsNumber == 1)) {
                    queueEvent(18);
                }
            } else if (showSummary) {
                queueEvent(17);
            }

            // overSummaryQueued makes sure the over-end code 8 goes out only once per delivery
            // setup, even though three branches can queue it.
            if ((ballsLeftInOver <= 0) && (!Scheduler.singleBall)
                    && (!wideBall)
                    && (gameMode != 4)
                    && (!overSummaryQueued)) {
                Scheduler.prepareOver();
                queueEvent(8);

                overSummaryQueued = true;
            }

            // A wicket returns early and never reaches queueEvent(12). Its result code is 29 if the
            // match has finished, otherwise 30.
            if (wicketTaken) {
                if ((Scheduler.singleBall) && (lbwGiven)) {
                    queueEvent(8);

                    if ((ballsLeftInOver <= 0) && (!wideBall)
                            && (gameMode != 4)
                            && (!overSummaryQueued)) {
                        queueEvent(8);

                        overSummaryQueued = true;
                    }
                }

                // The wagon wheel, 20, shows only when the dismissed batsman has recorded shots.
                if (ballLogCount[outBatsman] > 0) {
                    queueEvent(20);
                }

                if (checkGameOver()) {
                    queueEvent(29);
                } else {
                    queueEvent(30);
                }

                wicketFell = true;
                return;
            }

            if ((Scheduler.singleBall) && (lbwGiven)) {
                queueEvent(8);

                if ((ballsLeftInOver <= 0) && (!wideBall)
                        && (gameMode != 4)
                        && (!overSummaryQueued)) {
                    queueEvent(8);

                    overSummaryQueued = true;
                }
            }

            if (checkGameOver()) {
                queueEvent(29);
                return;
            }

            // When the player bowls and an over other than the last ends, 21 reloads the menus
            // with screen 16 before the next over.
            if ((playerBatting == 0) && (ballsLeftInOver <= 0) && !wideBall
                    && (currentOver != totalOvers)
                    && (gameMode != 4)) {
                queueEvent(21);
                return;
            }
        }

        queueEvent(12);
    }


    /**
     * Acts on a state code from the queue or from a direct call. screenState is stored first, so
     * the drawing code shows the new state from the next paint.
     */
    private static void onStateChange(int state) {
        screenState = state;

        // Only states 6, 10, 15 and 23 break out to the scoring block below. Every other handled
        // state returns early, so only those four can mark a field entry and pass true to
        // endBall.
        switch (state) {
            // 6 follows a stumps hit, 10 a catch by a fielder, 15 a take by the keeper and 23 a
            // pad appeal.
            case 6:
            case 10:
            case 23:
                break;

            // 7 is a boundary and 13 a throw that missed the stumps: both end the ball without a
            // wicket.
            case 7:
            case 13:
                resetFielderSprites();
                resetBatsmanSprites();
                endBall(false, false);
                return;

            case 8:
                return;

            // The next tick of state 12 calls setupBall(0).
            case 12:
                view = 3;
                return;

            case 15:
                keeperHasBall = true;
                break;

            // 16 leaves the match for the stage 10 menus.
            case 16:
                setStage(10);
                return;

            case 17:
                CommentaryData.play(2);
                return;

            // 18 ends the first innings with a commentary line chosen by the margin.
            case 18:
                CommentaryData.play(2);
                cooldownTimer = 30;

                // A lead of 10 or more picks a different clip. Equal scores go to the last branch,
                // so a tie plays clip 33 with commentatorPose 1.
                if (teamRuns[0] > teamRuns[1]) {
                    if (teamRuns[0] - teamRuns[1] >= 10) {
                        CommentaryData.params[2] = 36;
                        commentatorPose = 2;
                    } else {
                        CommentaryData.params[2] = 34;
                        commentatorPose = 3;
                    }
                } else if (teamRuns[1] - teamRuns[0] >= 10) {
                    CommentaryData.params[2] = 35;
                    commentatorPose = 0;
                } else {
                    CommentaryData.params[2] = 33;
                    commentatorPose = 1;
                }

                CommentaryData.params[3] = (FixedMath.random() & 0xFF) % 3;
                return;

            case 19:
                {
                    wideBall = true;
                    // With ballsLeftInOver 0 this is ball 5, and each rise in ballsLeftInOver moves
                    // one ball lower. ballsLeftInOver must stay within 0..5 for a valid index.
                    int ball = 6 - ballsLeftInOver - 1;
                    Scheduler.pointCounts[ball] = 0;
                    // The wide is one run to the striker and the side. The over count is left
                    // alone: setupBall gives the ball back through wideBall, and adding to
                    // totalOvers here made a wide lengthen the match by a whole over.
                    battingRuns[battingTeam][battingRow(currentBatsmen[activePlayer])]++;
                    teamRuns[battingTeam]++;
                    return;
                }

            // 21 counts the over against the bowler and reloads with screen 16; the queued 16 and
            // 12 then open the menu and the next ball.
            case 21:
                oversByBowler[currentBowler]++;
                nextScreen = 16;
                setStage(4);
                queueEvent(16);
                queueEvent(12);
                return;

            case 24:
                cooldownTimer = 30;
                return;

            case 25:
                // (r & 15) <= 10 holds for 11 of the 16 values, so an appeal is given about two
                // times in three.
                if ((FixedMath.random() & 0xF) <= 10) {
                    outBatsman = facingBatsman;
                    lbwGiven = true;
                    umpireSignal = 3;
                    cooldownTimer = 30;
                    return;
                }
                lbwGiven = false;
                umpireSignal = 2;
                cooldownTimer = 30;
                return;

            case 27:
                wicketFell = false;
                cooldownTimer = 30;
                return;

            case 28:
                firstFrame = true;
                cooldownTimer = 30;
                return;

            case 29:
                checkGameOver();
                setStage(4);
                pausePending = false;
                reopenScreen = -1;
                return;

            // 30 brings in the first row not yet out who is not already batting, then queues the
            // menu (21) or the next ball (14).
            case 30:
                // bring in the next batter who has not batted yet
                for (int i = 0; i < 11; i++) {
                    if (howOut[battingTeam][i] == 0 && battingOrder[battingTeam][i] != currentBatsmen[0] && battingOrder[battingTeam][i] != currentBatsmen[1]) {
                        currentBatsmen[outBatsman] = battingOrder[battingTeam][i];
                        ballsFaced[outBatsman] = 0;
                        break;
                    }
                }

                if ((playerBatting == 0) && ballsLeftInOver <= 0 && !wideBall
                        && currentOver != totalOvers && gameMode != 4) {
                    queueEvent(21);
                } else {
                    queueEvent(14);
                }
                onStateChange(pollEvent());
                return;

            default:
                return;
        }

        boolean scored = false;

        // On gameMode 4 nothing is marked, so endBall always receives false.
        if (gameMode != 4) {
            switch (screenState) {
                case 6:
                    // A stumps hit is a dismissal when seen from the batting end (view 0, howOut
                    // 1) or while batsman 0 is running (mode 4, moving; howOut 3). In the second
                    // case the half of the pitch the ball is in decides which batsman is out.
                    if (view == 0 || (batsmen[0][24] == 4 && batsmen[0][7] != 0)) {
                        if (view == 0) {
                            outBatsman = facingBatsman;
                        } else {
                            if (ballState[1] > 0) {
                                outBatsman = activePlayer;
                            } else {
                                outBatsman = 1 - activePlayer;
                            }
                        }

                        scored = true;
                        showOutPopup = true;

                        if (battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])] == 0) {
                            AudioPlayer.play(4);
                        } else {
                            AudioPlayer.play(1);
                        }

                        if (view == 0) {
                            howOut[battingTeam][battingRow(currentBatsmen[outBatsman])] = 1;
                        } else {
                            howOut[battingTeam][battingRow(currentBatsmen[outBatsman])] = 3;
                            // Runs completed on this ball (runsThisBall) are taken back, clamped at zero,
                            // both from the batter's tally and from the side total.
                            battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])] -= runsThisBall;

                            if (battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])] < 0) {
                                battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])] = 0;
                            }

                            ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 4] = 0;
                            teamRuns[battingTeam] -= runsThisBall;

                            if (teamRuns[battingTeam] < 0) {
                                teamRuns[battingTeam] = 0;
                            }
                        }

                        // When playerBatting is 0 but view is not 0, the last branch applies (clip
                        // 46).
                        if (playerBatting == 0 && view == 0) {
                            CommentaryData.params[2] = 39;
                            commentatorPose = 2;
                        } else if (playerBatting == 1) {
                            setCommentary();
                        } else {
                            CommentaryData.params[2] = 46;
                            commentatorPose = 2;
                        }

                        CommentaryData.params[3] = (FixedMath.random() & 0xFF) % 3;

                        // Broken stumps are animated only at the batting end, which has positive
                        // y.
                        if (ballState[1] > 0) {
                            stumpsBroken = true;
                            stumpsPose = 0;
                            scatterBails();
                        }
                    }
                    break;

                case 10:
                    outBatsman = facingBatsman;
                    howOut[battingTeam][battingRow(currentBatsmen[outBatsman])] = 2;
                    scored = true;
                    showOutPopup = true;

                    if (playerBatting == 0) {
                        CommentaryData.params[2] = 30;
                        commentatorPose = 2;
                    } else {
                        setCommentary();
                    }

                    CommentaryData.params[3] = (FixedMath.random() & 0xFF) % 3;
                    break;

                // The keeper's take is a dismissal only for a ball hit and not yet bounced (bounce
                // count 2): howOut 2.
                case 15:
                    if (ballState[19] == 2 && ballHit) {
                        keeperCaught = true;
                        outBatsman = facingBatsman;
                        howOut[battingTeam][battingRow(currentBatsmen[outBatsman])] = 2;
                        activeFielder = 0;
                        scored = true;
                        showOutPopup = true;

                        if (playerBatting == 0) {
                            CommentaryData.params[2] = 40;
                            commentatorPose = 2;
                        } else {
                            setCommentary();
                        }

                        CommentaryData.params[3] = (FixedMath.random() & 0xFF) % 3;
                    }
                    break;

                case 23:
                    if (lbwGiven) {
                        outBatsman = facingBatsman;
                        scored = true;
                        showOutPopup = true;
                        howOut[battingTeam][battingRow(currentBatsmen[outBatsman])] = 4;

                        if (playerBatting == 0) {
                            CommentaryData.params[2] = 41;
                            commentatorPose = 2;
                        } else {
                            setCommentary();
                        }

                        CommentaryData.params[3] = (FixedMath.random() & 0xFF) % 3;
                    }

                    // The scheduler runs whether or not lbwGiven was set.
                    Scheduler.singleBall = true;
                    Scheduler.mode = 1;
                    Scheduler.prepareBall();
                    break;

                default:
                    break;
            }
        }

        // Whichever state led here, the chasers and both batsmen stop before the ball closes.
        resetFielderSprites();
        resetBatsmanSprites();
        endBall(scored, scored);
    }


    /**
     * Places the nine fielders at the current layout, mirrored by the striker's hand, each
     * standing still and facing the ball.
     */
    private static void placeFielders() {
        for (int i = 0; i < 9; i++) {
            if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                // Nine fielders take an (x, y) pair each, 18 shorts per delivery, so delivery 2
                // starts at index 36. Values scale by 256/100, so 100 becomes 256. X is mirrored
                // unless the first playerStats flag is 1.
                initSprite(fielders[i], (formations[(fieldSetting * 9 << 1) + (i << 1)] << 8) / 100,
                        (formations[(fieldSetting * 9 << 1) + (i << 1) + 1] << 8) / 100, i, 5);
            } else {
                initSprite(fielders[i], -(formations[(fieldSetting * 9 << 1) + (i << 1)] << 8) / 100,
                        (formations[(fieldSetting * 9 << 1) + (i << 1) + 1] << 8) / 100, i, 5);
            }
        }
    }


    /**
     * Aims a fielder. At a ball in the air (512 or 8192) he runs to a point ahead of it, eight
     * ticks of its movement for the first chaser and sixteen for the second; otherwise he runs at
     * the ball itself.
     */
    private static void chaseBall(int[] sprite) {
        int x, y;

        if (ballState[14] == 512 || ballState[14] == 8192) {
            int i;
            for (i = 0; i < 2; i++) {
                if (fielders[chasers[i]][15] == sprite[15]) {
                    break;
                }
            }

            // With ballVelocityX 4 the first chaser is offset 32 and the second 64. A sprite in
            // neither place leaves the loop with i = 2 and gets three times the step.
            x = ballState[0] + ((ballVelocityX << 3) * (i + 1));
            y = ballState[1] + ((ballVelocityY << 3) * (i + 1));
        } else {
            x = ballState[0];
            y = ballState[1];
        }

        setSpriteTarget(sprite, x, y);

        // setSpriteTarget has just changed the heading. moveSprite only recomputes velocity while
        // speed is below its cap of 186, so dropping the speed by one forces that recompute on the
        // next move.
        if (sprite[9] == 186) {
            sprite[9] = 186 - 1;
        }
    }


    /**
     * Stores a target and the heading towards it, an 8-bit angle from FixedMath.atan2.
     */
    private static void setSpriteTarget(int[] sprite, int x, int y) {

        sprite[16] = x;
        sprite[17] = y;

        sprite[18] = FixedMath.atan2(
            sprite[16] - sprite[0],
            sprite[17] - sprite[1]
        );
    }


    /**
     * Splits a speed along an 8-bit heading: x takes the sine and y the cosine, each product
     * shifted right by 16. Heading 0 moves along positive y only.
     */
    private static void setVelocity(int[] sprite, int speed, int heading) {
        sprite[6] = (sinTable[heading] * (speed)) >> 16;
        sprite[7] = (sinTable[(heading + 64) & 0xFF] * (speed)) >> 16;
    }


    /**
     * Speeds the sprite up by half its acceleration each tick until maxSpeed, recomputing the
     * velocity only below the cap. It then steps the sprite and, within about 90 units of the
     * target (squared distance under 8192), snaps it there and returns true.
     */
    private static boolean moveSprite(int[] sprite, int maxSpeed) {
        if (sprite[9] != maxSpeed) {
            // With acceleration 5, 5 >> 1 adds 2 a tick, so going from 0 to the cap of 186 takes
            // 93 ticks.
            sprite[9] += sprite[10] >> 1;

            if (sprite[9] > maxSpeed) {
                sprite[9] = maxSpeed;
            }

            setVelocity(sprite, sprite[9], sprite[18]);
        }

        sprite[3] = sprite[0];
        sprite[4] = sprite[1];

        sprite[0] += sprite[6];
        sprite[1] += sprite[7];

        int goalX = sprite[16];
        int goalY = sprite[17];

        int currentX = sprite[0];
        int currentY = sprite[1];

        boolean goalReached = false;

        if (((currentX - goalX) * (currentX - goalX)) + ((currentY - goalY) * (currentY - goalY)) < 8192) {
            sprite[0] = sprite[16];
            sprite[1] = sprite[17];

            goalReached = true;
        }

        return goalReached;
    }


    /**
     * Only the wanted heading changes here; turnSprite turns the facing towards it.
     */
    private static void aimSprite(int[] sprite, int x, int y) {
        sprite[18] = FixedMath.atan2(x - sprite[0], y - sprite[1]);
    }


    /**
     * Turns the facing [19] towards [18] by 40 a tick, the short way round. From 10 towards 250
     * the gap the short way is 16: it turns -40 to 226, then (-240 & 255) = 16 <= 40 snaps it to
     * 250.
     */
    private static void turnSprite(int[] sprite) {
        int next = sprite[19] & 0xFF;
        int last = sprite[18] & 0xFF;

        if (next != last) {
            int turnRate = 40;
            int diff = last - next;
            int way = (diff > 0) ? 1 : -1;
            if (diff < -128 || diff > 128) {
                way = -way;
            }

            sprite[19] += way * turnRate;

            if (sprite[19] < 0) {
                sprite[19] += 256;
            } else if (sprite[19] > 255) {
                sprite[19] -= 256;
            }

            // The wanted heading is within one step the way it turns, across 0 and 255 too.
            if ((way * diff & 0xFF) <= turnRate) {
                sprite[19] = last;
            }
        }
    }


    /**
     * Takes the ball when the fielder is within about 417 units (squared distance 174240) and the
     * ball is no higher than 805; the ball then sits on him in phase 2048. A hit ball not yet
     * bounced is a catch (10); otherwise he takes the gathering stance, mode 7.
     */
    private static boolean tryCatchBall(int[] sprite) {
        boolean caught = false;

        int spriteX = sprite[0];
        int spriteY = sprite[1];
        int ballX = ballState[0];
        int ballY = ballState[1];

        if (((spriteX - ballX) * (spriteX - ballX)) + ((spriteY - ballY) * (spriteY - ballY)) <= 174240 && ballState[2] <= 805) {
            ballState[14] = 2048;
            ballState[0] = sprite[0];
            ballState[1] = sprite[1];
            activeFielder = sprite[15] + 1;
            if (ballState[19] == 2) {
                queueEvent(10);
                onStateChange(pollEvent());
            } else {
                setSpriteMode(sprite, 7);
            }

            caught = true;
        }

        return caught;
    }


    /**
     * Switches a sprite to mode action and does that mode's setup: 0 stops it, 4 starts or turns a
     * run, 5 chases, 6 faces the ball, 7 gathers it and 9 throws it. A null sprite is ignored.
     */
    private static void setSpriteMode(int[] sprite, int action) {
        if (sprite == null) {
            return;
        }

        sprite[24] = action;

        switch (action) {
            case 0:
                sprite[9] = 0;
                setVelocity(sprite, 0, sprite[19]);
                break;
            case 4:
                // Mode 4: a batsman leaving his crease is turned back to it at y -2263 or 2263
                // from a standstill. One standing still heads for the other crease, and one
                // already past halfway keeps running.
                if (sprite[1] < 0 && sprite[7] > 0 || sprite[1] > 0 && sprite[7] < 0) {
                    if (sprite[1] < 0) {
                        setSpriteTarget(sprite, sprite[0], -2263);
                    } else {
                        setSpriteTarget(sprite, sprite[0], 2263);
                    }
                    sprite[9] = 0;
                    break;
                }

                if (sprite[7] == 0) {
                    sprite[9] = 0;
                    if (sprite[1] > 0) {
                        setSpriteTarget(sprite, sprite[0], -2263);
                    } else {
                        setSpriteTarget(sprite, sprite[0], 2263);
                    }
                    sprite[9] = 0;
                    sprite[20] = 0;
                }
                break;
            case 5:
                chaseBall(sprite);
                break;
            case 6:
                aimSprite(sprite, ballState[0], ballState[1]);
                break;
            case 7:
                // The other fielders are set to mode 0 directly, keeping their velocity slots.
                // This one holds the ball 15 ticks before throwing.
                for (int i = 0; i < 9; i++) {

                    if (fielders[i][15] == sprite[15]) {
                        continue;
                    }

                    fielders[i][24] = 0;
                }
                sprite[27] = 15;

                // heading / 32 picks one of eight directions; a ball lying on the ground (z 15)
                // uses the pick-up frames.
                int index = sprite[19] / 32;

                if (ballState[2] != 15) {
                    sprite[20] = catchFrames[index] - 1;
                } else {
                    sprite[20] = pickUpFrames[index] - 1;
                }

                // View 2 centres on this fielder, and the ground tiles start at a random offset of
                // up to 31 pixels.
                tileOffsetX = -(FixedMath.random() & 31);
                tileOffsetY = -(FixedMath.random() & 31);

                cameraX = sprite[0];
                cameraY = sprite[1];

                activeFielder = sprite[15] + 1;

                break;
            case 9:
                int[] throwFrames = {122, 112, 137
                        , 132, 142, 147,
                        127, 117};

                // The throw leaves after 5 ticks, towards the stumps in the half where the ball
                // lies.
                sprite[27] = 5;

                if (ballState[1] > 0) {
                    aimSprite(sprite, 0, 2575);
                } else {
                    aimSprite(sprite, 0, -2575);
                }

                sprite[19] = sprite[18] & 0xFF;
                sprite[20] = throwFrames[sprite[19] / 32];
                break;
            default:
                break;
        }
    }


    /**
     * Moves a sprite one tick according to its mode; modes 1 to 3 are the bowler's run-up, release
     * and walk back.
     */
    private static void updateSprite(int[] sprite) {
        int speedY;

        switch (sprite[24]) {
            case 0:
                // Idle sprites other than the two players and bowler keep facing the ball.
                if (sprite != batsmen[0] && sprite != batsmen[1] && sprite != bowler) {
                    aimSprite(sprite, ballState[0], ballState[1]);
                }

                turnSprite(sprite);
                break;
            case 1:
                // The run-up: y speed grows by the acceleration up to the cap [26], and the ball
                // moves with him.
                sprite[7] += sprite[10];

                if (sprite[7] > sprite[26]) {
                    sprite[7] = sprite[26];
                }

                sprite[1] += sprite[7];
                ballState[1] = sprite[1];

                // At y -2887 the ball is released. Its curve is built, sampled into the
                // Scheduler's path for this ball, and state 5 begins.
                if (sprite[1] >= -2887) {
                    setSpriteMode(sprite, 2);

                    int i;
                    int[] point = new int[15];

                    Scheduler.currentBall = i = 6 - ballsLeftInOver - 1;
                    Scheduler.shownBall = i;
                    Scheduler.singleBall = false;

                    // Ball 0 (ballsLeftInOver 5) clears all six pointsInView and its own points first.
                    // Later balls are appended to as they stand.
                    if (i == 0) {
                        for (i = 0; i < 6; i++) {
                            Scheduler.pointsInView[i] = 0;
                            Scheduler.pointCounts[Scheduler.currentBall] = 0;
                        }
                    }

                    // The curve runs from hand to pitch point. The middle points sit a quarter and
                    // three quarters of the way along, plus the delivery's swing in x, at hand
                    // height; the end is on the ground.
                    int originX = pitchPoint[0];
                    int originY = pitchPoint[1];
                    int swing = deliveryTable[deliveryType][0];

                    // control points of the ball's flight curve
                    curveX[0] = ballState[0] >> 2;
                    curveY[0] = ballState[1] >> 2;
                    curveZ[0] = ballState[2] >> 2;
                    curveX[1] = ((((originX + (3 * ballState[0])) >> 2) >> 2) + swing);
                    curveY[1] = (((originY + (3 * ballState[1])) >> 2) >> 2);
                    curveZ[1] = ballState[2] >> 2;
                    curveX[2] = (((((3 * originX) + ballState[0]) >> 2) >> 2) + swing);
                    curveY[2] = (((((3 * originY) + ballState[1]) >> 2) >> 2));
                    curveZ[2] = ballState[2] >> 2;
                    curveX[3] = originX >> 2;
                    curveY[3] = originY >> 2;
                    curveZ[3] = 0;

                    // Speed 32 gives convertSpeed 93622; 93622 * 15 >> 8 = 5485, and 65536 / 5485
                    // gives a step of 11, about 24 ticks to the pitch. Speed 20 gives a step of 6.
                    if ((speedY = (convertSpeed(deliveryTable[deliveryType][1]) * 15) >> 8) != 0) {
                        i = 65536 / speedY;
                    } else {
                        i = 4;
                    }

                    ballState[7] = i;

                    // sample the curve into the current ball's point list
                    for (int step = 0; step < 256; step += ballState[7]) {
                        bezierPoint(point, curveX, curveY, curveZ);

                        int x = point[0];
                        int y = point[1];
                        int z = point[2];

                        if ((i = Scheduler.pointCounts[Scheduler.currentBall] * 3) < (151 * 3) && y <= 3271) {
                            Scheduler.paths[Scheduler.currentBall][i] = x;
                            Scheduler.paths[Scheduler.currentBall][i + 1] = y;
                            Scheduler.paths[Scheduler.currentBall][i + 2] = z;

                            Scheduler.pointCounts[Scheduler.currentBall]++;
                        }

                        point[6] += ballState[7];
                    }

                    int turn = deliveryTable[deliveryType][2];
                    Scheduler.turns[Scheduler.currentBall] = turn;

                    ballState[3] = ballState[0];
                    ballState[4] = ballState[1];
                    ballState[5] = ballState[2];

                    if (bowler[0] < 0) {
                        // strikerEnd must be 0 or 1 here. The sign of bowler x picks which of the
                        // bowler's two counters rises.
                        footmarkCounts[1 - strikerEnd][1]++;
                    } else {
                        footmarkCounts[1 - strikerEnd][0]++;
                    }

                    queueEvent(5);
                    onStateChange(pollEvent());

                    keyState = 0;
                    // The ball's progress starts at 144 of 256, and phase 128 marks a bowled ball
                    // in flight.
                    ballState[6] = 144;
                    ballState[14] = 128;
                }

                break;
            case 2:
                // After the release the bowler slows by his acceleration each tick. Once his
                // forward speed reaches 0 he turns for a spot twice his width behind the stumps, y
                // -2575 - 234, and walks there in mode 3.
                speedY = sprite[7];

                sprite[7] -= sprite[10];

                if (sprite[7] > sprite[26]) {
                    sprite[7] = sprite[26];
                }

                if (speedY > 0 && sprite[7] <= 0) {
                    setSpriteTarget(sprite, 0, -2575 - ((sprite[12] << 1)));

                    sprite[9] = 1;
                    setVelocity(sprite, 0, sprite[18]);
                    setSpriteMode(sprite, 3);
                }

                sprite[0] += sprite[6];
                sprite[1] += sprite[7];

                break;
            case 3:
                turnSprite(sprite);

                if (sprite[1] > -2575 - (sprite[12] << 1)) {
                    moveSprite(sprite, 135);
                }

                if (sprite[1] <= -2575 - (sprite[12] << 1)) {
                    sprite[18] = 0;

                    if (sprite[19] == 0) {
                        setSpriteMode(sprite, 0);
                    }
                }
                break;
            case 4:
                turnSprite(sprite);

                if (sprite[0] != sprite[16] || sprite[1] != sprite[17]) {
                    moveSprite(sprite, 135);

                    // A run counts when the runner heading 0 (towards positive y) crosses y 0 from
                    // below: his previous y [4] is negative and the new one is not. Each crossing
                    // flips the strike and adds a run to the facing batsman, the side, the wagon
                    // wheel and runsThisBall.
                    if (sprite[19] == 0 && sprite[4] < 0 && sprite[1] >= 0) {
                        runsRun[facingBatsman]++;
                        activePlayer = 1 - activePlayer;

                        battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])]++;
                        ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 4]++;

                        runsThisBall++;
                        teamRuns[battingTeam]++;
                    }
                } else {
                    sprite[7] = 0;

                    if (sprite[1] > 0) {
                        sprite[18] = 128;
                        sprite[19] = 128;
                    } else {
                        sprite[18] = 0;
                        sprite[19] = 0;
                    }

                    // With both batsmen stopped and facing their ends, a computer batsman runs
                    // again while the ball is out of range; otherwise this one stands still.
                    if (batsmen[0][7] == 0 && batsmen[1][7] == 0 && sprite[18] == sprite[19]) {
                        if (playerBatting == 0 && isBallOutOfRange()) {
                            setSpriteMode(batsmen[0], 4);
                            moveSprite(batsmen[0], 135);
                            setSpriteMode(batsmen[1], 4);
                            moveSprite(batsmen[1], 135);
                        } else {
                            setSpriteMode(sprite, 0);
                        }
                    }
                }
                break;
            case 5:
                // Each tick the chaser re-aims, turns and moves at up to 186. On reaching his
                // target he takes a ball lying on the ground, or else waits in mode 6.
                chaseBall(sprite);

                turnSprite(sprite);

                if (moveSprite(sprite, 186)) {
                    if (ballState[2] == 15 && tryCatchBall(sprite)) {
                        setSpriteMode(sprite, 7);
                    } else {
                        setSpriteMode(sprite, 6);
                    }
                }
                break;
            case 6:
                turnSprite(sprite);

                // A thrown ball (256) is not taken by a waiting fielder.
                if (ballState[14] != 256) {
                    if (tryCatchBall(sprite)) {
                        // A hit ball caught in the air this way is a dismissal, code 10.
                        if (ballState[14] == 8192) {
                            queueEvent(10);
                            onStateChange(pollEvent());
                        }
                        setSpriteMode(sprite, 7);
                    }
                }
                break;
            case 7:
                if (ballState[14] != 10) {
                    int spx = sprite[0];
                    int spy = sprite[1];

                    // A fielder more than 5120 units from the middle is shown in the close-up,
                    // view 2.
                    if (spx * spx + spy * spy > (5120) * (5120)) {
                        view = 2;
                    }

                    sprite[27]--;

                    if (sprite[27] == 0) {
                        setSpriteMode(sprite, 9);
                    }

                    if (ballState[1] > 0) {
                        aimSprite(sprite, 0, 2575);
                    } else {
                        aimSprite(sprite, 0, -2575);
                    }

                    turnSprite(sprite);
                }
                break;

            case 8:
                // Mode 8 is the computer's swing. Once batFrame reaches 10 and the ball is out of
                // range, both batsmen run.
                if (playerBatting != 0 || batFrame < 10) {
                    break;
                }
                if (!isBallOutOfRange()) {
                    break;
                }
                setSpriteMode(batsmen[activePlayer], 4);
                setSpriteMode(batsmen[1 - activePlayer], 4);
                break;
            case 9:
                // When the hold ends, the ball is thrown from where it is to the stumps at the end
                // of its half, at speed 20.
                sprite[27]--;

                if (sprite[27] == 0) {
                    if (ballState[1] > 0) {
                        launchBall(ballState[0], ballState[1],
                                ballState[2], 7, 20);
                    } else {
                        launchBall(ballState[0], ballState[1],
                                ballState[2], 8, 20);
                    }
                    tracingShot = false;
                    ballState[14] = 256;
                }
                break;
            default:
                break;
        }
    }


    // Advances the animation frame of a sprite according to its current state
    private static void animateSprite(int[] sprite) {

        switch (sprite[24]) {
            case 7: {
                // Every second tick the frame steps on. A catch that started at catchFrames - 1
                // holds at catchFrames + 4, and a pick-up that started at pickUpFrames - 1 holds
                // at pickUpFrames + 4.
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    if (((sprite[20] > 2 + catchFrames[direction] - 1) && (sprite[20] < 5 + catchFrames[direction]))

                            ||

                            ((sprite[20] > 3 + catchFrames[direction] - 1) && (sprite[20] < 5 + catchFrames[direction]))) {
                        sprite[20] += 1;

                        if ((sprite[20] < 5 + catchFrames[direction]) && (sprite[20] < 5 + catchFrames[direction])) {
                            break;
                        }

                        sprite[20] = (4 + catchFrames[direction]);
                        break;
                    }
                    sprite[20] += 1;

                    if (sprite[20] <= 4 + pickUpFrames[direction]) {
                        break;
                    }
                    sprite[20] = (4 + pickUpFrames[direction]);
                }
                break;
            }

            case 6: {
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    // Every second tick a waiting fielder loops two catch frames or three pick-up
                    // frames of his heading.
                    sprite[20] += 1;

                    // The third control point's y, scaled back by four, chooses between the
                    // two-frame set from catchFrames and the three-frame set from pickUpFrames.
                    if (curveY[2] << 2 > 256) {

                        if ((sprite[20] <= 2 + catchFrames[direction] - 1) && (sprite[20] >= catchFrames[direction])) {
                            break;
                        }
                        sprite[20] = catchFrames[direction];
                        break;
                    }

                    if ((sprite[20] <= 3 + pickUpFrames[direction] - 1) && (sprite[20] >= pickUpFrames[direction])) {
                        break;
                    }

                    sprite[20] = pickUpFrames[direction];
                }
                break;
            }

            case 10: {
                // The keeper plays one take frame a tick and holds on the ninth.
                sprite[20] += 1;

                int lastFrame = keeperTakeFrames[0].length - 1;
                if (sprite[20] > lastFrame) {
                    sprite[20] = lastFrame;
                }
                break;
            }

            case 9: {
                int[] baseFrames = {122, 112, 137, 132, 142, 147, 127, 117};
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    sprite[20] += 1;

                    if (sprite[20] > 4 + baseFrames[direction]) {

                        sprite[20] = (4 + baseFrames[direction]);

                        // Reaching the last frame ends the mode: the sprite returns to mode 0 and the
                        // view turns to the top-down map.
                        setSpriteMode(sprite, 0);

                        view = 1;
                        return;
                    }
                }
                break;
            }

            case 0: {

                // Fielders, types below 9, stand in the frame of their heading.
                if (sprite[15] < 9) {
                    int direction = sprite[19] / 32;

                    sprite[20] = standFrames[direction];
                    return;
                }
                // Type 11 is the striker, as setupBall set him; the shuffle runs only in state 4.
                if (((sprite[15] == 11) || (sprite[15] == 11)) && (screenState == 4)) {

                    // While keyState has bit 0x1 or 0x2 set and batsmanX is within bounds,
                    // batsmanFrame cycles through 55..58 and wraps. Side 1 reverses the
                    // direction. With neither bit set it rests at 54.
                    if ((playerBatting == 1) && ((keyState & 0x1) != 0) && (batsmanX > -169)) {

                        if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                            batsmanFrame += 1;

                            if (batsmanFrame > 58) {
                                batsmanFrame = 55;
                                return;
                            }
                            break;
                        }
                        batsmanFrame -= 1;

                        if (batsmanFrame < 55) {
                            batsmanFrame = 58;
                            return;
                        }
                        break;
                    }

                    if ((playerBatting == 1) && ((keyState & 0x2) != 0) && (batsmanX < 168)) {

                        if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                            batsmanFrame -= 1;

                            if (batsmanFrame < 55) {
                                batsmanFrame = 58;
                                return;
                            }
                            break;
                        }
                        batsmanFrame += 1;

                        if (batsmanFrame > 58) {
                            batsmanFrame = 55;
                            return;
                        }
                        break;
                    }

                    batsmanFrame = 54;
                    return;
                }
                break;
            }

            case 11: {
                // Swing frames advance one a tick and hold on the last of 14; the frame drawn
                // comes from row 7 for mode 11 and from the shot's row for mode 8.
                int length = swingFrames[0].length;
                sprite[20] += 1;

                if (sprite[20] == length) {
                    sprite[20] = (length - 1);
                }

                batsmanFrame = swingFrames[7][sprite[20]];
                return;
            }

            case 8: {
                int length = swingFrames[0].length;
                sprite[20] += 1;

                if (sprite[20] == length) {
                    sprite[20] = (length - 1);
                }

                batsmanFrame = swingFrames[shotType][sprite[20]];

                return;
            }

            case 5: {
                // A chaser loops four frames of his heading, stepping every second tick.
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    sprite[20] += 1;

                    if ((sprite[20] <= 4 + chaseFrames[direction] - 1) && (sprite[20] >= chaseFrames[direction])) {
                        break;
                    }
                    sprite[20] = chaseFrames[direction];
                    return;
                }
                break;
            }

            case 4: {
                // Running batsmen loop frames 0 to 3 every second tick; when stopped, frame 5 is
                // used at negative y and 4 otherwise.
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;
                    sprite[20] += 1;
                    if (sprite[20] > 3) {
                        sprite[20] = 0;
                    }
                    if (sprite[7] == 0) {
                        if (sprite[1] < 0) {
                            sprite[20] = 5;
                            return;
                        }
                        sprite[20] = 4;
                        return;
                    }
                }
                break;
            }

            default:
                break;
        }
    }


    // Checks whether the path moved by one object crosses the line of the other one
    private static boolean checkStumpsHit(int[] first, int[] second) {
        int[] mover;
        int[] segment;
        boolean hit = false;
        if (((first[13] != 0) || (second[13] != 0)) && ((first[13] == 0) || (second[13] == 0))) {

            if (first[13] == 0) {
                mover = first;
                segment = second;
            } else {
                mover = second;
                segment = first;
            }

            int prevX = mover[3];
            int prevY = mover[4];
            int moveX = mover[0] - mover[3];
            int moveY = mover[1] - mover[4];

            // The stumps' line runs along their angle, half the width [16] each way from the
            // centre: angle 0 gives a line along x from -58 to 58.
            int halfX = sinTable[0xFF & segment[18] + 64] * (segment[16] >> 1) >> 16;
            int halfY = sinTable[0xFF & segment[18] + 128] * (segment[16] >> 1) >> 16;
            int segmentStartX = segment[0] - halfX;
            int segmentStartY = segment[1] - halfY;

            int segmentDx = halfX << 1;
            int segmentDy = halfY << 1;

            // A move parallel to the stumps, or no move at all, gives a zero denominator, which
            // counts as no hit.
            if ((moveX * segmentDy - segmentDx * moveY == 0) || (segmentDx * moveY - moveX * segmentDy == 0)) {
                return hit;
            }

            int alongSegment = (prevY * moveX + moveY * segmentStartX - prevX * moveY - moveX * segmentStartY << 8) / (moveX * segmentDy - segmentDx * moveY);
            int alongMove = (segmentStartY * segmentDx + segmentDy * prevX - segmentStartX * segmentDy - segmentDx * prevY << 8) / (segmentDx * moveY - moveX * segmentDy);
            if (((alongSegment >= 0) && (alongSegment <= 256) && (alongMove >= 0) && (alongMove <= 256))) {
                if ((ballState[5] <= 332) || (ballState[2] <= 332)) {
                    hit = true;
                    queueEvent(6);

                    onStateChange(pollEvent());

                    stumpsHit = true;

                    // A hit scores through state 6; the stumps are animated only at the batting
                    // end.
                    if (ballState[1] > 0) {
                        stumpsBroken = true;
                        stumpsPose = 0;
                        scatterBails();
                    }
                }
            }
        }
        return hit;

    }


    /**
     * speed * 1609 / 60 / 60 gives a small whole number, 14 for 32, and the result is 20 << 16
     * divided by it. Speeds below 3 give 0.
     */
    private static int convertSpeed(int speed) {
        int converted;
        if ((converted = speed * 1609 / 60 / 60) == 0) {
            return 0;
        }
        return (20 << 16) / converted;
    }


    /**
     * Sends the ball on a new curve from (x, y, z). Shots 0 to 6 fly to a target blended by the
     * striker's skill with random scatter, and start a wagon-wheel record; 7 and 8 are throws to
     * the stumps at y 2575 and -2575. The two nearest fielders are then sent after the ball.
     */
    private static void launchBall(int x, int y, int z, int shotType, int speed) {
        ballState[6] = 0;
        ballState[7] = 0;
        ballState[8] = 0;

        ballState[0] = x;
        ballState[1] = y;
        ballState[2] = z;
        int targetX;
        int targetY;
        int height;
        int lift;

        if (shotType < 7) {
            logBatsman = facingBatsman;
            ballLog[logBatsman][ballLogCount[logBatsman] * 5] = ballState[0];
            ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 1] = ballState[1];
            ballLog[logBatsman][(ballLogCount[logBatsman] * 5 + 2)] = ballState[0];
            ballLog[logBatsman][(ballLogCount[logBatsman] * 5 + 3)] = ballState[1];
            ballLog[logBatsman][(ballLogCount[logBatsman] * 5 + 4)] = 0;
            tracingShot = true;

            // Row 0 plus (row 1 - row 0) / 100 times playerStats[3], then -1536 + (r & 0xC00).
            // That random part is 0, 1024, 2048 or 3072, so the scatter is -1536, -512, 512 or
            // 1536. Shot 1, timing 0, skill 50: -5120 + -71 * 50 = -8670 before scatter.
            targetX = shotTargets[shotType][0][shotTiming][0] + (shotTargets[shotType][1][shotTiming][0] - shotTargets[shotType][0][shotTiming][0]) / 100 * playerStats[currentBatsmen[activePlayer]][3] - 1536 + (FixedMath.random() & 0xC00);

            // A batsman with handedness flag 0 hits to the mirrored side.
            if (playerStats[currentBatsmen[activePlayer]][0] == 0) {
                targetX = -targetX;
            }
            targetY = shotTargets[shotType][0][shotTiming][1] + (shotTargets[shotType][1][shotTiming][1] - shotTargets[shotType][0][shotTiming][1]) / 100 * playerStats[currentBatsmen[activePlayer]][3] - 1536 + (FixedMath.random() & 0xC00);

            height = shotTargets[shotType][0][shotTiming][2] + (shotTargets[shotType][1][shotTiming][2] - shotTargets[shotType][0][shotTiming][2]) / 100 * playerStats[currentBatsmen[activePlayer]][3];

            lift = shotTargets[shotType][0][shotTiming][3] + (shotTargets[shotType][1][shotTiming][3] - shotTargets[shotType][0][shotTiming][3]) / 100 * playerStats[currentBatsmen[activePlayer]][3];

            // A shot timed exactly (0) rises three times higher.
            if (shotTiming == 0) {
                lift *= 3;
            }
        } else {
            targetX = 0;
            targetY = shotType == 7 ? 2575 : -2575;
            height = 25600;
            lift = 200;
        }

        int dx = targetX - ballState[0];
        int dy = targetY - ballState[1];
        // Height 12800 with lift 100 gives 12800 / 170 = 75, doubled to 150, 150 * 15 >> 8 = 8,
        // halved to 4, 4 * 12800 >> 10 = 50, and 50 * 100 >> 8 = 19: the quarter-scale height of
        // both middle points.
        int scaledHeight = height / 170 << 1;

        int factor = 15;
        int peak = scaledHeight * factor >> 8;
        int halfPeak = peak >> 1;
        int rise = halfPeak * height >> 10;

        int controlHeight = rise * lift >> 8;

        // The middle points lie along the line to the target at a quarter and three quarters of
        // distance, and the curve ends on the ground at the target.
        int distance = FixedMath.sqrt(((dx * dx + dy * dy) >> 16));
        int angle = FixedMath.atan2(dx, dy);
        int sin = sinTable[angle];
        int cos = sinTable[(angle + 64 & 0xFF)];
        // A distance under 4 is raised to 4.
        if (distance < 4) {
            distance = 4;
        }

        curveX[0] = (ballState[0] >> 2);
        curveY[0] = (ballState[1] >> 2);
        curveZ[0] = (ballState[2] >> 2);

        curveX[1] = ((ballState[0] >> 2) + (sin * (distance / 4) >> 10));

        curveY[1] = ((ballState[1] >> 2) + (cos * (distance / 4) >> 10));

        curveZ[1] = controlHeight;

        curveX[2] = ((ballState[0] >> 2) + (sin * (3 * distance / 4) >> 10));

        curveY[2] = ((ballState[1] >> 2) + (cos * (3 * distance / 4) >> 10));

        curveZ[2] = controlHeight;

        curveX[3] = (targetX >> 2);
        curveY[3] = (targetY >> 2);
        curveZ[3] = 0;

        int stepRate;
        int step;
        // A shot at speed 40 gets a step of 14, about 19 ticks; a throw at speed 20 gets 6, about
        // 43.
        if ((stepRate = convertSpeed(speed) * 15 >> 8) != 0) {
            step = 65536 / stepRate;
        } else {
            step = 4;
        }
        ballState[7] = step;

        // The phase is 8192 at this point, so setupFielders runs and sends the two nearest
        // fielders.
        ballState[14] = 8192;

        if (ballState[14] != 256) {
            setupFielders();
        }
        steering = false;
    }


    /**
     * Builds the ball's next curve after it touches the ground, or in phase 4096 towards the
     * chosen contact point. The new curve starts at the ball's quarter-scale position, with its
     * middle points a quarter and three quarters of the way to the end.
     */
    private static void setBallMotion(int x, int y, int z, int velocityX, int velocityY, int velocityZ) {
        int arcHeight = 0;
        int steps = 0;

        // bounce off the ground
        if (ballState[2] <= 15) {
            // On the ground the ball is held at z 15. Before the bat it keeps 230/256 of its
            // vertical speed and takes the delivery's turn; after a hit it keeps half.
            ballState[2] = 15;

            if (ballState[19] > 1) {
                velocityZ = -(velocityZ << 7) >> 8;
            } else {
                velocityZ = -(velocityZ * 230) >> 8;
                velocityX += deliveryTable[deliveryType][2] << 8;
            }
        }

        int endX;
        int endY;
        int endZ;
        if (ballState[14] == 4096) {
            int distance;
            // Ticks to reach the contact depth, in 16.16: 1000 units at 20 a tick give 50 << 16.
            // Then scaledDistance is 12800 and steps 50. A y speed under 256 uses the distance
            // alone.
            if (velocityY >> 8 == 0) {
                distance = contactPoints[suitedShot][0][1] - ballState[1] << 16;
            } else {
                distance = (contactPoints[suitedShot][0][1] - ballState[1] << 16) / (velocityY >> 8);
            }

            if (distance < 0) {
                distance = -distance;
            }
            int scaledDistance;
            arcHeight = ((scaledDistance = distance >> 8) >> 1) * velocityZ >> 18;

            if ((steps = scaledDistance >> 8) == 0) {
                steps = 1;
            }
            // The end is the contact point, mirrored by the striker's hand and moved with
            // batsmanX, at quarter scale.
            endX = (contactPoints[suitedShot][0][0] >> 2) + (batsmanX - 76 >> 2);

            if (playerStats[currentBatsmen[activePlayer]][0] == 0) {
                endX = -(contactPoints[suitedShot][0][0] >> 2) + (batsmanX + 76 >> 2);
            }

            endY = contactPoints[suitedShot][0][1] >> 2;
            endZ = contactPoints[suitedShot][0][2] >> 2;
            ballState[6] = 0;
            // The step spreads 256 over steps ticks and is lowered by one when its low five bits
            // are zero: steps 8 gives 32, which becomes 31.
            ballState[7] = 256 / steps;
            if ((ballState[7] & 0x1F) == 0) {
                ballState[7] -= 1;
            }
        } else {
            // A z speed of 20 << 8 = 5120 gives lift (30 << 1) * 15 = 900, steps 3 and arcHeight
            // 450 * 5120 >> 18 = 8.
            int lift = (velocityZ / 170 << 1) * 15;
            arcHeight = (lift >> 1) * velocityZ >> 18;
            steps = lift >> 8;
            // The ball leaves the bounce at the pace it came in at: the arc is drawn over
            // steps + 3 ticks and its ends move at three quarters of its mean pace, so it reaches
            // the speed per tick times four thirds of those ticks, in world units. The root is
            // taken of the unscaled squares: scaling them down by 65536 first left nothing of a
            // speed under 256, and a delivery stopped dead where it pitched.
            int reach = FixedMath.sqrt((velocityX >> 8) * (velocityX >> 8) + (velocityY >> 8) * (velocityY >> 8)) * (steps + 3) * 4 / 3;

            int angle = FixedMath.atan2(velocityX, velocityY);
            int sin = sinTable[angle];
            int cos = sinTable[(angle + 64 & 0xFF)];

            endX = (ballState[0] >> 2) + ((sin >> 2) * reach >> 16);
            endY = (ballState[1] >> 2) + ((cos >> 2) * reach >> 16);
            endZ = 0;
        }

        curveX[0] = (ballState[0] >> 2);
        curveY[0] = (ballState[1] >> 2);
        curveZ[0] = (ballState[2] >> 2);

        curveX[1] = (endX + 3 * (ballState[0] >> 2) >> 2);

        curveY[1] = (endY + 3 * (ballState[1] >> 2) >> 2);

        curveZ[1] = arcHeight;

        curveX[2] = (3 * endX + (ballState[0] >> 2) >> 2);

        curveY[2] = (3 * endY + (ballState[1] >> 2) >> 2);

        curveZ[2] = arcHeight;

        curveX[3] = endX;
        curveY[3] = endY;
        curveZ[3] = endZ;

        ballState[6] = 0;

        // On a bowled ball's first bounce (bounce count 1, phase 128), chooseShot may take over;
        // when it picks a shot it has already rebuilt the curve towards the bat.
        if ((gameMode != 4) || (playerBatting != 0)) {
            if ((ballState[19] == 1) && (ballState[14] == 128)) {
                if (chooseShot()) {
                    return;
                }
            }
        }

        if (ballState[14] != 4096) {

            // A bounce with more than two steps of air keeps flying in phase 512 with step 256 /
            // (steps + 3): steps 3 gives 42. A flatter bounce rolls in phase 1024.
            if (steps > 2) {
                int stepSize;
                if (steps != 0) {
                    stepSize = 256 / (steps + 3);
                } else {
                    stepSize = 4;
                }
                ballState[7] = stepSize;
                ballState[14] = 512;
                return;
            }

            int angle = FixedMath.atan2(velocityX, velocityY);

            // The roll starts at the ball's last per-tick speed: each velocity was shifted left by
            // 8, and this shifts it back, split along its heading.
            int speed = FixedMath.sqrt((velocityX >> 4) * (velocityX >> 4) + (velocityY >> 4) * (velocityY >> 4)) >> 4;

            ballState[6] = (speed * sinTable[angle] >> 16);

            ballState[7] = (speed * sinTable[(angle + 64 & 0xFF)] >> 16);

            ballState[14] = 1024;
        }
    }


    /**
     * Records the bat point and spreads the gap between it and the curve's end over the ticks
     * left, returning true when it will steer. The curve's end must already lie within 256 units
     * of the bat point (squared 65536), unless the ball has not bounced.
     */
    private static boolean steerToBat(int targetX, int targetY, int targetZ) {
        int dx = (curveX[3] << 2) - targetX;
        int dy = (curveY[3] << 2) - targetY;
        int dz = (curveZ[3] << 2) - targetZ;

        if ((dx * dx + dy * dy + dz * dz >= 65536) &&

                (ballState[19] != 0)) {
            return false;
        }

        batTarget[0] = targetX;
        batTarget[1] = targetY;
        batTarget[2] = targetZ;

        if ((ballState[7] != 0) && (ballState[20] != 0)) {
            int stepsLeft;
            // With fewer than one whole step left there is no correction, but the ball is still
            // steered to batTarget at the end.
            if ((stepsLeft = ballState[20] / ballState[7]) == 0) {
                steerStep[2] = (steerStep[1] = steerStep[0] = 0);
            } else {
                steerStep[0] = ((targetX - (curveX[3] << 2)) / stepsLeft);

                steerStep[1] = ((targetY - (curveY[3] << 2)) / stepsLeft);

                steerStep[2] = ((targetZ - (curveZ[3] << 2)) / stepsLeft);
            }
            steering = true;
            shotConnects = true;
            return true;
        }

        return false;
    }


    /**
     * For a swing in progress, checks whether the ball arrives within the bat's window.
     * framesToBall is twice the ticks left; timing is how far the swing has run past its ready
     * frame; the window is timing to timing + 4. For example, frame 7 of shot 0 gives timing 2,
     * and 2 ticks left give framesToBall 4: exactly on time.
     */
    private static boolean tryShot() {
        boolean ready = false;

        int timing = 0;

        int framesToBall = 0;

        if ((ballState[14] != 256) && (ballState[14] != 128) && (ballState[14] !=

                512) && (ballState[14] != 4096) && (ballState[14] != 8192)) {
            return ready;
        }

        // Progress left to the end of the current curve, shared with chooseShot and steerToBat.
        ballState[20] = (256 - ballState[6]);
        if ((ballState[7] != 0) && (ballState[20] != 0)) {
            framesToBall = ballState[20] / ballState[7] << 1;

            if (batsmen[activePlayer][20] >= swingReadyFrames[shotType]) {
                ready = true;

                timing = batsmen[activePlayer][20] - swingReadyFrames[shotType];
            }
        }

        if ((ready) && (framesToBall >= timing) && (framesToBall < timing + 5)) {
            if (framesToBall - timing == 2) {
                shotTiming = 0;
            } else {
                // (1 + r) & 1 is 0 or 1 at random, so only the exact tick guarantees timing 0.
                shotTiming = ((1 + FixedMath.random()) & 0x1);
            }

            // Side 0 mirrors the target's x about batsmanX + 76 instead of batsmanX - 76.
            if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                steerToBat(contactPoints[shotType][shotTiming][0] + (batsmanX - 76), contactPoints[shotType][shotTiming][1], contactPoints[shotType][shotTiming][2]);
            } else {
                steerToBat(-contactPoints[shotType][shotTiming][0] + (batsmanX + 76), contactPoints[shotType][shotTiming][1], contactPoints[shotType][shotTiming][2]);
            }
        }

        return ready;
    }


    // Evaluates the cubic Bezier curve at the progress stored in point[6]
    private static void bezierPoint(int[] point, int[] xs, int[] ys, int[] zs) {

        // The four Bernstein weights are scaled so that they total 4096: at progress 128 the
        // middle weights are 3 * 128^3 >> 12 = 1536 and the end weights 512. The sums shifted
        // right by 10 give four times the control points, undoing their quarter scale.
        int progress = point[6];

        int inverse = 256 - progress;
        int weight0 = inverse * inverse * inverse >> 12;
        int weight1 = 3 * inverse * inverse * progress >> 12;
        int weight2 = 3 * inverse * (progress * progress) >> 12;
        int weight3 = progress * progress * progress >> 12;

        point[0] = ((xs[0] * weight0 + xs[1] * weight1 + xs[2] * weight2 + xs[3] * weight3 >> 10));

        point[1] = ((ys[0] * weight0 + ys[1] * weight1 + ys[2] * weight2 + ys[3] * weight3 >> 10));

        point[2] = ((zs[0] * weight0 + zs[1] * weight1 + zs[2] * weight2 + zs[3] * weight3 >> 10));
    }


   /**
    * Picks the two fielders nearest the ball as chasers and sends them after it in mode 5, unless
    * a chaser is already throwing. Every other fielder not waiting, gathering or throwing stops.
    */
   private static void setupFielders() {
      for (int i = 0; i < 2; i++) {
         chasers[i] = -1;
      }

      // pick the two fielders nearest to the ball
      for (int i = 0; i < 2; i++) {
         int bestSlot = 0;
         // The first best squared distance is 2^27, so a fielder more than about 11585 units away
         // is never picked; if none is nearer, row 0 is used.
         int bestDist = 134217728;

         for (int j = 0; j < 9; j++) {
            int dx = fielders[j][0] - ballState[0];
            int dz = fielders[j][1] - ballState[1];
            if (dx * dx + dz * dz < bestDist) {
               boolean alreadyAssigned = false;

               for (int k = 0; k < 2; k++) {
                  if (chasers[k] == j) {
                     alreadyAssigned = true;
                     break;
                  }
               }

               if (!alreadyAssigned) {
                  bestSlot = j;
                  bestDist = dx * dx + dz * dz;
               }
            }
         }

         chasers[i] = bestSlot;
      }

      for (int i = 0; i < 9; i++) {
         boolean isCurrent = false;

         for (int k = 0; k < 2; k++) {
            if (i == chasers[k]) {
               isCurrent = true;
            }
         }

         if (fielders[i][24] != 6 && fielders[i][24] != 7 && fielders[i][24] != 9) {
            if (isCurrent) {
               if (fielders[chasers[0]][24] != 9 && fielders[chasers[1]][24] != 9) {
                  setSpriteMode(fielders[i], 5);
               }
            } else {
               setSpriteMode(fielders[i], 0);
            }
         }
      }

      // The short wait lets the next state follow on the next tick.
      cooldownTimer = 1;
   }


   /**
    * False while the ball is being thrown; otherwise true when the first chaser stands more than
    * 5775 units from the middle (squared 33350625).
    */
   private static boolean isBallOutOfRange() {
      if (ballState[14] == 256) {
         return false;
      } else {
         int x = fielders[chasers[0]][0];
         int z = fielders[chasers[0]][1];
         return (0 - x) * (0 - x) + (0 - z) * (0 - z) > 33350625;
      }
   }


   /**
    * On a bowled ball's first bounce, decides whether and how the batsman meets it. A ball pitched
    * wide ends with event 19. Otherwise the computer batsman may miss by his skill, and the shot
    * whose contact point lies nearest where the ball crosses its depth, within 128 units, is
    * chosen and the curve is rebuilt towards the bat.
    */
   private static boolean chooseShot() {
      int bestShot = -1;
      int[][] crossings = new int[7][3];
      // A ball more than 156 units to one side, moving in a direction on that side, raises event
      // 19 (a wide) and ends the shot with none chosen.
      if (pitchPoint[0] > 156
              && (deliveryType == 2 || deliveryType == 3 || deliveryType == 5 || deliveryType == 7)
         || pitchPoint[0] < -156
              && (deliveryType == 1 || deliveryType == 4 || deliveryType == 6 || deliveryType == 8)) {
         queueEvent(19);
         onStateChange(pollEvent());
         shotConnects = false;
         return false;
      } else {
         if (gameMode == 4 && playerBatting == 1) {
            // In the nets with playerBatting set, the shot is the drill in params[10] and the path
            // search is skipped, so every crossings entry stays 0.
            bestShot = CommentaryData.params[10];
         } else {
            if (playerBatting == 0) {
               // t is 0 to 99. The batsman connects when t is at most the mean of playerStats[1]
               // and [2]: skills 60 and 80 give about 70 in 100.
               int t = (FixedMath.random() & 255) % 100;
               if (t > (playerStats[currentBatsmen[activePlayer]][2] + playerStats[currentBatsmen[activePlayer]][1]) >> 1) {
                  shotConnects = false;
                  return false;
               }

               shotConnects = true;
            }

            ballProbe[0] = ballState[0];
            ballProbe[1] = ballState[1];
            ballProbe[2] = ballState[2];
            ballProbe[6] = ballState[6];
            // The probe moves one unit of progress per step until it is 256 past the striker's y.
            ballProbe[7] = 1;

            // step the ball along its path and record where it crosses each shot's contact line
            while (ballProbe[1] < batsmen[activePlayer][1] + 256) {
               int last = ballProbe[1];
               ballProbe[6] += ballProbe[7];
               bezierPoint(ballProbe, curveX, curveY, curveZ);

               for (int i = 0; i < 7; i++) {
                  // Records the ball's x, z and parameter at the step where it first crosses each
                  // contact point's depth.
                  if (last < contactPoints[i][1][1] && ballProbe[1] >= contactPoints[i][1][1]) {
                     crossings[i][0] = ballProbe[0];
                     crossings[i][1] = ballProbe[2];
                     crossings[i][2] = ballProbe[6];
                  }
               }
            }

            int bestDistSqr = 1000000000;
            bestShot = -1;

            for (int i = 0; i < 7; i++) {
               int x;
               if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                  // The contact point is mirrored by the handedness flag and shifted 76 units from
                  // batsmanX.
                  x = contactPoints[i][1][0] + (batsmanX - 76);
               } else {
                  x = -contactPoints[i][1][0] + (batsmanX + 76);
               }

               int z = contactPoints[i][1][2];
               int distSqr;
               // A shot is eligible only within 128 units of the crossing point (128 squared is
               // 16384); the nearest eligible one wins.
               if ((distSqr = (x - crossings[i][0]) * (x - crossings[i][0])
                  + (z - crossings[i][1]) * (z - crossings[i][1])) <= 16384
                  && distSqr < bestDistSqr) {
                  crossings[i][0] = -1;
                  bestDistSqr = distSqr;
                  bestShot = i;
               }
            }

            // Shots 0 and 6 are dropped when the ball is more than 50 units past batsmanX on the
            // batter's side.
            if ((bestShot == 6 || bestShot == 0)
                    && (
                    playerStats[currentBatsmen[activePlayer]][0] == 1 && pitchPoint[0] > batsmanX + 50
                       || playerStats[currentBatsmen[activePlayer]][0] == 0 && pitchPoint[0] < batsmanX - 50
                 )
            ) {
               bestShot = -1;
            }
         }

         if (bestShot != -1) {
            if (playerBatting == 0) {
               shotType = bestShot;
            }

            suitedShot = bestShot;
            // The ball has the progress from its crossing point left to cover before the bat.
            ballState[20] = 256 - crossings[bestShot][2];
            ballState[14] = 4096;
            if (ballState[19] > 0 && (playerBatting == 1 || playerBatting == 0 && shotConnects)) {
               // With the ball bounced and the bat to connect, the curve is rebuilt in phase 4096
               // towards the chosen contact point, from the current velocities shifted left by 8.
               setBallMotion(268435455, 268435455, 268435455, ballVelocityX << 8, ballVelocityY << 8, ballVelocityZ << 8);
            }
         }

         if (bestShot != -1) {
            if (playerBatting == 0) {
               swingDelayed = false;
               // ballState[7] is the step per frame and must not be 0. For example, at parameter
               // 100 with step 8 there are 19 frames; with an animation of 5 frames, 14 frames
               // remain and swingDelayed is set.
               if ((swingDelay = (256 - ballState[6]) / ballState[7]) > animFrameCounts[shotType]) {
                  swingDelay -= animFrameCounts[shotType];
                  swingDelayed = true;
               } else {
                  batsmen[activePlayer][20] = animFrameCounts[shotType] - swingDelay;
                  batsmen[activePlayer][24] = 8;
               }
            } else {
               // When the player bats, swingDelay only records the ticks until the ball reaches
               // the bat.
               swingDelay = (256 - ballState[6]) / ballState[7];
            }

            return true;
         } else {
            if (playerBatting == 0 && gameMode != 4) {
               shotConnects = false;
            }

            return false;
         }
      }
   }


   // each team record holds 14 players of 9 bytes
   public static void loadStats(int battingTeamId, int bowlingTeamId) {
      // 1260 bytes are ten teams of 126 bytes, 14 players of 9 bytes each. Team 2, player 3 starts
      // at 2 * 126 + 27 = 279.
      byte[] fileData = FixedMath.readResource("/stats.bin", 1260);

      int i;
      int j;
      for (i = 0; i < 14; i++) {
         for (j = 0; j < 5; j++) {
            playerStats[i][j] = -1;
         }
      }

      for (i = 0; i < 14; i++) {
         for (j = 0; j < 7; j++) {
            bowlerStats[i][j] = -1;
         }
      }

      for (i = 0; i < 14; i++) {
         // The sign of byte 0 is the handedness flag (negative gives 0) and its low seven bits are
         // value 1; bytes 1 to 3 become values 2 to 4.
         if (fileData[battingTeamId * 14 * 9 + i * 9] < 0) {
            playerStats[i][0] = 0;
         } else {
            playerStats[i][0] = 1;
         }

         playerStats[i][1] = fileData[battingTeamId * 14 * 9 + i * 9] & 127;

         for (j = 2; j < 5; j++) {
            playerStats[i][j] = fileData[battingTeamId * 14 * 9 + i * 9 + j - 1] & 255;
         }
      }

      for (i = 0; i < 14; i++) {
         for (j = 0; j < 3; j++) {
            // Bytes 4 to 6 are the bowling values; bytes 7 and 8 each hold two delivery types, low
            // nibble first, filling bowlerStats 3 to 6, where 15 marks an empty slot.
            bowlerStats[i][j] = fileData[bowlingTeamId * 14 * 9 + i * 9 + 4 + j] & 255;
         }

         for (j = 0; j < 2; j++) {
            bowlerStats[i][3 + (j << 1)] = fileData[bowlingTeamId * 14 * 9 + i * 9 + 7 + j] & 15;
            bowlerStats[i][4 + (j << 1)] = fileData[bowlingTeamId * 14 * 9 + i * 9 + 7 + j] >> 4 & 15;
         }
      }
   }


   /**
    * currentBatsmen holds player numbers and the runs and marks are kept by batting-order row: the
    * row that holds the batting side's player.
    */
   private static int battingRow(int player) {
      // The player must be in the batting side's order, since the loop has no other end.
      int row = 0;
      while (battingOrder[battingTeam][row] != player) {
         row++;
      }
      return row;
   }


   /**
    * Counts the nonzero howOut entries, so any dismissal code 1 to 4 counts as one wicket.
    */
   private static int countWickets(int side) {
      int count = 0;

      for (int i = 0; i < 11; i++) {
         if (howOut[side][i] != 0) {
            count++;
         }
      }

      return count;
   }


   /**
    * Picks the dismissal line and pose by the out batsman's runs: up to 10, 11 to 30, 31 to 49,
    * and 50 or more.
    */
   private static void setCommentary() {
      if (battingRuns[battingTeam][battingRow(currentBatsmen[outBatsman])] <= 10) {
         CommentaryData.params[2] = 42;
         commentatorPose = 1;
      } else if (battingRuns[battingTeam][battingRow(currentBatsmen[outBatsman])] <= 30) {
         CommentaryData.params[2] = 43;
         commentatorPose = 3;
      } else if (battingRuns[battingTeam][battingRow(currentBatsmen[outBatsman])] <= 49) {
         CommentaryData.params[2] = 44;
         commentatorPose = 3;
      } else {
         CommentaryData.params[2] = 45;
         commentatorPose = 2;
      }
   }


   /**
    * Returns the row of the (n + 1)th not-out entry of side, or -1 if there is none: n 0 gives the
    * first.
    */
   public static int findFreeSlot(int n, int side) {
      for (int i = 0; i < 11; i++) {
         if (howOut[side][i] == 0 && --n < 0) {
            return i;
         }
      }

      return -1;
   }


   /**
    * Row teamIds[1] lists preferred bowlers, with -1 ending a short list. The first one with a
    * delivery, other than currentBowler and under his over limit, is chosen. At the end of the
    * list the usage counts are cleared and the walk restarts, so the list needs one player other
    * than currentBowler who has a delivery.
    */
   private static void selectNextBowler() {
      int[][] preferredBowlers = new int[][]{
              {10, 8, 5, 9, 7, 13, 11, -1},
              {10, 8, 11, 9, 7, 12, 4, 5},
              {8, 10, 9, 7, 13, 12, 11, -1},
              {6, 8, 13, 11, 9, 7, 1, 10},
              {7, 9, 10, 8, 11, 13, 5, -1},
              {7, 10, 9, 3, 8, 12, 13, -1},
              {9, 10, 6, 8, 11, 12, 5, 13},
              {8, 9, 5, 10, 7, 6, 13, 1},
              {2, 3, 4, 5, 6, 7, 8, 9},
              {0, 2, 3, 5, 6, 7, 8, 10}
           };
      // In the nets player 3 always bowls.
      if (gameMode == 4) {
         currentBowler = 3;
      } else {
         int i = 0;

         int candidate;
         while (true) {
            candidate = preferredBowlers[teamIds[1]][i];
            // A candidate must have at least one skill nibble other than 15, must differ from
            // currentBowler, and must be under its usage limit. The loop ends only when one
            // qualifies.
            if (!((bowlerStats[candidate][3] != 15
                       || bowlerStats[candidate][4] != 15
                       || bowlerStats[candidate][5] != 15
                       || bowlerStats[candidate][6] != 15)
                    && candidate != currentBowler
                    && isBowlerAvailable(candidate))) {
               i++;
               if (i <= preferredBowlers[teamIds[1]].length - 1 && preferredBowlers[teamIds[1]][i] != -1) {
                  continue;
               }

               // end of the list: reset usage counts and start over
               for (int j = 0; j < 14; j++) {
                  oversByBowler[j] = 0;
               }

               i = 0;
               continue;
            }

            currentBowler = candidate;
            break;
         }
      }
   }


   public static boolean isBowlerAvailable(int i) {
      int[] overLimits = new int[]{1, 1, 2, 4, 4, 4};
      int[] matchOvers = new int[]{1, 5, 10, 20, 25, 50};
      int lengths = overLimits.length;
      int length = 0;

      // totalOvers must be one of 1, 5, 10, 20, 25 or 50; for example, 10 gives a limit of 2
      // uses per player.
      while (length < lengths && matchOvers[length] != totalOvers) {
         length++;
      }

      return oversByBowler[i] < overLimits[length];
   }


   /**
    * Invents a finished innings for side. First innings: 150 to 270, or 200 to 320 in formats
    * starting at over 46. Chasing: 20 to 25 below the other side, or 10 to 15 below it. The total
    * is split over rows 0 to j + 1, with row j and row j + 1 not out and at the crease.
    */
   public static void makeUpInnings(int side) {
      for (int i = 0; i < 11; i++) {
         howOut[side][i] = 0;
      }

      if (inningsNumber == 0) {
         if (formatOvers[matchFormat][0] == 46) {
            teamRuns[side] = 200 + (FixedMath.random() & 255) % 121;
         } else {
            teamRuns[side] = 150 + (FixedMath.random() & 255) % 121;
         }
      } else if (formatOvers[matchFormat][0] == 46) {
         teamRuns[side] = teamRuns[1 - side] - 10 - (FixedMath.random() & 255) % 6;
      } else {
         teamRuns[side] = teamRuns[1 - side] - 20 - (FixedMath.random() & 255) % 6;
      }

      // j is 4 to 7; each of rows 0 to j takes its share of what is left, total / (j - k + 2),
      // give or take 10, and a random dismissal code 1 to 4.
      int j = (FixedMath.random() & 3) + 4;
      int totalRuns = teamRuns[side];

      int k;
      for (k = 0; k <= j; k++) {
         int run = totalRuns / (j - k + 2) - 10 + (FixedMath.random() & 255) % 21;
         totalRuns -= run;
         battingRuns[side][k] = run;
         howOut[side][k] = 1 + (FixedMath.random() & 255) % 4;
      }

      // Row j is the last of the loop; it is made not out, and row j + 1 takes the remainder. With
      // j 4 the batsmen at the crease are rows 4 and 5.
      howOut[side][k - 1] = 0;
      battingRuns[side][k] = totalRuns;
      currentBatsmen[0] = k - 1;
      currentBatsmen[1] = k;
   }


   /**
    * True when any of the four delivery types is 0, 1 or 2; empty slots (15) never match.
    */
   private static boolean isPaceBowler(int i) {
      boolean found = false;

      for (int j = 0; j < 4; j++) {
         if (bowlerStats[i][3 + j] == 0 || bowlerStats[i][3 + j] == 1 || bowlerStats[i][3 + j] == 2) {
            found = true;
            break;
         }
      }

      return found;
   }


   /**
    * Releases the old sheets and collects garbage before loading, so the old and new images are
    * not held at once; three sheets share the team's palette.
    */
   private static void loadBatsmanImages(int i) {
      if (batsmanImages != null) {
         batsmanImages[0] = null;
         batsmanImages[1] = null;
      }

      batsmanImages = null;
      System.gc();
      batsmanImages = new Image[3];
      batsmanImages[0] = loadPalettedImage("/batsman0_mb.png", 17829, "/batsmanpal.bin", 1008, i);
      batsmanImages[1] = loadPalettedImage("/batsman1_mb.png", 19371, "/batsmanpal.bin", 1008, i);
      batsmanImages[2] = loadPalettedImage("/batsman2_mb.png", 12277, "/batsmanpal.bin", 1008, i);
   }


   private static void loadKeeperImage(int i) {
      if (keeperImages != null) {
         keeperImages[0] = null;
      }

      keeperImages = null;
      System.gc();
      keeperImages = new Image[1];
      keeperImages[0] = loadPalettedImage("/keeper.png", 12947, "/batsmanpal.bin", 1008, i);
   }


   private static void loadBowlerImage(int i) {
      bowlerImage = null;
      System.gc();
      bowlerImage = loadPalettedImage("/bowler.png", 7149, "/bowlerpal.bin", 1008, i);
   }


   private static void loadBatsmanRunImages(int i) {
      if (batsmanRunImages != null) {
         batsmanRunImages[0] = null;
         batsmanRunImages = null;
         System.gc();
      }

      batsmanRunImages = new Image[1];
      batsmanRunImages[0] = loadPalettedImage("/batsmanrun.png", 822, "/batsmanpal.bin", 1008, i);
   }


   private static void loadFielderImages(int i) {
      if (fielderImages != null) {
         fielderImages[0] = null;
         fielderImages = null;
         System.gc();
      }

      fielderImages = new Image[1];
      fielderImages[0] = loadPalettedImage("/fielder0.png", 20204, "/batsmanpal.bin", 1008, i);
   }


   /**
    * Reads the palette and the image bytes and builds the image with palette number index; on an
    * exception it prints the error and returns null.
    */
   private static Image loadPalettedImage(String imgFile, int fileSize, String paletteFile, int paletteSize, int index) {
      Image img = null;
      System.gc();

      try {
         byte[] buffer = FixedMath.readResource(paletteFile, paletteSize);
         img = FixedMath.makePalettedImage(FixedMath.readResource(imgFile, fileSize), buffer, fileSize, index);
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("loadPalImage: e = ").append(e).toString());
      }

      System.gc();
      return img;
   }


    /**
     * Draws the match by screenState and view: state 8 the over summary, 20 the wagon wheel and 22
     * the empty-queue screen; otherwise view 0 the batting-end view, 1 the map and 2 the fielder
     * close-up.
     */
    private static void paintScreen(Graphics graphics) {
        // view 3 suppresses all painting, menus included.
        if (view == 3) return;

        if (screenState == 8) {
            // Over summary: this over's ball paths, or the one ball after an LBW given out
            int[] itemColors = { 0xFF3311, 0x097DFF, 0xFF21E8, 0xFEA72A, 0x8D0750, 0x57FBE2 };
            int[] topLine = { -59, 282, 0, 58, 282, 0 };
            int[] bottomLine = { -59, 321, 0, 58, 321, 0 };
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(overheadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            Scheduler.drawShape(graphics, Scheduler.pitchShape, 0, 0);
            Scheduler.drawShape(graphics, Scheduler.stumpShape, -6, 321);
            Scheduler.drawShape(graphics, Scheduler.stumpShape, 0, 321);
            Scheduler.drawShape(graphics, Scheduler.stumpShape, 6, 321);
            Scheduler.drawLines(graphics, topLine, 1, 0xFFFFFF, 0);
            Scheduler.drawLines(graphics, bottomLine, 1, 0xFFFFFF, 0);
            // After an LBW given out only that ball's path is drawn; otherwise every ball of the
            // over so far, 0 to currentBall, each in its ball's colour.
            if (Scheduler.singleBall) {
                Scheduler.drawLines(graphics, Scheduler.paths[Scheduler.shownBall], Scheduler.pointCounts[Scheduler.shownBall] - 2, itemColors[Scheduler.shownBall], 1);
                Scheduler.drawLines(graphics, Scheduler.paths[Scheduler.shownBall], Scheduler.pointCounts[Scheduler.shownBall] - 2, itemColors[Scheduler.shownBall], 0);
            } else {
                for (int item = 0; item <= Scheduler.currentBall; item++)
                    Scheduler.drawLines(graphics, Scheduler.paths[item], Scheduler.pointCounts[item] - 2, itemColors[item], 1);
                for (int item = 0; item <= Scheduler.currentBall; item++)
                    Scheduler.drawLines(graphics, Scheduler.paths[item], Scheduler.pointCounts[item] - 2, itemColors[item], 0);
            }
        } else if (screenState == 20) {
            // The colour index is the runs the shot scored, 0 to 6.
            int[] lineColors = { 0x000000, 0xFFFFFF, 0xFF00FF, 0xFFFF00, 0x0000FF, 0x00FFFF, 0xFF0000 };

            // This must be set before the worldToScreen calls below, because that method picks its
            // top-down projection from view == 1. It stays set after this screen.
            view = 1;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(overheadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(isoPitchImage, 120, 110, Graphics.HCENTER | Graphics.VCENTER);
            // Each line takes 5 ints in ballLog: x1, y1, x2, y2, and a colour index into
            // lineColors (0-6). A slot holds at most 100 lines.
            for (int line = 0; line < ballLogCount[outBatsman]; line++) {
                graphics.setColor(lineColors[ballLog[outBatsman][(line * 5) + 4]]);
                int[] start = worldToScreen(ballLog[outBatsman][line * 5], ballLog[outBatsman][(line * 5) + 1], 0);
                int[] end = worldToScreen(ballLog[outBatsman][(line * 5) + 2], ballLog[outBatsman][(line * 5) + 3], 0);
                graphics.drawLine(start[0], start[1], end[0], end[1]);
            }
            // The legend width comes from the widest of six labels plus a box and a gap.
            int maxWidth = 0;
            for (int entry = 0; entry < 6; entry++) {
                int length = CommentaryData.lookup(CommentaryData.textBuffer, 0, 51, entry);
                int width;
                if ((width = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, length)) > maxWidth)
                    maxWidth = width;
            }
            int legendWidth = maxWidth + (CommentaryData.textHeight() + 4);
            int rowY = 320 - sidePitchImage.getHeight();
            // Legend: two colour boxes with labels per row
            for (int entry = 0; entry < 6; entry += 2) {
                if (entry != 4) {
                    int boxX = 120 - legendWidth - 6;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(boxX - 1, rowY - 1, CommentaryData.textHeight() + 2, CommentaryData.textHeight() + 2);
                    graphics.setColor(lineColors[entry + 1]);
                    graphics.fillRect(boxX, rowY, CommentaryData.textHeight(), CommentaryData.textHeight());
                    int textX = boxX + (CommentaryData.textHeight() + 4);
                    int length = CommentaryData.lookup(CommentaryData.textBuffer, 0, 51, entry);
                    CommentaryData.drawText(textX, rowY, 1, CommentaryData.textBuffer, 0, length, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(125, rowY - 1, CommentaryData.textHeight() + 2, CommentaryData.textHeight() + 2);
                graphics.setColor(lineColors[entry + 1 + 1]);
                graphics.fillRect(126, rowY, CommentaryData.textHeight(), CommentaryData.textHeight());
                int textX = 126 + (CommentaryData.textHeight() + 4);
                int length = CommentaryData.lookup(CommentaryData.textBuffer, 0, 51, entry + 1);
                CommentaryData.drawText(textX, rowY, 1, CommentaryData.textBuffer, 0, length, 0, Graphics.TOP | Graphics.LEFT);
                rowY += CommentaryData.textHeight() + 4;
            }
        } else if (screenState == 22) {
            // Texts 22 and 23 are centred, then the state that found the queue empty is printed as
            // one or two digits.
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(200, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            int length = CommentaryData.lookup(CommentaryData.textBuffer, 0, 22, 0);
            int textX = 120 - (CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, length) >> 1);
            CommentaryData.drawText(textX, 160, 1, CommentaryData.textBuffer, 0, length, 0, Graphics.TOP | Graphics.LEFT);
            int textY = 160 + (CommentaryData.textHeight() << 1);
            length = CommentaryData.lookup(CommentaryData.textBuffer, 0, 23, 0);
            CommentaryData.drawText(120 - (CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, length) >> 1), textY, 1, CommentaryData.textBuffer, 0, length, 0, Graphics.TOP | Graphics.LEFT);
            textY += CommentaryData.textHeight() << 1;
            int digits;
            if (emptyQueueState < 10) {
                digits = 1;
            } else {
                digits = 2;
            }
            CommentaryData.fillDigits(emptyQueueState, digits, 0);
            CommentaryData.drawText(120, textY, 1, CommentaryData.digitBuffer, 0, digits, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            if (view == 0) {
                boolean markersDrawn = false;
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(pitchImage, 0, 160, Graphics.VCENTER | Graphics.LEFT);
                for (int mark = 0; mark < 2; mark++) {
                    // A footmark appears after 5 deliveries and darkens in three stages: frame
                    // record 12 below 12, 6 below 18, then 0.
                    if (footmarkCounts[strikerEnd][mark] > 5) {
                        int frame;
                        if (footmarkCounts[strikerEnd][mark] < 12) {
                            frame = 12;
                        } else if (footmarkCounts[strikerEnd][mark] < 18) {
                            frame = 6;
                        } else {
                            frame = 0;
                        }
                        int[] screen;
                        // Rows are (strikerEnd << 1) + mark, so end 0 uses footmarkSpots rows 0-1 and
                        // end 1 uses rows 2-3.
                        int markX = (screen = project(footmarkSpots[(strikerEnd << 1) + mark][0], footmarkSpots[(strikerEnd << 1) + mark][1], 0))[0] - (footmarksSpriteData[frame] >> 1);
                        int markY = screen[1] - (footmarksSpriteData[frame + 1] >> 1);
                        graphics.setClip(markX, markY, footmarksSpriteData[frame], footmarksSpriteData[frame + 1]);
                        graphics.drawImage(footmarksImage, markX - footmarksSpriteData[frame + 2], markY - footmarksSpriteData[frame + 3], Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (gameMode == 4) {
                    graphics.drawImage(netsImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // Drawing runs back to front by ball y: the ball goes before the keeper beyond y
                // 4352, before the stumps beyond 2575, before the batsman beyond 2263, and last
                // otherwise. markersDrawn keeps it to one draw.
                if (ballState[1] > 4352) {
                    drawBall(graphics);
                    markersDrawn = true;
                }
                if (gameMode != 4) {
                    int bowlerFrame;
                    // The keeper stands in frame 40 until his take begins, mode 10.
                    if (keeper[24] == 10) {
                        bowlerFrame = keeperTakeFrames[keeperRow][keeper[20]];
                    } else {
                        bowlerFrame = 40;
                    }
                    FixedMath.drawSprite(graphics, keeperImages, keeperFrames, bowlerFrame, keeperScreen[0], keeperScreen[1]);
                }
                if (ballState[1] > 2575 && !markersDrawn) {
                    drawBall(graphics);
                    markersDrawn = true;
                }

                if (stumpsBroken) {
                    // While the bails move, flatBail flips every third frame, so they alternate
                    // between flat 4x1 and upright 1x4 strokes. Once they settle, both are drawn
                    // flat.
                    if (++bailFlipTicks > 2) {
                        bailFlipTicks = 0;
                        if (bailsMoving) {
                            flatBail = 1 - flatBail;
                        } else {
                            flatBail = 0;
                        }
                    }
                    // Bails fly off with gravity and bounce until they settle
                    for (int bail = 0; bail < 2; bail++) {
                        // Gravity takes 17 from the vertical speed each paint. A bail that reaches
                        // the ground keeps 3/8 of its vertical speed and 3/4 of its horizontal
                        // speed.
                        bails[bail][0] += bails[bail][3];
                        bails[bail][1] += bails[bail][4];
                        bails[bail][2] += bails[bail][5];
                        bails[bail][5] -= 17;
                        if (bails[bail][2] < 0) {
                            bails[bail][5] = -(bails[bail][5] * 3 >> 3);
                            bails[bail][3] = 3 * bails[bail][3] >> 2;
                            bails[bail][4] = 3 * bails[bail][4] >> 2;
                            bails[bail][2] = 0;
                        }
                        // A bail with vertical speed within 20 and height no more than 25 stops,
                        // and bailsMoving is cleared.
                        if (bails[bail][5] >= -20
                          && bails[bail][5] <= 20) {
                            if (bails[bail][2] <= 25) {
                                bails[bail][5] = 0;
                                bails[bail][3] = 0;
                                bails[bail][4] = 0;
                                bails[bail][2] = 0;
                                bailsMoving = false;
                            }
                        }
                    }
                    if (++stumpsPoseTicks > 2) {
                        stumpsPoseTicks = 0;
                        if (++stumpsPose > 5) {
                            stumpsPose = 5;
                        }
                    }
                } else {
                    stumpsPose = 10;
                }
                // Six rows of three wicket parts, one row for each pose from 0 to 5; record 10 is
                // the whole stumps.
                int[] poseFrames = { 0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4 };

                if (stumpsBroken) {
                    graphics.setClip(0, 0, 240, 320);
                    for (int bail = 0; bail < 2; bail++) {
                        if (bailsMoving) {
                            graphics.setGrayScale(0);
                            int[] shadow = project(bails[bail][0] - 2, bails[bail][1], 0);
                            if (flatBail == bail) {
                                graphics.fillRect((shadow[0]), (shadow[1]), 4, 1);
                            } else {
                                graphics.fillRect((shadow[0] + 2), (shadow[1]), 1, 1);
                            }
                        }
                        graphics.setColor(212, 205, 97);
                        int[] bailScreen = project(bails[bail][0] - 2, bails[bail][1], bails[bail][2]);
                        if (flatBail == bail || !bailsMoving) {
                            graphics.fillRect((bailScreen[0]), (bailScreen[1]), 4, 1);
                        } else {
                            graphics.fillRect((bailScreen[0] + 2), (bailScreen[1] - 2), 1, 4);
                        }
                    }
                }
                for (int part = 0; part < 3; part++) {
                    int frame;
                    if (!stumpsBroken) {
                        frame = 10 * 6;
                    } else {
                        // stumpsPose must be 0..5 while stumpsBroken, since it picks one of the six
                        // 3-part rows in poseFrames. The value 10 set when idle is never used as
                        // an index, because the idle path uses record 10 directly.
                        frame = poseFrames[stumpsPose * 3 + part] * 6;
                    }
                    // wicketsFrames records are 6 bytes: clip width and height, sheet offset, and
                    // anchor.
                    int partX = (120 - wicketsFrames[frame + 4]);
                    int partY = (stumpsScreenY - wicketsFrames[frame + 5]);
                    graphics.setClip(partX, partY, wicketsFrames[frame], wicketsFrames[frame + 1]);
                    graphics.drawImage(wicketsImage, partX - wicketsFrames[frame + 2], partY - wicketsFrames[frame + 3], Graphics.TOP | Graphics.LEFT);
                }

                if (ballState[1] > 2263 && !markersDrawn) {
                    drawBall(graphics);
                    markersDrawn = true;
                }

                if (gameMode != 4 || playerBatting != 0) {
                    int frame;
                    // Frames from 74 on hold the mirrored batsman.
                    if (playerStats[currentBatsmen[activePlayer]][0] == 1) {
                        frame = batsmanFrame;
                    } else {
                        frame = batsmanFrame + 74;
                    }
                    int[] batsmanScreen = project(batsmanX, 2263, 0);
                    FixedMath.drawSprite(graphics, batsmanImages, batsmanSpriteData, frame, batsmanScreen[0], batsmanScreen[1]);
                }

                graphics.setClip(0, 0, 240, 320);
                // The shadow stays drawn until the ball passes a y limit. That limit moves back 40
                // units per step of playerStats[...][2]; with 0 it is -2887.
                int shadowLimit = -2887 - playerStats[currentBatsmen[activePlayer]][2] * 40;
                if ((ballState[1] > shadowLimit || playerBatting == 0) && (screenState == 2 || screenState == 3 || screenState == 4)) {
                    // This is a 16.16 scale falling linearly to zero at y 3000. y 0 gives 0x10000,
                    // a 16x8 ellipse; y 1500 gives 0x8000, an 8x4 ellipse. The shift overflows
                    // once |pitchPoint[1]| reaches 32768.
                    int scale = 0x10000 - ((pitchPoint[1] << 16) / 3000);
                    int[] shadowScreen = project(pitchPoint[0], pitchPoint[1], 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setGrayScale(0);
                    graphics.fillArc((shadowScreen[0]) - ((scale << 3) >> 16) -1, (shadowScreen[1]) - ((scale << 2) >> 16) -1,
                            ((scale << 4) >> 16) +2, ((scale << 3) >> 16) +2, 0, 360);
                    graphics.setColor(255, 0, 0);
                    graphics.fillArc((shadowScreen[0]) - ((scale << 3) >> 16), (shadowScreen[1]) - ((scale << 2) >> 16),
                            (scale << 4) >> 16, (scale << 3) >> 16, 0, 360);
                }
                if (!markersDrawn)
                    drawBall(graphics);

                // The run-up panel shows while the bowler approaches, states 2 to 5; it does not
                // advance on stage 9.
                if ((screenState == 2 || screenState == 3 || screenState == 4 || screenState == 5) && runUpFrame < 15) {
                    if (stage != 9 && ++runUpTicks > 2) {
                        runUpTicks = 0;
                        runUpFrame++;
                        // Once bowler[1] passes -4935, the bar animation loops frames 4 to 7
                        // instead of running on to 15, where it stops being drawn.
                        if (bowler[1] < -4935 && runUpFrame > 7) {
                            runUpFrame = 4;
                        }
                    }
                    int panelX;
                    // The panel is on the left for lanes 0 and 1 and on the right for lanes 2 and
                    // 3.
                    if (laneIndex != 2 && laneIndex != 3) {
                        panelX = 0;
                    } else {
                        panelX = 240 - (22 + bowlerFrames[0]);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setGrayScale(0);
                    graphics.fillRect(panelX, 254, 22 + bowlerFrames[0], 66);
                    graphics.setColor(78, 141, 18);
                    graphics.fillRect(panelX + 1, 255, 9 + bowlerFrames[0], 64);
                    int frame = runUpFrame * 6;
                    graphics.setClip((panelX + 12 - (bowlerFrames[frame + 4] & 0xff)), ((320 - (bowlerFrames[frame + 5] & 0xff)) - 7), (bowlerFrames[frame] & 0xff), (bowlerFrames[frame + 1] & 0xff));
                    graphics.drawImage(bowlerImage, (panelX + 12 - (bowlerFrames[frame + 2] & 0xff) - (bowlerFrames[frame + 4] & 0xff)), (313 - (bowlerFrames[frame + 3] & 0xff) - (bowlerFrames[frame + 5] & 0xff)), Graphics.TOP | Graphics.LEFT);
                    // The fill grows 1 px per 97 units past -2887. bowler[1] -4439 gives 16 px,
                    // and -9095 gives the full 64 px.
                    int fillHeight = ((bowler[1] + 2887) / -97);
                    int[][] gradient = { {0x00, 0x80, 0x00}, {0x1E, 0x87, 0x00}, {0x3D, 0x8E, 0x00}, {0x5B, 0x95, 0x00},
                      {0x7A, 0x9C, 0x00}, {0x99, 0xA3, 0x00}, {0xB7, 0xAA, 0x00}, {0xD6, 0xB1, 0x00},
                      {0xF5, 0xB9, 0x00}, {0xF3, 0x9F, 0x00}, {0xF1, 0x85, 0x00}, {0xEF, 0x6A, 0x00},
                      {0xED, 0x50, 0x00}, {0xEB, 0x35, 0x00}, {0xE9, 0x1B, 0x00}, {0xDC, 0x00, 0x00}};
                    // The clip shows the sixteen 4-pixel bands from the bottom up to fillHeight.
                    graphics.setClip(0, 319 - fillHeight, 240, fillHeight);
                    for (int band = 0; band < 16; band++) {
                        graphics.setColor(gradient[band][0], gradient[band][1], gradient[band][2]);
                        graphics.fillRect(panelX + bowlerFrames[0] + 10 + 1, 255 + (band << 2), 10, 4);
                    }
                }

                int[] ballScreen = project(ballState[0], ballState[1], ballState[2]);
                // A ball projected outside 240x320, including the {-10, -10} behind-camera result,
                // ends this view. In the nets and in state 23 the turn is scored once
                // batFrame reaches 10; otherwise the top-down view takes over.
                if (ballHit && screenState != 15 && (ballScreen[0] < 0 || ballScreen[0] > 240 || ballScreen[1] < 0 || ballScreen[1] > 320)) {
                    if ((gameMode == 4 && playerBatting == 1) || screenState == 23) {
                        if (batFrame == 10) {
                            endBall(false, false);
                            onStateChange(pollEvent());
                        }
                    } else {
                        view = 1;
                    }
                }
            } else if (view == 1) {
                // Top-down field view
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(overheadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(isoPitchImage, 120, 110, Graphics.HCENTER | Graphics.VCENTER);
                if (!stumpsHit) {
                    int[] ballShadow = worldToScreen(ballState[0], ballState[1], 0);
                    graphics.setGrayScale(0);
                    graphics.fillRect(ballShadow[0] - 1, ballShadow[1] - 1, 2, 2);
                }
                graphics.setColor(0, 0, 200);
                int[] point = worldToScreen(bowler[0], bowler[1], 0);
                graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                point = worldToScreen(keeper[0], keeper[1], 0);
                graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                for (int fielder = 0; fielder < 9; fielder++) {
                    point = worldToScreen(fielders[fielder][0], fielders[fielder][1], 0);
                    graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                }
                graphics.setColor(255, 255, 0);
                for (int player = 0; player < 2; player++) {
                    int[] playerScreen = worldToScreen(batsmen[player][0], batsmen[player][1], 0);
                    graphics.fillRect(playerScreen[0] - 1, playerScreen[1] - 1, 2, 2);
                }
                if (!stumpsHit) {
                    int[] ballScreen = worldToScreen(ballState[0], ballState[1], ballState[2]);
                    graphics.setGrayScale(255);
                    graphics.fillRect(ballScreen[0] - 1, ballScreen[1] - 1, 2, 2);
                }
                drawRunners(graphics);

            } else {

                graphics.setClip(0, 0, 240, 320);
                // Columns are 97 apart and rows 138; every other column shifts up by 69 so the
                // tiles interlock.
                int tileX = tileOffsetX;
                int tileY = tileOffsetY;
                int column = 0;
                // Staggered isometric ground tiles
                while (tileX < 240) {
                    for (; tileY < 220; tileY += 138)
                        graphics.drawImage(isoTileImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                    tileX += 97;
                    if (column % 2 == 0) {
                        tileY = tileOffsetY - 69;
                    } else {
                        tileY = tileOffsetY;
                    }
                    column++;
                }
                for (int fielder = 0; fielder < 9; fielder++) {
                    int[] fielderScreen = worldToScreen(fielders[fielder][0], fielders[fielder][1], 0);
                    // Fielder sprites are drawn 50 pixels up and left of their point, and only
                    // when near the screen, between -40 and 280 across and -40 and 360 down.
                    fielderScreen[0] -= 50;
                    fielderScreen[1] -= 50;
                    if (fielderScreen[0] > -40 && fielderScreen[0] < 280 && fielderScreen[1] > -40 && fielderScreen[1] < 360) {
                        FixedMath.drawSprite(graphics, fielderImages, fielderFrames, fielders[fielder][20], fielderScreen[0], fielderScreen[1]);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                // -1 marks no chaser. The ball is also hidden while that chaser's [24] is 7.
                if (chasers[0] != -1 && fielders[chasers[0]][24] != 7) {
                    int[] ballShadow = worldToScreen(ballState[0], ballState[1], 0);
                    graphics.setGrayScale(0);
                    graphics.fillRect(ballShadow[0] - 1, ballShadow[1] - 1, 2, 2);
                    int[] ballScreen = worldToScreen(ballState[0], ballState[1], ballState[2]);
                    graphics.setGrayScale(0xff);
                    graphics.fillRect(ballScreen[0] - 1, ballScreen[1] - 1, 2, 2);
                }
                drawRunners(graphics);
            }
        }

    }


    // Perspective projection from the batting-end camera; {-10, -10} when behind it
    private static int[] project(int x, int y, int z)
    {
        // The camera sits at (0, 765, 847) looking along positive y. For the stumps at (0, 2575,
        // 0): y 1810 and z -847 give depth 1992 and rotY -158, so the point is (120, 160 - 19) =
        // (120, 141).
        int[] r = { -10, -10 };
        int[] cameraPos = { 0, 765, 847 };
        int f = 56981;
        int lookYaw = 32375;
        x -= cameraPos[0];
        y -= cameraPos[1];
        z -= cameraPos[2];
        // A point level with or behind the camera returns {-10, -10}.
        if(y < 0) return r;
        // f and lookYaw form a 16.16 rotation pair tilting the view about the x axis. y * f
        // overflows an int past about 37000, so world y and z must stay within that.
        int depth = (y * f - z * lookYaw) >> 16;
        int rotY = (-(y * lookYaw + z * f)) >> 16;
        int sx = (x * 240 / depth) + 120;
        int sy = (rotY * 240 / depth) + 160;
        r[0] = sx;
        r[1] = sy;
        return r;
    }


    /**
     * Draws a shadow on the ground and the ball at its height, sized 12 at y 0 and shrinking
     * linearly to a floor of 3: y 1500 gives 6. It is hidden before state 5 and while the keeper
     * or a catcher holds it.
     */
    private static void drawBall(Graphics graphics) {
        if (!keeperHasBall && screenState >= 5 && !keeperCaught) {
            graphics.setClip(0, 0, 240, 320);
            int s;
            if((s = 12 * (0x10000 - (ballState[1] << 16) / 3000) >> 16) < 3)
                s = 3;
            graphics.setGrayScale(0);
            int[] ballS = project(ballState[0], ballState[1], 0);
            // The {-10, -10} result fails both tests, so a point behind the camera is not drawn.
            if(ballS[0] >= 0 || ballS[1] >= 0)
                graphics.fillArc(ballS[0] - s / 2, ballS[1] - s / 2, s, s, 0, 360);
            graphics.setGrayScale(255);
            ballS = project(ballState[0], ballState[1], ballState[2]);
            if(ballS[0] >= 0 || ballS[1] >= 0)
                graphics.fillArc(ballS[0] - s / 2, ballS[1] - s / 2, s, s, 0, 360);
        }
    }


    // Projection for the top-down (view 1) and isometric (view 2) views
    public static int[] worldToScreen(int wx, int wy, int wz) {
        // view 1 gives the fixed top-down map. Any other value takes the camera-relative view
        // at eight times the scale (0x3A0 against 0x74).
        int[] r = new int[2];
        // The scale 0x74 gives the map, and 0x3A0 the close-up at eight times the scale.
        int s = 0x74;
        if (view == 2) s = 0x3A0;
        int tilt = -42996;
        int rotA = -44695;
        int rotB = -47930;
        int screenX, screenY;
        if (view == 1) {
            screenX = (wx * rotB - -wy * rotA) >> 16;
            screenY = (wx * rotA + -wy * rotB) >> 16;
            screenY = (screenY * tilt) >> 16;
            // In stages 8 and 9 the map is lifted 50 pixels; height raises a point by wz / 128 on
            // the map and wz / 4 in the close-up.
            if (stage == 8 || stage == 9)
                screenY = (screenY * s / 0x4200) + 160 - (wz >> 7) - 50;
            else
                screenY = (screenY * s / 0x4200) + 160 - (wz >> 7);
        } else {
            screenX = ((wx - cameraX) * rotB - -(wy - cameraY) * rotA) >> 16;
            screenY = ((wx - cameraX) * rotA + -(wy - cameraY) * rotB) >> 16;
            screenY = (screenY * tilt) >> 16;
            screenY = (screenY * s / 0x4200) + 160 - (wz >> 2);
        }
        screenX = (-screenX * s / 0x4200) + 120;
        r[0] = screenX;
        r[1] = screenY;
        return r;
    }


    /**
     * Side strip of the pitch: each batsman is drawn at x 120 + y / scale, with scales 4526 / 148
     * = 30 and 4526 / 170 = 26, on rows at 312 and 318. A batsman at y 2263 and scale 30 is drawn
     * at x 195.
     */
    private static void drawRunners(Graphics graphics) {
        int[] scales = {0,0};
        int[] bases = {148,170};
        int playerIdx = 0;
        graphics.drawImage(sidePitchImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);

        for (int i = 0; i < 2; i++) {
            scales[i] = 4526 / bases[i];
        }

        for (int side = -1; side < 2; side+=2) {
            int frame;
            // A moving batsman shows his running frame, plus 6 when heading towards negative y; a
            // standing one shows 11 at negative y and 5 otherwise.
            if ((batsmen[playerIdx][24] != 8) && (batsmen[playerIdx][24] != 0)) {
                frame = batsmen[playerIdx][20];
                if (batsmen[playerIdx][7] < 0) {
                    frame += 6;
                }
            } else {
                if (batsmen[playerIdx][1] < 0) {
                    frame = 11;
                } else {
                    frame = 5;
                }
            }
            int x = 120 + batsmen[playerIdx][1] / scales[playerIdx];
            FixedMath.drawSprite(graphics, batsmanRunImages, batsmanRunData, frame, x, 315 + side*3);
            playerIdx++;
        }

    }


    /**
     * Each bail gets an x speed of -16 to 15, a y speed of 0 to 31 and a z speed of 0 to 31.
     */
    private static void scatterBails() {
        for (int i = 0; i < 2; i++) {
            bails[i][3] = (FixedMath.random() & 31) - 16;
            bails[i][4] = (FixedMath.random() & 31);
            bails[i][5] = (FixedMath.random() & 31);
        }
        bailsMoving = true;
    }


    /**
     * Draws the HUD and state panels over paintScreen: the lane arrow, the delivery icon, popups,
     * commentary, the duck and the new batsman's card, then the over and ball count, the scores
     * and the names.
     */
    private static void drawScreen(Graphics g) {
        int[] offsets = {30,60,150,180};
        int[] iconMap = {0,1,2,4,9,6,11,10,5,7};
        int idx;
        int x;
        int y;
        // A view of 3 is used up here: it is cleared and the whole frame, HUD included, is
        // skipped once.
        if (view == 3) {
            view = 0;
            return;
        }
        if (screenState == 8) {
            g.setClip(0, 0, 240,320);
            idx = CommentaryData.lookup(CommentaryData.textBuffer,0,18,0);
            x = 120;
            y = 4;
            CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        switch (screenState) {
            case 0:
                // (1 - laneIndex / 2) * 6 gives arrow record 1 for lanes 0 and 1 and record 0 for
                // lanes 2 and 3, drawn at x 30, 60, 150 or 180.
                idx = (1-(laneIndex/2))*6;
                y = 315 - arrowData[idx+1];
                g.setClip(offsets[laneIndex], y, arrowData[idx], arrowData[idx+1]);
                g.drawImage(arrowImage, offsets[laneIndex] - arrowData[idx+2], y - arrowData[idx+3], Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // deliveryType must be 0..9 to index iconMap, and deliveryIconFrames is read in 6-byte
                // records.
                idx = iconMap[deliveryType]*6;
                int r1 = 0;
                int r2 = 35;
                g.setClip(r1, r2, deliveryIconFrames[idx], deliveryIconFrames[idx+1]);
                g.drawImage(deliveryIconsImage, r1-deliveryIconFrames[idx+2], r2-deliveryIconFrames[idx+3], Graphics.TOP | Graphics.LEFT);
                int label;
                // A batsman with handedness flag 0 sees the mirrored labels: type 3 gives x 1, y
                // 1, label 4.
                if (playerStats[currentBatsmen[activePlayer]][0] == 0 && deliveryType > 0 && deliveryType < 7) {
                    // swap the labels of directions 1-2, 3-4 and 5-6
                    x = (deliveryType-1)/2;
                    y = (deliveryType-1)&1;
                    y^=1;
                    label = (x<<1)+y+1;
                } else {
                    label = deliveryType;
                }
                x = 3;
                y = r2+deliveryIconFrames[idx+1];
                idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 50, label);
                CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
            case 5:
                if ((playerBatting != 0) && view == 0) {
                    // When the player bats, the delivery icon appears once the ball passes y 300 -
                    // 30 * playerStats[2]: a value of 5 gives 150.
                    idx = 300 - playerStats[currentBatsmen[activePlayer]][2]*30;
                    if (ballState[1] > idx) {
                        idx = iconMap[deliveryType]*6;
                        r1 = 0;
                        r2 = 35;
                        g.setClip(r1, r2, deliveryIconFrames[idx], deliveryIconFrames[idx+1]);
                        g.drawImage(deliveryIconsImage, r1-deliveryIconFrames[idx+2], r2-deliveryIconFrames[idx+3], Graphics.TOP | Graphics.LEFT);
                        if (playerStats[currentBatsmen[activePlayer]][0] == 0 && deliveryType > 0 && deliveryType < 7) {
                            x = (deliveryType-1)/2;
                            y = (deliveryType-1)&1;
                            y^=1;
                            label = (x<<1)+y+1;
                        } else {
                            label = deliveryType;
                        }
                        x = 3;
                        y = r2+deliveryIconFrames[idx+1];
                        idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 50, label);
                        CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 6:
            case 10:
            case 15:
                if (showOutPopup) {
                    drawPopup(g, 3, 1);
                }
                break;
            case 7:
                drawPopup(g, umpireSignal, 1);
                break;
            case 17:
            case 18:
                // commentatorFrames holds 4-byte records, one per pose.
                idx = commentatorPose << 2;
                y = 320 - commentatorFrames[idx+1];
                g.setClip(0, y, commentatorFrames[idx], commentatorFrames[idx+1]);
                g.drawImage(commentatorImage, 0-(commentatorFrames[idx+2]&255), y-commentatorFrames[idx+3], Graphics.TOP | Graphics.LEFT);
                x = 0;
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,CommentaryData.params[2],CommentaryData.params[3]);
                CommentaryData.wrapText(1, CommentaryData.textBuffer, 0, idx, 236, 80);
                g.setClip(0, 0, 240,320);
                g.setColor(0);
                // A black band, wrappedLines text heights tall, is cleared directly above the help
                // image before the text is drawn into it.
                g.fillRect(0, y-CommentaryData.wrappedLines*CommentaryData.textHeight(),240,CommentaryData.wrappedLines*CommentaryData.textHeight());
                CommentaryData.drawWrappedText(0, 120, y-CommentaryData.wrappedLines*CommentaryData.textHeight(), 1, CommentaryData.textBuffer, 0, 0, 255, Graphics.TOP | Graphics.HCENTER);
                break;
            case 19:
                // The wide panel shows once the ball passes y 2263.
                if (ballState[1] > 2263) {
                    idx = CommentaryData.lookup(CommentaryData.textBuffer,0,17,0);
                    r1 = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                    r2 = CommentaryData.textHeight();
                    x = 120 - (CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx)>>1);
                    y = 240 - (CommentaryData.textHeight()>>1);
                    drawPanel(g, x-10, y-3, r1+20, r2+6);
                    CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 24:
                drawPopup(g, umpireSignal, 1);
                break;
            case 25:
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,24,0);
                r1 = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                r2 = CommentaryData.textHeight();
                x = 120 - (CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx)>>1);
                y = 240 - (CommentaryData.textHeight()>>1);
                drawPanel(g, x-10, y-3, r1+20, r2+6);
                CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 26:
                // A batsman out on his first ball gets caption 26, otherwise 25.
                idx = ballsFaced[activePlayer]==1 ? CommentaryData.lookup(CommentaryData.textBuffer, 0, 26, 0) : CommentaryData.lookup(CommentaryData.textBuffer,0,25,0);

                r2 = CommentaryData.textHeight();
                r1 = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                x = 0;
                y = 0;
                g.setClip(x, y, 240,320);
                g.setColor(24, 65, 49);
                g.fillRect(duckX-duckFrames[1][4]-r1-5, 239, r1+4, r2+2);
                g.setColor(82, 105, 198);
                g.fillRect(duckX-duckFrames[1][4]-r1-4, 240, r1+2, r2);
                CommentaryData.drawText(duckX-duckFrames[1][4]-3, 241, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.RIGHT);
                // Animation advances inside drawing, so its speed follows the repaint rate.
                // duckStep moves every second draw and loops 0..3, completing a cycle every 8
                // draws.
                int frameTicks = 2;
                duckTicks+=1;
                if (duckTicks > (frameTicks-1)) {
                    duckTicks = 0;
                    duckStep += 1;
                    if (duckStep == 4) {
                        duckStep = 0;
                    }
                }
                // duckFrames rows hold 6 bytes per step: clip size, sheet offset, and the
                // position left of duckX and above row 240.
                y = duckStep*6;
                for (int i = 0; i < 3; i++) {
                    g.setClip(duckX-duckFrames[i][y+4], 240-duckFrames[i][y+5], duckFrames[i][y], duckFrames[i][y+1]);
                    g.drawImage(duckImages[i], duckX - duckFrames[i][y+4]-duckFrames[i][y+2], 240-duckFrames[i][y+5]-duckFrames[i][y+3], Graphics.TOP | Graphics.LEFT);
                }

                break;
            case 27:
                g.setGrayScale(0);
                // The new batsman's card prints three values of playerStats, [1] to [3], at x 54,
                // 126 and 198.
                g.fillRect(10, 123, 226,57);
                g.setClip(7, 120, 226, 57);
                g.drawImage(popupImage, 2, 96, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                for (int i = 0; i < 3; i++) {
                    int value = playerStats[currentBatsmen[outBatsman]][1+i];
                    idx = (value < 10 ? 1 : 2);
                    CommentaryData.fillDigits(value, idx, 0);
                    x = 54+i*72;
                    y = 149;
                    CommentaryData.drawText(x, y, 1, CommentaryData.digitBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 28:
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,27,0);
                r1 = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                r2 = CommentaryData.textHeight();
                x = 120 - (r1>>1);
                y = 0;
                drawPanel(g, x-10, 157, r1+20, r2+6);
                CommentaryData.drawText(x, 160, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        g.setClip(0,0, 240,320);
        x = 0;
        y = 0;
        // 6 - ballsLeftInOver - 1 is drawn as one digit, so ballsLeftInOver must stay in 0..5.
        // A ballsLeftInOver of 2 shows 3.
        idx = 6-ballsLeftInOver-1;
        CommentaryData.fillDigits(idx, 1, 0);
        CommentaryData.drawText(238, 2, 1, CommentaryData.digitBuffer, 0, 1, 0, Graphics.TOP | Graphics.RIGHT);
        x = 238-CommentaryData.widthOf(1, CommentaryData.digitBuffer, 0, 1);
        CommentaryData.lookup(CommentaryData.textBuffer,0,9,0);
        CommentaryData.drawText(x, 2, 1, CommentaryData.textBuffer, 0, 1, 0, Graphics.TOP | Graphics.RIGHT);
        // The over is drawn as currentOver - 1, to the left of a separator and the ball number,
        // laid out from x 238 leftwards.
        idx = currentOver-1;
        idx = (idx < 10 ? 1 : 2);
        x = x - CommentaryData.widthOf(0, CommentaryData.textBuffer, 0, 1);
        CommentaryData.fillDigits(currentOver-1, idx, 0);
        CommentaryData.drawText(x, 2, 1, CommentaryData.digitBuffer, 0, idx, 0, Graphics.TOP | Graphics.RIGHT);
        x = x-(CommentaryData.widthOf(1, CommentaryData.digitBuffer, 0, idx)+5);
        idx = CommentaryData.lookup(CommentaryData.textBuffer,0,15,0);
        CommentaryData.drawText(x, 2, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.RIGHT);

        int nameWidth;
        if (gameMode != 4) {
            // The other side's score shows only in the second innings, and only once it has runs
            // or a wicket. battingTeam must be 0 or 1 for ^1 to pick the other side.
            if ((inningsNumber == 1) && ((teamRuns[battingTeam^1] != 0) || (countWickets(battingTeam^1) != 0))) {
                idx = battingTeam^1;
                // The target, one more than the stored score, as drawScore draws it.
                idx = (teamRuns[idx] + 1 < 10 ? 1 : (teamRuns[idx] + 1 < 100 ? 2 : 3));
                CommentaryData.fillDigits(teamRuns[battingTeam^1] + 1, idx, 0);
                x = 238-CommentaryData.widthOf(1, CommentaryData.digitBuffer, 0, idx);
                y = 0+2+CommentaryData.textHeight();
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,19,0);
                CommentaryData.drawText(x-2, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.RIGHT);
                drawScore(x, y, 1, (battingTeam^1), false, true);
            }
            drawScore(2, 2, 1, battingTeam, true, false);
            y = 2+CommentaryData.textHeight();
            // Names are keyed 14 per side, matching the 14 entries per row of battingOrder. Side 1,
            // player 3 gives key 17.
            idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14*teamIds[battingTeam]+currentBatsmen[0]);
            CommentaryData.drawText(2, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
            if (activePlayer == 0) {
                nameWidth = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,10,0);
                CommentaryData.drawText(2+nameWidth, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
            }
            y += CommentaryData.textHeight();
            idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14*teamIds[battingTeam]+currentBatsmen[1]);
            CommentaryData.drawText(2, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
            if (activePlayer == 1) {
                nameWidth = CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, idx);
                idx = CommentaryData.lookup(CommentaryData.textBuffer,0,10,0);
                CommentaryData.drawText(2+nameWidth, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if ((screenState == 2) || (screenState == 3) || (screenState == 4)) {
            if (gameMode == 4) {
                if ((playerBatting == 0)) {
                    idx = iconMap[deliveryType]*6;
                    int r1 = 0;
                    int r2 = 35;
                    g.setClip(r1, r2, deliveryIconFrames[idx], deliveryIconFrames[idx+1]);
                    g.drawImage(deliveryIconsImage, r1-deliveryIconFrames[idx+2], r2-deliveryIconFrames[idx+3], Graphics.TOP | Graphics.LEFT);
                    x = 3;
                    y = r2+deliveryIconFrames[idx+1];
                    idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 50, deliveryType);
                    CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // The bowler's name is drawn two text rows from the bottom, beside the run-up
                // panel on the side it occupies.
                y = 320-(CommentaryData.textHeight()<<1);
                idx = CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14*teamIds[battingTeam^1]+currentBowler);
                if ((laneIndex == 2) || (laneIndex == 3)) {
                    CommentaryData.drawText(240-(bowlerFrames[0]+22+2), y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.RIGHT);
                } else {
                    CommentaryData.drawText((bowlerFrames[0]+22+2), y, 1, CommentaryData.textBuffer, 0, idx, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }


    /**
     * Draws a side's score and, when withWickets is set, its wickets. The value argument is
     * overwritten, so the value always comes from teamRuns. With plusOne, the shown value is one
     * more than the stored one.
     */
    private static void drawScore(int x, int y, int value, int side, boolean withWickets, boolean plusOne) {
        int digits;
        value = teamRuns[side];
        if (plusOne) {
            value++;
        }
        digits = (value < 10 ? 1 : (value < 100 ? 2 : 3));
        CommentaryData.fillDigits(value, digits, 0);
        CommentaryData.drawText(x, y, 1, CommentaryData.digitBuffer, 0, digits, 0, Graphics.TOP | Graphics.LEFT);
        if (withWickets) {
            x = x+CommentaryData.widthOf(1, CommentaryData.digitBuffer, 0, digits);
            value = CommentaryData.lookup(CommentaryData.textBuffer, 0, 11, 0);
            CommentaryData.drawText(x, y, 1, CommentaryData.textBuffer, 0, value, 0, Graphics.TOP | Graphics.LEFT);
            int wickets = countWickets(side);
            digits = (wickets < 10 ? 1 : 2);
            // x moves on by the width of one separator character plus 2.
            x = x+CommentaryData.widthOf(1, CommentaryData.textBuffer, 0, 1)+2;
            CommentaryData.fillDigits(wickets, digits, 0);
            CommentaryData.drawText(x, y, 1, CommentaryData.digitBuffer, 0, digits, 0, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Draws a frame from 4-byte umpireFrames records, right-aligned and placed two padded text rows
     * down. Index 3 also adds a name panel unless gameMode is 4.
     */
    private static void drawPopup(Graphics graphics, int index, int variant) {
        int idx = index << 2;
        int height = CommentaryData.textHeight()+4;
        int y = height << 1;
        int x = 240 - umpireFrames[idx] - 9;

        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        graphics.fillRect(x, y, umpireFrames[idx] + 7, umpireFrames[idx + 1] + height);

        graphics.setClip(x + 1, y + 1, umpireFrames[idx], umpireFrames[idx + 1]);
        graphics.drawImage(umpireImage, x + 1 - (umpireFrames[idx + 2] & 0xFF), y + 1 - umpireFrames[idx + 3], Graphics.TOP | Graphics.LEFT);

        switch (index) {
            case 0:
            case 1:
                // Rows 0 and 1 show the digits 4 and 6 beneath the umpire.
                int num = 4 + (index << 1);
                CommentaryData.fillDigits(num, 1, 0);
                CommentaryData.drawText(x + (umpireFrames[idx] >> 1) + 1, y + umpireFrames[idx + 1] + 2, 1, CommentaryData.digitBuffer, 0, 1, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                graphics.setClip(0, 0, 240, 320);
                CommentaryData.drawText(x + (umpireFrames[idx] >> 1) + 3, y + umpireFrames[idx + 1] + 2, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 13, 0), 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                graphics.setClip(0, 0, 240, 320);
                CommentaryData.drawText(x + (umpireFrames[idx] >> 1) + 3, y + umpireFrames[idx + 1] + 2, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 12, 0), 0, Graphics.TOP | Graphics.HCENTER);

                if (gameMode != 4) {
                    int textHeight = CommentaryData.textHeight();
                    drawPanel(graphics, 30, 160, 180, 10 + (textHeight << 1));

                    int textY = 165;
                    CommentaryData.drawText(32, textY, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14 * teamIds[battingTeam] + currentBatsmen[outBatsman]), 0, Graphics.TOP | Graphics.LEFT);

                    int fieldValue = battingRuns[battingTeam][battingRow(currentBatsmen[outBatsman])];
                    int digitCount = (fieldValue >= 100) ? 3 : (fieldValue >= 10) ? 2 : 1;
                    CommentaryData.fillDigits(fieldValue, digitCount, 0);
                    CommentaryData.drawText(208, textY, 1, CommentaryData.digitBuffer, 0, digitCount, 0, Graphics.TOP | Graphics.RIGHT);
                    textY += textHeight;
                    CommentaryData.drawText(208, textY, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 56, howOut[battingTeam][battingRow(currentBatsmen[outBatsman])]), 0, Graphics.TOP | Graphics.RIGHT);
                    // The wicket taker: the bowler for states 6, 23 and 24 in view 0, the keeper
                    // for state 15 in view 0, and otherwise the fielder who held the ball.
                    if (view == 0 && (screenState == 6 || screenState == 23 || screenState == 24)) {
                        CommentaryData.drawText(32, textY, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14 * teamIds[battingTeam ^ 1] + currentBowler), 0, Graphics.TOP | Graphics.LEFT);
                    } else if (view == 0 && screenState == 15) {
                        CommentaryData.drawText(32, textY, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14 * teamIds[battingTeam ^ 1] + keeperIds[teamIds[1 - battingTeam]]), 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // % 11 keeps the index within the 11 entries of fielderPlayers only while
                        // activeFielder is non-negative.
                        CommentaryData.drawText(32, textY, 1, CommentaryData.textBuffer, 0, CommentaryData.lookup(CommentaryData.textBuffer, 0, 28, 14 * teamIds[battingTeam ^ 1] + fielderPlayers[activeFielder % 11]), 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
        }
    }


    /**
     * Draws a blue box with two lighter top lines, a dark bottom line and a yellow left edge, then
     * four corner pieces from the 6-byte deliveryBoxFrames records at bytes 0, 6, 12 and 18.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int[] colors = new int[]{92,128,148,64,100,128};

        graphics.setClip(0, 0, 240, 320);  // Set the clipping area to the full canvas

        graphics.setColor(48, 84, 120);
        graphics.fillRect(x, y, width, height);  // Fill the rectangle

        for (int i = 0; i < 2; i++) {
            graphics.setColor(colors[i*3], colors[i*3+1], colors[i*3+2]);
            graphics.fillRect(x, y+i, width, 1);
        }

        graphics.setColor(0x081018);
        graphics.fillRect(x, y+height-1, width, 1);

        graphics.setColor(0xF0EC7C);
        graphics.fillRect(x-1, y, 1, height);

        graphics.setClip(x, y, deliveryBoxFrames[0], deliveryBoxFrames[1]);
        graphics.drawImage(deliveryBoxImage, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + width - deliveryBoxFrames[6], y, deliveryBoxFrames[6], deliveryBoxFrames[7]);
        graphics.drawImage(deliveryBoxImage, (x + width - deliveryBoxFrames[6]) - deliveryBoxFrames[8], y - deliveryBoxFrames[9], Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x, (y + height) - deliveryBoxFrames[13], deliveryBoxFrames[12], deliveryBoxFrames[13]);
        graphics.drawImage(deliveryBoxImage, x - deliveryBoxFrames[14], ((y + height) - deliveryBoxFrames[13]) - deliveryBoxFrames[15], Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + width - deliveryBoxFrames[18], (y + height) - deliveryBoxFrames[19], deliveryBoxFrames[18], deliveryBoxFrames[19]);
        graphics.drawImage(deliveryBoxImage, (x + width - deliveryBoxFrames[18]) - deliveryBoxFrames[20], ((y + height) - deliveryBoxFrames[19]) - deliveryBoxFrames[21], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * One tick of the match in stage 8: the keys of the current screen state, the live ball, the
     * thirteen sprites, and the waits between states. A waiting state ends when cooldownTimer
     * (30 ticks from when it is set) runs out, and the next queued state follows.
     */
    private static void updateState() {
        // The keys are read once, so every handler this tick sees the same press.
        int keys = keyState;

        if (cooldownTimer > 0) {
            cooldownTimer--;
        }

        // batFrame counts the ticks since the bat touched the ball and stops at 10.
        if (ballHit && batFrame < 10) {
            batFrame++;
        }

        // The computer's swing that chooseShot held back starts once its delay has run out.
        if (swingDelayed && --swingDelay <= 0) {
            swingDelayed = false;
            batsmen[activePlayer][20] = 0;
            batsmen[activePlayer][24] = 8;
        }

        switch (screenState) {
            case 0:
                // The run-up lane: left and right move the bowler and the ball in his hand.
                if ((keys & 1) != 0 && laneIndex > 0) {
                    laneIndex--;
                }
                if ((keys & 2) != 0 && laneIndex < 3) {
                    laneIndex++;
                }
                // The bowler and his previous position move together, so he does not appear to
                // travel; the ball follows 132 to his left.
                bowler[0] = bowler[3] = laneX[laneIndex];
                ballState[0] = ballState[3] = bowler[0] - 117 - 15;
                if ((keys & 16) != 0) {
                    onStateChange(1);
                }
                // 19 covers left, right and fire: those presses are consumed once.
                if ((keys & 19) != 0) {
                    keyState = 0;
                }
                break;
            case 1:
                // The delivery: left and right step through the bowler's four delivery slots,
                // skipping empty ones (15).
                if ((keys & 3) != 0) {
                    // Left steps by 3, which is back one slot mod 4; up to four tries skip empty
                    // slots.
                    int step = (keys & 1) != 0 ? 3 : 1;
                    for (int n = 0; n < 4; n++) {
                        deliverySlot = (deliverySlot + step) & 3;
                        if (bowlerStats[currentBowler][3 + deliverySlot] != 15) {
                            break;
                        }
                    }
                    deliveryType = bowlerStats[currentBowler][3 + deliverySlot];
                }
                if ((keys & 16) != 0) {
                    onStateChange(2);
                }
                if ((keys & 19) != 0) {
                    keyState = 0;
                }
                break;
            case 2:
                // The pitch point: the marker moves while a direction key is held. Up is away from
                // the camera, towards the batsman; the marker stays where the camera sees it.
                if ((keys & 1) != 0 && pitchPoint[0] > -300) {
                    pitchPoint[0] -= 16;
                }
                if ((keys & 2) != 0 && pitchPoint[0] < 300) {
                    pitchPoint[0] += 16;
                }
                // The pitch y stays between 832 and 2240 in steps of 32, and x between -300 and
                // 300 in steps of 16.
                if ((keys & 4) != 0 && pitchPoint[1] < 2240) {
                    pitchPoint[1] += 32;
                }
                if ((keys & 8) != 0 && pitchPoint[1] > 832) {
                    pitchPoint[1] -= 32;
                }
                if ((keys & 16) != 0) {
                    keyState = 0;
                    onStateChange(3);
                }
                break;
            case 3:
                onStateChange(4);
                break;
            case 4:
                // The run-up starts at once; at its end updateSprite releases the ball and queues
                // state 5. The batsman meanwhile shuffles within the bounds animateSprite tests.
                if (bowler[24] == 0 && ballState[14] == 64) {
                    setSpriteMode(bowler, 1);
                }
                if (playerBatting == 1) {
                    if ((keys & 1) != 0 && batsmanX > -169) {
                        batsmanX -= 8;
                    }
                    if ((keys & 2) != 0 && batsmanX < 168) {
                        batsmanX += 8;
                    }
                }
                break;
            case 5:
            case 19:
                if (ballState[14] == 10) {
                    // A wide already taken by the keeper keeps its panel until the wait ends.
                    if (cooldownTimer == 0) {
                        onStateChange(pollEvent());
                    }
                } else {
                    playBall(keys);
                }
                break;
            case 11:
                // The computer bowls one of the bowler's deliveries, pitched at one of the three
                // points computerPitches gives that delivery for the batsman's hand.
                deliverySlot = FixedMath.random() & 3;
                for (int n = 0; n < 4 && bowlerStats[currentBowler][3 + deliverySlot] == 15; n++) {
                    deliverySlot = (deliverySlot + 1) & 3;
                }
                deliveryType = bowlerStats[currentBowler][3 + deliverySlot];
                // The row is the striker's handedness flag, and (r & 255) % 3 picks one of three
                // pitch points.
                int[] pitch = computerPitches[deliveryType][playerStats[currentBatsmen[activePlayer]][0]][(FixedMath.random() & 255) % 3];
                pitchPoint[0] = pitch[0];
                pitchPoint[1] = pitch[1];
                queueEvent(4);
                onStateChange(pollEvent());
                break;
            case 12:
            case 14:
                setupBall(0);
                break;
            case 8:
            case 17:
            case 20:
                // The over summary, the commentary and a dismissed batsman's wagon wheel stay
                // until fire, or on the summary the right soft key, which does not pause there.
                if (cooldownTimer == 0 && ((keys & 16) != 0 || (keys & 32) != 0 && screenState == 8)) {
                    keyState = 0;
                    // The next batsman takes over the dismissed one's log slot.
                    if (screenState == 20) {
                        clearBallLog(outBatsman);
                    }
                    // After an LBW's one ball, an over that ended with it shows the whole over.
                    if (screenState == 8 && Scheduler.singleBall) {
                        Scheduler.singleBall = false;
                        Scheduler.prepareOver();
                    }
                    onStateChange(pollEvent());
                }
                break;
            case 23:
                // The LBW decision was scored on entry; the umpire's signal (24) follows at once.
                onStateChange(pollEvent());
                break;
            case 26:
                // The duck walks off to the right, its label trailing it.
                duckX += 10;
                if (duckX - duckFrames[1][4] > 480) {
                    onStateChange(pollEvent());
                }
                break;
            case 6:
            case 7:
            case 10:
            case 13:
            case 15:
            case 18:
            case 24:
            case 25:
            case 27:
            case 28:
                if (cooldownTimer == 0) {
                    onStateChange(pollEvent());
                }
                break;
            default:
                break;
        }

        // Both batsmen, the bowler, the keeper and the nine fielders move and animate every tick.
        for (int i = 0; i < 13; i++) {
            int[] sprite;
            if (i < 2) {
                sprite = batsmen[i];
            } else if (i == 2) {
                sprite = bowler;
            } else if (i == 3) {
                sprite = keeper;
            } else {
                sprite = fielders[i - 4];
            }
            updateSprite(sprite);
            animateSprite(sprite);
        }
    }


    /**
     * One tick of a live ball (states 5 and 19): the batsman's keys, the shot, the ball's flight,
     * bounces and roll, and the ways a ball ends that the sprites do not end themselves.
     */
    private static void playBall(int keys) {
        // The striker's sprite; its mode 8 marks a swing in progress.
        int[] striker = batsmen[activePlayer];

        if (playerBatting == 1) {
            if (ballHit) {
                // After the shot fire sets both batsmen running, or turns them back before
                // halfway.
                if ((keys & 16) != 0) {
                    setSpriteMode(batsmen[0], 4);
                    setSpriteMode(batsmen[1], 4);
                    keyState = 0;
                }
            } else if (striker[24] != 8 && (keys & 31) != 0) {
                // The swing: up drives straight, left and right hit square on either side, down
                // cuts behind, and fire plays the shot the ball suits once it has pitched.
                if ((keys & 4) != 0) {
                    shotType = 0;
                } else if ((keys & 1) != 0) {
                    shotType = 1;
                } else if ((keys & 2) != 0) {
                    shotType = 4;
                } else if ((keys & 8) != 0) {
                    shotType = 3;
                } else if (suitedShot >= 0) {
                    shotType = suitedShot;
                } else {
                    shotType = 0;
                }
                striker[20] = 0;
                setSpriteMode(striker, 8);
                AudioPlayer.play(0);
                keyState = 0;
            }
        }

        // tryShot runs on each tick of a swing until the bat hits the ball.
        if (!ballHit && striker[24] == 8) {
            tryShot();
        }

        int phase = ballState[14];
        ballState[3] = ballState[0];
        ballState[4] = ballState[1];
        ballState[5] = ballState[2];
        if (phase == 1024) {
            // Rolling: slots 6 and 7 are the ground velocity, which loses a sixteenth a tick.
            ballState[0] += ballState[6];
            ballState[1] += ballState[7];
            ballState[6] = ballState[6] * 15 / 16;
            ballState[7] = ballState[7] * 15 / 16;
        } else if (phase != 2048) {
            // On a curve slot 6 is the progress to 256 and slot 7 its step. The last step goes a
            // little past 256, so a throw crosses the line of the stumps it ends at. While the
            // bat steers the ball (steering), the curve's end moves towards the bat on each of the
            // whole steps steerToBat shared the correction over.
            if (steering && (256 - ballState[6]) / ballState[7] > 0) {
                curveX[3] += steerStep[0] >> 2;
                curveY[3] += steerStep[1] >> 2;
                curveZ[3] += steerStep[2] >> 2;
            }
            ballState[6] += ballState[7];
            bezierPoint(ballState, curveX, curveY, curveZ);
        }
        // The velocities are the movement over this tick, read by chaseBall and by the next
        // setBallMotion.
        ballVelocityX = ballState[0] - ballState[3];
        ballVelocityY = ballState[1] - ballState[4];
        ballVelocityZ = ballState[2] - ballState[5];

        // The wagon-wheel record of the shot ends where the ball is.
        if (tracingShot) {
            ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 2] = ballState[0];
            ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 3] = ballState[1];
        }

        // The stumps at either end; a hit ends the ball in state 6.
        if (checkStumpsHit(ballState, stumps[0]) || checkStumpsHit(ballState, stumps[1])) {
            return;
        }

        // A hit ball past the rope, 16000 units out, is six on the full and four otherwise. The
        // boundary replaces the runs already run on this ball, and the strike they changed.
        if (ballHit && phase != 256 && phase != 2048
                && ballState[0] * ballState[0] + ballState[1] * ballState[1] > 16000 * 16000) {
            int runs = 4;
            if (phase == 8192) {
                runs = 6;
            }
            umpireSignal = runs == 6 ? 1 : 0;
            // If two runs were already run and the ball then goes for four, 4 - 2 adds 2, and an
            // odd number already run flips the strike back.
            battingRuns[battingTeam][battingRow(currentBatsmen[facingBatsman])] += runs - runsThisBall;
            teamRuns[battingTeam] += runs - runsThisBall;
            // The wagon-wheel colour is the runs the shot scored: 4 or 6.
            ballLog[logBatsman][ballLogCount[logBatsman] * 5 + 4] = runs;
            if ((runsThisBall & 1) != 0) {
                activePlayer = 1 - activePlayer;
            }
            AudioPlayer.play(3);
            onStateChange(7);
            return;
        }

        // The keeper takes a ball the batsman did not hit when it reaches him or stops short of
        // him, and a hit ball that flies past within his reach (caught if it has not landed).
        boolean taken;
        int dx = ballState[0] - keeper[0];
        if (ballHit) {
            // A hit ball is caught by the keeper when in the air (8192), crossing 256 units in
            // front of him this tick, within 512 across and no higher than 805.
            taken = phase == 8192 && ballState[4] < keeper[1] - 256 && ballState[1] >= keeper[1] - 256
                    && dx > -512 && dx < 512 && ballState[2] <= 805;
        } else {
            taken = ballState[1] >= keeper[1] - 256 || phase == 1024 && ballState[6] == 0 && ballState[7] == 0;
        }
        if (taken) {
            // Keeper rows: wide to his left, in front, wide to his right; three more above knee
            // height.
            keeperRow = (dx < -200 ? 1 : dx > 200 ? 2 : 0) + (ballState[2] > 400 ? 3 : 0);
            keeper[20] = 0;
            setSpriteMode(keeper, 10);
            if (screenState == 19) {
                // A wide keeps its panel: the ball is scored without leaving state 19.
                endBall(false, false);
                ballState[14] = 10;
            } else {
                onStateChange(15);
            }
            return;
        }

        // Chasers that reached a rolling ball's old spot follow it again.
        if (phase == 1024) {
            for (int i = 0; i < 2; i++) {
                if (chasers[i] != -1 && fielders[chasers[i]][24] == 6) {
                    setSpriteMode(fielders[chasers[i]], 5);
                }
            }
        }

        // The end of a curve.
        if (ballState[6] >= 256 && phase != 1024 && phase != 2048) {
            // Phases 128, 512 and 4096 are the ball coming to the bat; a connecting shot launches
            // at speed 40.
            if (shotConnects && !ballHit && (phase == 128 || phase == 512 || phase == 4096)) {
                // The bat meets the ball it steered here: the shot flies.
                if (steering) {
                    ballState[0] = batTarget[0];
                    ballState[1] = batTarget[1];
                    ballState[2] = batTarget[2];
                }
                launchBall(ballState[0], ballState[1], ballState[2], shotType, 40);
                ballState[19] = 2;
                ballHit = true;
            } else if (phase == 4096) {
                // Missed at the bat: from there the ball goes on straight down the pitch at the
                // pace it came in with. On the pad, an appeal if it would go on to hit the stumps;
                // otherwise it carries on past them to the keeper, who takes it on reaching him.
                int tangentX = curveX[3] - curveX[2];
                int tangentY = curveY[3] - curveY[2];
                // The curve's end tangent, 3 * (P3 - P2) per unit of progress at quarter scale,
                // becomes world units per tick: times four and times [7] / 256, which is 3 *
                // length * [7] >> 6.
                int pace = FixedMath.sqrt(tangentX * tangentX + tangentY * tangentY) * 3 * ballState[7] >> 6;
                for (int k = 0; k < 4; k++) {
                    curveX[k] = curveX[3];
                    // The new curve runs in a straight line from where the ball is to the keeper's
                    // depth.
                    curveY[k] = curveY[3] + ((keeper[1] >> 2) - curveY[3]) * k / 3;
                    curveZ[k] = curveZ[3];
                }
                ballState[6] = 0;
                bezierPoint(ballState, curveX, curveY, curveZ);
                // Within 58 units of the middle, half the stumps' width of 117, the ball would hit
                // the stumps, so the pad appeal runs.
                if (ballState[0] > -58 && ballState[0] < 58) {
                    AudioPlayer.play(5);
                    ballState[14] = 10;
                    queueEvent(25);
                    queueEvent(23);
                    queueEvent(24);
                    onStateChange(pollEvent());
                    return;
                }
                // The step covers the gap to the keeper at the ball's pace: pace 20 over 2000
                // units gives 256 * 20 / 2000 + 1 = 3.
                ballState[7] = 256 * pace / (keeper[1] - ballState[1]) + 1;
                ballState[14] = 512;
            } else if (phase == 256) {
                // A throw that missed the stumps ends the ball.
                onStateChange(13);
            } else {
                // The ball meets the ground: it bounces or rolls, and its first bounce lets
                // chooseShot see it.
                ballState[19]++;
                // The bounce count rises before setBallMotion, so the first bounce reaches
                // chooseShot with a count of 1.
                setBallMotion(0, 0, 0, ballVelocityX << 8, ballVelocityY << 8, ballVelocityZ << 8);
            }
        }
    }
}
