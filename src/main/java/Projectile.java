/*
 * Moves and draws one projectile in one of two modes held in state. In state 0 it steps 6 pixels
 * per call in a grid direction across a 10 by 10 board of 24-pixel cells whose top edge is at y
 * 40, and reacts to Game.tileTypes once for each cell it enters. In state 1 it flies freely in
 * fixed point along an angle while speed decays and step counts towards expiry. spawnOnGrid starts
 * state 0, launch starts state 1, and deflect turns a state 0 projectile into state 1.
 * updateAndDraw runs once per frame and clears alive when the projectile ends.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile 
{
	public int kind, posX, posY;
	public int dir, variant, dx, dy, cellX, cellY, step, speed, timer, state;
	public boolean alive = false;

	public final void spawnOnGrid (int p_kind, int p_column, int p_row, int p_direction, int p_variant)
	{
		alive = true;
		kind = p_kind;
		variant = p_variant;
		dir = p_direction;
		// Cell centre, jittered by Util.random(6) - 3, then pushed 6 pixels ahead along dir; for
		// example, column 3 gives 84 plus jitter before the push.
		posX = 0 + p_column * 24 + 12 + Util.random (6) - 3 + 6 * Util.directionOffsets[dir << 1];
		posY = 40 + p_row * 24 + 12 + Util.random (6) - 3 + 6 * Util.directionOffsets[(dir << 1) + 1];
		cellX = p_column;
		cellY = p_row;
		step = 1;
		state = 0;
	}
	
	public final void launch (int p_kind, int p_fromX, int p_fromY, int p_direction)
	{
		alive = true;
		kind = p_kind;
		// Kind 5 stays put, kinds 6 and 7 start at 20, and all others start at 60.
		speed = p_kind == 5 ? 0 : p_kind == 6 || p_kind == 7 ? 20 : 60;
		posX = p_fromX << 6;
		posY = p_fromY << 6;
		timer = 0;
		step = 1;
		dx = Util.cos (p_direction);
		dy = Util.sin (p_direction);
		state = 1;
	}
	
	public final void updateAndDraw (Graphics g)
	{
		int drawX = 0, drawY = 0, columnCell, rowCell;
		switch (state)
		{
			case 0:

				posX += 6 * Util.directionOffsets[dir << 1];
				posY += 6 * Util.directionOffsets[(dir << 1) + 1];
				drawX = posX;
				drawY = posY;
				// Leaving the 240 by 240 board (x 0 to 239, y 40 to 279) bounces the projectile as
				// if it hit a wall.
				if (posX < 0 || posX > 239 
					|| posY < 40 || posY > 279)
				{
					deflect();
					return;
				}
				columnCell = (posX - 0) / 24;
				rowCell = (posY - 40) / 24;
				// Tile reactions run only once per cell, on the first call inside it.
				if (columnCell == cellX && rowCell == cellY)
				{
					break;
				}
				// entered a new cell.
				cellX = columnCell;
				cellY = rowCell;

				switch (Game.tileTypes[columnCell + rowCell * 10])
				{
					case 0:
					case 1:
					case 2:
					case 3:
						deflect();
						return;
					case 5:
					case 4:
						// turn by the mirror table and re-centre in the cell.
						dir = Game.mirrorDirections[dir + (Game.tileTypes[columnCell + rowCell * 10] == 5 ? 4 : 0)];
						posX = 0 + columnCell * 24 + 12 + Util.random (6) - 3;
						posY = 40 + rowCell * 24 + 12 + Util.random (6) - 3;
						break;
					case 6:
						// variant 1.
						variant = 1;
						break;
					case 7:
						// variant 2.
						variant = 2;
						break;
					case 8:
						// variant 3.
						variant = 3;
						break;
					case 9:
						deflect();
						return;
					case 10:
					case 11:
					case 12:
					case 13:
						// Splits only when arriving in direction tile - 10 with variant 0. This
						// projectile takes row entry 0 as its direction and entry 1 as its
						// variant, and the loop spawns branch 2 and then branch 1 from entry pairs
						// 4,5 and 2,3.
						if (dir == Game.tileTypes[columnCell + rowCell * 10] - 10 && variant == 0)
						{
							posX = 0 + columnCell * 24 + 12 + Util.random (6) - 3;
							posY = 40 + rowCell * 24 + 12 + Util.random (6) - 3;
							int incomingDir = dir;
							dir = Game.splitDirections[dir][0];
							variant = Game.splitDirections[incomingDir][1];
							// spawn the two extra projectiles.
							for (int branch = 3; --branch >= 1;)
							{
								Game.spawnProjectile (0, 1, columnCell, rowCell, Game.splitDirections[incomingDir][branch << 1], 0, Game.splitDirections[incomingDir][(branch << 1) + 1], 0);
							}
							break;
						} 
						deflect();
						return;
					case 14:
					case 15:
						// Tile 14 accepts dir 0 and tile 15 accepts dir 1. The projectile then
						// carries on in dir 2 and spawns a twin in dir 3 with the same variant;
						// any other arrival deflects.
						if (dir == Game.tileTypes[columnCell + rowCell * 10] - 14)
						{
							dir = 2;
							posY = 40 + rowCell * 24 + 12 + Util.random (6) - 3;
							Game.spawnProjectile (0, 1, columnCell, rowCell, 3, 0, variant, 0);
							break;
						}
						deflect();
						return;
					case 16:
					case 17:
						// Tile 16 accepts dir 2 and tile 17 accepts dir 3. The result is dir 0
						// plus a spawned twin in dir 1.
						if (dir == Game.tileTypes[columnCell + rowCell * 10] - 14)
						{
							dir = 0;
							posX = 0 + columnCell * 24 + 12 + Util.random (6) - 3;
							Game.spawnProjectile (0, 1, columnCell, rowCell, 1, 0, variant, 0);
							break;
						}
						deflect();
						return;
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
						posX = 0 + columnCell * 24 + 12 + Util.random (6) - 3;
						posY = 40 + rowCell * 24 + 12 + Util.random (6) - 3;
						// Tiles 18 to 29 are three runs of four that set variant and dir outright;
						// for example, tile 23 gives variant 2 and dir 1.
						if (Game.tileTypes[columnCell + rowCell * 10] <= 21)
						{
							variant = 1;
							dir = Game.tileTypes[columnCell + rowCell * 10] - 18;
						}
						else if (Game.tileTypes[columnCell + rowCell * 10] <= 25)
						{
							variant = 2;
							dir = Game.tileTypes[columnCell + rowCell * 10] - 22;
						}
						else
						{
							variant = 3;
							dir = Game.tileTypes[columnCell + rowCell * 10] - 26;
						}
						break;
				}

				// Reached only by cases that break, so a cell whose flag is zero ends the
				// projectile after its tile effect.
				if (Game.tileFlags[columnCell + rowCell * 10] == 0)
				{
					alive = false;
					return;
				}
				break;
			case 1:
				// positions are fixed-point with 6 fractional bits.
				posX += dx * speed >> 6;
				posY -= dy * speed >> 6;
				drawX = posX >> 6;
				drawY = posY >> 6;
				if (kind == 6 || kind == 7)
				{
					// Kinds 6 and 7 never expire by step. They die only once below y 336, and they
					// still draw that frame.
					if (drawY > 336)
					{
						alive = false;
					}
					step++;
					// Sideways wobble driven by height: cos for kind 6, sin for kind 7, shifted
					// down by 5 bits.
					drawX += (kind == 6 ? Util.cos (Util.normalizeAngle (drawY << 3)) : Util.sin (Util.normalizeAngle (drawY << 3))) >> 5;
					break;
				}
				if (kind == 0)
				{
					g.setColor (Game.blendColor (variant, Game.BACKGROUND, step, 6));
				}
				if (speed > 0)
				{
					speed -= 2;
				}
				timer ++ ;
				// step rises every fifth call, so a projectile starting at step 1 dies on the 30th
				// call. By then speed, starting at 60 and losing 2 per call, has just reached 0.
				if (timer > 4)
				{
					timer = 0;
					step ++ ;
					if (step > 6)
					{
						if (kind == 5)
						{
							Game.explosionDone = true;
						}
						alive = false;
						return;
					}
				}
				if (kind == 0)
				{
					// Rounded down, so a spark off the top or left edge is in a negative cell, not 0.
					columnCell = (drawX - 0 + 24) / 24 - 1;
					rowCell = (drawY - 40 + 24) / 24 - 1;
					// A spark stops on entering a flagged cell other than the one stored in cellX
					// and cellY; outside the board it keeps flying.
					if ((columnCell != cellX || rowCell != cellY)
						&& columnCell >= 0 && rowCell >= 0 && columnCell <= 9 && rowCell <= 9 && Game.tileFlags[columnCell + rowCell * 10] != 0)
					{
						alive = false;
						return;
					}
				}

				if (kind == 0)
				{
					g.fillRect (drawX + Game.offsetX - 1, drawY + Game.offsetY - 1, 2, 2);
				}

				
				break;
		}
		switch (kind)
		{
			case 0:
				// In state 1 a spark has already been drawn as the 2 by 2 rectangle.
				if (state != 1)
				{
					g.drawImage (Game.effects[26 + variant], drawX + Game.offsetX, drawY + Game.offsetY, 3);
				}
				return;
			case 1:
			case 2:
			case 3:
			case 4:
				g.drawImage (Game.effects[30], drawX + Game.offsetX, drawY + Game.offsetY, 3);
				return;
			case 5:
				// Kinds 5 to 7 are drawn without Game.offsetX and Game.offsetY. Kind 5 steps
				// through effects 31 to 36 as step grows.
				g.drawImage (Game.effects[30 + step], drawX, drawY, 3);
				return;
			case 6:
			case 7:
				// The sprite changes every fourth call, cycling 58, 59, 60 for kind 6 and the
				// reverse for kind 7.
				g.drawImage (Game.sprites[58 + (kind == 7 ? 2 - (step >> 2) % 3 : (step >> 2) % 3)], drawX, drawY, 3);
				return;
			
		}

	}
	
	/**
	 * Turns a grid projectile into a free-flying one at speed 60, starting from its current
	 * position.
	 */
	private void deflect ()
	{
		state = 1;
		step = 1;
		speed = 60;
		if (kind == 0)
		{
			variant = Game.deflectedVariant[variant];
			// Set one cell back against dir, so the state 1 cell test compares with the cell
			// before the hit; rounded down, so a hit off the top or left edge is cell -1.
			cellX = (posX - 0 + 24) / 24 - 1 - Util.directionOffsets[dir << 1];
			cellY = (posY - 40 + 24) / 24 - 1 - Util.directionOffsets[(dir << 1) + 1];
		}
		// switch to fixed-point positions.
		posX <<= 6;
		posY <<= 6;
		// Dir 1 heads at 0 plus or minus 60, dir 2 at 90, dir 0 at 180 and dir 3 at 270, with the
		// side picked at random; for example, dir 2 with -60 gives 30. State 1 subtracts the sin
		// term from posY.
		int angle = 60;
		if (Util.random (2) == 0)
		{
			angle = -60;
		}
		switch (dir)
		{
			case 0:
				angle = Util.normalizeAngle (180 + angle);
				break;
			case 1:
				angle = Util.normalizeAngle (angle);
				break;
			case 2:
				angle = Util.normalizeAngle (90 + angle);
				break;
			case 3:
				angle = Util.normalizeAngle (270 + angle);
				break;
		}
		dx = Util.cos (angle);
		dy = Util.sin (angle);
		
	}
}
