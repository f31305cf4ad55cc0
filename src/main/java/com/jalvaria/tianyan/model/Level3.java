package com.jalvaria.tianyan.model;

/**
 * One channel-list entry from the server's config; a null channel marks a folder. The second and
 * first levels add their sub-lists to these fields.
 */
public class Level3
{
	private String title;
	private String message;
	private String imageUrl;
	private String version;
	/**
	 * Null marks a folder; otherwise this is the id that opens the channel, e.g. "ty12" for a zip
	 * channel.
	 */
	private String channel;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}
}
