/**
 * One particle of a ParticleEffect: position, speed, gravity, frames left to live and size. Weather
 * drops use radius and active.
 */
public class Particle {
	public int x, y, dx, dy, ddy, life, size, radius;
	public boolean active;
}
