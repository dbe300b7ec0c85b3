package com.ixbenia.model;

import java.util.ArrayList;
import java.util.List;

public class Media<AssetType extends Asset>
{
	public static final String STATUS_AVAILABLE = "available";
	public static final String STATUS_TRASH = "trash";

	private String status;
	private String createdAt;
	private String title;
	private String contributor;

	private String availability;

	private Double duration;

	private String mainAssetId;
	private Long hitsCount;
	private String libraryName;
	private String description;
	private Long playsCount;
	private Boolean hidden;

	private Long totalSize;
	public Long getTotalSize() { return this.totalSize; }

	private List<AssetType> assets;

	private List<Tag> tags;

	/**
	 * Returns the title of media
	 * @return Title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the media status
	 * @return The status - available or trash
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * Returns true if the current media is ready to play
	 * @return isAvailable
	 */
	public boolean isAvailable()
	{
		return this.status.equals(STATUS_AVAILABLE);
	}

	/**
	 * Returns true if the current media is in trash
	 * @return isInTrash
	 */
	public boolean isInTrash()
	{
		return this.status.equals(STATUS_TRASH);
	}

	public String getDescription() { return this.description; }
	public String getContributor() { return this.contributor; }
	public Long getHitsCount() { return this.hitsCount; }
	public Double getDuration() { return this.duration; }

	public String getCreatedAtAsString() { return this.createdAt; }

	public String getMainAssetId() { return this.mainAssetId; }
	
	public Boolean isHidden() { return this.hidden; }

	public List<AssetType> getAssets()
	{
		if (this.assets == null)
			this.assets = new ArrayList<AssetType>();
		return this.assets;
	}
	
	public AssetType getMainAsset()
	{
		for (AssetType asset : this.getAssets())
		{
			if (asset.getIsMainAsset())
				return asset;
		}
			
		throw new RuntimeException("No main asset present.");
	}

	public List<Tag> getTags()
	{
		if (this.tags == null)
			this.tags = new ArrayList<Tag>();
		return this.tags;
	}

}
