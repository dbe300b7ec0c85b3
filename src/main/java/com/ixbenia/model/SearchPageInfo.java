/*
 * Describes where one page sits within a search result: its number out of the page count, its
 * entry range out of the total, and flags for the first and last page. Only getters are present,
 * and nothing in the class assigns the fields.
 */
package com.ixbenia.model;

public class SearchPageInfo 
{
	private boolean isFirstPage;
	public boolean getIsFirstPage() { return this.isFirstPage; }
	
	private int pageCount;
	public int getPageCount() { return this.pageCount; }
	
	private int pageNumber;
	public int getPageNumber() { return this.pageNumber; }
	
	private boolean isLastPage;
	public boolean getIsLastPage() { return this.isLastPage; } 

	private int entriesPerPage;
	public int getEntriesPerPage() { return this.entriesPerPage; }
	
	private String type;
	public String getType() { return this.type; }

	private int lastEntryNum;
	public int getLastEntryNum() { return this.lastEntryNum; }

	private int firstEntryNum;
	public int getFirstEntryNum() { return this.firstEntryNum; }
	
	private int totalEntries;
	public int getTotalEntries() { return this.totalEntries; }
	
}
