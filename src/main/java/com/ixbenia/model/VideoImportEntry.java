/*
 * Describes one video to import and renders it as an XML entry element. Callers fill in the fields
 * through setters and the add and remove helpers, then call toXml. toXml writes only the parts
 * that are set or non-empty and passes text values through escapeXml. The tag and map getters
 * create empty collections on first use, so toXml and the helpers never meet a null collection.
 */
package com.ixbenia.model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoImportEntry
{

	private String src;
    private String title;
    private String description;
    private Double stillframe;
    private List<String> tags;
    private Map<String,String> customData;
    private Map<String,String> iTunesData;
    
    private String httpAuthUsername;
    private String httpAuthPassword;
    
    private String playlistId;

	public String getSrc()
	{
		return src;
	}

	public void setSrc(String src)
	{
		this.src = src;
	}

    public String getTitle() 
    { 
    	return this.title; 
    }
    
    public void setTitle(String title) 
    { 
    	this.title = title; 
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		description = desc;
	}
	
    public Double getStillframe() 
    { 
    	return this.stillframe;
    }
    
    public void setStillframe(Double stillframe) 
    { 
    	this.stillframe = stillframe;
    }

    public List<String> getTags()
    {
    	if (this.tags == null) this.tags = new ArrayList<String>();
    	return this.tags;
    }
    
    /**
     * Stores the given list itself, so later addTag and removeTag calls change the caller's list.
     * After a null, the next getTags call starts a new empty list.
     */
    public void setTags(List<String> tags)
    {
    	this.tags = tags;
    }
    
    public void addTag(String tag)
    {
    	this.getTags().add(tag);
    }
    
    public void removeTag(String tag)
    {
    	// Removes only the first matching tag; a tag that is absent leaves the list unchanged.
    	this.getTags().remove(tag);
    }

    public Map<String,String> getCustomData()
    {
    	if (this.customData == null) this.customData = new HashMap<String,String>();
    	return this.customData;
    }
    
    public void setCustomData(Map<String,String> customdata)
    {
    	this.customData = customdata;
    }
    
    public void setCustomData(String key, String value)
    {
    	this.getCustomData().put(key, value);
    }
    
    public void removeCustomData(String key)
    {
    	this.getCustomData().remove(key);
    }

    public Map getiTunesData()
    {
    	if (this.iTunesData == null) this.iTunesData = new HashMap<String,String>();
    	return this.iTunesData;
    }
    
    public void setiTunesData(Map<String,String> map)
    {
    	this.iTunesData = map;
    }
    
    public void setiTunesData(String key, String value)
    {
    	this.getiTunesData().put(key, value);
    }
    
    public void removeiTunesData(String key)
    {
    	this.getiTunesData().remove(key);
    }
    
	public String getHttpAuthUsername() 
	{
		return this.httpAuthUsername;
	}
	
	public String getHttpAuthPassword() 
	{
		return this.httpAuthPassword;
	}
	
	public String getPlaylistId() 
	{
		return this.playlistId;
	}
	
	public String toXml()
	{
		StringBuffer b = new StringBuffer("<entry>");
		// The src element is written for every entry. The other parts follow in a fixed order and
		// appear only when set or non-empty.
		b.append("<src>"+escapeXml(this.getSrc())+"</src>");
		if (this.getTitle()!=null)
			b.append("<title>"+escapeXml(this.getTitle())+"</title>");
		if (this.getDescription()!=null)
			b.append("<description>"+escapeXml(this.getDescription())+"</description>");
		if (this.getHttpAuthUsername()!=null)
		{
			// The httpauth block is written whenever a username is set, whatever the password
			// holds.
			b.append("<httpauth>" +
					"<user>"+escapeXml(this.getHttpAuthUsername())+"</user>" + 
					"<password>"+escapeXml(this.getHttpAuthPassword())+"</password>" + 
					"</httpauth>");
		}
		if (this.getStillframe()!=null)
		{
			// Writes at most two decimals and drops trailing zeros: 3.14159 gives 3.14, and 5.0
			// gives 5.
			DecimalFormat df = new DecimalFormat("#.##");
			b.append("<stillframe>"+df.format(this.getStillframe())+"</stillframe>");
		}
		if (this.getTags().size()>0)
		{
			b.append("<tags>");
			for (String tag : this.getTags())
				b.append("<tag>"+escapeXml(tag)+"</tag>");
			b.append("</tags>");
		}
		// Custom and iTunes data share one customdata element, with the iTunes data nested in a
		// metadata child. With only iTunes data {a=b}, the output is
		// <customdata><metadata><a>b</a></metadata></customdata>.
		if (this.getCustomData().size()>0 || this.getiTunesData().size()>0)
		{
			b.append("<customdata>");
			b.append(this.mapToXmlElements(this.getCustomData()));
			if (this.getiTunesData().size()>0)
			{
				b.append("<metadata>");
				b.append(this.mapToXmlElements(this.getiTunesData()));
				b.append("</metadata>");
			}
			b.append("</customdata>");
		}
		b.append("</entry>");
		return b.toString();
	}
	
	protected String mapToXmlElements(Map<String,String> map)
	{
		StringBuffer b = new StringBuffer();
    	// Each key becomes an element name as it stands, and only its value is escaped. The order
    	// follows the map's key iteration, which a HashMap does not define.
    	List<String> keys = new ArrayList<String>(map.keySet());
    	for (String key : keys)
    	{
    		b.append("<"+key+">"+escapeXml(map.get(key))+"</"+key+">");
    	}
    	return b.toString();
	}

	// escapes text content so values cannot break out of their element; null stays null
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		// Ampersand is replaced first so that the entities made by the later replacements are not
		// escaped again: < becomes &lt;, not &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
