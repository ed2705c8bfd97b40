/*
 * Runs one wrestler as a state machine over states 0 to 12. The frame rows for those states come
 * from a move set chosen at init. setState switches state and applies its entry effects. update
 * advances the current state once per call, moves the unit and commits its position. draw and
 * paintEffect render the unit from the nine sheet images that loadImages fills, so loadImages must
 * run before drawing, and update must run before collidesWith, which reads the hitBox that update
 * builds. Each unit reaches the other through WrestleCanvas.player and WrestleCanvas.cpu, and many
 * shared WrestleCanvas statics, such as roundOver, hideStage, stageX, bounce and frameDivisor, are
 * written from here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields are public and are written by the other unit as well as by this one. During a move the
 * attacker sets the opponent's state, active, timer, defeated, hidden, verticalOffset and position
 * directly, so any of these can change between two calls to this unit's own update.
 */
public final class BattleUnit extends Sprite {

    /**
     * Nine sheet images, indexed through imageForFrame. Each sheet stacks up to three 70 px rows,
     * and frameRow picks the row. For state 4, draw always takes frames[3].
     */
    public Image[] frames;

    /**
     * Shared by every unit. The first loadImages call on any unit loads it, and unloadImages on
     * any unit clears it. paintEffect treats it as a strip of 55 px wide cells and shows one of
     * three of them.
     */
    public static Image effectImage;

    /**
     * Advanced modulo 6 on every setState(0) call, including calls made while the unit is already
     * walking. update's state 0 branch reads it to pick which of the six walk frames to show.
     */
    public int cycleIndex;

    /**
     * Grows by slideSpeed on each update while sliding is true. Neither this field nor slideSpeed
     * is assigned in this class.
     */
    public int slideProgress;

    public int slideSpeed;

    /**
     * Top-left of the hit spark that paintEffect draws. It is picked at random on each entry into
     * state 3 or 11.
     */
    public int effectX;

    public int effectY;

    /**
     * resetState sets it to 1, and every setState(3) or setState(11) lowers it by one. Only the
     * hit that makes it exactly 0 sets WrestleCanvas.roundOver. Nothing in this class raises it.
     */
    public int health;

    /**
     * Cleared by resetState and by setState(7), and lowered by 5 on each setState(12). Example:
     * starting from 0, two entries into state 12 leave -10.
     */
    public int power;

    /**
     * Eight values that computeHitBox returns at the end of each update. Slots 0 to 3 are x, y,
     * width and height of a body box, and slots 4 to 7 describe a second box, all relative to posX
     * and posY. The field is null until the first update, and collidesWith reads only the first
     * four slots.
     */
    public int[] hitBox;

    /**
     * Length of frameSequences[state]. It is refreshed only when setState actually changes the
     * state.
     */
    public int frameCount;

    /**
     * Position within the current row. In state 7 each move step reads it to choose its action
     * before it is advanced.
     */
    public int frameIndex;

    /**
     * draw subtracts this from posY. A value of 12 shows the unit 12 px higher and -20 shows it 20
     * px lower, while posY and the hit box stay as they are. The state 4 drawing path does not
     * read it.
     */
    public int verticalOffset;

    /**
     * Compared with facing while the unit is in state 1, and any mismatch leaves state 1 at once.
     * It is not assigned in this class.
     */
    public int lastSide;

    /**
     * While true, update adds slideSpeed to slideProgress. Once slideProgress passes areaWidth,
     * update clears this flag, re-enables input for the player and idles the unit.
     */
    public boolean sliding = false;

    /**
     * When true the opponent is WrestleCanvas.cpu; when false it is WrestleCanvas.player. Only the
     * player unit scrolls the arena.
     */
    public boolean isPlayer;

    /**
     * True while a unit in state 9 or 10 is still rising toward jumpTopY. update clears it once
     * the unit passes that line.
     */
    public boolean raised = false;

    /**
     * Recomputed on every setState call, including repeated calls for the same state.
     */
    public boolean isHitState;

    /**
     * Read only by update's state 3 branch outside knockback. Move steps clear it on the opponent
     * and set it again at the end of the move.
     */
    public boolean active;

    /**
     * Turns state 3 into knockback. The unit is thrown 30 px back and 8 px up per update until it
     * nears the arena edge, then waits out its timer before idling. While it is set, paintEffect
     * draws no spark. The knockback clears it again before idling.
     */
    public boolean defeated;

    /**
     * Row of frameSequences in use, from 0 to 12. The value 8 is never stored, because setState
     * serves a request for 8 as 6.
     */
    public int state;

    /**
     * Countdown whose meaning depends on the state. It holds hit durations, the state 1 hold, move
     * step delays, the knockback wait and the state 12 length.
     */
    public int timer;

    /**
     * Either 0 or 1. With 0, forward is +x. With 1, forward moves are reversed and the drawing and
     * hit boxes are mirrored.
     */
    public int facing;

    /**
     * Move set from 1 to 5. It selects the frame table, the hit boxes, the state 7 script, the
     * walk step size and the bounce value on landing.
     */
    public int moveSet;

    /**
     * Rebuilt by buildFrameTable on every init call. setState and update index it by state and
     * then by frame position.
     */
    public int[][] frameSequences;

    /**
     * Builds no frame table. reset must run before setState or update, both of which index
     * frameSequences.
     */
    public BattleUnit() {
    }

    /**
     * The order of steps matters. isPlayer is set first, then init builds the table from setIndex
     * and enters state 9 with posY at jumpTopY, then facing is set and resetState runs. posY
     * therefore ends at jumpTopY rather than startY.
     */
    public BattleUnit(int startX, int startY, int screenWidth, int screenHeight, int imageIndex,
               boolean isPlayer, int side, int setIndex) {
        super(0, 1, 2, imageIndex, startX, startY, -10, 0, 12,
              screenWidth + 10, screenHeight, 0);
        this.isPlayer = isPlayer;
        // init runs before facing is assigned; nothing it calls reads facing. resetState then runs
        // after it and sets health, timer and the flags.
        init(setIndex);
        facing = side;
        resetState();
        // 70 by 70 matches the 70 px rows that draw cuts from each sheet and the width that
        // computeHitBox mirrors around. Nothing that init calls reads these two values.
        this.width = 70;
        this.height = 70;
    }

    /**
     * Keeps facing, isPlayer, the loaded images and the sliding flag. posX keeps newX.
     */
    public final void reset(int newX, int newY, int setIndex) {
        resetState();
        posX = newX;
        posY = newY;
        // init runs last and puts posY back at WrestleCanvas.jumpTopY, so the unit drops in from
        // there whatever newY was passed.
        init(setIndex);
    }

    /**
     * Leaves state, frameIndex, facing, sliding and raised untouched. The constructor and reset
     * pair it with init.
     */
    private void resetState() {
        power = 0;
        health = 1;
        active = true;
        defeated = false;
        verticalOffset = 0;
        timer = 0;
    }

    /**
     * moveSet must be set before buildFrameTable, which branches on it. The setState(9) that
     * follows rewinds frameIndex only if the unit was not already in state 9.
     */
    private void init(int setIndex) {
        moveSet = setIndex;
        frameSequences = buildFrameTable();
        setState(9);
        // setState(9) has just set raised to true. Clearing it afterwards makes a fresh unit start
        // at jumpTopY and fall rather than rise.
        raised = false;
        posY = WrestleCanvas.jumpTopY;
    }

    /**
     * Throws IOException when the effect image resource cannot be read. Each call replaces all
     * nine sheets with those of the given 1-based index.
     */
    public final void loadImages(int index) throws IOException {
        int k;
        // index is 1-based. Each frame k owns ten spriteLayout entries, an offset and length
        // pair per index, so index 1 to 5 stays within frame k's entries. Example: k = 2 and index
        // 3 read entry 24 (the offset, plus 4) and entry 25 (the length).
        index--;
        // The array is reused and its slots are cleared before decoding starts. If a decode throws
        // at sheet k, slots k to 8 stay null.
        if (frames == null) {
            frames = new Image[9];
        } else {
            for (k = 0; k < 9; k++) {
                frames[k] = null;
            }
        }
        for (k = 0; k < 9; k++) {
            frames[k] = Image.createImage(WrestleCanvas.spriteData,
                                          WrestleCanvas.spriteLayout[k * 10 +
                                          index * 2] + 4,
                                          WrestleCanvas.spriteLayout[10 *
                                          k + 1 + index * 2]);
        }
        // Loaded only when no unit holds it yet.
        if (effectImage == null) {
            effectImage = Image.createImage("/effect.png");
        }
    }

    /**
     * Drops this unit's sheets and the shared effectImage. loadImages must run again before draw,
     * or before any unit's paintEffect.
     */
    public final void unloadImages() {
        int k;
        if (frames != null) {
            for (k = 0; k < 9; k++) {
                if (frames[k] != null) {
                    frames[k] = null;
                }
            }
            frames = null;
        }
        if (effectImage != null) {
            effectImage = null;
        }
    }

    /**
     * Entering any state except 10 first zeroes dx and dy, so a state whose case sets no offset
     * stops the unit. The switch then sets each state's timers, counters and shared flags.
     * Example: setState(2) with facing 1 zeroes the offset and then sets it to (-40, 0).
     */
    public final void setState(int newState) {
        if (newState == 8) {
            newState = 6;
        } else if (newState != 10) {
            setOffset(0, 0);
        }
        // Frames are only rewound on a real change of state. Asking for the current state again
        // keeps frameIndex but still runs the switch below, so counters such as health drop
        // again.
        if (newState != state) {
            state = newState;
            frameCount = frameSequences[newState].length;
            frameIndex = 0;
        }
        // isHitState is true for exactly states 3, 11 and 4.
        if (newState == 3 || newState == 11 || newState == 4) {
            isHitState = true;
        } else {
            isHitState = false;
        }
        switch (newState) {
            case 0:
                // Example: 5 wraps to 0. update's state 0 branch then compares frameIndex with the
                // new value.
                cycleIndex = (cycleIndex + 1) % 6;
                break;
            case 1:
                // update counts this down only on updates where WrestleCanvas.releaseFlag is true.
                timer = 3;
                break;
            case 2:
                // State 2 sets frameDivisor to 2 and state 6 puts it back to 1. Steps 5 and 14 of
                // move set 1 do the same.
                WrestleCanvas.frameDivisor = 2;
                if (facing == 0) {
                    setOffset(40, 0);
                } else {
                    setOffset(-40, 0);
                }
                break;
            case 3:
                // Only reaching exactly 0 sets roundOver; later hits take health below zero
                // without setting it again. resetState starts health at 1.
                health = health - 1;
                if (health == 0) {
                    WrestleCanvas.roundOver = true;
                }
                timer = 3;
                // Math.abs of nextInt() % 50 lies in 0 to 49, because % keeps the sign of
                // nextInt(). Example: posX 100 and posY 100 give effectX from 80 to 129 and
                // effectY from 85 to 109.
                effectX = posX - 20 +
                          Math.abs(WrestleCanvas.random.nextInt() %
                                   50);
                effectY = posY - 15 +
                          Math.abs(WrestleCanvas.random.nextInt() %
                                   25);
                // The sound plays only while health is still above 5 after this hit.
                if (health > 5) {
                    WrestleCanvas.playSound(2);
                }
                break;
            case 4:
            case 5:
                // Both end states pin the unit to groundY and clear its vertical draw offset.
                posY = WrestleCanvas.groundY;
                verticalOffset = 0;
                break;
            case 6:
                WrestleCanvas.frameDivisor = 1;
                verticalOffset = 0;
                timer = 0;
                break;
            case 7:
                // Starting a move clears power.
                power = 0;
                break;
            case 8:
                break;
            case 9:
                raised = true;
                break;
            case 10:
                break;
            case 11:
                health = health - 1;
                // Unlike state 3, state 11 also sets WrestleCanvas.bounce to 2.
                WrestleCanvas.bounce = 2;
                if (health == 0) {
                    WrestleCanvas.roundOver = true;
                }
                timer = 3;
                // The spark sits further forward and lower than in state 3. x is posX + 20 plus 0
                // to 14, and y is fixed at posY + 45.
                effectX = posX + 20 +
                          Math.abs(WrestleCanvas.random.nextInt() % 15);
                effectY = posY + 45;
                if (health > 5) {
                    WrestleCanvas.playSound(2);
                }
                break;
            case 12:
                WrestleCanvas.flashing = true;
                timer = 4;
                // power drops 5 per entry into state 12. This unit creeps 2 px forward per
                // update, while the opponent spends one health in state 3 and is pushed 20 px
                // per update against its own facing.
                power -= 5;
                if (facing == 0) {
                    setOffset(2, 0);
                } else {
                    setOffset(-2, 0);
                }
                // The opponent's setState(3) runs its own entry effects, so it loses one health
                // and may set roundOver. The push offset is set after that call, because
                // setState(3) zeroes the offset.
                if (isPlayer) {
                    WrestleCanvas.cpu.setState(3);
                    if (WrestleCanvas.cpu.facing == 0) {
                        WrestleCanvas.cpu.setOffset(-20, 0);
                    } else {
                        WrestleCanvas.cpu.setOffset(20, 0);
                    }
                } else {
                    WrestleCanvas.player.setState(3);
                    if (WrestleCanvas.player.facing == 0) {
                        WrestleCanvas.player.setOffset(-20, 0);
                    } else {
                        WrestleCanvas.player.setOffset(20, 0);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Works on a tentative newX and newY, taken from posX + dx and posY + dy. The state branch may
     * change them, choose currentFrame or change state. Afterwards the hit box is rebuilt, the
     * player scrolls the arena, any slide advances, and setPosition commits the result at the end.
     * The return value is always 0.
     */
    public final int update() {
        int newX = posX + dx;
        int newY = posY + dy;
        // x is not clamped for the first 50 frames. After that it stays within -10 and areaWidth -
        // width + 10, so a unit can overhang each side by 10 px.
        if (WrestleCanvas.frame > 50) {
            if (newX <= -10) {
                newX = -10;
            } else if (newX >= areaWidth - width + 10) {
                newX = areaWidth - width + 10;
            }
        }
        // Idle. The two frames of row 6 alternate on every third frame and freeze once roundOver
        // is set. A set releaseFlag also stops the unit on those frames.
        if (state == 6 || state == 8) {
            if (WrestleCanvas.frame % 3 == 0) {
                if (!WrestleCanvas.roundOver) {
                    frameIndex = (frameIndex + 1) % 2;
                }
                currentFrame = frameSequences[6][frameIndex];
                if (WrestleCanvas.releaseFlag) {
                    setOffset(0, 0);
                }
            }
            // An idle unit is pinned to groundY whatever dy was.
            newY = WrestleCanvas.groundY;
            // Any idle unit settles the round end. The winner goes to 5; the loser goes to 4 when
            // its health is used up and otherwise back to 6. Both units change state in this
            // one update.
            if (WrestleCanvas.roundOver) {
                if (WrestleCanvas.playerWon) {
                    WrestleCanvas.player.setState(5);
                    if (WrestleCanvas.cpu.health <= 0) {
                        WrestleCanvas.cpu.setState(4);
                    } else {
                        WrestleCanvas.cpu.setState(6);
                    }
                } else {
                    WrestleCanvas.cpu.setState(5);
                    if (WrestleCanvas.player.health <= 0) {
                        WrestleCanvas.player.setState(4);
                    } else {
                        WrestleCanvas.player.setState(6);
                    }
                }
            }
        } else if (state == 7) {
            // On each qualifying update timer is decremented. At 0 or below, the step for
            // frameIndex runs, its frame is shown and frameIndex advances. If timer is still
            // positive, the else branch sets it to 0, so the next step runs one qualifying update
            // later. Example: timer 3 goes to 2, is reset to 0, and on the next update -1 runs the
            // step, while timer 1 runs the step on the very next update. After the last step,
            // setState(6) ends the move.
            if (moveSet != 1 && moveSet != 5 &&
                WrestleCanvas.frame % 2 != 0) {
                // other move sets advance only on even frames
            } else if (frameIndex < frameCount) {
                if (--timer <= 0) {
                    // Move set 1 script. After a pause, two hits lift and raise the opponent and
                    // this unit climbs. At step 4 both units stop and the opponent lands. This
                    // unit then rises and charges through eight hit steps, drives the opponent
                    // down and hides it, and steps 16 and 17 bring both back.
                    if (moveSet == 1) {
                        if (frameIndex == 0) {
                            timer = 3;
                        } else if (frameIndex == 1) {
                            // Step 1 draws the opponent 12 px higher and hits it.
                            timer = 2;
                            if (!isPlayer) {
                                WrestleCanvas.player
                                        .verticalOffset = 12;
                                // Every setState(3) or setState(11) on the opponent spends one of
                                // its health, even when it is already in that state. A step
                                // that repeats the call counts once per step. Clearing active
                                // keeps the opponent in state 3 without drifting or timing out
                                // until a later step sets it true again.
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active = false;
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 2) {
                            // Step 2 hits again and sets the opponent rising 25 px per update.
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.setOffset(0,
                                        -25);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.setOffset(0,
                                        -25);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 3) {
                            // Step 3 moves this unit, not the opponent. When this unit is the cpu
                            // the branch picks cpu, so this unit rises 30 px per update.
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.cpu.setOffset(0,
                                        -30);
                            } else {
                                WrestleCanvas.player.setOffset(0,
                                        -30);
                            }
                        } else if (frameIndex == 4) {
                            // hideStage stays true from here until step 16 clears it.
                            WrestleCanvas.hideStage = true;
                            // Step 4 stops both units and drops the opponent back to groundY. This
                            // unit keeps its current height.
                            WrestleCanvas.cpu.setOffset(0,
                                    0);
                            WrestleCanvas.player.setOffset(0,
                                    0);
                            if (!isPlayer) {
                                WrestleCanvas.player
                                        .setPosition(WrestleCanvas.player.posX,
                                                WrestleCanvas.groundY);
                            } else {
                                WrestleCanvas.cpu.setPosition(WrestleCanvas.cpu.posX,
                                        WrestleCanvas.groundY);
                            }
                        } else if (frameIndex == 5) {
                            // Step 5 puts this unit 50 px below groundY and sets it rising 20 px
                            // per update.
                            WrestleCanvas.frameDivisor = 2;
                            timer = 4;
                            if (moveSet == 1) {
                                newY = WrestleCanvas.groundY +
                                       50;
                                setOffset(0, -20);
                            }
                        } else if (frameIndex >= 6 &&
                                   frameIndex <= 13) {
                            timer = 2;
                            if (facing == 0) {
                                setOffset(30, 0);
                            } else {
                                setOffset(-30, 0);
                            }
                            // Steps 6 to 13 each put the opponent in state 3 again, spending eight
                            // of its health, while this unit moves 30 px forward per update.
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 14) {
                            // Step 14 restores frameDivisor and sends the opponent down 30 px per
                            // update in state 11.
                            WrestleCanvas.frameDivisor = 1;
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(11);
                                WrestleCanvas.player.setOffset(0,
                                        30);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(11);
                                WrestleCanvas.cpu.setOffset(0,
                                        30);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 15) {
                            // Step 15 moves the opponent 20 px under groundY and hides it, with a
                            // draw offset that shows it 20 px lower once it is visible again.
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(11);
                                WrestleCanvas.player.setPosition(WrestleCanvas.player.posX,
                                        WrestleCanvas.groundY +
                                        20);
                                WrestleCanvas.player.verticalOffset =
                                        -20;
                                WrestleCanvas.player.active =
                                        false;
                                WrestleCanvas.player.hidden =
                                        true;
                            } else {
                                WrestleCanvas.cpu.setState(11);
                                WrestleCanvas.cpu.setPosition(WrestleCanvas.cpu.posX,
                                        WrestleCanvas.groundY +
                                        20);
                                WrestleCanvas.cpu.verticalOffset =
                                        -20;
                                WrestleCanvas.cpu.active =
                                        false;
                                WrestleCanvas.cpu.hidden =
                                        true;
                            }
                        } else if (frameIndex == 16) {
                            // Step 16 ends the hidden stretch. This unit goes to y 0 and drops 30
                            // px per update, and the opponent reappears in state 11, active, with
                            // timer 3.
                            WrestleCanvas.hideStage =
                                    false;
                            newY = 0;
                            timer = 1;
                            setOffset(0, 30);
                            if (!isPlayer) {
                                WrestleCanvas.player.hidden =
                                        false;
                                WrestleCanvas.player.setState(11);
                                WrestleCanvas.player.active =
                                        true;
                                WrestleCanvas.player.timer =
                                        3;
                            } else {
                                WrestleCanvas.cpu.hidden =
                                        false;
                                WrestleCanvas.cpu.setState(11);
                                WrestleCanvas.cpu.active =
                                        true;
                                WrestleCanvas.cpu.timer =
                                        3;
                            }
                        } else if (frameIndex == 17) {
                            // Step 17 returns the opponent to state 3 with active set. setState(3)
                            // sets its timer to 3, so its state 3 branch drifts it back 3 px per
                            // update and idles it on the third update.
                            if (!isPlayer) {
                                WrestleCanvas.player.active =
                                        true;
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.verticalOffset =
                                        0;
                            } else {
                                WrestleCanvas.cpu.active =
                                        true;
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.verticalOffset =
                                        0;
                            }
                        }
                    } else if (moveSet == 2) {
                        // Move set 2 script. Step 1 closes half of targetDistance and hits, and
                        // step 2 lifts the opponent's drawing and lets it drift. Steps 3 to 17
                        // hold it in state 11, drawn 20 px lower, with fifteen hits in all. Step
                        // 20 puts it back in state 3 with no draw offset.
                        if (frameIndex == 0) {
                            timer = 3;
                        } else if (frameIndex == 1) {
                            timer = 2;
                            // Moves this unit by half of targetDistance. The shift rounds down, so
                            // -5 >> 1 is -3.
                            newX += WrestleCanvas.targetDistance >>
                                    1;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 2) {
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        12;
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                            }
                            if (isPlayer) {
                                WrestleCanvas.cpu.active =
                                        true;
                            } else if (!isPlayer) {
                                WrestleCanvas.player
                                        .active = true;
                            }
                            timer = 2;
                        } else if (frameIndex >= 3 &&
                                   frameIndex <= 17) {
                            // These steps set no timer. Once timer is at or below 0, each step
                            // runs on the next qualifying update.
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        -20;
                                WrestleCanvas.player.setState(11);
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        -20;
                                WrestleCanvas.cpu.setState(11);
                            }
                        } else if (frameIndex == 20) {
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        0;
                                WrestleCanvas.player.setState(3);
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        0;
                                WrestleCanvas.cpu.setState(3);
                            }
                        }
                    } else if (moveSet == 3) {
                        // Move set 3 script. The opponent is carried at this unit's x, lifted, and
                        // dropped in state 11. It is then held while this unit bobs, and thrown
                        // twice with knockback, the second time from 70 px further forward.
                        if (frameIndex == 0) {
                            timer = 3;
                        } else if (frameIndex == 1) {
                            timer = 2;
                            newX += WrestleCanvas.targetDistance >>
                                    1;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 2) {
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        12;
                                // Step 2 places the opponent at this unit's tentative x.
                                // setPosition commits the same newX for this unit at the end of
                                // the update.
                                WrestleCanvas.player.posX = newX;
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                                WrestleCanvas.cpu.posX = newX;
                            }
                            timer = 2;
                        } else if (frameIndex == 3) {
                            if (!isPlayer) {
                                WrestleCanvas.player.setOffset(0,
                                        -30);
                            } else {
                                WrestleCanvas.cpu.setOffset(0,
                                        -30);
                            }
                            timer = 2;
                        } else if (frameIndex == 4) {
                            // Step 4 places the opponent at newX again. Its downward offset is set
                            // after setState(11), which would otherwise zero it.
                            if (!isPlayer) {
                                WrestleCanvas.player.setPosition(newX,
                                        WrestleCanvas.player.posY);
                                WrestleCanvas.player.setState(11);
                                WrestleCanvas.player.setOffset(0,
                                        30);
                            } else {
                                WrestleCanvas.cpu.setPosition(newX,
                                        WrestleCanvas.cpu.posY);
                                WrestleCanvas.cpu.setState(11);
                                WrestleCanvas.cpu.setOffset(0,
                                        30);
                            }
                            timer = 2;
                        } else if (frameIndex >= 5 &&
                                   frameIndex <= 12) {
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        -20;
                                WrestleCanvas.player.setState(11);
                                WrestleCanvas.player.setOffset(0,
                                        0);
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        -20;
                                WrestleCanvas.cpu.setState(11);
                                WrestleCanvas.cpu.setOffset(0,
                                        0);
                            }
                            // This unit is drawn 20 px higher on even steps and 10 px lower on odd
                            // ones. Meanwhile the opponent is held still and drawn 20 px lower.
                            if (frameIndex % 2 == 0) {
                                verticalOffset = 20;
                            } else {
                                verticalOffset = -10;
                            }
                        } else if (frameIndex == 13 ||
                                   frameIndex == 16) {
                            verticalOffset = 0;
                            // On step 16, newX moves 70 px forward before the opponent is placed
                            // at it, so both units end up 70 px further on. Example: with facing 0
                            // and newX 60, both land at 130.
                            if (frameIndex == 16) {
                                if (facing == 0) {
                                    newX += 70;
                                } else {
                                    newX -= 70;
                                }
                            }
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                                WrestleCanvas.player.verticalOffset =
                                        12;
                                WrestleCanvas.player.posX = newX;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                                WrestleCanvas.cpu.posX = newX;
                            }
                            timer = 2;
                        } else if (frameIndex == 14 ||
                                   frameIndex == 17) {
                            // Steps 14 and 17 start the opponent's knockback with timer 4. It is
                            // in state 3 from the step before, so its own update throws it toward
                            // the edge whatever its active flag holds.
                            if (!isPlayer) {
                                WrestleCanvas.player.defeated =
                                        true;
                                WrestleCanvas.player.timer =
                                        4;
                            } else {
                                WrestleCanvas.cpu.defeated =
                                        true;
                                WrestleCanvas.cpu.timer =
                                        4;
                            }
                            timer = 3;
                        } else if (frameIndex == 15) {
                            timer = 2;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                                // targetDistance is recomputed from both positions and the
                                // opponent's first hit-box x before the half step below uses it.
                                WrestleCanvas.targetDistance = WrestleCanvas.paddedDistance(WrestleCanvas.player.posX,
                                        WrestleCanvas.cpu.posX,
                                        WrestleCanvas.player.hitBox[0]);
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                                WrestleCanvas.targetDistance = WrestleCanvas.paddedDistance(WrestleCanvas.cpu.posX,
                                        WrestleCanvas.player.posX,
                                        WrestleCanvas.cpu.hitBox[0]);
                            }
                            newX += WrestleCanvas.targetDistance >>
                                    1;
                        } else if (frameIndex == 18) {
                            // Step 18 lets the opponent drift and time out of state 3.
                            timer = 2;
                            if (!isPlayer) {
                                WrestleCanvas.player.active =
                                        true;
                            } else {
                                WrestleCanvas.cpu.active =
                                        true;
                            }
                        }
                    } else if (moveSet == 4) {
                        // Move set 4 script. After the opening hit, steps 2 to 19 hit the opponent
                        // eighteen times while hideStage flickers. Step 20 lifts it 30 px per
                        // update and step 21 drops it 30 px per update, with timer 1 so that step
                        // 22 runs on the next qualifying update. Step 22 lands it in state 3,
                        // active.
                        if (frameIndex == 0) {
                            timer = 2;
                        } else if (frameIndex == 1) {
                            timer = 2;
                            newX += WrestleCanvas.targetDistance >>
                                    1;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex >= 2 &&
                                   frameIndex <= 19) {
                            timer = 2;
                            if (frameIndex % 2 == 0) {
                                // hideStage is true on even steps and false on odd ones from 2 to
                                // 19, and step 20 leaves it false.
                                WrestleCanvas.hideStage =
                                        true;
                            } else {
                                WrestleCanvas.hideStage =
                                        false;
                            }
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        12;
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 20) {
                            WrestleCanvas.hideStage =
                                    false;
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.player.setOffset(0,
                                        -30);
                            } else {
                                WrestleCanvas.cpu.setOffset(0,
                                        -30);
                            }
                        } else if (frameIndex == 21) {
                            timer = 1;
                            if (!isPlayer) {
                                WrestleCanvas.player.setOffset(0,
                                        30);
                            } else {
                                WrestleCanvas.cpu.setOffset(0,
                                        30);
                            }
                        } else if (frameIndex == 22) {
                            timer = 4;
                            if (!isPlayer) {
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        true;
                                WrestleCanvas.player.setOffset(0,
                                        0);
                                WrestleCanvas.player.verticalOffset =
                                        0;
                            } else {
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        true;
                                WrestleCanvas.cpu.setOffset(0,
                                        0);
                                WrestleCanvas.cpu.verticalOffset =
                                        0;
                                WrestleCanvas.player.active =
                                        true;
                            }
                        }
                    } else if (moveSet == 5) {
                        // Move set 5 script. Steps 1 to 16 shake the screen, flicker hideStage and
                        // hit the opponent sixteen times. Step 16 is even, so hideStage stays true
                        // through step 17 until step 18 clears it and starts the opponent's
                        // knockback.
                        if (frameIndex == 0) {
                            timer = 2;
                        } else if (frameIndex >= 1 &&
                                   frameIndex <= 16) {
                            WrestleCanvas.shake = 2;
                            if (frameIndex % 2 == 0) {
                                WrestleCanvas.hideStage =
                                        true;
                            } else {
                                WrestleCanvas.hideStage =
                                        false;
                            }
                            if (!isPlayer) {
                                WrestleCanvas.player.verticalOffset =
                                        12;
                                WrestleCanvas.player.setState(3);
                                WrestleCanvas.player.active =
                                        false;
                            } else {
                                WrestleCanvas.cpu.verticalOffset =
                                        12;
                                WrestleCanvas.cpu.setState(3);
                                WrestleCanvas.cpu.active =
                                        false;
                            }
                        } else if (frameIndex == 18) {
                            WrestleCanvas.hideStage =
                                    false;
                            timer = 2;
                            if (!isPlayer) {
                                WrestleCanvas.player.defeated =
                                        true;
                                WrestleCanvas.player.timer =
                                        4;
                                WrestleCanvas.player.active =
                                        true;
                            } else {
                                WrestleCanvas.cpu.defeated =
                                        true;
                                WrestleCanvas.cpu.timer =
                                        4;
                                WrestleCanvas.cpu.active =
                                        true;
                            }
                        }
                    }
                    // The step for a given frameIndex runs before that index's frame is shown.
                    // frameIndex then points one past it, and once it equals frameCount the next
                    // qualifying update idles.
                    currentFrame = frameSequences[state]
                            [frameIndex++];
                } else {
                    timer = 0;
                }
            } else {
                setState(6);
            }
        } else if (state == 2) {
            // Row 2 has one frame in every move set. The first update shows it and moves by dx, 40
            // px. The second update finds frameIndex 1, idles, and still moves 40 px, because newX
            // was taken before setState(6) zeroed dx. Before any clamping, that is 80 px in total.
            if (frameIndex >= frameCount) {
                setState(6);
            } else {
                currentFrame = frameSequences[state][frameIndex];
                frameIndex = frameIndex + 1;
            }
        } else if (state == 0) {
            // Each setState(0) shows one walk frame. Example: with cycleIndex 2, frame 2 is shown
            // and frameIndex becomes 3; unless setState(0) raises cycleIndex to 3 before the next
            // update, 3 > 2 idles the unit. After cycleIndex wraps from 5 to 0, frameIndex 6
            // exceeds it and the unit idles.
            if (frameIndex <= cycleIndex) {
                frameIndex = cycleIndex;
                currentFrame = frameSequences[state][cycleIndex];
                // The unit steps forward only on certain walk frames. Move sets 1 to 3 move 20 px
                // on frames 2 and 5, move set 4 moves 15 px on frames 1 and 5, and move set 5
                // moves 10 px on frame 5.
                if (moveSet == 1 || moveSet == 2 || moveSet == 3) {
                    if (frameIndex == 2 || frameIndex == 5) {
                        if (facing == 0) {
                            newX += 20;
                        } else {
                            newX -= 20;
                        }
                    }
                } else if (moveSet == 4) {
                    if (frameIndex == 1 || frameIndex == 5) {
                        if (facing == 0) {
                            newX += 15;
                        } else {
                            newX -= 15;
                        }
                    }
                } else if (frameIndex == 5) {
                    if (facing == 0) {
                        newX += 10;
                    } else {
                        newX -= 10;
                    }
                }
                // frameCount is 6, so the modulus 7 never wraps here, and frameIndex becomes
                // cycleIndex + 1.
                frameIndex = (frameIndex + 1) % (frameCount + 1);
            } else {
                setState(6);
            }
        } else if (state == 3) {
            // A unit in state 3 shows row 3's frame.
            currentFrame = frameSequences[state][frameIndex];
            // Knockback. Facing 0 is thrown left while newX > -10, and facing 1 is thrown right
            // while newX + 70 < 186, by 30 px and up 8 px per update. Example: newX 50 goes to 20
            // and then to -10, where the countdown starts. At the edge, timer 4 idles the unit on
            // the fifth update. A negative timer is reset to 1 and idles the unit two updates
            // later.
            if (defeated) {
                if (facing == 0) {
                    if (newX > -10) {
                        newX -= 30;
                        newY -= 8;
                    } else if (timer-- == 0) {
                        defeated = false;
                        verticalOffset = 0;
                        setState(6);
                    } else if (timer < 0) {
                        timer = 1;
                    }
                } else if (newX + 70 < 186) {
                    newX += 30;
                    newY -= 8;
                } else if (timer-- == 0) {
                    defeated = false;
                    verticalOffset = 0;
                    setState(6);
                } else if (timer < 0) {
                    timer = 1;
                }
            } else {
                // Without knockback, y shakes by -4 to 4 px per update. A unit below groundY or
                // above y 92 is pulled 5 px back toward that band.
                newY += WrestleCanvas.random.nextInt() % 5;
                if (posY > WrestleCanvas.groundY) {
                    newY -= 5;
                } else if (posY < 92) {
                    newY += 5;
                }
                // An active hit unit drifts 3 px backward, left for facing 0. When --timer reaches
                // 0 it is snapped to groundY and idles; from setState(3)'s timer of 3, that is the
                // third update.
                if (active) {
                    if (facing == 0) {
                        newX -= 3;
                    } else {
                        newX += 3;
                    }
                    if (--timer == 0) {
                        newY = WrestleCanvas.groundY;
                        if (active) {
                            setState(6);
                        }
                    } else if (timer < 0) {
                        timer = 0;
                    }
                }
            }
        } else if (state == 11) {
            // State 11 bobs 5 px down on even frames and 5 px up on odd ones and counts timer
            // down, but never leaves state 11 by itself. A later setState call must end it.
            currentFrame = frameSequences[state][frameIndex];
            if (WrestleCanvas.frame % 2 == 0) {
                newY += 5;
            } else {
                newY -= 5;
            }
            timer--;
        } else if (state == 1) {
            // Because of &&, timer drops only on updates where releaseFlag is true, so from 3 the
            // unit idles on the third such update. A lastSide that differs from facing idles it at
            // once.
            currentFrame = frameSequences[1][frameIndex];
            if (WrestleCanvas.releaseFlag && --timer == 0 ||
                lastSide != facing) {
                setState(6);
            }
        } else if (state == 9 || state == 10) {
            // While raised, the unit rises 16 px per update until it is above jumpTopY. It is
            // then clamped there, raised is cleared, and it falls 16 px per update. Once at or
            // below groundY it snaps to it, sets bounce (1 for moveSet 1, 3 for 3 and 5, 2
            // otherwise) and idles. Example: a 40 px gap takes three falls and lands on the fourth
            // update.
            currentFrame = frameSequences[state][frameIndex];
            if (newY >= WrestleCanvas.jumpTopY && raised) {
                newY -= 16;
            } else if (newY < WrestleCanvas.jumpTopY) {
                raised = false;
                newY = WrestleCanvas.jumpTopY;
            } else if (!raised && newY < WrestleCanvas.groundY) {
                newY += 16;
            } else if (!raised && newY >= WrestleCanvas.groundY) {
                if (moveSet == 1) {
                    WrestleCanvas.bounce = 1;
                } else if (moveSet == 3 || moveSet == 5) {
                    WrestleCanvas.bounce = 3;
                } else {
                    WrestleCanvas.bounce = 2;
                }
                newY = WrestleCanvas.groundY;
                setState(6);
            }
        } else if (state == 12) {
            // Example: the timer of 4 from setState(12) idles the unit on the fourth update.
            currentFrame = frameSequences[12][frameIndex];
            if (--timer == 0) {
                setState(6);
            }
        } else {
            // States 4 and 5 reach this branch. State 4 sets verticalOffset to -50 and keeps its
            // y, while state 5 is pinned to groundY. Frames advance on even frames until the row
            // ends, then the last frame stays, and neither state leaves by itself.
            if (state == 4) {
                verticalOffset = -50;
            } else {
                newY = WrestleCanvas.groundY;
            }
            if (WrestleCanvas.frame % 2 == 0 &&
                frameIndex < frameCount) {
                currentFrame = frameSequences[state][frameIndex];
                frameIndex = frameIndex + 1;
            }
        }
        // Rebuilt after the state branch, so the box matches the frame just chosen.
        hitBox = computeHitBox(currentFrame);
        int scrollMargin;
        int stageWidth;
        // Scroll the arena when the player pushes against either edge
        if (isPlayer) {
            // oppX is always the cpu's x here, because this block runs only for the player.
            int oppX = WrestleCanvas.cpu.posX;
            scrollMargin = 40;
            stageWidth = 250;
            // Near the left edge while moving left, the arena scrolls instead of the player. stageX
            // rises by -dx, capped at 0; the player is held at x 40; and the cpu shifts by -dx to
            // keep its place in the scrolled arena. Example: stageX -30 and dx -8 give stageX -22,
            // and the cpu moves 8 px right. Once stageX is 0 or the cpu is at the right edge, the
            // player is only clamped to the area.
            if (newX < scrollMargin && dx < 0) {
                if (WrestleCanvas.stageX < 0 &&
                    oppX < areaWidth - width) {
                    WrestleCanvas.stageX -= dx;
                    if (WrestleCanvas.stageX > 0) {
                        WrestleCanvas.stageX = 0;
                    }
                    newX = scrollMargin;
                    if (isPlayer) {
                        WrestleCanvas.cpu.setPosition(oppX - dx,
                                WrestleCanvas.cpu.posY);
                    } else if (!isPlayer) {
                        WrestleCanvas.player.setPosition(oppX - dx,
                                WrestleCanvas.player.posY);
                    }
                } else if (newX < minX) {
                    newX = minX;
                } else if (newX > minX + areaWidth - width) {
                    newX = minX + areaWidth - width;
                }
            } else if (newX > minX + areaWidth - width - scrollMargin &&
                       dx > 0) {
                // Right-edge counterpart. stageX falls by dx, no lower than areaWidth - 250. The
                // player is held 40 px inside the right limit, and the cpu moves left by dx.
                if (WrestleCanvas.stageX > areaWidth - stageWidth &&
                    oppX > 0) {
                    // Example, taking an areaWidth of 176: the floor for stageX is 176 - 250 =
                    // -74, so stageX -70 with dx 8 gives -78, which is clamped to -74.
                    WrestleCanvas.stageX -= dx;
                    if (WrestleCanvas.stageX < areaWidth - stageWidth) {
                        WrestleCanvas.stageX = areaWidth - stageWidth;
                    }
                    newX = minX + areaWidth - width - scrollMargin;
                    if (isPlayer) {
                        WrestleCanvas.cpu.setPosition(oppX - dx,
                                WrestleCanvas.cpu.posY);
                    } else if (!isPlayer) {
                        WrestleCanvas.player.setPosition(oppX - dx,
                                WrestleCanvas.player.posY);
                    }
                } else if (newX < minX) {
                    newX = minX;
                } else if (newX > minX + areaWidth - width) {
                    newX = minX + areaWidth - width;
                }
            }
        }
        // The slide ends on the first update where slideProgress passes areaWidth. Example:
        // slideSpeed 20 from 0 across an areaWidth of 176 ends on the ninth update, at 180.
        if (sliding) {
            slideProgress += slideSpeed;
            if (slideProgress > areaWidth) {
                sliding = false;
                if (isPlayer) {
                    WrestleCanvas.inputEnabled = true;
                }
                setState(6);
            }
        }
        // In update, this is the only place where this unit's own position changes. The opponent
        // may already have been moved by setPosition or posX writes above.
        setPosition(newX, newY);
        return 0;
    }

    /**
     * Assigns with no clamping. update clamps newX before calling it, but the other unit also
     * calls it directly.
     */
    public final void setPosition(int newX, int newY) {
        posX = newX;
        posY = newY;
    }

    /**
     * update adds dx and dy to the position at the start of every call until another setOffset, or
     * a setState other than 10, replaces them.
     */
    public final void setOffset(int offsetX, int offsetY) {
        dx = offsetX;
        dy = offsetY;
    }

    /**
     * Rows are indexed by state 0 to 12 and hold frame numbers for imageForFrame, frameRow and
     * computeHitBox. moveSet must be 1 to 5. Any other value leaves every row null, and the
     * setState(9) in init then fails on reading the row length.
     */
    private int[][] buildFrameTable() {
        int[][] table = new int[13][];
        // Only rows 0, 7 and 12 differ between move sets. Rows 6 and 8 both hold the idle pair 3,
        // 4, and every other row holds a single frame.
        if (moveSet == 1) {
            // Row 0 is the walk cycle, read through cycleIndex. Its six entries match the modulus
            // 6 in setState(0).
            table[0] = new int[]{0, 1, 2, 10, 0, 9};
            table[1] = new int[]{13};
            table[2] = new int[]{12};
            table[3] = new int[]{5};
            table[4] = new int[]{7};
            table[5] = new int[]{8};
            table[6] = new int[]{3, 4};
            // Row 7 is the move script, with one frame per step: 18 frames for steps 0 to 17 of
            // move set 1 in update.
            table[7] = new int[]{13, 10, 9, 14, 14, 14, 11, 15, 11, 15,
                                 11, 15, 11, 15, 2, 14, 14, 3};
            table[8] = new int[]{3, 4};
            table[9] = new int[]{14};
            table[10] = new int[]{15};
            table[11] = new int[]{6};
            table[12] = new int[]{11};
        }
        if (moveSet == 2) {
            table[0] = new int[]{0, 1, 2, 10, 9, 2};
            table[1] = new int[]{13};
            table[2] = new int[]{12};
            table[3] = new int[]{5};
            table[4] = new int[]{7};
            table[5] = new int[]{8};
            table[6] = new int[]{3, 4};
            // 21 frames, matching steps 0 to 20 of move set 2.
            table[7] = new int[]{8, 2, 9, 0, 1, 0, 1, 0, 1, 0, 1, 10, 11,
                                 10, 11, 10, 11, 10, 11, 8, 15};
            table[8] = new int[]{3, 4};
            table[9] = new int[]{14};
            table[10] = new int[]{15};
            table[11] = new int[]{6};
            table[12] = new int[]{2};
        }
        if (moveSet == 3) {
            table[0] = new int[]{0, 1, 2, 0, 1, 11};
            table[1] = new int[]{13};
            table[2] = new int[]{12};
            table[3] = new int[]{5};
            table[4] = new int[]{7};
            table[5] = new int[]{8};
            table[6] = new int[]{3, 4};
            // 19 frames, matching steps 0 to 18 of move set 3.
            table[7] = new int[]{8, 2, 9, 8, 8, 10, 10, 10, 10, 10, 10, 10,
                                 10, 9, 11, 2, 9, 11, 3};
            table[8] = new int[]{3, 4};
            table[9] = new int[]{14};
            table[10] = new int[]{15};
            table[11] = new int[]{6};
            table[12] = new int[]{2};
        }
        if (moveSet == 4) {
            table[0] = new int[]{0, 1, 2, 11, 2, 1};
            table[1] = new int[]{13};
            table[2] = new int[]{12};
            table[3] = new int[]{5};
            table[4] = new int[]{7};
            table[5] = new int[]{8};
            table[6] = new int[]{3, 4};
            // 23 frames, matching steps 0 to 22 of move set 4.
            table[7] = new int[]{4, 12, 1, 9, 10, 9, 10, 9, 10, 9, 10, 9,
                                 10, 9, 10, 9, 10, 9, 10, 9, 11, 4, 2};
            table[8] = new int[]{3, 4};
            table[9] = new int[]{14};
            table[10] = new int[]{15};
            table[11] = new int[]{6};
            table[12] = new int[]{1};
        }
        if (moveSet == 5) {
            table[0] = new int[]{0, 1, 2, 2, 10, 11};
            table[1] = new int[]{13};
            table[2] = new int[]{12};
            table[3] = new int[]{5};
            table[4] = new int[]{7};
            table[5] = new int[]{8};
            table[6] = new int[]{3, 4};
            // 19 frames, matching steps 0 to 18 of move set 5.
            table[7] = new int[]{8, 0, 0, 1, 1, 0, 1, 0, 1, 9, 10, 9, 10,
                                 9, 10, 9, 10, 8, 11};
            table[8] = new int[]{3, 4};
            table[9] = new int[]{14};
            table[10] = new int[]{15};
            table[11] = new int[]{6};
            table[12] = new int[]{11};
        }
        return table;
    }

    /**
     * Returns a new array on each call. Frames 5 to 8, 12 and 13 have no case in any move set and
     * keep all zeros, so states 1, 2, 3, 4, 5 and 11 give an all-zero box before mirroring. Idle
     * frames 3 and 4 and frame 14 have only a body box.
     */
    private int[] computeHitBox(int frame) {
        int[] box = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        if (moveSet == 1) {
            switch (frame) {
                case 0:
                    box[0] = 18;
                    box[1] = 12;
                    box[2] = 25;
                    box[3] = 58;
                    box[4] = 39;
                    box[5] = 1;
                    box[6] = 25;
                    box[7] = 34;
                    break;
                case 1:
                    box[0] = 20;
                    box[1] = 12;
                    box[2] = 19;
                    box[3] = 56;
                    box[4] = 41;
                    box[5] = 11;
                    box[6] = 26;
                    box[7] = 25;
                    break;
                case 2:
                    box[0] = 17;
                    box[1] = 7;
                    box[2] = 22;
                    box[3] = 44;
                    box[4] = 39;
                    box[5] = 12;
                    box[6] = 30;
                    box[7] = 28;
                    break;
                case 3:
                    box[0] = 20;
                    box[1] = 10;
                    box[2] = 20;
                    box[3] = 58;
                    break;
                case 4:
                    box[0] = 20;
                    box[1] = 9;
                    box[2] = 20;
                    box[3] = 60;
                    break;
                case 9:
                    box[0] = 20;
                    box[1] = 5;
                    box[2] = 20;
                    box[3] = 50;
                    box[4] = 43;
                    box[5] = 15;
                    box[6] = 29;
                    box[7] = 39;
                    break;
                case 10:
                    box[0] = 17;
                    box[1] = 18;
                    box[2] = 31;
                    box[3] = 51;
                    box[4] = 41;
                    box[5] = 4;
                    box[6] = 28;
                    box[7] = 61;
                    break;
                case 14:
                    box[0] = 26;
                    box[1] = 10;
                    box[2] = 23;
                    box[3] = 47;
                    break;
                case 15:
                    box[0] = 16;
                    box[1] = 7;
                    box[2] = 24;
                    box[3] = 53;
                    box[4] = 39;
                    box[5] = 44;
                    box[6] = 30;
                    box[7] = 20;
            }
        }
        if (moveSet == 2) {
            switch (frame) {
                case 0:
                    box[0] = 18;
                    box[1] = 15;
                    box[2] = 32;
                    box[3] = 55;
                    box[4] = 48;
                    box[5] = 29;
                    box[6] = 21;
                    box[7] = 40;
                    break;
                case 1:
                    box[0] = 22;
                    box[1] = 14;
                    box[2] = 39;
                    box[3] = 40;
                    box[4] = 41;
                    box[5] = 31;
                    box[6] = 28;
                    box[7] = 38;
                    break;
                case 2:
                    box[0] = 24;
                    box[1] = 10;
                    box[2] = 26;
                    box[3] = 45;
                    box[4] = 52;
                    box[5] = 11;
                    box[6] = 12;
                    box[7] = 29;
                    break;
                case 3:
                    box[0] = 19;
                    box[1] = 10;
                    box[2] = 28;
                    box[3] = 54;
                    break;
                case 4:
                    box[0] = 18;
                    box[1] = 15;
                    box[2] = 30;
                    box[3] = 53;
                    break;
                case 9:
                    box[0] = 21;
                    box[1] = 8;
                    box[2] = 26;
                    box[3] = 60;
                    box[4] = 45;
                    box[5] = 5;
                    box[6] = 24;
                    box[7] = 40;
                    break;
                case 10:
                    box[0] = 14;
                    box[1] = 12;
                    box[2] = 32;
                    box[3] = 58;
                    box[4] = 40;
                    box[5] = 22;
                    box[6] = 28;
                    box[7] = 37;
                    break;
                case 14:
                    box[0] = 22;
                    box[1] = 10;
                    box[2] = 32;
                    box[3] = 50;
                    break;
                case 15:
                    box[0] = 14;
                    box[1] = 11;
                    box[2] = 40;
                    box[3] = 34;
                    box[4] = 42;
                    box[5] = 38;
                    box[6] = 24;
                    box[7] = 24;
            }
        }
        if (moveSet == 3) {
            switch (frame) {
                case 0:
                    box[0] = 16;
                    box[1] = 14;
                    box[2] = 32;
                    box[3] = 52;
                    box[4] = 46;
                    box[5] = 10;
                    box[6] = 20;
                    box[7] = 24;
                    break;
                case 1:
                    box[0] = 8;
                    box[1] = 14;
                    box[2] = 29;
                    box[3] = 55;
                    box[4] = 40;
                    box[5] = 25;
                    box[6] = 23;
                    box[7] = 20;
                    break;
                case 2:
                    box[0] = 13;
                    box[1] = 14;
                    box[2] = 37;
                    box[3] = 43;
                    box[4] = 40;
                    box[5] = 14;
                    box[6] = 20;
                    box[7] = 38;
                    break;
                case 3:
                    box[0] = 16;
                    box[1] = 11;
                    box[2] = 27;
                    box[3] = 55;
                    break;
                case 4:
                    box[0] = 16;
                    box[1] = 15;
                    box[2] = 27;
                    box[3] = 55;
                    break;
                case 11:
                    box[0] = 18;
                    box[1] = 11;
                    box[2] = 33;
                    box[3] = 57;
                    box[4] = 38;
                    box[5] = 10;
                    box[6] = 28;
                    box[7] = 44;
                    break;
                case 14:
                    box[0] = 16;
                    box[1] = 15;
                    box[2] = 39;
                    box[3] = 41;
                    break;
                case 15:
                    box[0] = 4;
                    box[1] = 16;
                    box[2] = 37;
                    box[3] = 39;
                    box[4] = 40;
                    box[5] = 16;
                    box[6] = 26;
                    box[7] = 28;
            }
        }
        if (moveSet == 4) {
            switch (frame) {
                case 0:
                    box[0] = 13;
                    box[1] = 11;
                    box[2] = 24;
                    box[3] = 54;
                    box[4] = 38;
                    box[5] = 14;
                    box[6] = 31;
                    box[7] = 14;
                    break;
                case 1:
                    box[0] = 18;
                    box[1] = 10;
                    box[2] = 22;
                    box[3] = 60;
                    box[4] = 44;
                    box[5] = 5;
                    box[6] = 18;
                    box[7] = 32;
                    break;
                case 2:
                    box[0] = 14;
                    box[1] = 10;
                    box[2] = 30;
                    box[3] = 56;
                    box[4] = 44;
                    box[5] = 13;
                    box[6] = 25;
                    box[7] = 19;
                    break;
                case 3:
                    box[0] = 20;
                    box[1] = 10;
                    box[2] = 25;
                    box[3] = 59;
                    break;
                case 4:
                    box[0] = 20;
                    box[1] = 15;
                    box[2] = 32;
                    box[3] = 53;
                    break;
                case 11:
                    box[0] = 16;
                    box[1] = 12;
                    box[2] = 27;
                    box[3] = 57;
                    box[4] = 40;
                    box[5] = 4;
                    box[6] = 22;
                    box[7] = 43;
                    break;
                case 14:
                    box[0] = 20;
                    box[1] = 11;
                    box[2] = 34;
                    box[3] = 52;
                    break;
                case 15:
                    box[0] = 20;
                    box[1] = 12;
                    box[2] = 26;
                    box[3] = 44;
                    box[4] = 45;
                    box[5] = 27;
                    box[6] = 18;
                    box[7] = 28;
            }
        }
        if (moveSet == 5) {
            switch (frame) {
                case 0:
                    box[0] = 12;
                    box[1] = 14;
                    box[2] = 31;
                    box[3] = 52;
                    box[4] = 43;
                    box[5] = 12;
                    box[6] = 23;
                    box[7] = 24;
                    break;
                case 1:
                    box[0] = 14;
                    box[1] = 11;
                    box[2] = 31;
                    box[3] = 54;
                    box[4] = 46;
                    box[5] = 9;
                    box[6] = 23;
                    box[7] = 25;
                    break;
                case 2:
                    box[0] = 9;
                    box[1] = 11;
                    box[2] = 28;
                    box[3] = 58;
                    box[4] = 34;
                    box[5] = 34;
                    box[6] = 32;
                    box[7] = 22;
                    break;
                case 3:
                    box[0] = 18;
                    box[1] = 10;
                    box[2] = 28;
                    box[3] = 56;
                    break;
                case 4:
                    box[0] = 20;
                    box[1] = 18;
                    box[2] = 35;
                    box[3] = 51;
                    break;
                case 10:
                    box[0] = 12;
                    box[1] = 9;
                    box[2] = 32;
                    box[3] = 59;
                    box[4] = 39;
                    box[5] = 9;
                    box[6] = 30;
                    box[7] = 44;
                    break;
                case 11:
                    box[0] = 11;
                    box[1] = 13;
                    box[2] = 35;
                    box[3] = 52;
                    box[4] = 44;
                    box[5] = 20;
                    box[6] = 25;
                    box[7] = 44;
                    break;
                case 14:
                    box[0] = 20;
                    box[1] = 11;
                    box[2] = 26;
                    box[3] = 47;
                    break;
                case 15:
                    box[0] = 18;
                    box[1] = 8;
                    box[2] = 33;
                    box[3] = 46;
                    box[4] = 43;
                    box[5] = 28;
                    box[6] = 23;
                    box[7] = 29;
            }
        }
        // Mirror the boxes when facing the other way
        if (facing == 1) {
            // Example: move set 1 frame 0 has a body x of 18 and width 25, which becomes 70 - 18 -
            // 25 = 27; its second box x of 39 and width 25 becomes 6. An all-zero body gets x 70.
            // A second box with x 0 is left alone.
            box[0] = width - box[0] - box[2];
            if (box[4] > 0) {
                box[4] = width - box[4] - box[6];
            }
        }
        return box;
    }

    /**
     * Maps frame numbers to the nine sheets: 0 to 2 go to sheet 0, 3 and 4 to sheet 1, 5 and 6 to
     * sheet 2, 7 to 3, 8 to 4, 9 to 11 to 5, 12 to 6, 13 to 7, and 14 or above to 8. Example:
     * frame 10 is sheet 5, second row.
     */
    private static int imageForFrame(int frame) {
        if (frame <= 2) return 0;
        if (frame <= 4) return 1;
        if (frame <= 6) return 2;
        if (frame <= 7) return 3;
        if (frame <= 8) return 4;
        if (frame <= 11) return 5;
        if (frame <= 12) return 6;
        if (frame <= 13) return 7;
        return 8;
    }

    // Row of the frame inside its sheet image
    private static int frameRow(int f) {
        // Example: frame 11 sits in sheet 5 at row 2, so draw reads from source y 140. Frames not
        // listed are at row 0.
        if (f == 1 || f == 4 || f == 10 || f == 15) return 1;
        if (f == 2 || f == 11) return 2;
        return 0;
    }

    /**
     * Draws nothing while hidden. Anchor 20 is TOP | LEFT, so posX and posY - verticalOffset give
     * the top-left corner. Transform 2 is the mirror used for facing 1, and frame 6 takes its own
     * transforms, 6 or 7. Frame 7 is cut to its top 31 px, and state 4 always draws the top 31 px
     * of sheet 3 at posY + 40.
     */
    public final void draw() {
        if (!hidden) {
            if (facing == 0) {
                if (state != 4) {
                    WrestleCanvas.screenGraphics.drawRegion(
                            frames[imageForFrame(currentFrame)],
                            0, frameRow(currentFrame) * 70,
                            width,
                            currentFrame == 7 ? 31 : height,
                            currentFrame == 6 ? 6 : 0,
                            posX, posY - verticalOffset, 20);
                } else {
                    WrestleCanvas.screenGraphics.drawRegion(
                            frames[3], 0, 0,
                            width, 31, 0,
                            posX, posY + 40, 20);
                }
            } else if (state != 4) {
                WrestleCanvas.screenGraphics.drawRegion(
                        frames[imageForFrame(currentFrame)],
                        0, frameRow(currentFrame) * 70,
                        width,
                        currentFrame == 7 ? 31 : height,
                        currentFrame == 6 ? 7 : 2,
                        posX, posY - verticalOffset, 20);
            } else {
                WrestleCanvas.screenGraphics.drawRegion(
                        frames[3], 0, 0,
                        width, 31, 2,
                        posX, posY + 40, 20);
            }
        }
    }

    /**
     * The spark shows only in states 3 and 11, and not during knockback. The clip is limited to 55
     * by 54 and the strip is shifted left by frame % 3 * 55, so one cell shows per frame. Example:
     * frame 7 draws at effectX - 55, showing the second cell. The clip is then reset to the whole
     * area.
     */
    public final void paintEffect(Graphics graphics) {
        if ((state == 3 || state == 11) && !defeated) {
            graphics.setClip(effectX, effectY, 55, 54);
            graphics.drawImage(effectImage, effectX -
                               WrestleCanvas.frame % 3 * 55, effectY, 20);
            graphics.setClip(0, 0, areaWidth, areaHeight);
        }
    }

    /**
     * Tests only the body box, hitBox slots 0 to 3 offset by posX and posY, against the given
     * rectangle. The comparisons are strict, so boxes that only touch do not collide. Example: a
     * body at x 18 with width 25 and posX 100 spans 118 to 143, and a rectangle starting at x 143
     * misses. update must have set hitBox first.
     */
    public final boolean collidesWith(int otherX, int otherY, int otherW, int otherH) {
        if (otherX < posX + hitBox[0] + hitBox[2]
            && posX + hitBox[0] < otherX + otherW
            && otherY < posY + hitBox[1] + hitBox[3]
            && posY + hitBox[1] < otherY + otherH) {
            return true;
        } else {
            return false;
        }
    }
}
