/*
 * Drives a car that moves along one axis, x in mode 0 and y in mode 1, entirely through timed
 * events. Events 230 and 231 place it at a start point and schedule launch event 237. Events 233
 * and 234 build a box with setupLayout and stash parameters; event 236 then sets the line and
 * marks bit 512, so restore() launches from the stash. Event 232 sets velocityX or velocityY from
 * restartSpeed. onTimer returns the car to state 0 when it leaves range, arrives or times out,
 * and collide pushes or blocks other objects.
 */
import javax.microedition.lcdui.Graphics;

public class TrackCar extends GameObject {
    /**
     * Set to 0 or 1 by the constructor; it picks the start edge, the animation index and the sign
     * of the velocityX set by event 232.
     */
    private byte direction = -1;
    /**
     * The player's x plus a scripted offset; in mode 0 the bit-16 check in onTimer stops the car
     * once its leading edge passes it.
     */
    private short stopX = -1;
    /**
     * Speed magnitude applied by event 232: velocityX restartSpeed for direction 0, -restartSpeed
     * for direction 1, or velocityY -restartSpeed in mode 1.
     */
    private short restartSpeed;
    /**
     * Shared horizontal limits: mode 1 start positions are kept between trackLeft - 32 and
     * trackRight + 48, and collide shoves back a pushed object that reaches either column.
     */
    public static short trackLeft;
    public static short trackRight;
    /**
     * Flag masks reinstalled by every reset().
     */
    private static final long[] DEFAULT_FLAG_MASKS = new long[]{35, 1108, 136, 64, 256};
    /**
     * Mode 1 y threshold, set to maxY - 10 by events 230 and 231; it is the mode 1 start y,
     * onTimer treats y below it as out of range, and paint halves it as the shadow baseline.
     */
    private short baseY = 100;
    /**
     * Stash filled by events 233 and 234: slot 0 picks the layout (0 or 1), slot 1 holds the line
     * (absolute for 0, an offset whose range is slot 2 for 1), and the later slots hold speed,
     * restart speed, target offset and start delay, which restore() reads one slot further on when slot 0
     * is 1.
     */
    private short[] stash = new short[7];

    /**
     * Shared setup for events 233 and 234: reads top, bottom, start delay, speed and edge offset
     * from params 1-5, builds a zero-width box at edgeX spanning top to bottom, puts the car one
     * unit beside it at the vertical midpoint and schedules event 236 after the start delay.
     */
    private void setupLayout() {
        this.resetMotion();
        int top = GameObject.levelTop + GameUtil.readParam(1);
        int bottom = GameObject.levelTop + GameUtil.readParam(2);
        short startDelay = GameUtil.readParam(3);
        short speed = GameUtil.readParam(4);
        short edgeOffset = GameUtil.readParam(5);
        int edgeX;
        if (this.direction == 1) {
            // Direction 1 counts the offset in from originX, direction 0 back from originX +
            // screenWidth; originX 0, screenWidth 240 and offset 20 give 20 or 220.
            edgeX = GameObject.originX + edgeOffset;
        } else {
            edgeX = GameObject.originX + GameUtil.screenWidth - edgeOffset;
        }

        short[] box = new short[]{(short)edgeX, (short)top, (short)edgeX, (short)bottom};
        // Only the y launch speed is set here, whatever the mode.
        this.launchSpeedX = 0;
        this.launchSpeedY = speed;
        int startX;
        if (this.direction == 1) {
            // Direction 1 starts one unit right of the edge, direction 0 one unit left.
            startX = edgeX + 1;
        } else {
            startX = edgeX - 1;
        }

        // + binds tighter than >>, so this is the midpoint: top 40 and bottom 120 give 80.
        this.moveTo(startX, top + bottom >> 1);
        this.setBox(box);
        this.commit();
        GameUtil.sendEvent((short)236, startDelay, this);
        this.setState((byte)3);
    }

    /**
     * The track's left and right x become the shared columns that hold mode 1 cars and pushed
     * objects.
     */
    public final void setTrack(short[] track) {
        trackLeft = track[0];
        trackRight = track[2];
    }

    public TrackCar(byte direction, AnimSprite anim) {
        this.anim = anim;
        this.anim.setLocation(384, 384);
        this.direction = direction;
        this.reset();
    }

    /**
     * Mode -1 matches no case in the mode switches, so applyMode plays no animation and the
     * mode-dependent branches do nothing until mode is set elsewhere.
     */
    public final void reset() {
        this.setCollisionMask(8192);
        this.setLayer(3);
        this.setMask(172935);
        this.setKind((byte)1);
        this.setFlagMasks(DEFAULT_FLAG_MASKS);
        this.mode = -1;
        this.setFacing((byte)1);
        this.setState((byte)0);
    }

    /**
     * Zeroes the position and restarts in state 0 with a looping animation; the null check covers
     * an unset anim.
     */
    public final void onEntry() {
        super.onEntry();
        this.setState((byte)0);
        if (this.anim != null) {
            this.anim.setLoop(true);
        }

        this.posY = 0;
        this.posX = 0;
        this.resetMotion();
    }

    /**
     * Maps this car's event ids to the bit flags tested with hasFlag; 233 and 234 share bit 32,
     * and any other id gives -1L, a value with every bit set.
     */
    public final long flagsForEvent(short event) {
        switch(event) {
            case 230:
                return 1L;
            case 231:
                return 2L;
            case 232:
                return 4L;
            case 233:
            case 234:
                return 32L;
            case 235:
                return 128L;
            case 236:
                return 64L;
            case 237:
                return 1024L;
            default:
                return -1L;
        }
    }

    public final void collide(GameObject other, int dx, int dy) {
        // Type 1 objects are pushed or blocked while the car is in state 1 or 4; a type 8192
        // object stops a mode 0, direction 0 car on contact.
        switch(other.getCollisionMask()) {
            case 1:
                if (this.getState() == 1) {
                    // A push is either a mode 0 car with nonzero velocityX, or a mode 1 car where
                    // isBelowCenter holds for the other object's center.
                    boolean pushing = false;
                    switch(this.mode) {
                        case 0:
                            pushing = this.velocityX != 0;
                            break;
                        case 1:
                            pushing = this.isBelowCenter(other.getCenterY());
                            break;
                        default:
                            break;
                    }

                    if (pushing) {
                        // Objects in state 26 or 5 are not turned or broadcast to; they only take
                        // on the car's velocityX below.
                        if (other.getState() != 26 && other.getState() != 5) {
                            // Facing follows the car's direction in mode 0, and in mode 1 it is 1
                            // when the object lies right of the car, else 0.
                            switch(this.mode) {
                                case 0:
                                    other.setFacing(this.direction != 0 ? (byte)1 : (byte)0);
                                    break;
                                case 1:
                                    other.setFacing(this.posX < other.posX ? (byte)1 : (byte)0);
                                    if (other.getLeftEdge() <= trackLeft) {
                                        // At the left column the object is moved back by its
                                        // overlap beyond the car's width: dx 30 with width 24
                                        // moves it by -6.
                                        int overlap = dx - this.hitBox[2];
                                        other.setFacing((byte)1);
                                        GameUtil.moveBy(other, -overlap, 0, 0, 0);
                                        break;
                                    }
                                    if (other.getRightEdge() >= trackRight) {
                                        int overlap = this.hitBox[2] - dx;
                                        other.setFacing((byte)0);
                                        GameUtil.moveBy(other, -overlap, 0, 0, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            GameObject.broadcast((byte)1, (short)40, null);
                            return;
                        }

                        if (this.velocityX != 0) {
                            other.velocityX = this.velocityX;
                            return;
                        }
                    } else {
                        // With no push the contact is resolved as a solid block, and the final
                        // moveBy negates dx and dy.
                        switch(this.mode) {
                            case 0:
                                // In mode 0 an object whose centre is below the car's is moved by
                                // +|dy| vertically with its velocityY zeroed, and one whose foot
                                // is above it by -|dy|.
                                if (this.isBelowCenter(other.getCenterY())) {
                                    dx = 0;
                                    dy = -GameUtil.magnitude(dy);
                                    other.velocityY = 0;
                                    break;
                                }
                                if (this.isAboveCenter(other.getFootY())) {
                                    dx = 0;
                                    dy = GameUtil.magnitude(dy);
                                    other.velocityY = 0;
                                    break;
                                }
                                // Otherwise the object moves by +|dx| for direction 1 and by -|dx|
                                // for direction 0.
                                dx = this.direction != 0 ? -GameUtil.magnitude(dx) : GameUtil.magnitude(dx);
                                // a side push moves only horizontally
                            case 1:
                                // Mode 1 keeps only the horizontal part, moving the object by -dx.
                                dy = 0;
                                break;
                            default:
                                break;
                        }

                        GameUtil.moveBy(other, -dx, -dy, 0, 0);
                    }
                    return;
                }

                // State 4 moves the object vertically by +|dy| when its centre is below the car's
                // (clearing flag 4) or by -|dy| when its foot is above it, otherwise by -dx, then
                // crashes the player once the object's y exceeds floorY + 106.
                if (this.getState() == 4) {
                    if (this.isBelowCenter(other.getCenterY())) {
                        GameUtil.moveBy(other, 0, GameUtil.magnitude(dy), 0, 0);
                        other.clearFlag(4L);
                    } else if (this.isAboveCenter(other.getFootY())) {
                        GameUtil.moveBy(other, 0, -GameUtil.magnitude(dy), 0, 0);
                    } else {
                        GameUtil.moveBy(other, -dx, 0, 0, 0);
                    }

                    if (other.getY() > Stage.floorY + 106) {
                        GameUtil.getPlayer().crash();
                        return;
                    }
                }
                break;
            case 8192:
                // Splits the overlap between the two: for dx 7 the car moves 3 and the other -4,
                // separating them by 7 in all.
                if (this.getState() == 1 && this.mode == 0 && this.direction == 0) {
                    this.resetMotion();
                    GameUtil.moveBy(this, dx >> 1, 0, 0, 0);
                    GameUtil.moveBy(other, (dx >> 1) - dx, 0, 0, 0);
                    // Both restart through event 232, after 9000 when the player is busy in state
                    // 9 and after 1000 otherwise.
                    if (GameUtil.getPlayer().isBusy() && GameUtil.getPlayer().getState() == 9) {
                        GameUtil.sendEvent((short)232, 9000L, this);
                        GameUtil.sendEvent((short)232, 9000L, other);
                    } else {
                        GameUtil.sendEvent((short)232, 1000L, this);
                        GameUtil.sendEvent((short)232, 1000L, other);
                    }

                    GameUtil.shake(5, 5);
                    GameUtil.playSound((short)103);
                    GameUtil.scheduleAfter((short)104, 750L);
                }
                break;
            default:
                break;
        }

    }

    public final void onIdle() {
        // The state 4 run begun by event 235 ends here, returning the car to state 0 at rest.
        if (this.getState() == 4) {
            this.setState((byte)0);
            this.resetMotion();
        }

    }

    public final void onHit(short[] hitInfo, int dx, int dy, int extraX, int extraY) {
        // Only a hit of kind 4 on a state 1, mode 1 car counts; the car is knocked by the offsets
        // and restarts through event 232 after 1000.
        if (this.getState() == 1 && this.mode == 1 && hitInfo[0] == 4) {
            GameUtil.moveBy(this, dx, dy, extraX, extraY);
            GameUtil.sendEvent((short)232, 1000L, this);
            GameUtil.shake(4, 4);
            GameUtil.playSound((short)103);
            GameUtil.scheduleAfter((short)104, 350L);
            // While the player is busy, an Effect is spawned at the car's left edge 10 above its
            // y, and it gets event 2001 after 6000 and mask 2097152.
            if (GameUtil.getPlayer().isBusy()) {
                GameObject effect = new Effect(this.getLeftEdge(), this.getY() - 10, this.getHeight(), 1000);
                GameUtil.addObject(effect, 6);
                GameUtil.sendEvent((short)2001, 6000L, effect);
                effect.setMask(2097152);
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Draws a black ellipse at the player's y, centered under the car, before the sprite
        // itself.
        if (this.mode == 1 && this.checkMask(4) && this.hasFlag(64L)) {
            int viewX = GameUtil.viewX;
            int viewY = GameUtil.viewY;
            int spriteHeight = this.getHeight();
            int playerY = GameUtil.getPlayer().getY();
            int halfHeight = this.baseY >> 1;
            // the shadow grows as the car drops towards the player's level
            int shadowWidth = (this.posY - halfHeight) * spriteHeight / (playerY - halfHeight);
            int shadowHeight = (this.posY - halfHeight) * 10 / (playerY - halfHeight);
            // Horizontal center of the collision box: x plus the left offset plus half the width.
            int centerX = this.posX + this.hitBox[0] + (this.hitBox[2] >> 1);
            graphics.setColor(0, 0, 0);
            graphics.fillArc(viewX + centerX - (shadowWidth >> 1), playerY + viewY - (shadowHeight >> 1), shadowWidth, shadowHeight, 0, 360);
        }

        super.paint(graphics);
    }

    public final void onTimer(long time) {
        super.onTimer(time);
        // Bit 8 checks range, where mapWidth << 4 is mapWidth * 16 (20 gives 320): a mode 0 car is
        // out past that limit on direction 0 or below 0 on direction 1, and a mode 1 car is out
        // once y drops under height.
        if (this.hasFlag(8L)) {
            int limit = GameUtil.mapWidth << 4;
            boolean outside = false;
            switch(this.mode) {
                case 0:
                    switch(this.direction) {
                        case 0:
                            outside = this.posX > limit;
                            break;
                        case 1:
                            outside = this.posX < 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    outside = this.posY < this.baseY;
                    break;
                default:
                    break;
            }

            if (outside) {
                this.setState((byte)0);
                this.resetMotion();
            }
        }

        // Bit 16 checks arrival at the stopX x in mode 0; on arrival the car is snapped to
        // it, stopped and restarted by event 232 after 1000.
        if (this.hasFlag(16L)) {
            boolean arrived = false;
            switch(this.mode) {
                case 0:
                    switch(this.direction) {
                        case 0:
                            arrived = this.getLeftEdge() < this.stopX;
                            break;
                        case 1:
                            arrived = this.getRightEdge() > this.stopX;
                            break;
                        default:
                            break;
                    }

                    if (arrived) {
                        this.moveTo(this.stopX, this.posY);
                    }
                    break;
                default:
                    break;
            }

            if (arrived) {
                this.resetMotion();
                GameUtil.sendEvent((short)232, 1000L, this);
            }
        }

        // Bit 256 is a timeout measured against maxY + timeOffset.
        if (this.hasFlag(256L) && this.getClock() > GameUtil.maxY + GameUtil.timeOffset) {
            this.setState((byte)0);
            this.resetMotion();
        }

    }

    public final void applyMode(boolean loopOnly) {
        // Sets only the loop flag, and only state 0 loops.
        if (loopOnly) {
            boolean loop = false;
            switch(this.state) {
                case 0:
                    loop = true;
                    break;
                default:
                    break;
            }
            this.anim.setLoop(loop);
        } else {
            int animation = -1;
            // Animations 0-1 are the mode 0 pair and 2-3 the mode 1 pair, with the odd index used
            // for direction 0; mode -1 plays none.
            switch(this.mode) {
                case 0:
                    animation = this.direction == 0 ? 1 : 0;
                    break;
                case 1:
                    animation = this.direction == 0 ? 3 : 2;
                    break;
                default:
                    break;
            }

            if (animation != -1) {
                this.anim.playAnim(animation);
                this.initBody();
            }

        }
    }

    public final void layoutSprites() {
        super.layoutSprites();
        // Shrinks the collision box across the axis of motion by inset on each side, using 11
        // instead of 15 when the player is armored.
        int inset = 15;
        if (GameUtil.getPlayer().isArmored()) {
            inset = 11;
        }

        switch(this.anim.getState()) {
            case 0:
            case 1:
                // Adding inset to the origin and taking twice it from the size keeps the box
                // centered: origin 0 and size 60 become 15 and 30.
                this.hitBox[1] += inset;
                this.hitBox[3] -= inset << 1;
                break;
            case 2:
            case 3:
                this.hitBox[0] += inset;
                this.hitBox[2] -= inset << 1;
                break;
            default:
                break;
        }

    }

    public final void restore() {
        short targetOffset;
        short speed;
        short restartSpeed;
        short startDelay;
        // Bit 512, set by event 236, means a stashed launch is pending; otherwise the default
        // restore runs and motion is zeroed.
        if (this.hasFlag(512L)) {
            this.clearTimers();
            // Layout 1 stores an extra range in slot 2, so its values sit one slot later.
            if (this.stash[0] == 0) {
                targetOffset = this.stash[4];
                speed = this.stash[2];
                restartSpeed = this.stash[3];
                startDelay = this.stash[5];
            } else {
                targetOffset = this.stash[5];
                speed = this.stash[3];
                restartSpeed = this.stash[4];
                startDelay = this.stash[6];
            }

            this.stopX = (short)(targetOffset + GameUtil.getPlayer().posX);
            this.restartSpeed = restartSpeed;
            switch(this.mode) {
                case 0:
                    this.launchSpeedX = speed;
                    break;
                case 1:
                    this.launchSpeedY = speed;
                    break;
                default:
                    break;
            }

            this.setState((byte)1);
            // Launch goes through event 237 after the stashed delay, as with events 230 and 231.
            GameUtil.sendEvent((short)237, startDelay, this);
        } else {
            super.restore();
            this.velocityX = this.velocityY = 0;
        }

    }

    public final void onEvent(short event) {
        switch(event) {
            // Launch relative to the target: params 1-6 give offset, range, speed, restart speed, target
            // offset and start delay.
            case 230: {
                short offset = GameUtil.readParam(1);
                short range = GameUtil.readParam(2);
                short speed = GameUtil.readParam(3);
                short restartSpeed = GameUtil.readParam(4);
                short targetOffset = GameUtil.readParam(5);
                short startDelay = GameUtil.readParam(6);
                this.resetMotion();
                this.baseY = (short)(GameUtil.maxY - 10);
                this.stopX = (short)(GameUtil.getPlayer().posX + targetOffset);
                this.restartSpeed = restartSpeed;
                int targetX = this.posX;
                int targetY = 0;
                switch(this.mode) {
                    case 0:
                        switch(this.direction) {
                            case 0:
                                // Mode 0 starts at a screen edge, originX + screenWidth for
                                // direction 0 and originX for direction 1, at the target's y
                                // moved by clampOffset(offset, range).
                                targetX = GameObject.originX + GameUtil.screenWidth;
                                break;
                            case 1:
                                targetX = GameObject.originX;
                                break;
                            default:
                                break;
                        }

                        this.launchSpeedX = speed;
                        targetY = GameUtil.getTarget().posY + GameUtil.clampOffset(offset, range);
                        break;
                    case 1:
                        this.launchSpeedY = speed;
                        // Mode 1 starts at the target's x moved by clampOffset, with the box kept
                        // between trackLeft - 32 and trackRight + 48: column 100 and left
                        // offset 4 turn x 50 (box edge 54) into 64.
                        if ((targetX = GameUtil.getTarget().posX + GameUtil.clampOffset(offset, range)) + this.hitBox[0] < trackLeft - 32) {
                            targetX = trackLeft - 32 - this.hitBox[0];
                        } else if (targetX + this.hitBox[0] + this.hitBox[2] > trackRight + 48) {
                            targetX = trackRight + 48 - this.hitBox[0] - this.hitBox[2];
                        }

                        targetY = this.baseY;
                        break;
                    default:
                        break;
                }

                // Saving the old position before moveTo keeps drawX and drawY on where the car
                // was.
                this.drawX = this.posX;
                this.drawY = this.posY;
                this.moveTo(targetX, targetY);
                GameUtil.sendEvent((short)237, startDelay, this);
                this.setState((byte)1);
                return;
            }
            // Works like event 230, but param 1 is absolute: the y offset from levelTop in
            // mode 0, or the start x in mode 1.
            case 231: {
                short startY = GameUtil.readParam(1);
                short speed = GameUtil.readParam(2);
                short restartSpeed = GameUtil.readParam(3);
                short targetOffset = GameUtil.readParam(4);
                short startDelay = GameUtil.readParam(5);
                this.resetMotion();
                this.baseY = (short)(GameUtil.maxY - 10);
                this.stopX = (short)(GameUtil.getPlayer().posX + targetOffset);
                this.restartSpeed = restartSpeed;
                int limit = GameUtil.mapWidth << 4;
                int targetX = this.posX;
                int targetY = this.posY;
                switch(this.mode) {
                    case 0:
                        switch(this.direction) {
                            case 0:
                                targetX = GameObject.originX + GameUtil.screenWidth;
                                break;
                            case 1:
                                targetX = GameObject.originX;
                                break;
                            default:
                                break;
                        }

                        this.launchSpeedX = speed;
                        targetY = GameObject.levelTop + startY;
                        break;
                    case 1:
                        this.launchSpeedY = speed;
                        targetX = startY;
                        // In mode 1, x is first held to the range 0 to mapWidth * 16, and the
                        // column clamp is skipped while the player is busy in state 9.
                        if (startY < 0) {
                            targetX = 0;
                        } else if (targetX > limit) {
                            targetX = limit;
                        }

                        if (!GameUtil.getPlayer().isBusy() || GameUtil.getPlayer().getState() != 9) {
                            if (targetX + this.hitBox[0] < trackLeft - 32) {
                                targetX = trackLeft - 32 - this.hitBox[0];
                            } else if (targetX + this.hitBox[0] + this.hitBox[2] > trackRight + 48) {
                                targetX = trackRight + 48 - this.hitBox[0] - this.hitBox[2];
                            }
                        }

                        targetY = this.baseY;
                        break;
                    default:
                        break;
                }

                this.drawX = this.posX;
                this.drawY = this.posY;
                this.moveTo(targetX, targetY);
                GameUtil.sendEvent((short)237, startDelay, this);
                this.setState((byte)1);
                return;
            }
            case 232:
                // Starts motion; direction 1 negates the speed, and mode 1 sets velocityY instead
                // of velocityX.
                this.setState((byte)2);
                switch(this.mode) {
                    case 0:
                        switch(this.direction) {
                            case 0:
                                this.velocityX = this.restartSpeed;
                                break;
                            case 1:
                                this.velocityX = (short)(-this.restartSpeed);
                                break;
                            default:
                                return;
                        }
                        return;
                    case 1:
                        this.velocityY = (short)(-this.restartSpeed);
                        break;
                    default:
                        break;
                }
                return;
            case 233:
                // Layout 0 stores an absolute line y; layout 1 (event 234) stores an offset and
                // range that event 236 resolves against the target.
                this.setupLayout();
                this.stash[0] = 0;
                this.stash[1] = (short)(GameObject.levelTop + GameUtil.readParam(6));
                this.stash[2] = GameUtil.readParam(7);
                this.stash[3] = GameUtil.readParam(8);
                this.stash[4] = GameUtil.readParam(9);
                this.stash[5] = GameUtil.readParam(10);
                return;
            case 234:
                this.setupLayout();
                this.stash[0] = 1;
                this.stash[1] = GameUtil.readParam(6);
                this.stash[2] = GameUtil.readParam(7);
                this.stash[3] = GameUtil.readParam(8);
                this.stash[4] = GameUtil.readParam(9);
                this.stash[5] = GameUtil.readParam(10);
                this.stash[6] = GameUtil.readParam(11);
                return;
            case 235: {
                short fallSpeed = GameUtil.readParam(1);
                // velocityY takes the speed from param 1; onIdle later returns state 4 to 0.
                this.setState((byte)4);
                this.velocityY = fallSpeed;
                return;
            }
            case 236: {
                short lineY;
                if (this.stash[0] == 0) {
                    lineY = this.stash[1];
                } else {
                    short targetY = GameUtil.getTarget().posY;
                    lineY = (short)(targetY + GameUtil.clampOffset(this.stash[1], this.stash[2]));
                }

                // Collapses the box's two y values onto the line, then marks bit 512 so restore()
                // launches from the stash.
                this.box[1] = this.box[3] = lineY;
                this.commit();
                this.velocityX = 0;
                this.setFlag(512L);
                return;
            }
            case 237:
                // Clears this event's own bit (1024) before choosing launchLeft, launchRight or
                // launchVertical by mode and direction.
                this.clearFlag(1024L);
                switch(this.mode) {
                    case 0:
                        switch(this.direction) {
                            case 0:
                                this.launchLeft();
                                break;
                            case 1:
                                this.launchRight();
                                return;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        this.launchVertical();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
