import java.io.InputStream;

/**
 * Opens the game's resources from its JAR.
 */
public class ScriptLoader {

	public InputStream openResource(String name) {
		return getClass().getResourceAsStream(name);
	}
}
