/*
 * Extends Media with a video id, screenshots, segments, custom fields and schedulings. The
 * collection getters create an empty list or map on first use, so they never return null, and
 * adding to a returned collection changes the video itself. setSchedulings and setCustomFields
 * copy name-value objects into those maps.
 */
package com.ixbenia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Video extends Media<VideoAsset>
{
	private String videoId;

	private List<VideoScreenshot> screenshots;
	private List<Video> segments;
	private Map<String, String> customFields;
	private Map<String, String> schedulings;

	private VideoAsset sourceAsset;

	/**
	 * Collects video ids in videos list
	 * @param videos videos list
	 * @return Video ids list
	 */
	public static List<String> collectVideoIds(List<Video> videos) {
		List<String> ids = new ArrayList<String>();
		for (Video video : videos)
			ids.add(video.getVideoId());
		return ids;
	}

	public String getVideoId()
	{
		return this.videoId;
	}

	public boolean isViewable()
	{
		// isHidden is checked only for available media. Its Boolean is unboxed, so an available
		// video needs its hidden flag set.
		return this.isAvailable() && !this.isHidden();
	}

	public List<VideoScreenshot> getScreenshots()
	{
		if (screenshots == null)
			screenshots = new ArrayList<VideoScreenshot>();
		return screenshots;
	}

	public List<Video> getSegments()
	{
		if (segments == null)
			segments = new ArrayList<Video>();
		return segments;
	}

	public Map<String, String> getSchedulings()
	{
		if (schedulings == null)
			schedulings = new HashMap<String, String>();
		return schedulings;
	}

	public Map<String, String> getCustomFields()
	{
		if (customFields == null)
			customFields = new HashMap<String, String>();
		return customFields;
	}

	public void setSchedulings(List<VideoScheduling> fields)
	{
		// Adds to the existing map rather than replacing it; a later scheduling with the same
		// availability overwrites the earlier time.
		for (VideoScheduling field : fields)
		{
			this.getSchedulings().put(field.getAvailability(), field.getTimeAt());
		}
	}

	public void setCustomFields(List<VideoCustomField> fields)
	{
		for (VideoCustomField field : fields)
		{
			this.getCustomFields().put(field.getName(), field.getValue());
		}
	}

	public VideoAsset getSourceAsset()
	{
		for (VideoAsset asset : getAssets())
		{
			// Returns the first asset whose format name is source, or null when there is none.
			if ("source".equals(asset.getVideoFormatName()))
			{
				return asset;
			}
		}
		return null;
	}

}
