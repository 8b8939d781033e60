package unnamed;

import com.game.GameData;

/**
 * Where the party is: the current map and the way the leader faces, saved as record 1.
 */
public final class Scene
{
	public int mapId;
	public int direction;

	/** Takes the leader's facing into the scene before it is written. */
	public final void prepareSave()
	{
		this.direction = GameData.heroes[0].sprite.direction;
	}

	public final byte[] toBytes()
	{
		return new byte[] { (byte) this.mapId, (byte) this.direction };
	}

	public final void load(byte[] data)
	{
		this.mapId = data[0];
		this.direction = data[1];
		GameData.heroes[0].sprite.setDirection(this.direction);
	}
}
