/*
 * Holds one session's token, label, entry list and session id as a Serializable value object.
 * lookupToken resolves the token to a local download path through FileUtils, using the caller's
 * context, subdirectory and user id.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionData implements Serializable
{
	/**
	 * Changing this number makes previously serialized SessionData objects fail to deserialize.
	 */
	private static final long serialVersionUID = 6L;
	private String token = "";	
	private String label = "";
	private List<String> entries = new ArrayList<String>();
	/**
	 * This starts as null, unlike the string fields above, which start empty.
	 */
	private String sessionId;	

	public String getToken()
	{
		return token;
	}

	public String lookupToken(Context context, String subDirName, String userId) throws PokktException
	{		
		// Passes this.token as the file reference, and any PokktException from FileUtils
		// propagates to the caller.
		return FileUtils.getDownloadFilePath(context, this.token, subDirName, false, userId);
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public List<String> getEntries()
	{
		// Returns the live list, so changes the caller makes alter this object.
		return entries;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

}
