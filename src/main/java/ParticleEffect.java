/*
 * Holds one short-lived group of particles for an actor's attack, or a pool of falling particles
 * for a screen effect. The attack constructor copies the owner's attackType into kind, takes a
 * frame set from frameCache for kinds 2 to 7, and builds particles by kind, owner level and
 * direction. update then moves the particles each frame, applies hits to sprites or the player,
 * and sets finished once every particle has counted as dead. paint and paintEffect draw the live
 * particles. The count constructor, step and paintSparkles drive the falling-particle mode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ParticleEffect {

    public static final byte
		KIND_NONE = 0,
		KIND_SPARKLE = 1;

	/**
	 * Entry i holds direction i + 1, so directions[d - 1] is direction d itself.
	 */
	byte[] directions = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};

	/**
	 * dxTable and dyTable give 24 x and y offsets scaled by 1000. paint multiplies them by 40 and
	 * divides by 1000, so a kind 5 particle circles its owner at radius 40 over 24 frames; index 6
	 * gives an offset of (0, 40).
	 */
	int[] dxTable = {1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};
	int[] dyTable = {0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};
	static int[] spinTableA = {21, 18, 18, 21, 64, 10};
	static int[] spinTableB = {26, 42, 18, 22, 33, 10};

	boolean finished;
	byte type;
	Actor gameRef;
	GameScreen game;
	int frameCounter;
	Particle[] particles;
	Image[] frames;
	byte direction;
	int kind;

	/**
	 * Indexed by kind - 2 for kinds 2 to 7. paint splits a frame set into four equal groups, one
	 * for each rotation.
	 */
	public static Image[][] frameCache = new Image[6][1];


    /**
     * Builds a pool of number particles for the falling-particle mode run by step and
     * paintSparkles.
     */
    public ParticleEffect(int number){
         particles = new Particle[number];
		 for(int i=0;i<number;i++){
			particles[i] = new Particle();
		 }
    }

	public ParticleEffect(byte type, Actor gameRef, GameScreen game, int extraX, int extraY) {
		this.type = type;
		this.gameRef = gameRef;
		this.game = game;
		finished = false;
		kind = gameRef.attackType;

		// Only kinds 2 to 7 get a frame set; kind -1 draws plain rectangles and needs none.
		if(kind >= 2 && kind <= 7 && frames == null){
			frames =  frameCache[kind - 2];

		}
		initParticles(extraX, extraY);
	}

	public Particle createRandomParticle() {
		Particle po = new Particle();

		// nextInt() % 40 ranges from -39 to 39, so each particle lands within 39 pixels of the
		// owner. y starts from the top of the owner, shifted down 10. dx is -1, 0 or 1.
		po.x = ((gameRef.posX + (Engine.rand.nextInt() % 40)));
		po.y = ((gameRef.posY - gameRef.height + (Engine.rand.nextInt() % 40)) + 10);
		po.dx = Engine.rand.nextInt() % 2;
		po.dy = 5;
		po.ddy = 0;
		po.life = 36;	// number of frames for animation
		po.size = 0;

		return po;
	}

	public Particle createStaticParticle() {
		Particle po = new Particle();

		po.x = gameRef.posX;
		po.y = gameRef.posY;
		po.dx = 0;
		po.dy = 0;
		po.ddy = 0;
		po.life = 72;	// number of frames for animation
		po.size = 0;

		return po;
	}


	/**
	 * Sets a per-frame velocity for directions 1 to 16 with spd 4. Directions 1 to 4 move 8 pixels
	 * along one axis and zero the offset on that axis. Directions 5 to 8 move 5 on both axes,
	 * since -4*7/5 truncates to -5. Directions 9 to 16 move 3 and 7, from 16/5 and 36/5. Some
	 * cases mirror goffx. Any other dir leaves the particle still at the offset position. For
	 * example, dir 5 gives dx -5, dy -5 and x = posX - goffx.
	 */
	public Particle createParticle(int dir, int goffx, int goffy) {

		Particle po = new Particle();

        int spd = 4;
		int usex = 0;
		int usey = 0;

		switch(dir) {
			case 1:
				usex = 0;
				usey = spd * 2;
				goffy = 0;
				break;
			case 2:
				usex = -spd * 2;
				usey = 0;
				goffx = 0;
				break;
			case 3:
				usex = 0;
				usey = -spd * 2;
				goffy = 0;
				break;
			case 4:
				usex = spd * 2;
				usey = 0;
				goffx = 0;
				break;
			case 5:
				usex = -spd * 7/5;
				usey = -spd * 7/5;
				goffx = -goffx;
				break;
			case 6:
				usex = spd * 7/5;
				usey = -spd * 7/5;
				break;
			case 7:
				usex = -spd * 7/5;
				usey = spd * 7/5;
				break;
			case 8:
				usex = spd * 7/5;
				usey = spd * 7/5;
				goffx = -goffx;
				break;
			case 9:
				usex = -spd * 4/5;
				usey = spd * 9/5;
				goffx = -goffx;
				break;
			case 10:
				usex = -spd * 9/5;
				usey = -spd * 4/5;
				break;
			case 11:
				usex = spd * 4/5;
				usey = -spd * 9/5;
				goffx = -goffx;
				break;
			case 12:
				usex = spd * 9/5;
				usey = spd * 4/5;
				break;
			case 13:
				usex = -spd * 9/5;
				usey = spd * 4/5;
				goffx = -goffx;
				break;
			case 14:
				usex = -spd * 4/5;
				usey = -spd * 9/5;
				break;
			case 15:
				usex = spd * 9/5;
				usey = -spd * 4/5;
				goffx = -goffx;
				break;
			case 16:
				usex = spd * 4/5;
				usey = spd * 9/5;
				break;
		}

		po.x = (gameRef.posX + goffx);
		po.y = (gameRef.posY + goffy);
		po.dx = usex;
		po.dy = usey;
		po.ddy = 0;
		po.life = 20;	// number of frames for animation
		po.size = 0;

		return po;
	}

	/**
	 * Kind -1 is a burst of 10 small particles; every other kind gets its particles from the
	 * switch below, which uses the owner's direction.
	 */
	private void initParticles(int extraX, int extraY) {

		direction = gameRef.direction;

		if(kind == -1) {

			particles = new Particle[10];

			for(int i=0;i<10;i++){
				particles[i] = new Particle();
				particles[i].x = ((Engine.rand.nextInt()%5)+extraX);
				particles[i].y = ((Engine.rand.nextInt()%5)+extraY);
				// The velocity is stored times 200 because update divides by 200; nextInt() % 7
				// gives -6 to 6 pixels per frame at the start.
				particles[i].dx = (Engine.rand.nextInt() % 7) * 200;
				particles[i].dy = (Engine.rand.nextInt() % 7) * 200;
				particles[i].ddy = 100;
				particles[i].life = 6;	// number of frames for animation
				int size = Math.abs(Engine.rand.nextInt()) % 4;
				particles[i].size = size;
		   }
		} else {
			switch(kind){
				case 2:
					particles = new Particle[1];
					particles[0] = createParticle(direction, 0, 10);
					direction = gameRef.direction;
					break;
				case 3:
					// Owner level picks 2, 3 or 5 particles. Extra directions are read from
					// the directions table relative to the owner's direction. With direction 1 at levels
					// 6-15, entries 8, 0 and 15 give directions 9, 1 and 16.
					if(gameRef.level <= 5)
					{
						particles = new Particle[2];
						particles[0] = createParticle(direction, -5, 0);
						particles[1] = createParticle(direction, 2, 5);
					}
					else if(gameRef.level <= 15)
					{
						particles = new Particle[3];
						if(gameRef.direction == 1) {
							particles[0] = createParticle(directions[gameRef.direction + 7], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 14], 0, 0);
						} else if(gameRef.direction <= 4) {
							// For directions 2 to 4, entries +7, -1 and +10 are used; direction 2
							// gives directions 10, 2 and 13.
							particles[0] = createParticle(directions[gameRef.direction + 7], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 10], 0, 0);
						} else if(gameRef.direction <= 6) {
							// Direction 5 gives directions 10, 5 and 14.
							particles[0] = createParticle(directions[gameRef.direction + 4], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 8], 0, 0);
						} else if(gameRef.direction == 7) {
							// Direction 7 gives directions 9, 7 and 13; direction 8 below gives
							// 12, 8 and 16.
							particles[0] = createParticle(directions[gameRef.direction + 1], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 5], 0, 0);
						} else if(gameRef.direction == 8) {
							particles[0] = createParticle(directions[gameRef.direction + 3], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 7], 0, 0);
						}
					} else {
						// Above level 15, two more particles are added to the same three;
						// direction 2 adds directions 5 and 7, and direction 8 adds 1 and 4.
						particles = new Particle[5];
						if(gameRef.direction == 1) {
							particles[0] = createParticle(directions[gameRef.direction + 7], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 14], 0, 0);
							particles[3] = createParticle(directions[gameRef.direction + 5], 0, 0);
							particles[4] = createParticle(directions[gameRef.direction + 6], 0, 0);
						} else if(gameRef.direction <= 4) {
							particles[0] = createParticle(directions[gameRef.direction + 7], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 10], 0, 0);
							if(gameRef.direction == 2) {
								particles[3] = createParticle(directions[gameRef.direction + 2], 0, 0);
								particles[4] = createParticle(directions[gameRef.direction + 4], 0, 0);
							} else if(gameRef.direction == 3) {
								particles[3] = createParticle(directions[gameRef.direction + 1], 0, 0);
								particles[4] = createParticle(directions[gameRef.direction + 2], 0, 0);
							} else if(gameRef.direction == 4) {
								particles[3] = createParticle(directions[gameRef.direction + 1], 0, 0);
								particles[4] = createParticle(directions[gameRef.direction + 3], 0, 0);
							}
						} else if(gameRef.direction <= 6) {
							particles[0] = createParticle(directions[gameRef.direction + 4], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 8], 0, 0);
							particles[3] = createParticle(directions[gameRef.direction - 4], 0, 0);
							particles[4] = createParticle(directions[gameRef.direction - 3], 0, 0);
						} else if(gameRef.direction == 7) {
							particles[0] = createParticle(directions[gameRef.direction + 1], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 5], 0, 0);
							particles[3] = createParticle(directions[gameRef.direction - 6], 0, 0);
							particles[4] = createParticle(directions[gameRef.direction - 7], 0, 0);
						} else if(gameRef.direction == 8) {
							particles[0] = createParticle(directions[gameRef.direction + 3], 0, 0);
							particles[1] = createParticle(directions[gameRef.direction - 1], 0, 0);
							particles[2] = createParticle(directions[gameRef.direction + 7], 0, 0);
							particles[3] = createParticle(directions[gameRef.direction - 8], 0, 0);
							particles[4] = createParticle(directions[gameRef.direction - 5], 0, 0);
						}

					}
					break;
				case 4:
					// The number of sparkle particles rises with owner level: 3 up to level 7, 6
					// up to level 20, and 9 above that.
					if(gameRef.level <= 7)
					{
						particles = new Particle[3];
						for(int i=0;i<3;i++){
							particles[i] = createRandomParticle();
						}

					}
					else if(gameRef.level <= 20)
					{
						particles = new Particle[6];
						for(int i=0;i<6;i++){
							particles[i] = createRandomParticle();
						}

					} else {

						particles = new Particle[9];
						for(int i=0;i<9;i++){
							particles[i] = createRandomParticle();
						}

					}
					break;
				case 5:
					// A single particle whose position paint replaces each frame to orbit the
					// owner; its life of 72 matches the 72-frame wrap of frameCounter in paint.
					particles = new Particle[1];
					particles[0] = createStaticParticle();
					break;
				case 6:
					particles = new Particle[2];
					// Two parallel particles offset to either side of the owner, both moving in
					// the owner's direction.
					particles[0] = createParticle(direction, -12, 12);
					particles[1] = createParticle(direction, 12, -12);
					break;
				case 7:
					// One particle in each of the 16 directions; directions[i] equals i + 1.
					particles = new Particle[16];
					for(int i=0;i<16;i++){
						particles[i] = createParticle(directions[i], 0, 0);
					}
					break;

			}
		}
	}


	/**
	 * Moves the particles and checks them for hits.
	 */
	public void update() {

		if(finished) return;

		// frameCounter advances before the null checks and is also wrapped by paint, which uses it
		// to pick animation frames.
		frameCounter++;

		if(particles == null) return;

		int deadCount = 0;

		int pc = particles.length;

		if(pc <= 0) return;

		// do collision checking here

		Actor a = null;

		int i=0;

		for(i=0;i<pc;i++) {
			if(particles[i] == null) continue;
			// Only particles already dead at the start of this pass are counted, so finished is
			// set one update after the last particle dies.
			if(particles[i].life <= 0) {
				deadCount++;
				continue;
			}

			if(kind == -1) {

				particles[i].x = (particles[i].x + particles[i].dx/200);
				particles[i].y = (particles[i].y + particles[i].dy/200);
				// num is 1 to 19, so dy grows by a random fraction of ddy each frame; with ddy 100
				// and num 4, dy grows by 25.
				int num = (Math.abs(Engine.rand.nextInt()) + 1) % 20;
				if(num == 0) num = 1;
				particles[i].dy = (particles[i].dy + particles[i].ddy/num);
				particles[i].life--;

				continue;
			}

			particles[i].x = ((particles[i].x + particles[i].dx));
			particles[i].y = ((particles[i].y + particles[i].dy));

			particles[i].life--;

			// The hit test uses the particle position plus half the first frame's size, and runs
			// only for on-screen sprites while screenState is 11.
			if(gameRef.team == 1) {	// player shoots use npc hit rules
				int spriteCount = game.sprites.size();
				for(int j=1;j<spriteCount;j++) {		// the first sprite is skipped
					a = (Actor)(game.sprites.elementAt(j));

					if(game.isOnScreen(a)) {

						if((GameScreen.screenState == 11) && ((a.containsPoint(particles[i].x + (frames[0].getWidth()/2), particles[i].y + (frames[0].getHeight()/2)))))
						{
							// check to see if we actually hit
							int hitRoll = Math.abs(Engine.rand.nextInt() % 100) + 1;
							// hitRoll is 1 to 100, so a hitChance of 30 hits about 30 percent of
							// the time. Damage is calcEnhancedValue(kind) plus a tenth of the
							// player's strength.
							if(hitRoll <= GameScreen.player.hitChance)
							{
								a.hp = a.hp - (game.calcEnhancedValue(kind) + GameScreen.player.strength / 10);
							}

							// collision, end the particle

							if(kind == 5)	// kind 5 fades out over several hits
								particles[i].life -= 5;
							else
								particles[i].life = 0;

							if(a.attack > 0) {	// targets that can attack react to the hit
								a.react();
							}
							if(a.hp <= 0) {
								game.grantReward(a, a.reward);
							}
							// Each particle can strike at most one sprite per update.
							break;
						}
					}
				}
			} else {		// enemies shoot using player hit rules

				if((GameScreen.player.containsPoint(particles[i].x + (frames[0].getWidth()/2), particles[i].y + (frames[0].getHeight()/2))))
				{

 					int chance = Math.abs(Engine.rand.nextInt() % 100);

					// chance is 0 to 99, so 81 of the 100 values hit; attack type 1 deals a fifth
					// of attack and the others deal half.
					if(chance <= 80) {
						if(gameRef.attackType == 1)
							GameScreen.player.hp = GameScreen.player.hp - (gameRef.attack / 5);
						else
							GameScreen.player.hp = GameScreen.player.hp - ((gameRef.attack / 2));
						// collision, end the particle

						particles[i].life = 0;
					}

					// Runs on every contact with the player, including misses.
					game.checkPlayerDeath();

					continue;
				}
			}

		}

		if(deadCount >= pc)
		{
			finished = true;
			// free up ram
			frames = null;
			// Dropping the arrays lets the images and particles be reclaimed; paint and
			// paintEffect return early on null.
			particles = null;
		}
	}

	public void step() {
		for(int i = 0; i < particles.length; i++) {
			if(!(particles[i].active)) {
				// A free particle respawns on the top row at a random x, with radius 1 to 5,
				// leftward speed 3 to 5 and downward speed 5 to 10.
				particles[i].x = Math.abs(Engine.rand.nextInt() % Engine.screenWidth);
				particles[i].y = 0;
				particles[i].radius = Math.abs(Engine.rand.nextInt() % 5) + 1;
				particles[i].dx = -(Math.abs(Engine.rand.nextInt() % 3) + 3);
				particles[i].dy = (Math.abs(Engine.rand.nextInt() % 6) + 5);
				particles[i].active = true;
			} else {
				particles[i].x += particles[i].dx;
				if(particles[i].x < 0)
					particles[i].x = Engine.screenWidth;
				particles[i].y += particles[i].dy;
				if(particles[i].y > Engine.screenHeight)
					particles[i].active = false;
			}
		}
	}

	public void paintSparkles(Graphics g, int sparkleType) {

		// rx is 0 or 1, chosen once per call, so every drop uses the same rain image in a given
		// frame.
		int rx = Math.abs(Engine.rand.nextInt() % 2);

		for(int i = 0; i < particles.length; i++) {
			if(sparkleType == 1) {
				g.setColor(0xFFFFFF);
				g.fillArc(particles[i].x, particles[i].y, particles[i].radius,particles[i].radius, 0, 360);
			}
			if(sparkleType == 2) {
				g.drawImage(GameScreen.rainImages[rx], particles[i].x, particles[i].y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}


	/**
	 * Exceptions are swallowed, so a failure while drawing one particle skips the rest for that
	 * frame.
	 */
	public void paint(Graphics g, int offX, int offY) {

		if(particles == null) return;
		if(finished) return;

		try {
			int plen = particles.length;

			int usex = 5;
			int usey = 5;

			for(int i=0;i<plen;i++) {

				if(particles[i] == null) continue;
				if(particles[i].life <= 0) continue;

				if(kind == -1) {
					g.setColor(0xFF0000);
					g.fillRect(particles[i].x + offX,particles[i].y + offY, particles[i].size, particles[i].size);
					continue;
				} else if(kind > 1) {
					if(kind == 7)
						direction = directions[i];
					if(kind == 5)
						direction = directions[i];
					if(kind == 4)
						direction = 3;

					// rotation of the frame set for this direction
					int angle = 0;
					// Maps each of the 16 directions to one of four rotations of the frame set.
					switch(direction) {
						case 1:
						case 7:
						case 9:
						case 13:
							angle = 180;
							break;
						case 2:
						case 5:
						case 10:
						case 14:
							angle = 90;
							break;
						case 3:
						case 6:
						case 11:
						case 15:
							angle = 0;
							break;
						case 4:
						case 8:
						case 12:
						case 16:
							angle = 270;
							break;
					}

					int frame = 0;

					if(kind == 2) {
						if(frameCounter >= frames.length)
						    frameCounter = 0;
						frame = frameCounter % 2;
					}
					else if(kind == 3) {
						if(frameCounter >= frames.length)
						    frameCounter = 0;
						frame = frameCounter % 3;
						usex = 5;
						usey = 5;
					}
					else if(kind == 4) {
						// Kind 4 runs a 24-frame cycle, showing frames[0] for 6 frames and
						// frames[1] for the next 6, drawn without rotation.
						if(frameCounter >= 24) {
						    frameCounter = 0;
						}
						frame = frameCounter;
						if(frameCounter%12 < 6) {
							game.drawImage(g, frames[0], particles[i].x + offX, particles[i].y + offY);
						} else {
							game.drawImage(g, frames[1], particles[i].x + offX, particles[i].y + offY);
						}
						continue;
					} else if(kind == 5) {
						if(frameCounter >= 72) {
						    frameCounter = 0;
						}
						frame = (frameCounter%4);

						// orbit around the owner
						particles[i].x = ((gameRef.posX + (40 * dxTable[frameCounter%24]/1000)));
						particles[i].y = ((gameRef.posY + (40 * dyTable[frameCounter%24]/1000)));

					} else if(kind == 7) {
						if(frameCounter >= frames.length)
						    frameCounter = 0;

						// The draw offset from the particle position is (5, 5) by default and (5,
						// 10) for kind 7.
						usex = 5;	// alter axis points a bit
						usey = 10;

						if(directions[i] <= 16)
							frame = frameCounter % 2;
					} else if(kind == 6) {
						if(frameCounter >= frames.length)
						    frameCounter = 0;

						frame = frameCounter % 2;
					}

					switch(angle) {
						case 90:
							// Each rotation step moves a quarter of the way into the frame set;
							// with 8 frames, a 180-degree rotation turns frame 1 into frame 5.
							frame = frame + (frames.length/4);
							break;
						case 180:
							frame = frame + (frames.length/4)*2;
							break;
						case 270:
							frame = frame + (frames.length/4)*3;
							break;
					}

					if(kind != 4)
						game.drawImage(g, frames[frame], particles[i].x + offX + usex, particles[i].y + offY + usey);


				}


			}
		} catch (Exception e) {

		}


	}


	public void paintEffect(Graphics g, int offX, int offY) {

		if(particles == null) return;
		if(finished) return;

		// Only kinds 2, 3, 5 and 6 draw this extra effect from mapBuffer, 20 pixels below the
		// particle. The width comes from effectWidths[kind], and kind 6 uses two cycles.
		if(kind < 2 || kind > 6)
			return;

		if(kind == 4)
			return;


		Image i = GameScreen.mapBuffer;
		int tw = GameScreen.effectWidths[kind];
		int cycles = 1;

		if(kind == 6)
			cycles = 2;

		int plen = particles.length;
		for(int j=0;j<plen;j++) {

			if(particles[j] == null) continue;
			if(particles[j].life <= 0) continue;

			GameMidlet.screen.drawCameraRelative(g, i, null, particles[j].x + offX, particles[j].y + offY + 20, tw, cycles, Engine.anchor);

		}

	}


}
