/*
 * Builds the menu bytes and text tables from two bundled text resources, then drives screens from
 * them. loadChunk runs the load in steps: the texts once, then buildMenu for a set, then music,
 * then openScreen. buildMenu and emitScreen fill the shared data array and the per-screen and
 * per-item tables that openScreen, layout, drawMenu and drawItems read back. The canvas's loop
 * walks the item records through itemRecord and calls back into handleAction, while drawMenu
 * repaints from values, params and CricketCanvas state. Almost all state is static and shared with
 * CricketCanvas, so the call order of loads and screen openings matters.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menus and the game's text. The canvas's run loop interprets the menu records in data (one
 * record per item: a little-endian header with the item id and four selection steps, then the
 * key bindings); this class builds them from /menu.txt, opens screens, runs the menu actions,
 * sets up the game modes and draws the menus. The texts come from /text.txt, grouped by id.
 */
public class CommentaryData {

    /** The menu records of the loaded menu set; offset 0 is never a record. */
    public static byte[] data;
    /**
     * Read cursor into data, advanced one byte per readByte call.
     */
    public static int readPos;
    /** Record of the selected item, 0 when no screen takes input. */
    public static int itemRecord;
    /** Loaded menu set: 2 boot, 1 front end, 3 in the match. */
    public static int menuSet;
    public static int currentScreen;
    public static int previousScreen;
    public static int selectable;
    public static int selection;
    /** [5] first shown row, [6] its position, [7] last first row (-1 free text), [8] span, [9] position table. */
    public static int[] scroll = new int[10];
    public static int scrollOffset;
    public static int scrollStep;
    public static int scrollMax;
    public static int[] values = new int[64];
    /** Bits 0-5 limit, bit 7 wrap. */
    public static int[] valueFlags = new int[64];
    /**
     * Menu parameters (opcodes 7-9) and the match's text choices: [2]/[3] popup text group and
     * entry, [8] highest scenario unlocked, [9]/[10] nets drills.
     */
    public static int[] params = new int[16];
    public static int swapIndex;
    public static boolean swapping;
    public static int redraw;
    public static int drawState;
    public static int displayTimer;
    public static Random random;
    public static Graphics screenGraphics;
    public static Image progressImage;
    public static int offsetY;
    /** Kept at 0 and -1: no menu choice is replayed after a pause. */
    public static int commentaryState;
    public static int optionIndex = -1;
    /** Text buffer filled by lookup. */
    public static char[] textBuffer = new char[256];
    /** Digit buffer filled by fillDigits. */
    public static char[] digitBuffer = new char[8];
    /** Line count of the last wrapText. */
    public static int wrappedLines;

    /**
     * Table sizes: screen numbers in /menu.txt must be below SCREENS, and a set's items in total
     * below ITEMS, or the writes throw and the load step fails.
     */
    private static final int SCREENS = 32;
    private static final int ITEMS = 96;
    private static final int BG = 0x1B4D2E;
    private static final int BAR = 0x0E2A18;
    /**
     * Overs choices for mode 2, indexed by values[5]; its default 3 gives 20 overs.
     */
    private static final int[] OVERS = {1, 5, 10, 20, 25, 50};
    /**
     * Overs per matchFormat (values[6]); formats 3 to 5 all give 50.
     */
    private static final int[] FORMAT_OVERS = {5, 10, 25, 50, 50, 50};

    /**
     * Text groups by id from /text.txt; entries are addressed as group << 8 | entry, so up to 256
     * entries per group.
     */
    private static String[][] texts;
    private static Font textFont;
    private static Font menuFont;

    /**
     * Per-screen tables, indexed by screen number and filled by buildMenu: first item index, item
     * count, title and body text ids, free-text group, flag bits, offset of the position table,
     * and (value index, flags) pairs.
     */
    private static int[] scrFirst = new int[SCREENS];
    private static int[] scrCount = new int[SCREENS];
    private static int[] scrTitle = new int[SCREENS];
    private static int[] scrBody = new int[SCREENS];
    private static int[] scrText = new int[SCREENS];
    private static int[] scrFlags = new int[SCREENS];
    private static int[] scrPos = new int[SCREENS];
    private static int[][] scrValues = new int[SCREENS][];
    /**
     * Per-item tables, indexed by the running item number across the whole set: record offset in
     * data, label id, packed show spec, dim value index, row kind and item id.
     */
    private static int[] itemOffset = new int[ITEMS];
    private static int[] itemLabel = new int[ITEMS];
    private static int[] itemShow = new int[ITEMS];
    private static int[] itemDim = new int[ITEMS];
    private static int[] itemKind = new int[ITEMS];
    private static int[] itemId = new int[ITEMS];

    /**
     * Bits of scrFlags, set by the screen line's words panel, score, vs, round and back=.
     */
    private static final int PANEL = 1, SCORE = 2, VS = 4, ROUND = 8, BACK = 16;
    private static final int KIND_BAT = 1, KIND_BOWL = 2;

    /**
     * Start (in the caller's buffer) and length of each line from wrapText, at most 32.
     */
    private static int[] lineStart = new int[32];
    private static int[] lineLength = new int[32];
    /**
     * Wrapped lines of a free-text screen, with an empty string after each paragraph.
     */
    private static Vector freeText = new Vector();
    /**
     * Screen geometry from layout: list start, row height, panel box edges and where the body text
     * begins.
     */
    private static int listTop;
    private static int rowHeight;
    private static int boxTop;
    private static int boxBottom;
    private static int bodyTop;
    /**
     * Packed text id of the overlay label; the default is group 4 entry 1.
     */
    private static int overlayText = 4 << 8 | 1;
    private static boolean savedActive;
    /** The running match's mode: the mode list sets gameMode as it is browsed. */
    private static int savedMode;

    /**
     * Sets up the random source and the two fonts; layout, drawMenu and wrap all need these fonts
     * before any screen opens.
     */
    public CommentaryData() {
        random = new Random();
        textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Masks with 255 so bytes 128 to 255 come back positive.
     */
    public static int readByte() {
        return data[readPos++] & 255;
    }

    /** Drops the menu: no input is handled until the next load opens a screen. */
    public static void clear() {
        data = null;
        itemRecord = 0;
        selectable = 0;
        // Resets the scroll state (first row, position, last first row, span, position table) so
        // the next screen starts unscrolled.
        for (int i = 5; i < 10; i++) {
            scroll[i] = 0;
        }
    }

    /**
     * One step of a load: 0 texts, 1 the menu set of the phase, 2 music, 3 open screen option
     * (-1: the set's first screen). A failed step sets errorCode so the load starts again.
     */
    public static void loadChunk(int phase, int step, int option) {
        try {
            switch (step) {
                case 0:
                    // Texts load once and stay for later loads; buildMenu and every draw read
                    // them.
                    if (texts == null) {
                        loadTexts();
                    }
                    break;
                case 1:
                    buildMenu(phase);
                    break;
                case 2:
                    // Music stops for the match set (phase 3) and starts again when the front end
                    // set opens.
                    if (phase == 3) {
                        AudioPlayer.stopMusic();
                    }
                    break;
                case 3:
                    menuSet = phase;
                    if (option < 0) {
                        // Default first screen per set: boot 1, match 4, front end 0.
                        option = phase == 2 ? 1 : (phase == 3 ? 4 : 0);
                    }
                    openScreen(option);
                    if (phase == 1) {
                        AudioPlayer.playMusic();
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Any exception in a step, such as a missing resource or a bad number in the text,
            // lands here.
            CricketCanvas.errorCode = 1;
        }
    }

    /** Opens screen n of the loaded set on its first item. previousScreen is left to the bindings. */
    public static void openScreen(int n) {
        currentScreen = n;
        selection = 0;
        swapping = false;
        redraw = 1;
        // Copies this screen's value flags (limit in bits 0-5, wrap in bit 7) into valueFlags
        // before entering the screen.
        int[] v = scrValues[n];
        for (int k = 0; k < v.length; k += 2) {
            valueFlags[v[k]] = v[k + 1];
        }
        // Front end screens prime their values on entry; the match set's screen 3 starts on the
        // current field setting.
        if (menuSet == 1) {
            enterFrontEndScreen(n);
        } else if (menuSet == 3 && n == 3) {
            values[0] = CricketCanvas.fieldSetting;
        }
        int count = scrCount[n];
        // A one-item screen has nothing to move between, so selectable stays 0; an empty screen
        // leaves itemRecord at 0 and takes no input.
        selectable = count > 1 ? 1 : 0;
        // Points at the first item's record; later moves go through processKeys.
        itemRecord = count > 0 ? itemOffset[scrFirst[n]] : 0;
        layout(n);
        // Rows that fit between listTop and the 296 line reserved above the bottom labels; e.g.
        // listTop 40 and rowHeight 24 give 256 / 24 = 10 rows, so a 14-item screen gets scroll[7]
        // = 4.
        int rows = (296 - listTop) / rowHeight;
        scroll[5] = 0;
        scroll[6] = 0;
        scroll[8] = rows - 1;
        scroll[9] = scrPos[n];
        scroll[7] = count > rows ? count - rows : 0;
        scrollOffset = 0;
        // A free-text screen replaces the item list with the wrapped entries of its group,
        // skipping entry 0, and scrolls by pixels instead of rows.
        if (scrText[n] >= 0) {
            freeText.removeAllElements();
            String[] group = texts[scrText[n]];
            for (int i = 1; i < group.length; i++) {
                wrap(group[i], 220, textFont, freeText);
                freeText.addElement("");
            }
            scroll[7] = -1;
            scrollStep = textFont.getHeight() * 2;
            // Pixel range of the text past the visible area plus one step; e.g. 30 lines of height
            // 14, listTop 60 and step 28 give 420 - 236 + 28 = 212.
            scrollMax = freeText.size() * textFont.getHeight() - (296 - listTop) + scrollStep;
        }
    }

    private static void enterFrontEndScreen(int n) {
        switch (n) {
            case 0:
                // The front end's first screen offers resume only while a match runs; values[5] is
                // read as 1 or 0.
                values[5] = CricketCanvas.gameActive ? 1 : 0;
                break;
            case 2:
                values[1] = AudioPlayer.musicEnabled ? 0 : 1;
                break;
            case 14:
                // Batting order screen: values[43..56] hold the row colours drawItems fills under
                // each batter, alternating two shades and darker from the twelfth row.
                values[42] = 255;
                for (int i = 0; i < 14; i++) {
                    values[43 + i] = i >= 11 ? 0x33544A : (i % 2 == 0 ? 0x8D9A7E : 0x78826C);
                }
                break;
            case 16: {
                // The player's team bowls: its bowlers with a skill who may still bowl, not the
                // one who bowled the last over. When nobody may, every bowler starts afresh, as
                // selectNextBowler does for the computer's side. The list keeps its closing -1.
                CricketCanvas.loadStats(CricketCanvas.teamIds[1], CricketCanvas.teamIds[0]);
                // Runs the scan again after clearing the overs counts when no bowler qualified; a
                // bowler qualifies when any of skills 3-6 is other than 15.
                int count = 0;
                while (count == 0) {
                    // Takes at most ten bowlers, in player order.
                    for (int i = 0; i < 14 && count < 10; i++) {
                        int[] skills = CricketCanvas.bowlerStats[i];
                        if ((skills[3] != 15 || skills[4] != 15 || skills[5] != 15 || skills[6] != 15)
                                && CricketCanvas.isBowlerAvailable(i)
                                && !(CricketCanvas.gameActive && i == CricketCanvas.currentBowler)) {
                            CricketCanvas.bowlerList[count++] = i;
                        }
                    }
                    if (count == 0) {
                        for (int i = 0; i < 14; i++) {
                            CricketCanvas.oversByBowler[i] = 0;
                        }
                    }
                }
                for (int i = count; i < 10; i++) {
                    CricketCanvas.bowlerList[i] = -1;
                }
                break;
            }
            case 18:
                // Raises the unlock level to one past the current scenario, never past 8; e.g.
                // params[8] 3 and scenarioIndex 3 give 4, while scenarioIndex 2 leaves 3.
                if (params[8] < 8 && CricketCanvas.scenarioIndex >= params[8]) {
                    params[8] = CricketCanvas.scenarioIndex + 1;
                }
                break;
            case 22:
                // Entering screen 22 moves the cup to the next round, so the opponent formula in
                // handleAction changes with it.
                CricketCanvas.cupRound++;
                CricketCanvas.cupRoundWon = false;
                break;
            default:
                break;
        }
    }

    /**
     * Only marks the screen for repaint; the flag argument is not read.
     */
    public static void setChanged(boolean changed) {
        redraw = 1;
    }

    /** Batting order rows are drawn from battingOrder, so a swap only needs a repaint. */
    public static void refresh() {
        redraw = 1;
    }

    /** Points itemRecord at the record of the selected item. */
    public static void processKeys(int keys, int a, int b) {
        int n = currentScreen;
        // Selection outside the screen's items leaves itemRecord on its last record.
        if (selection >= 0 && selection < scrCount[n]) {
            itemRecord = itemOffset[scrFirst[n] + selection];
        }
    }

    /** Remembers whether a match ran, so "No" on the abandon screen can restore it. */
    public static void selectGameMode(int mode) {
        // Only the running state is kept; case 8 of handleAction writes it back.
        savedActive = CricketCanvas.gameActive;
    }

    /** A new game of the mode: defaults for its set-up screen, no match running. */
    public static void prepareGameMode(int mode) {
        CricketCanvas.resumePending = false;
        CricketCanvas.gameActive = false;
        if (mode == 1) {
            CricketCanvas.cupAlive = false;
            CricketCanvas.cupRound = 0;
            CricketCanvas.cupRoundWon = false;
        }
        // Scenario mode starts on the highest scenario unlocked; the other modes start at team 0.
        // Then defaults: second team 1, overs index 3 (20 overs), format, batting choice and pitch
        // 0.
        values[0] = mode == 0 ? params[8] : 0;
        values[1] = 1;
        values[5] = 3;
        values[6] = 0;
        values[7] = 0;
        values[8] = 0;
        for (int i = 0; i < 14; i++) {
            CricketCanvas.battingOrder[0][i] = i;
            CricketCanvas.battingOrder[1][i] = i;
            CricketCanvas.oversByBowler[i] = 0;
        }
    }

    /**
     * Menu actions. Front end (mode 1): 0/1 next cup round batting/bowling first, 2 resume, 3 exit,
     * 4 set up nets or run chase, 5 set-up done, 6 play, 7 bowler chosen, 8 keep the running
     * match, 9/10 nets batting/bowling, 15 nothing. Boot (2): 0/1 sound on/off. Match (3):
     * 0 resume, 1 main menu, 2 quit, 3 set the field.
     */
    public static void handleAction(int mode, int arg) {
        if (mode == 2) {
            // Boot menu: argument 0 turns sound on; every boot choice then moves to stage 1.
            AudioPlayer.musicEnabled = arg == 0;
            CricketCanvas.setStage(1);
        } else if (mode == 3) {
            switch (arg) {
                case 0:
                    CricketCanvas.setStage(8);
                    break;
                case 1:
                    // Keeps the match's mode because browsing the front end's mode list changes
                    // gameMode; resume (case 2) restores it.
                    savedMode = CricketCanvas.gameMode;
                    CricketCanvas.nextScreen = -1;
                    CricketCanvas.setStage(4);
                    break;
                case 2:
                    CricketCanvas.setMode(6);
                    break;
                case 3:
                    CricketCanvas.setStage(11);
                    break;
                default:
                    break;
            }
        } else {
            switch (arg) {
                case 0:
                case 1:
                    // Opponent advances with the cup round; e.g. team 7 in round 4 plays (7 + 1 +
                    // 4) % 10 = 2.
                    CricketCanvas.teamIds[1] = (CricketCanvas.teamIds[0] + 1 + CricketCanvas.cupRound) % 10;
                    CricketCanvas.playerBatting = arg == 0 ? 1 : 0;
                    CricketCanvas.gameActive = false;
                    CricketCanvas.resumePending = false;
                    for (int i = 0; i < 14; i++) {
                        CricketCanvas.battingOrder[0][i] = i;
                        CricketCanvas.battingOrder[1][i] = i;
                        CricketCanvas.oversByBowler[i] = 0;
                    }
                    CricketCanvas.setStartingOver();
                    // Batting first goes to the batting order screen, bowling first to the bowler
                    // choice.
                    openScreen(arg == 0 ? 14 : 16);
                    break;
                case 2:
                    // Resume: the load rebuilds the running match's scene and sets its ball up
                    // again (resumePending), in the match's own mode.
                    CricketCanvas.gameMode = savedMode;
                    CricketCanvas.gameActive = false;
                    CricketCanvas.resumePending = true;
                    CricketCanvas.setStage(6);
                    break;
                case 3:
                    CricketCanvas.setMode(6);
                    break;
                case 4:
                    prepareGameMode(CricketCanvas.gameMode);
                    // Mode 4 has its own set-up screen 8; every other mode uses 6.
                    openScreen(CricketCanvas.gameMode == 4 ? 8 : 6);
                    break;
                case 5:
                    setUpMatch();
                    openScreen(CricketCanvas.playerBatting == 1 ? 14 : 16);
                    break;
                case 6:
                    CricketCanvas.setStage(6);
                    break;
                case 7:
                    // selection indexes the list built on entering screen 16, so it must be opened
                    // before this action runs.
                    CricketCanvas.currentBowler = CricketCanvas.bowlerList[selection];
                    // His over starts on his own first delivery, as newGame starts the first.
                    CricketCanvas.deliverySlot = 0;
                    CricketCanvas.deliveryType = CricketCanvas.bowlerStats[CricketCanvas.currentBowler][3];
                    CricketCanvas.setStage(6);
                    break;
                case 8:
                    // Keeping the match undoes what prepareGameMode cleared while the player
                    // browsed the modes.
                    CricketCanvas.gameActive = savedActive;
                    CricketCanvas.resumePending = false;
                    previousScreen = 0;
                    openScreen(1);
                    break;
                case 9:
                case 10:
                    // Nets use the chosen team against the next one, over 50 overs, with format
                    // and pitch 0 and a full over of six balls.
                    CricketCanvas.teamIds[0] = values[0];
                    CricketCanvas.teamIds[1] = (values[0] + 1) % 10;
                    CricketCanvas.playerBatting = arg == 9 ? 1 : 0;
                    CricketCanvas.totalOvers = 50;
                    CricketCanvas.matchFormat = 0;
                    CricketCanvas.pitchType = 0;
                    CricketCanvas.ballsLeftInOver = 6;
                    CricketCanvas.setStartingOver();
                    CricketCanvas.setStage(6);
                    break;
                default:
                    break;
            }
        }
    }

    /** Copies the set-up screen's choices into the match. */
    private static void setUpMatch() {
        int mode = CricketCanvas.gameMode;
        int team = values[0];
        // In the cup the opponent follows the round; elsewhere it is the second team choice,
        // values[1].
        int other = mode == 1 ? team + 1 + CricketCanvas.cupRound : values[1];
        // Skips the player's own team; e.g. team 3 and choice 3 give 4, and in round 9 the cup's 3
        // + 1 + 9 = 13 wraps to 3 and also becomes 4.
        if (other % 10 == team) {
            other++;
        }
        CricketCanvas.teamIds[0] = team;
        CricketCanvas.teamIds[1] = other % 10;
        if (mode == 2) {
            CricketCanvas.matchFormat = 0;
            CricketCanvas.totalOvers = OVERS[values[5]];
        } else {
            CricketCanvas.matchFormat = values[6];
            CricketCanvas.totalOvers = FORMAT_OVERS[values[6]];
        }
        // Choice 0 of values[7] means the player bats first.
        CricketCanvas.playerBatting = values[7] == 0 ? 1 : 0;
        CricketCanvas.pitchType = mode == 1 ? 0 : values[8];
        CricketCanvas.setStartingOver();
        if (CricketCanvas.matchFormat >= 4) {
            // The late-start formats begin with the first innings part played.
            CricketCanvas.clearScorecards();
            CricketCanvas.inningsNumber = 0;
            CricketCanvas.makeUpInnings(1 - CricketCanvas.playerBatting);
        }
    }

    public static void beginMatch(int mode) {
    }

    public static void setLevel(int mode) {
    }

    public static void play(int id) {
        AudioPlayer.play(id);
    }

    /** Opens screen p of the match menu: 0 pause, 1 the player's over, 3 field setting. */
    public static void openMatchScreen(int p) {
        openScreen(p);
    }

    public static void setOverlay(int group, int entry) {
        // Packs group and entry like a text id; e.g. group 4 entry 1 gives 1025.
        overlayText = group << 8 | entry;
    }

    /** Draws the overlay text (the pause key's label) at the bottom right. */
    public static void drawOverlay(int fontId, int from, int to, int anchor) {
        Graphics g = screenGraphics;
        String s = text(overlayText);
        g.setClip(0, 0, 240, 320);
        g.setFont(textFont);
        g.setColor(0);
        // Draws the label twice, black one pixel right and down of the white copy, to give it a
        // shadow.
        g.drawString(s, 239 - textFont.stringWidth(s), 319, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(s, 238 - textFont.stringWidth(s), 318, anchor);
    }

    // ---- drawing the menus ----

    /** Works out where the text and the list start (and the box of a panel screen). */
    private static void layout(int n) {
        int th = textFont.getHeight();
        // Six pixels pad each menu row.
        rowHeight = menuFont.getHeight() + 6;
        int extra = 0;
        if ((scrFlags[n] & SCORE) != 0) {
            extra += 2;
        }
        if ((scrFlags[n] & (VS | ROUND)) != 0) {
            extra++;
        }
        int body = scrBody[n] >= 0 ? wrap(text(scrBody[n]), 200, textFont, null) : 0;
        // Body lines plus two score lines and one line for vs or round; vs and round share one
        // line, and any content adds 8 pixels of gap.
        int content = (body + extra) * th + (body + extra > 0 ? 8 : 0);
        if ((scrFlags[n] & PANEL) != 0) {
            int h = menuFont.getHeight() + 12 + content + scrCount[n] * rowHeight + 8;
            // Centres the panel around y 140; e.g. menu font 18, text font 14, two body lines and
            // three items give h = 18 + 12 + 36 + 72 + 8 = 146, so the box runs from 67 to 213 and
            // the list starts at 133.
            boxTop = 140 - h / 2;
            boxBottom = boxTop + h;
            bodyTop = boxTop + menuFont.getHeight() + 12;
        } else {
            boxTop = 0;
            boxBottom = 296;
            bodyTop = menuFont.getHeight() + 22;
        }
        listTop = bodyTop + content;
    }

    /** Draws the open screen: its title, text, items and the highlight. */
    public static void drawMenu(Graphics g) {
        // Clears the repaint request, so a redraw set during drawing waits for the next frame.
        redraw = 0;
        drawState = 0;
        // displayTimer counts down one per drawMenu call, including calls made while no menu is
        // loaded.
        if (displayTimer > 0) {
            displayTimer--;
        }
        if (data == null) {
            return;
        }
        int n = currentScreen;
        int flags = scrFlags[n];
        int th = textFont.getHeight();
        g.setClip(0, 0, 240, 320);
        int left = 0;
        int right = 240;
        int y;
        // Panel screens draw over whatever is already on screen; full screens repaint the
        // background and the title bar.
        if ((flags & PANEL) != 0) {
            left = 16;
            right = 224;
            g.setColor(BAR);
            g.fillRect(left, boxTop, right - left, boxBottom - boxTop);
            g.setColor(0xFFFFFF);
            g.drawRect(left, boxTop, right - left - 1, boxBottom - boxTop - 1);
            y = boxTop + 6;
        } else {
            g.setColor(BG);
            g.fillRect(0, 0, 240, 320);
            g.setColor(BAR);
            g.fillRect(0, 0, 240, menuFont.getHeight() + 12);
            y = 6;
        }
        g.setFont(menuFont);
        g.setColor(0xFFE070);
        g.drawString(text(scrTitle[n]), 120, y, Graphics.TOP | Graphics.HCENTER);
        y = bodyTop;
        g.setFont(textFont);
        g.setColor(0xFFFFFF);
        if (scrBody[n] >= 0) {
            Vector body = new Vector();
            wrap(text(scrBody[n]), 200, textFont, body);
            for (int i = 0; i < body.size(); i++) {
                g.drawString((String) body.elementAt(i), 120, y, Graphics.TOP | Graphics.HCENTER);
                y += th;
            }
        }
        int[] teams = CricketCanvas.teamIds;
        if ((flags & SCORE) != 0) {
            for (int side = 0; side < 2; side++) {
                // Score screens list each side's team name (group 57 by team id) and runs.
                g.drawString(text(57 << 8 | teams[side]) + "  " + CricketCanvas.teamRuns[side], 120, y,
                        Graphics.TOP | Graphics.HCENTER);
                y += th;
            }
        }
        // The vs and round lines are drawn at the same y, which matches the single line layout
        // reserves for either.
        if ((flags & VS) != 0) {
            g.drawString(text(57 << 8 | teams[0]) + " " + text(74 << 8 | 10) + " " + text(57 << 8 | teams[1]), 120, y,
                    Graphics.TOP | Graphics.HCENTER);
        }
        if ((flags & ROUND) != 0) {
            g.drawString(text(72 << 8 | 13) + " " + (CricketCanvas.cupRound + 1), 120, y, Graphics.TOP | Graphics.HCENTER);
        }
        // scroll[7] of -1 marks a free-text screen; its lines are clipped to the list area and
        // shifted up by scrollOffset.
        if (scroll[7] < 0) {
            g.setClip(0, listTop, 240, 296 - listTop);
            y = listTop - scrollOffset;
            for (int i = 0; i < freeText.size(); i++) {
                g.drawString((String) freeText.elementAt(i), 10, y, Graphics.TOP | Graphics.LEFT);
                y += th;
            }
            g.setClip(0, 0, 240, 320);
        } else {
            drawItems(g, n, left, right);
        }
        if ((flags & BACK) != 0) {
            g.setFont(textFont);
            g.setColor(0xFFFFFF);
            g.drawString(text(4 << 8), 236, 318, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private static void drawItems(Graphics g, int n, int left, int right) {
        // The list scrolls only when it has more rows than fit (scroll[7] > 0).
        int first = scroll[7] > 0 ? scroll[5] : 0;
        int y = listTop;
        // Rows stop at the last one that fits above boxBottom: the panel's edge or the 296 line.
        for (int row = first; row < scrCount[n] && y + rowHeight <= boxBottom; row++) {
            int item = scrFirst[n] + row;
            int kind = itemKind[item];
            String label;
            String value = null;
            if (kind == KIND_BAT) {
                // Batting rows name the player at that place in battingOrder, so reordering needs
                // no change to the items.
                label = name(CricketCanvas.teamIds[0], CricketCanvas.battingOrder[0][row]);
                g.setColor(values[43 + row]);
                g.fillRect(left + 8, y, right - left - 16, rowHeight - 2);
            } else if (kind == KIND_BOWL) {
                // The bowler list ends at its first -1, so extra copied rows are not drawn.
                if (CricketCanvas.bowlerList[row] < 0) {
                    break;
                }
                label = name(CricketCanvas.teamIds[0], CricketCanvas.bowlerList[row]);
            } else {
                label = itemLabel[item] >= 0 ? text(itemLabel[item]) : "";
                int show = itemShow[item];
                if (show >= 0) {
                    // The shown text is the group's base entry plus the value; e.g. show=6:72:2
                    // with values[6] = 1 shows entry 3 of group 72.
                    value = text((show >> 8 & 255) << 8 | ((show & 255) + values[show >> 16]));
                    // Item 16 gets an extra label from group 65 when its value is past the highest
                    // unlocked level in params[8].
                    if (itemId[item] == 16 && values[0] > params[8]) {
                        value = value + " " + text(65 << 8 | 1);
                    }
                }
            }
            boolean selected = row == selection;
            if (selected) {
                g.setColor(0xE8C547);
                g.drawRect(left + 6, y - 1, right - left - 13, rowHeight);
                g.drawRect(left + 7, y, right - left - 15, rowHeight - 2);
            }
            g.setFont(menuFont);
            int textY = y + 3;
            // A dim index whose value is 0 greys the item out.
            if (itemDim[item] >= 0 && values[itemDim[item]] == 0) {
                g.setColor(0x7F8F7F);
            } else {
                g.setColor(selected ? 0xFFE070 : 0xFFFFFF);
            }
            if (value == null) {
                g.drawString(label, 120, textY, Graphics.TOP | Graphics.HCENTER);
            } else if (label.length() == 0) {
                value = "< " + value + " >";
                if (menuFont.stringWidth(value) > right - left - 24) {
                    g.setFont(textFont);
                }
                g.drawString(value, 120, textY, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setFont(textFont);
                g.drawString(label, left + 12, textY, Graphics.TOP | Graphics.LEFT);
                g.drawString("< " + value + " >", right - 12, textY, Graphics.TOP | Graphics.RIGHT);
            }
            y += rowHeight;
        }
    }

    private static String name(int team, int player) {
        // Names sit 14 per team in group 28; e.g. team 2 player 3 is entry 31.
        return texts[28][14 * team + player];
    }

    private static String text(int id) {
        // Splits a packed id into group (high bits) and entry (low byte); e.g. 57 << 8 | 3 is
        // group 57 entry 3.
        return texts[id >> 8][id & 255];
    }

    /** Word-wraps s to width w; adds the lines to out (when given) and returns their count. */
    private static int wrap(String s, int w, Font f, Vector out) {
        int count = 0;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int fit = -1;
            // Walks word ends, including the end of the string, and remembers the last one where
            // the line still fits in w.
            while (end <= s.length()) {
                if (end == s.length() || s.charAt(end) == ' ') {
                    // The first word is always taken, so a word wider than w gets a line of its
                    // own rather than looping.
                    if (f.substringWidth(s, start, end - start) > w && fit >= 0) {
                        break;
                    }
                    fit = end;
                }
                end++;
            }
            if (fit < 0) {
                fit = s.length();
            }
            if (out != null) {
                out.addElement(s.substring(start, fit));
            }
            count++;
            // Skips the space the line broke at; e.g. "ab cd" too wide for one line gives "ab",
            // then "cd" from index 3.
            start = fit + 1;
        }
        return count;
    }

    // ---- text ----

    /** Copies text entry idx of a group into dst at off and returns its length. */
    public static int lookup(char[] dst, int off, int group, int idx) {
        String s = texts[group][idx];
        // dst must have room from off for the whole entry; textBuffer holds 256 chars.
        s.getChars(0, s.length(), dst, off);
        return s.length();
    }

    public static int widthOf(int fontId, char[] buf, int off, int len) {
        return textFont.charsWidth(buf, off, len);
    }

    public static int textHeight() {
        return textFont.getHeight();
    }

    /** Draws chars in white with a dark shadow on screenGraphics, over the whole screen. */
    public static void drawText(int x, int y, int fontId, char[] buf, int off, int len, int style, int anchor) {
        Graphics g = screenGraphics;
        g.setClip(0, 0, 240, 320);
        g.setFont(textFont);
        g.setColor(0);
        g.drawChars(buf, off, len, x + 1, y + 1, anchor);
        g.setColor(0xFFFFFF);
        g.drawChars(buf, off, len, x, y, anchor);
    }

    /** Writes n decimal digits of v into digitBuffer at off. */
    public static void fillDigits(int v, int n, int off) {
        for (int i = n - 1; i >= 0; i--) {
            // Fills from the last digit backwards, padding with zeros; e.g. v 42 with n 3 gives
            // "042", and higher digits that do not fit are dropped.
            digitBuffer[off + i] = (char) ('0' + v % 10);
            v /= 10;
        }
    }

    /** Breaks buf[off..off+len) into lines no wider than maxW; wrappedLines is their count. */
    public static void wrapText(int fontId, char[] buf, int off, int len, int maxW, int lim) {
        String s = new String(buf, off, len);
        Vector out = new Vector();
        wrap(s, maxW, textFont, out);
        int pos = 0;
        wrappedLines = 0;
        for (int i = 0; i < out.size() && i < lineStart.length; i++) {
            String line = (String) out.elementAt(i);
            // Finds each wrapped line in the source again, so lineStart points into the caller's
            // buffer and drawText can draw straight from it.
            pos = s.indexOf(line, pos);
            lineStart[i] = off + pos;
            lineLength[i] = line.length();
            pos += line.length();
            wrappedLines++;
        }
    }

    /** Draws the lines from..to of the last wrapText, one text height apart. */
    public static void drawWrappedText(int style, int x, int y, int fontId, char[] buf, int off, int from, int to, int anchor) {
        // Lines past wrappedLines are skipped even when to is larger.
        for (int i = from; i <= to && i < wrappedLines; i++) {
            drawText(x, y + (i - from) * textHeight(), fontId, buf, lineStart[i], lineLength[i], style, anchor);
        }
    }

    // ---- data files ----

    private static String readText(String name) throws Exception {
        InputStream in = CommentaryData.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Copies the whole resource; read returns -1 at the end, which stops the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // Files are decoded as UTF-8.
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Returns the lines of s without comments and blank lines. */
    private static Vector textLines(String s) {
        Vector v = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            String line = s.substring(start, end).trim();
            // Trimming also drops a trailing carriage return; lines that start with '#' are
            // comments.
            if (line.length() > 0 && line.charAt(0) != '#') {
                v.addElement(line);
            }
            start = end + 1;
        }
        return v;
    }

    private static void loadTexts() throws Exception {
        Vector all = textLines(readText("/text.txt"));
        String[][] groups = new String[100][];
        Vector group = null;
        int id = 0;
        for (int i = 0; i <= all.size(); i++) {
            // A final "@0" closes the last group so it gets stored.
            String line = i < all.size() ? (String) all.elementAt(i) : "@0";
            if (line.charAt(0) == '@') {
                if (group != null) {
                    groups[id] = new String[group.size()];
                    group.copyInto(groups[id]);
                }
                // Each "@n" line starts group n; lines up to the next '@' become its entries from
                // 0, and a repeated id replaces the earlier group.
                id = Integer.parseInt(line.substring(1));
                group = new Vector();
            } else {
                group.addElement(line);
            }
        }
        texts = groups;
    }

    private static String[] split(String s, char sep) {
        Vector v = new Vector();
        int start = 0;
        while (true) {
            int end = s.indexOf(sep, start);
            if (end < 0) {
                v.addElement(s.substring(start));
                break;
            }
            // Empty fields between repeated separators are dropped, but the last field is always
            // kept; e.g. "a  b" gives a and b, while "a:" gives a and an empty string.
            if (end > start) {
                v.addElement(s.substring(start, end));
            }
            start = end + 1;
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    private static int textId(String s) {
        int dot = s.indexOf('.');
        // "57.3" becomes 57 << 8 | 3 = 14595.
        return Integer.parseInt(s.substring(0, dot)) << 8 | Integer.parseInt(s.substring(dot + 1));
    }

    /** Assembles the screens of one set of /menu.txt into data. */
    private static void buildMenu(int set) throws Exception {
        Vector all = textLines(readText("/menu.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading zero byte makes sure no record starts at offset 0, which itemRecord uses to
        // mean no screen.
        out.write(0);
        int items = 0;
        int inSet = -1;
        int screen = -1;
        Vector screenItems = new Vector();
        String back = null;
        // Resets every screen so screens of an earlier set read as empty.
        for (int s = 0; s < SCREENS; s++) {
            scrCount[s] = 0;
            scrFirst[s] = 0;
            scrValues[s] = new int[0];
        }
        for (int i = 0; i <= all.size(); i++) {
            // The "end" sentinel acts as a non-item line so the last screen still gets written.
            String[] t = split(i < all.size() ? (String) all.elementAt(i) : "end", ' ');
            if (t[0].equals("item")) {
                if (inSet == set) {
                    screenItems.addElement(t);
                }
                continue;
            }
            // A screen's items are complete when any other line follows, so it is written before
            // that line is handled.
            if (screen >= 0) {
                items = emitScreen(out, screen, screenItems, back, items);
                screen = -1;
            }
            if (t[0].equals("set")) {
                inSet = Integer.parseInt(t[1]);
            } else if (t[0].equals("screen") && inSet == set) {
                screen = Integer.parseInt(t[1]);
                screenItems.removeAllElements();
                back = null;
                scrTitle[screen] = -1;
                scrBody[screen] = -1;
                scrText[screen] = -1;
                scrFlags[screen] = 0;
                Vector vals = new Vector();
                for (int k = 2; k < t.length; k++) {
                    String a = t[k];
                    if (a.equals("panel")) {
                        scrFlags[screen] |= PANEL;
                    } else if (a.equals("score")) {
                        scrFlags[screen] |= SCORE;
                    } else if (a.equals("vs")) {
                        scrFlags[screen] |= VS;
                    } else if (a.equals("round")) {
                        scrFlags[screen] |= ROUND;
                    } else if (a.startsWith("title=")) {
                        scrTitle[screen] = textId(a.substring(6));
                    } else if (a.startsWith("body=")) {
                        scrBody[screen] = textId(a.substring(5));
                    } else if (a.startsWith("text=")) {
                        scrText[screen] = Integer.parseInt(a.substring(5));
                    } else if (a.startsWith("back=")) {
                        back = a.substring(5);
                        scrFlags[screen] |= BACK;
                    } else if (a.startsWith("value=")) {
                        String[] f = split(a.substring(6), ':');
                        vals.addElement(f[0]);
                        // value=INDEX:LIMIT[:wrap] stores the limit with bit 7 set when a third
                        // field is given.
                        vals.addElement(Integer.toString(Integer.parseInt(f[1]) | (f.length > 2 ? 128 : 0)));
                    }
                }
                scrValues[screen] = new int[vals.size()];
                for (int k = 0; k < vals.size(); k++) {
                    scrValues[screen][k] = Integer.parseInt((String) vals.elementAt(k));
                }
            }
        }
        data = out.toByteArray();
    }

    /** Writes the records of one screen (first and last item stop the selection) and its position table. */
    private static int emitScreen(ByteArrayOutputStream out, int screen, Vector defs, String back, int items) {
        Vector rows = new Vector();
        for (int i = 0; i < defs.size(); i++) {
            String[] t = (String[]) defs.elementAt(i);
            int copies = 1;
            // rows=N repeats an item N times, giving one record per list row, as for the batting
            // and bowling lists.
            for (int k = 2; k < t.length; k++) {
                if (t[k].startsWith("rows=")) {
                    copies = Integer.parseInt(t[k].substring(5));
                }
            }
            for (int c = 0; c < copies; c++) {
                rows.addElement(t);
            }
        }
        int count = rows.size();
        scrFirst[screen] = items;
        scrCount[screen] = count;
        for (int row = 0; row < count; row++) {
            String[] t = (String[]) rows.elementAt(row);
            int item = items + row;
            // Items are numbered across the whole set, so scrFirst plus the row finds an item.
            itemOffset[item] = out.size();
            itemId[item] = Integer.parseInt(t[1]);
            itemLabel[item] = -1;
            itemShow[item] = -1;
            itemDim[item] = -1;
            itemKind[item] = 0;
            ByteArrayOutputStream bind = new ByteArrayOutputStream();
            for (int k = 2; k < t.length; k++) {
                String a = t[k];
                if (a.startsWith("label=")) {
                    itemLabel[item] = textId(a.substring(6));
                } else if (a.startsWith("show=")) {
                    String[] f = split(a.substring(5), ':');
                    itemShow[item] = Integer.parseInt(f[0]) << 16 | Integer.parseInt(f[1]) << 8
                            | (f.length > 2 ? Integer.parseInt(f[2]) : 0);
                } else if (a.startsWith("dim=")) {
                    itemDim[item] = Integer.parseInt(a.substring(4));
                } else if (a.startsWith("kind=")) {
                    itemKind[item] = a.endsWith("bat") ? KIND_BAT : KIND_BOWL;
                } else if (a.indexOf(':') == 1) {
                    binding(bind, a);
                }
            }
            // The screen's back binding is added to each of its items.
            if (back != null) {
                binding(bind, back);
            }
            // The first row's up step and the last row's down step are 0, which stops the
            // selection; 63 in the six bits is read as one row up.
            int up = row == 0 ? 0 : 63;
            int down = row == count - 1 ? 0 : 1;
            // Header, little-endian: up step in bits 0-5, down step from bit 6, item id in the top
            // byte; e.g. a middle row of item 5 writes 7F 00 00 05.
            int header = up | down << 6 | itemId[item] << 24;
            out.write(header);
            out.write(header >> 8);
            out.write(header >> 16);
            out.write(header >> 24);
            // One length byte before the bindings, so a record's bindings must stay under 256
            // bytes.
            out.write(bind.size());
            byte[] b = bind.toByteArray();
            out.write(b, 0, b.length);
        }
        // After the records comes a table of two bytes per row: the row number, then 0.
        scrPos[screen] = out.size();
        for (int row = 0; row < count; row++) {
            out.write(row);
            out.write(0);
        }
        return items + count;
    }

    /** KEY:OP:ARG[?COND:ALT][>P] as bytes: command, argument, [condition, alternate], [params index]. */
    private static void binding(ByteArrayOutputStream out, String a) {
        int p = -1;
        int gt = a.indexOf('>');
        // The parts are taken off the end first: ">P" then "?COND:ALT", leaving KEY:OP:ARG.
        if (gt > 0) {
            p = Integer.parseInt(a.substring(gt + 1));
            a = a.substring(0, gt);
        }
        String[] cond = null;
        int q = a.indexOf('?');
        if (q > 0) {
            cond = split(a.substring(q + 1), ':');
            a = a.substring(0, q);
        }
        String[] f = split(a, ':');
        // Key is its position in "LRUDFSK*" (L 0 to * 7).
        int key = "LRUDFSK*".indexOf(f[0].charAt(0));
        int op = Integer.parseInt(f[1]);
        // First byte: opcode in the low four bits, key in bits 4-6 and bit 7 when a condition pair
        // follows; e.g. "F:7:3>2" writes 71, 3, 2.
        out.write(op | key << 4 | (cond != null ? 128 : 0));
        out.write(Integer.parseInt(f[2]));
        if (cond != null) {
            out.write(Integer.parseInt(cond[0]));
            out.write(Integer.parseInt(cond[1]));
        }
        // Opcodes 7 to 9 always carry a params index byte; without '>' it is -1, written as 255.
        if (op >= 7 && op <= 9) {
            out.write(p);
        }
    }
}
