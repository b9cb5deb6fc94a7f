/*
 * Queues resources on the game's manager and reports completion through done. start queues each
 * descriptor that is not yet loaded. If nothing needs loading, the actor removes itself and calls
 * done at once. Otherwise act polls manager.update each frame, so the actor must be on a stage for
 * done to fire.
 */
package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;

import vpoint.game.gopro.GoPro;

public class LoadResourceActor extends Actor
{
	private GoPro game;

	public LoadResourceActor(GoPro game)
	{
		this.game = game;
	}

	public boolean start(ResourceDescriptor... rDescriptors)
	{
		boolean load = false;
		for(ResourceDescriptor d : rDescriptors)
		{
			if(!game.manager.isLoaded(d.path, d.type))
			{
				game.manager.load(d.path, d.type);
				load = true;
			}
		}

		// A false return tells the caller that done has already run synchronously.
		if(!load)
		{
			remove();
			done();
			return false;
		}

		return true;
	}

	protected void done(){}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Once update reports true, the actor detaches before calling done, so done runs only
		// once.
		if(game.manager.update())
		{
			remove();
			done();
		}
	}

	public static class ResourceDescriptor
	{
		String path;
		Class type;

		public ResourceDescriptor(String path, Class type)
		{
			this.path = path;
			this.type = type;
		}
	}
}
