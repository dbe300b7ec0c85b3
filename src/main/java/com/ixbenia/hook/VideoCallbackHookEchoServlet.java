/*
 * Answers each video callback by echoing it back as JSON. The superclass routes each request to
 * one handler. Each handler builds a JSONObject with its own fields, such as custom parameters,
 * status, or asset or error details, and passes it to output. output adds the common fields,
 * prints the JSON to standard output and writes it as the response body. JSON and I/O failures are
 * rethrown unchecked because the overridden handlers declare no checked exceptions.
 */
package com.ixbenia.hook;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallbackHookEchoServlet extends VideoCallbackHookServlet
{

	/**
	 * The common fields are added after the caller's own, so a custom parameter named time,
	 * handler, method, vid or title is overwritten here. org.json removes a key whose value is
	 * null, so a missing vid or title leaves that key out of the body.
	 */
	public static void output(HttpServletResponse response, String method, String vid, String title, JSONObject json) throws JSONException
	{
		// A new formatter per call keeps this static method from sharing a SimpleDateFormat, which
		// is not thread-safe, across concurrent requests. The time uses the server's default zone.
		json.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		json.put("handler", "VideoCallbackHookTestServlet");
		json.put("method", method);
		json.put("vid", vid);
		json.put("title", title);

		String jsonString = json.toString();

		System.out.println(jsonString);

		try
		{
			// The content type is set before getWriter, because the container fixes the response
			// encoding once the writer is obtained.
			response.setContentType("application/json");
			response.getWriter().println(jsonString);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void createVideo(String videoId, String title, Map<String, String> custom,
							   HttpServletRequest req, HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();
			//copy map to json object
			copyMapToJson(custom, json);
			output(response, "createVideo", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	protected void copyMapToJson(Map<String, String> map, JSONObject json) throws JSONException
	{
		// Iterates a copy of the key set; an empty map leaves json unchanged.
		List<String> keys = new ArrayList<String>(map.keySet());
		for (String key : keys)
		{
			json.put(key, map.get(key));
		}
	}

	@Override
	protected void updateVideo(String videoId, String title, String status,
							   Map<String, String> custom, HttpServletRequest req, HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();

			// getCustomVars leaves out the status parameter, so the custom keys copied next cannot
			// replace this value.
			json.put("status", status);
			copyMapToJson(custom, json);

			output(response, "updateVideo", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void deleteVideo(String videoId, String title, HttpServletRequest req,
							   HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();
			output(response, "deleteVideo", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void createAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req,
							   HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();

			// The three asset handlers differ only in asset_action and method, which is how the
			// echoed JSON tells them apart.
			json.put("asset_action", "create");
			json.put("asset_id", assetId);
			json.put("video_format_name", formatName);

			output(response, "createAsset", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void updateAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req,
							   HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();

			json.put("asset_action", "update");
			json.put("asset_id", assetId);
			json.put("video_format_name", formatName);

			output(response, "updateAsset", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void deleteAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req,
							   HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();

			json.put("asset_action", "delete");
			json.put("asset_id", assetId);
			json.put("video_format_name", formatName);

			output(response, "deleteAsset", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void error(String videoId, String title, String errorId, String errorMessage, HttpServletRequest req,
			HttpServletResponse response)
	{
		try
		{
			JSONObject json = new JSONObject();

			json.put("error_id", errorId);
			json.put("error_message", errorMessage);

			output(response, "error", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void test(String videoId, String title,
						HttpServletRequest req, HttpServletResponse response)
	{

		try
		{
			JSONObject json = new JSONObject();
			// Overrides the superclass's plain-text greeting so that the test action also answers
			// with the common JSON fields.
			output(response, "test", videoId, title, json);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

}
