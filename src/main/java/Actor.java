/**
 * The player or an enemy. posX is the actor's centre and posY its feet. direction is 1 down, 2 left,
 * 3 up, 4 right and 5-8 the diagonals, as ParticleEffect.createParticle moves them. attackType is
 * the kind of the ParticleEffect that the actor fires.
 */
public class Actor {
	public int posX, posY;
	public int width = 20, height = 20;
	public byte direction = 1;
	public int level = 1;
	public int team;	// 1 is the player's side
	public int hp, attack, attackType, reward, hitChance, strength;

	public Actor(int team, int posX, int posY, int hp, int attack, int attackType) {
		this.team = team;
		this.posX = posX;
		this.posY = posY;
		this.hp = hp;
		this.attack = attack;
		this.attackType = attackType;
	}

	/**
	 * Whether x, y lies inside the box the actor stands in.
	 */
	public boolean containsPoint(int x, int y) {
		return Math.abs(x - posX) <= width / 2 && y >= posY - height && y <= posY;
	}

	/**
	 * A hit enemy turns toward the player and fires back. Within one player size on an axis counts
	 * as level with it, so a player a little off the line still gets a straight shot.
	 */
	public void react() {
		int sx = (GameScreen.player.posX - posX) / GameScreen.player.width;
		int sy = (GameScreen.player.posY - posY) / GameScreen.player.height;

		if(sx == 0)
			direction = (byte)(sy < 0 ? 3 : 1);
		else if(sy == 0)
			direction = (byte)(sx < 0 ? 2 : 4);
		else
			direction = (byte)((sy < 0 ? 5 : 7) + (sx < 0 ? 0 : 1));

		GameMidlet.screen.effects.addElement(new ParticleEffect(ParticleEffect.KIND_NONE, this, GameMidlet.screen, 0, 0));
	}
}
