/*
 * Base class for a battle unit with stats, a skill table and tile-based movement. load fills stats
 * and skills from config elements and derives power, hp and mp from level. moveAndCollide then
 * moves position by moveVector, testing the current frame's attack box against tiles from the
 * PalaceWarScreen map, and isBlockedTile sets terrain status flags along the way. findReadySkill,
 * useSkill and applyEffect pick a skill, launch it and apply damage, healing or skipped turns.
 * playLight loads the matching effect animation, and setAnimState swaps frame lists through the
 * subclass's setFrames.
 */
package cn.zaldelor.game.battle;

import app.linked.LinkedMap;
import app.linked.SentinelList;

import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.TileMap;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;

public abstract class Unit {
    
	/**
	 * Frame lists that setAnimState hands to setFrames.
	 */
	protected byte stillFrames[] = new byte[]{
        0, 1, 2
    };
    protected byte moveFrames[] = new byte[]{
        3, 4, 5
    };
    protected byte castFrames[] = new byte[]{
        6, 6, 6
    };
    protected byte hitFrames[] = new byte[]{
        8, 8, 8
    };
    protected AnimationData animation;
    protected int frame;
    protected boolean flipped;
    /**
     * Set to 3 by effect types 2 and 9 in applyEffect; setSkipTurns overwrites it directly.
     */
    protected int skipTurns;
    protected float hp;
    protected float mp;
    protected float maxHp;
    protected float maxMp;
    protected int baseHp;
    protected int baseMp;
    protected float attackPower;
    protected float defensePower;
    protected float attack;
    protected float maxExp;
    protected float defense;
    protected float exp;
    protected int level;
    protected int eloquence;
    protected int mind;
    protected int volition;
    protected int knowledge;
    protected boolean slowed;
    public boolean selected;
    protected byte actionType;
    protected boolean silenced;
    protected boolean confused;
    protected boolean stunned;
    protected boolean disarmed;
    protected int direction;
    /**
     * Step length read from the "v" config value; chase scales its unit direction vector by it.
     */
    protected float moveScale;
    protected boolean npc;
    protected boolean dirty;
    protected boolean effectShown;
    /**
     * Skill that useSkill launches; when null, useSkill only switches to the cast frames.
     */
    protected LightEffect skill;
    /**
     * When false, moveAndCollide adds moveVector with no tile checks.
     */
    protected boolean enabled;
    /**
     * Last damage or heal amount recorded by applyEffect, taken before setHp applies its cap.
     */
    protected float shownAmount;
    protected AnimationData lightEffect;
    protected byte unitType;
    protected byte subtype;
    protected int id;
    protected byte animState;
    protected int speed;
    protected Vector2 position;
    protected Vector2 homePosition;
    protected Vector2 moveVector;
    protected Vector2 patrolVelocity;
    protected SentinelList companions;
    /**
     * Maps a Byte skill key to a Float chance; findReadySkill walks it in its own order and looks
     * each key up in skills.
     */
    protected LinkedMap skillChances;
    protected Vector2 renderPos;
    protected Vector2 slotPosition;
    /**
     * Maps a Byte skill type to the LightEffect that load builds for it.
     */
    protected LinkedMap skills;

    /**
     * -1 marks type, subtype, id and animation state as unset; enabled starts true, so movement
     * collides with tiles.
     */
    public Unit(){
        enabled = true;
        unitType = -1;
        subtype = -1;
        id = -1;
        animState = -1;
        speed = 10;
        position = new Vector2();
        homePosition = new Vector2();
        moveVector = new Vector2(0.0F, 0.0F);
        patrolVelocity = new Vector2();
        companions = new SentinelList();
        skillChances = new LinkedMap();
        renderPos = new Vector2();
        slotPosition = new Vector2();
        skills = new LinkedMap();
    }

    /**
     * Offsets the current frame's attack box by position: values {4, 0, 20, 40} at position (100,
     * 50) give a rectangle at (104, 50) sized 20 by 40. It returns null when there is no animation
     * or the frame has no box, and callers then skip collision.
     */
    @SuppressWarnings("unchecked")
	private Rectangle computeBox(){
        Rectangle box = null;
        if(animation != null){
            float values[] = animation.getAttackBox(frame);
            if(values != null)
                box = new Rectangle(values[0] + position.x, values[1] + position.y, values[2], values[3]);
        }
        return box;
    }

    /**
     * Checks the single map column at x over the rows from rowAt(yMin) through rowAt(yMax); if the
     * first row number is larger, no tile is checked and the result is false. Each tile checked
     * also updates the status flags through isBlockedTile.
     */
    private boolean hitsBlock(float x, float yMin, float yMax){
        TileMap map;
        int column;
        int row;
        int lastRow;
        map = PalaceWarScreen.getInstance().getMapScene().getMapData();
        column = map.columnAt(x);
        row = map.rowAt(yMin);
        lastRow = map.rowAt(yMax);
        for(; row <= lastRow; row++)
            if(isBlockedTile(map.tileAt(row, column) & 0x3f))
                return true;

        return false;
    }

    /**
     * Switches to the hit frames, then loads the effect animation through the asset manager and
     * restarts it. Types 0 to 11 each map to a fixed file, and any other type keeps the name built
     * from its own number.
     */
    private void playLight(byte type){
        setAnimState((byte)4);
        effectShown = true;
        String fileName = "E_Light" + type + ".xani";
        switch(type){
        case 0:
            fileName = "E_Light2.xani";
            break;

        case 1:
            fileName = "E_Light5.xani";
            break;

        case 2:
            fileName = "E_Light6.xani";
            break;

        case 3:
            fileName = "E_Light8.xani";
            break;

        case 4:
            fileName = "E_Light5.xani";
            break;

        case 5:
            fileName = "E_Light1.xani";
            break;

        case 6:
            fileName = "E_Light9.xani";
            break;

        case 7:
            fileName = "E_Light0.xani";
            break;

        case 8:
            fileName = "E_Light7.xani";
            break;

        case 9:
            fileName = "E_Light11.xani";
            break;

        case 10:
            fileName = "E_Light10.xani";
            break;

        case 11:
            fileName = "E_Light3.xani";
            break;
        }
        lightEffect = (AnimationData)ScriptGameScreen.getAssetManager().loadAndGet(fileName, AnimationData.class);
        lightEffect.restart(1);
    }

    // Tiles 1 and 5 are solid; tiles 11 to 15 only set terrain flags
    private boolean isBlockedTile(int tile){
        // Each call clears slowed first, so it reflects only the last tile checked; the status flags
        // for tiles 11, 13, 14 and 15 stay set until other code clears them.
        if(slowed)
            slowed = false;
        switch(tile & 0x3f){
        case 1:
        case 5:
            return true;

        case 12:
            slowed = true;
            break;

        case 15:
            stunned = true;
            break;

        case 14:
            silenced = true;
            break;

        case 13:
            confused = true;
            break;

        case 11:
            disarmed = true;
            break;
        }
        return false;
    }

    // Shortens a horizontal move so the box stops at the edge of a solid tile
    private float clampMove(float dx){
        // Zero movement skips both the tile checks and the slow-down.
        if(dx == 0.0F)
            return 0.0F;
        TileMap map = PalaceWarScreen.getInstance().getMapScene().getMapData();
        Rectangle box = computeBox();
        // With no box no tile is tested, so slowed keeps whatever value the last check elsewhere
        // left.
        if(box != null){
            // step starts at 0, so the loop body runs once with stepSize 0, testing rows between
            // box.y + box.height and box.y + 1, and the next pass breaks because step is below
            // zero.
            float step = Math.abs(0.0F / map.getTileHeight());
            do{
                if(step < 0.0F)
                    break;
                float stepSize;
                if(step > 1.0F)
                    stepSize = map.getTileHeight();
                else
                    stepSize = map.getTileHeight() * step;
                step -= 1.0F;
                if(dx > 0.0F){
                    // Already touching a solid tile on the right, so the move is cancelled.
                    if(hitsBlock(box.x + box.width + 1.0F, box.y + box.height + stepSize, box.y + stepSize + 1.0F)){
                        dx = 0.0F;
                        break;
                    }
                    // For example, with tile width 32, right edge 60 and dx 10, 70 / 32 truncates
                    // to 2, so dx becomes 64 − 60 − 1 = 3.
                    if(hitsBlock(box.x + box.width + dx, box.y + box.height + stepSize, stepSize + box.y + 1.0F)){
                        // Snaps the right edge to one pixel short of the tile boundary, using tile
                        // width as the column size.
                        dx = (int)((box.x + box.width + dx) / map.getTileWidth()) * map.getTileWidth() - (box.x + box.width) - 1.0F;
                        break;
                    }
                    continue;
                }
                // Moving left: a solid tile one pixel left of the box cancels the move.
                if(hitsBlock(box.x - 1.0F, box.y + box.height + stepSize, box.y + stepSize + 1.0F)){
                    dx = 0.0F;
                    break;
                }
                if(hitsBlock(box.x + dx, box.y + box.height + stepSize, stepSize + box.y + 1.0F)){
                    // A target at or left of x = 0 stops the box exactly at the map's left edge.
                    if(box.x + dx <= 0.0F){
                        dx = -box.x;
                        break;
                    }
                    // Moves the left edge to the start of the column after the blocked one. With
                    // tile width 32, box.x 70 and dx −10, (int)(60 / 32 + 1) = 2, so dx = 64 − 70
                    // = −6.
                    dx = (int)((box.x + dx) / map.getTileWidth() + 1.0F) * map.getTileWidth() - box.x;
                    break;
                }
            } while(true);
        }
        // Unit type 0 on tile 12 halves horizontal speed; vertical speed is cut to a third below.
        if(unitType == 0 && slowed)
            dx /= 2.0F;
        return dx;
    }

    public final LightEffect getSkill(){
        return skill;
    }

    @SuppressWarnings("unchecked")
	public final byte findReadySkill(){
        // The roll compared against each chance is random in [0, 1), not a clock reading.
        float roll = MathUtils.random();
        Iterator it = skillChances.keySet().iterator();
        do{
            if(!it.hasNext())
                break;
            Byte key = (Byte)it.next();
            float chance = ((Float)skillChances.get(key)).floatValue();
            LightEffect candidate = (LightEffect)skills.get(key);
            if(candidate.isLearned() && mp >= candidate.getMpCost() && hp > candidate.getHpCost() && roll - chance <= 0.0F)
                return key.byteValue();
        } while(true);
        return -1;
    }

    public final com.badlogic.gdx.math.Polygon currentFrameBox(){
        // Hit polygon of the current frame placed at position; animation must already be set.
        return animation.getHitPolygon(frame, position.cpy().x, position.cpy().y);
    }

    @SuppressWarnings("unchecked")
	public final void moveAndCollide(){
        // No movement leaves both position and the status flags unchanged.
        if(moveVector.x == 0.0F && moveVector.y == 0.0F)
            return;
        // A disabled unit moves freely through tiles.
        if(!enabled)
            position.add(moveVector);
        else
        if(moveVector.y == 0.0F)
            position.x += clampMove(moveVector.x);
        else{
            TileMap map = PalaceWarScreen.getInstance().getMapScene().getMapData();
            // Horizontal movement is resolved first, so the vertical check uses the box at the new
            // x.
            position.x += clampMove(moveVector.x);
            // A frame with no attack box moves with no vertical collision check, as clampMove does.
            Rectangle box = computeBox();
            if(box == null){
                position.y += moveVector.y;
                return;
            }
            int firstCol = map.columnAt(box.x);
            int lastCol = map.columnAt(box.x + box.width);
            int row;
            int lastRow;
            // Negative y scans from the row at the box bottom to the row at the moved bottom,
            // across every column the box spans.
            if(moveVector.y < 0.0F){
                row = map.rowAt(box.y);
                lastRow = map.rowAt(box.y + moveVector.y);
                for(; row <= lastRow; row++){
                    for(int column = firstCol; column <= lastCol; column++)
                        if(isBlockedTile(map.tileAt(row, column))){
                            // Puts the box bottom on the row edge and keeps the offset between
                            // position and box. With pixel height 480, tile height 32 and row 5,
                            // the edge is 320; with box.y 4 above position.y, the unit lands at y
                            // 316.
                            float edge = map.getPixelHeight() - row * map.getTileHeight();
                            position.y = edge + (position.y - box.y);
                            return;
                        }
                }
            } else{
                row = map.rowAt(box.y + box.height);
                lastRow = map.rowAt(box.y + box.height + moveVector.y);
                // Positive y scans downward in row number, from the row at the box top to the row
                // at the moved top.
                for(; row >= lastRow; row--){
                    for(int column = firstCol; column <= lastCol; column++)
                        if(isBlockedTile(map.tileAt(row, column) & 0x3f)){
                            // Puts the box top at pixelHeight − (row + 1) × tileHeight. With 480,
                            // 32, row 3 and box height 40, the box bottom goes to 312 and its top
                            // to 352.
                            float edge = map.getPixelHeight() - ((row + 1) * map.getTileHeight() + box.height);
                            position.y = edge + (position.y - box.y);
                            return;
                        }
                }
            }
            // slowed now reflects the last tile tested in the vertical scan; the division is
            // stored back into moveVector, so later calls start from the reduced value.
            if(unitType == 0 && slowed)
                moveVector.y = moveVector.y / 3F;
            position.y += moveVector.y;
        }
    }

    /**
     * Moves the unit forward to test, then always moves it back; the path is blocked only if every
     * tile along the bottom row of the box is type 5.
     */
    protected final boolean isPathBlocked(){
        boolean blocked;
        position.add(moveVector);
        TileMap map = PalaceWarScreen.getInstance().getMapScene().getMapData();
        // With no attack box the scan is skipped and the result is true; on every path the trial
        // move is undone before returning.
        Rectangle box = computeBox();
        if(box != null){
            int firstCol = map.columnAt(box.x);
            int lastCol = map.columnAt(box.x + box.width);
            // Only the row at rowAt(box.y) is checked, one column at a time.
            for(int row = map.rowAt(box.y); firstCol <= lastCol;){
                if((map.tileAt(row, firstCol) & 0x3f) != 5){
                    blocked = false;
                    position.sub(moveVector);
                    return blocked;
                }
            	firstCol++;
            }
        }
        blocked = true;
        position.sub(moveVector);
        return blocked;
    }

    public final AnimationData getAnimation(){
        return animation;
    }

    public abstract void update(float delta);

    public final void useSkill(Unit target, @SuppressWarnings("rawtypes") SentinelList targets){
        // Plays the cast frames, then lets the skill apply itself to the target and the list; with
        // no skill, only the animation changes.
        setAnimState((byte)6);
        if(skill != null)
            skill.launch(this, target, targets);
    }

    @SuppressWarnings("unchecked")
	public final void applyEffect(Unit target, @SuppressWarnings("rawtypes") SentinelList targets, byte actionType, float amount){
        this.actionType = actionType;
        switch(actionType){
        case 0:
            setHp(hp - amount);
            playLight(actionType);
            shownAmount = amount;
            Iterator others = targets.iterator();
            do{
                if(!others.hasNext())
                    break;
                Unit unit = (Unit)others.next();
                // The equals check keeps this unit from being hit twice when it is also in the
                // list.
                if(!unit.equals(this)){
                    unit.setHp(unit.hp - amount);
                    unit.playLight(actionType);
                    unit.shownAmount = amount;
                }
            } while(true);
            break;

        case 1:
            for(Iterator healed = targets.iterator(); healed.hasNext();){
                Unit unit = (Unit)healed.next();
                unit.playLight(actionType);
                // Heals 30% of each target's own maxHp; with maxHp 100 and hp 90, hp is capped at
                // 100 while shownAmount still reads 30.
                unit.setHp(unit.maxHp * 0.3F + unit.hp);
                unit.shownAmount = unit.maxHp * 0.3F;
            }

            break;

        case 2:
            playLight(actionType);
            skipTurns = 3;
            Iterator skipping = targets.iterator();
            do{
                if(!skipping.hasNext())
                    break;
                Unit unit = (Unit)skipping.next();
                if(!unit.equals(this)){
                    unit.skipTurns = 3;
                    unit.playLight(actionType);
                }
            } while(true);
            break;

        case 3:
            setHp(hp - amount);
            playLight(actionType);
            shownAmount = amount;
            break;

        case 4:
            // Self-heal of 20% of maxHp, capped by setHp.
            setHp(maxHp * 0.2F + hp);
            playLight(actionType);
            shownAmount = maxHp * 0.2F;
            break;

        case 5:
            for(Iterator struck = targets.iterator(); struck.hasNext();){
                Unit unit = (Unit)struck.next();
                unit.setHp(unit.hp - amount);
                unit.playLight(actionType);
                unit.shownAmount = amount;
            }

            break;

        case 6:
            for(Iterator struck = targets.iterator(); struck.hasNext();){
                Unit unit = (Unit)struck.next();
                unit.setHp(unit.hp - amount);
                unit.playLight(actionType);
                unit.shownAmount = amount;
            }

            break;

        case 7:
            setHp(hp - amount);
            playLight(actionType);
            shownAmount = amount;
            break;

        case 8:
            setHp(hp - amount);
            playLight(actionType);
            shownAmount = amount;
            Iterator splashed = targets.iterator();
            do{
                if(!splashed.hasNext())
                    break;
                Unit unit = (Unit)splashed.next();
                if(!unit.equals(this)){
                    unit.setHp(unit.hp - amount);
                    unit.playLight(actionType);
                    unit.shownAmount = amount;
                }
            } while(true);
            break;

        case 9:
            playLight(actionType);
            // The hit chance is MathUtils.random(amount) divided by amount; an amount of 0 gives NaN, so
            // skipTurns is never set.
            float chance = MathUtils.random(amount) / amount;
            // For example, amount 10 with a first draw of 4 gives chance 0.4, so a second roll at
            // or below 0.4 sets three skipped turns.
            if(MathUtils.random() <= chance)
                skipTurns = 3;
            break;

        case 10:
            // Restores 15% of maxMp, capped at maxMp by setMp.
            setMp(maxMp * 0.15F + mp);
            playLight(actionType);
            shownAmount = maxMp * 0.15F;
            break;

        case 11:
            playLight(actionType);
            setHp(hp - amount);
            shownAmount = amount;
            // Snaps the target's render position back to its slot position.
            target.renderPos.x = target.slotPosition.x;
            target.renderPos.y = target.slotPosition.y;
            break;
        }
    }

    public final void setSkill(LightEffect skill){
        this.skill = skill;
    }

    public abstract void draw(SpriteBatch batch);

    public abstract void drawAt(SpriteBatch batch, float x, float y);

    /**
     * Stores the caller's vector itself, so later writes, such as effect type 11 in applyEffect,
     * appear in it.
     */
    public final void setRenderPos(Vector2 renderPos){
        this.renderPos = renderPos;
    }

    public abstract void setFrames(byte frames[]);

    public final int getSpeed(){
        return speed;
    }

    protected final void setAnimState(byte animState){
        // Records the state and swaps frame lists: 1 and 3 use stillFrames, 2 moveFrames, 4
        // hitFrames, 6 castFrames; any other value is stored without changing frames.
        this.animState = animState;
        switch(animState){
        case 1:
            setFrames(stillFrames);
            break;

        case 2:
            setFrames(moveFrames);
            break;

        case 3:
            setFrames(stillFrames);
            break;

        case 4:
            setFrames(hitFrames);
            break;

        case 6:
            setFrames(castFrames);
            break;
        }
    }

    public final void setExp(float exp){
        this.exp = exp;
    }

    public final void setSkipTurns(int skipTurns){
        this.skipTurns = skipTurns;
    }

    public final void setDirection(int direction){
        // Also switches to the move frames.
        this.direction = direction;
        setAnimState((byte)2);
    }

    public final Vector2 getRenderPos(){
        return renderPos;
    }

    public final void setMp(float mp){
        // Capped only above at maxMp; negative values are kept.
        this.mp = mp;
        if(this.mp > maxMp)
            this.mp = maxMp;
    }

    public final void setHp(float hp){
        // Capped only above at maxHp; values below zero are kept as given.
        this.hp = hp;
        if(this.hp > maxHp)
            this.hp = maxHp;
    }

    public final LinkedMap getSkills(){
        return skills;
    }

    public final void setUnitType(byte unitType){
        this.unitType = unitType;
    }

    public final void setSpeed(int speed){
        this.speed = speed;
    }

    public final void addCompanion(Unit companion){
        companions.add(companion);
    }

    public final void markDirty(){
        dirty = true;
    }

    public final Vector2 getPosition(){
        return position;
    }

    public final byte getSubtype(){
        return subtype;
    }

    public final int getId(){
        return id;
    }

    public final SentinelList getCompanions(){
        return companions;
    }

    public final int getLevel(){
        return level;
    }

    public final float getMaxExp(){
        return maxExp;
    }

    public final float getExp(){
        return exp;
    }

    public final float getHp(){
        return hp;
    }

    public final float getMp(){
        return mp;
    }

    public final float getMaxHp(){
        return maxHp;
    }

    public final float getMaxMp(){
        return maxMp;
    }

    public final int getEloquence(){
        return eloquence;
    }

    public final int getMind(){
        return mind;
    }

    public final int getVolition(){
        return volition;
    }

    public final int getKnowledge(){
        return knowledge;
    }

    public final float getAttackPower(){
        return attackPower;
    }

    public final float getDefensePower(){
        return defensePower;
    }

    public final Vector2 getHomePosition(){
        return homePosition;
    }

    public final int getSkipTurns(){
        return skipTurns;
    }

    public final byte getAnimState(){
        return animState;
    }

    // Heads toward the target and snaps the facing to one of four directions
    public final void chase(Unit target){
        // Unit vector toward the target scaled by moveScale. A target straight above gives angle
        // 90, moveVector (0, moveScale) and direction 16; an angle of 44.9 truncates to 44 and
        // gives 8.
        Vector2 diff = target.position.cpy().sub(position.cpy());
        moveVector.x = MathUtils.cosDeg(diff.angle()) * moveScale;
        moveVector.y = MathUtils.sinDeg(diff.angle()) * moveScale;
        direction = (int)moveVector.cpy().angle();
        flipped = false;
        if(direction >= 45 && direction < 135)
            direction = 16;
        else
        if(direction >= 135 && direction < 225)
            direction = 4;
        else
        if(direction >= 225 && direction < 315)
            direction = 32;
        else
            direction = 8;
        // Re-applies the current state so its frame list is set again.
        setAnimState(animState);
    }

    /**
     * A hero loaded from a save keeps its attribute and level values; all other units read them
     * from data.
     */
    public void load(ConfigElement role, ConfigElement data){
        // Coordinates are truncated to whole numbers.
        position.x = DataUtils.toNumber(role.get("x")).intValue();
        position.y = DataUtils.toNumber(role.get("y")).intValue();
        if(!(this instanceof Hero && PalaceWarScreen.getInstance().hasSavedState())){
            eloquence = DataUtils.toNumber(data.get("eloquence")).intValue();
            mind = DataUtils.toNumber(data.get("mind")).intValue();
            volition = DataUtils.toNumber(data.get("volition")).intValue();
            knowledge = DataUtils.toNumber(data.get("knowledge")).intValue();
            // A level on role overrides the one in data.
            if(role.get("lv") != null)
                level = DataUtils.toNumber(role.get("lv")).intValue();
            else
                level = DataUtils.toNumber(data.get("lv")).intValue();
        }
        baseHp = DataUtils.toNumber(data.get("hp")).intValue();
        baseMp = DataUtils.toNumber(data.get("mp")).intValue();
        attack = DataUtils.toNumber(data.get("attack")).intValue();
        defense = DataUtils.toNumber(data.get("defense")).intValue();
        // Here data wins over role, the reverse of lv and dir; the value is also truncated to a
        // whole number.
        if(data.get("v") != null)
            moveScale = DataUtils.toNumber(data.get("v")).intValue();
        else
            moveScale = DataUtils.toNumber(role.get("v")).intValue();
        if(role.get("dir") != null)
            direction = DataUtils.toNumber(role.get("dir")).intValue();
        else
            direction = DataUtils.toNumber(data.get("dir")).intValue();
        ConfigElement skillList = (ConfigElement)data.get("skills");
        int idx = 1;
        // Skill entries are read from index 1 through size(), inclusive, and each becomes a
        // LightEffect stored under its id.
        do{
            if(idx > skillList.size())
                break;
            ConfigElement skillEntry = (ConfigElement)skillList.get(idx);
            byte skillId = DataUtils.toNumber(skillEntry.get("id")).byteValue();
            int skillLevel = DataUtils.toNumber(skillEntry.get("level")).intValue();
            int spent = DataUtils.toNumber(skillEntry.get("spent")).intValue();
            boolean open = ((Boolean)skillEntry.get("open")).booleanValue();
            float posX = DataUtils.toNumber(skillEntry.get("x")).floatValue();
            float posY = DataUtils.toNumber(skillEntry.get("y")).floatValue();
            float initPower = DataUtils.toNumber(skillEntry.get("initpower")).floatValue();
            float consumeMp = DataUtils.toNumber(skillEntry.get("ConsumeMP")).floatValue();
            float consumeHp = DataUtils.toNumber(skillEntry.get("ConsumeHP")).floatValue();
            String explain = DataUtils.asString(skillEntry.get("Explain"));
            LightEffect newSkill = new LightEffect();
            newSkill.setType(skillId);
            newSkill.setRequiredLevel(skillLevel);
            newSkill.setPointCost(spent);
            newSkill.setLearned(open);
            newSkill.setIconX(posX);
            newSkill.setIconY(posY);
            newSkill.setHpCost(consumeHp);
            newSkill.setMpCost(consumeMp);
            newSkill.setPower(initPower);
            newSkill.setExplanation(explain);
            skills.put(Byte.valueOf(skillId), newSkill);
            idx++;
        } while(true);
        // Derived stats scale with level: attack 10, level 3 and eloquence 2 give attackPower 16.
        // A saved hero uses its kept level and attributes here.
        attackPower = attack + level * eloquence;
        defensePower = defense + level * mind;
        hp = baseHp + level * knowledge;
        mp = baseMp + level * volition;
        // hp and mp start full, since the maximums are copied from them.
        maxHp = hp;
        maxMp = mp;
        // The home position is copied from the loaded position.
        homePosition.set(position);
    }

}
