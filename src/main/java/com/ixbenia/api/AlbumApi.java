/*
 * Wraps the service's album endpoints. The static factories build an instance from a base URL,
 * account, optional library and license key. Each service method builds a relative URL, adds
 * signature or auth parameters from MediaApi and sends it through the shared HTTP client. JSON
 * search replies are turned into AlbumSearchPage objects by JsonToPojoParser, using the spec
 * strings held in the fields. The paging methods repeat those typed searches and hand each page or
 * album to a caller callback until it asks to stop or the last page arrives.
 */
package com.ixbenia.api;

import com.ixbenia.model.Album;
import com.ixbenia.model.AlbumSearchPage;
import com.ixbenia.util.json.JsonToPojoParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class handles uploading and interacting with albums.
 * You must create a thread of this class in order to access albums.
 * You must create a thread with the factory method listed below.
 * <ul>
 * <li>public static AlbumApi forAccount(String baseUrl, String accountId, String licenseKey)</li>
 * </ul>
 *
 */
public class AlbumApi extends MediaApi {
	
	/**
	 * Field spec for each album in a search reply: its tags are read as a list of Tag objects. It
	 * is appended to albumSearchSpec below.
	 */
	private String albumBodySpec =
		"{tags: List<com.ixbenia.model.Tag>}";
	
	/**
	 * Tells JsonToPojoParser to build an AlbumSearchPage holding a SearchPageInfo and a list of
	 * Album objects, each described by albumBodySpec.
	 */
	private String albumSearchSpec = "com.ixbenia.model.AlbumSearchPage " +
		"{page_info: com.ixbenia.model.SearchPageInfo, albums: List<com.ixbenia.model.Album>" 
		+ albumBodySpec + "}";

	/*
	 * Constructors
	 */


	protected AlbumApi(Map params) {
		this(params, false);
	}	

	protected AlbumApi(Map params, boolean requireLibrary) {
		super(params, requireLibrary);
	}
	
	/*
	 * Factory Methods (do not hit server)
	 */

	/**
	 * Get an AlbumApi thread associated with a library
	 */
	public static AlbumApi forLibrary(String baseUrl, String accountId, String libraryId, String licenseKey) {
		return new AlbumApi(create_settings_hash(baseUrl, accountId, libraryId, licenseKey), true);
	}

	/**
	 * Get an AlbumApi service for an account. The methods in this class will not handle
	 * library-level operations. Instead, this thread can be used for activities that
	 * work on an account level.
	 */
	public static AlbumApi forAccount(String baseUrl, String accountId, String licenseKey) {
		return new AlbumApi(create_settings_hash(baseUrl, accountId, null, licenseKey), false);
	}
	
	/* Service Methods */
	
	public String createAlbum(Map<String, String> params) {
		
		// A null map returns an empty string and sends no request. Otherwise the caller's own map
		// gains a signature entry. An HttpClientException from the post is passed on as is, not
		// wrapped in AlbumApiException as searchAlbums does.
		if (params == null)
			return "";
		
		String url = "albums.xml";

		params.put("signature",authenticateForUpdate());

		return getHttp().post(createUrl(url), params);
	}
	
	/**
	 * Search for albums.
	 * @param params The search parameters
	 * @param format json, xml, ids
	 * @return search results
	 */
	public String searchAlbums(Map params, String format) {
		try {
			return getHttp().get(createAlbumSearchUrl(params, format));
		} catch (HttpClientException e) {
			throw new AlbumApiException(e);
		}
	}

	/**
	 * Search for albums as a type-safe object.
	 * @param params The search parameters
	 * @return search results
	 */
	public AlbumSearchPage searchAlbums(Map params) {
		return (AlbumSearchPage) new JsonToPojoParser(albumSearchSpec).parseObject(searchAlbums(params, "json"));
		
	}	
	
	/**
	 * Do page-wise processing of album search results. This is similar to OpenSearch
	 * pagination, and applies to JSON-formatted responses.
	 * @param params Search parameters (per API reference)
	 * @param action Callback action to receive the pages
	 */
	public void searchAlbumsEachPage(Map params, AlbumSearchPageAction action) {

		// Copies the caller's parameters so that writing the page number below never changes their
		// map. A null map throws NullPointerException here.
		Map paramsCopy = new HashMap();
		List keys = new ArrayList(params.keySet());
		Object key;
		for (Iterator<Object> i = keys.iterator(); i.hasNext();) {
			key = i.next();
			paramsCopy.put(key, params.get(key));
		}

		AlbumSearchPage page = null;
		boolean keepGoing = true;
		do {
			// Page numbers come from the server's reply. The first request asks for page 1 and
			// each later one for the previous page number plus 1, so a three-page result sends
			// pages 1, 2 and 3.
			paramsCopy.put("page", page == null ? new Integer(1) : new Integer(page.getPageInfo().getPageNumber() + 1));
			page = searchAlbums(paramsCopy);
			// The action sees every page, including the last. The loop ends after a page flagged
			// as last or when the action returns false.
			keepGoing = action.processPage(page);
		} while ( ! page.getPageInfo().getIsLastPage() && keepGoing);
	}

	/**
	 * Do album-wise processing of album search results. This is similar to OpenSearch
	 * pagination, and applies to JSON-formatted responses. Caution: this method may 
	 * perform several search calls if many records must be iterated.
	 * @param params Search parameters (per API reference)
	 * @param action Callback action to receive the albums
	 */
	public void searchAlbumsEach(Map params, final AlbumSearchAlbumAction action) {
		searchAlbumsEachPage(params, new AlbumSearchPageAction() {
			public boolean processPage(AlbumSearchPage page) {
				for (Album album : page.getAlbums()) {
					// Returning false ends this page's loop and also searchAlbumsEachPage, so no
					// further pages are requested.
					if (! action.processAlbum(album)) {
						return false;
					}
				}
				return true;
			}
		});
	}
	
	public void deleteAlbum(String albumId) {
		try {
			// The id is joined into the path as is, so "42" gives albums/42.xml. The update auth
			// parameter goes into the query string.
			getHttp().delete(createUrl("albums/" + albumId + ".xml"), addUpdateAuthParam());
		} catch (HttpClientException e) {
			throw new AlbumApiException(e);
		}
	}
	
	/**
	 * Create a URL for album search.
	 * @param params
	 * @param format
	 * @return
	 */
	protected String createAlbumSearchUrl(Map params, String format) {
		return createSearchUrl("albums", params, format);
	}
	
	public interface AlbumSearchPageAction {
		
		/**
		 * Process one page of {@link AlbumSearchPage} results from {@link AlbumApi#searchAlbumsEachPage(Map, AlbumSearchPageAction)}
		 * @param page
		 * @return true to keep going, false to stop
		 */
		boolean processPage(AlbumSearchPage page);
	}
	
	public interface AlbumSearchAlbumAction {
		
		/**
		 * Process one {@link Album} record from a {@link AlbumApi#searchAlbumsEach(Map, AlbumSearchAlbumAction)}
		 * @param album
		 * @return true to keep going, false to stop
		 */
		boolean processAlbum(Album album);
	}		
}
