/*
 * Receives video callbacks as HTTP requests and routes each one to a handler chosen from its
 * parameters. GET and POST are treated alike. doPost reads action, vid and title, plus optional
 * asset, status and error parameters, and calls exactly one handler, or throws when action is
 * missing or unknown. Subclasses supply the handlers and write the response; only test has a
 * default, a plain-text greeting. getCustomVars gathers the remaining parameters for the create
 * and plain update paths.
 */
package com.ixbenia.hook;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class VideoCallbackHookServlet extends HttpServlet
{

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
	{
		// Delegating to doPost lets the sender use either HTTP method with the same parameters.
		doPost(req, response);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
	{
		System.out.println("doPost");
		//required params:
		String action = req.getParameter("action");
		String videoId = req.getParameter("vid");
		String title = req.getParameter("title");
		//optional params:
		String assetAction = req.getParameter("asset_action");
		String assetId = req.getParameter("asset_id");
		String formatName = req.getParameter("video_format_name");
		String status = req.getParameter("status");
		String errorId = req.getParameter("error_id");
		String errorMessage = req.getParameter("error_message");

		// A missing action ends the request with an unchecked exception before any handler runs.
		if (action == null)
			throw new RuntimeException("Video callback hook: No action parameter in request!");

		if (action.equals("create"))
		{
			createVideo(videoId, title, getCustomVars(req), req, response);
		}
		else if (action.equals("update"))
		{
			// An update that carries asset_action is an asset event, not a video update. An
			// asset_action value other than create, update or delete matches no branch, so no
			// handler runs and nothing is written.
			if (assetAction != null)
			{
				if (assetAction.equals("create"))
				{
					createAsset(videoId, title, assetId, formatName, req, response);
				}
				else if (assetAction.equals("update"))
				{
					updateAsset(videoId, title, assetId, formatName, req, response);
				}
				else if (assetAction.equals("delete"))
				{
					deleteAsset(videoId, title, assetId, formatName, req, response);
				}
			}
			else
			{
				updateVideo(videoId, title, status, getCustomVars(req), req, response);
			}
		}
		else if (action.equals("delete"))
		{
			deleteVideo(videoId, title, req, response);
		}
		else if (action.equals("error"))
		{
			error(videoId, title, errorId, errorMessage, req, response);
		}
		else if (action.equals("test"))
		{
			test(videoId, title, req, response);
		}
		else
		{
			//if action value is not properly set throw a runtime exception:
			throw new RuntimeException("Unrecognized value for parameter 'action':" + action);
		}
	}

	protected Map<String, String> getCustomVars(HttpServletRequest req)
	{
		// Skips parameters named action, vid, title, status or video and keeps every other name
		// with its first value. For ?action=create&vid=v1&title=T&color=red the result is
		// {color=red}. The returned map is never null.
		List<String> keys = new ArrayList<String>(req.getParameterMap().keySet());
		Map<String, String> custom = new HashMap<String, String>();
		for (String key : keys)
		{
			if (key.equals("action") || key.equals("vid") || key.equals("title") || key.equals("status") || key.equals("video"))
				continue;
			custom.put(key, req.getParameter(key));
		}
		return custom;
	}

	protected void test(String videoId, String title, HttpServletRequest req, HttpServletResponse response)
	{
		// The default test handler prints a timestamped line and answers with plain text;
		// subclasses may override it.
		System.out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + ": " + "Hello from the hook!  " + "videoId=" + videoId + ", title=" + title);
		try
		{
			response.getWriter().write("Hello from the hook!");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each abstract handler gets the raw request and response and must write any reply itself.
	 * String arguments are null when the sender omitted that parameter.
	 */
	protected abstract void createVideo(String videoId, String title, Map<String, String> custom, HttpServletRequest req, HttpServletResponse response);

	protected abstract void updateVideo(String videoId, String title, String status,
										Map<String, String> custom, HttpServletRequest req, HttpServletResponse response);

	protected abstract void deleteVideo(String videoId, String title, HttpServletRequest req, HttpServletResponse response);

	protected abstract void createAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req, HttpServletResponse response);

	protected abstract void updateAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req, HttpServletResponse response);

	protected abstract void deleteAsset(String videoId, String title, String assetId, String formatName, HttpServletRequest req, HttpServletResponse response);

	protected abstract void error(String videoId, String title, String errorId, String errorMessage, HttpServletRequest req, HttpServletResponse response);

}
