/*
 * Serializes collected reading statistics into one XML string by plain string concatenation.
 * getInitXMLStats writes the header with the platform, device, OS version, language, app version,
 * package name and stored launch count, then opens the issues element. makeXMLStadistics appends
 * one block for each issue with views. Each block lists the issue's viewed articles with their
 * links, videos and audios, and the method then closes the document. Titles and media URLs are
 * wrapped in CDATA, and all other values are inserted unescaped.
 */
package com.calvevio.buttonview.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvevio.buttonview.LayoutModels.StatsArticle;
import com.calvevio.buttonview.LayoutModels.StatsAudio;
import com.calvevio.buttonview.LayoutModels.StatsIssue;
import com.calvevio.buttonview.LayoutModels.StatsLink;
import com.calvevio.buttonview.LayoutModels.StatsMasterSingleton;
import com.calvevio.buttonview.LayoutModels.StatsVideo;

public class UtilidadesStats {

	public static final String PREFS_NAME = "MyPrefsFile";
	
	private static final String makeXMLStadistics(StatsMasterSingleton stats, Context context) {
		// The header must come first because it leaves stats and issues open for the closing tags
		// appended at the end.
		String xmlStats = getInitXMLStats(context);

		for (StatsIssue issue : stats._issues) {
			// An issue with zero views is left out entirely, even if it has download counts.
			if(issue.getNumViews() != 0 ){
				// purchases is always written as 1. The download, cancelled and failed counts
				// appear only when nonzero, and views is always present because the outer check
				// already requires it.
				xmlStats +=
						"<issue>" +
						"<id>" +
						issue.getId() +
						"</id>" +
						
						"<purchases>" +
						1 +
						"</purchases>" +
						
						(issue.getNumDownloads() != 0 ? "<downloads>" +
						issue.getNumDownloads() +
						"</downloads>" : "") +
						
						(issue.getNumCancellDownloads() != 0 ? "<cancelleddownloads>" +
						issue.getNumCancellDownloads() +
						"</cancelleddownloads>" : "") +
						
						(issue.getNumFailedDownloads() != 0 ? "<faileddownloads>" +
								issue.getNumFailedDownloads() +
								"</faileddownloads>" : "") +
						
						(issue.getNumViews() != 0 ? "<views>" +
								issue.getNumViews() +
						"</views>" : "") +
						
						"<articles>";

				for (StatsArticle article : issue._articles) {

					// Articles with zero views are omitted, and isadvert is always written as 0.
					if(article.getViews() != 0){
						xmlStats +=
								"<article isadvert=\"" +
										0 +
										"\">" +
										"<titulo><![CDATA[" +
										article.getTitle() +
										"]]></titulo>" +

										"<position>" +
										article.getPosition() +
										"</position>" +

										"<views>"+
										article.getViews() +
										"</views>" +

										"<time>" +
										article.getTime() +
										"</time>";


						// The links, videos and audios wrappers are written only for non-empty
						// lists, so no empty wrapper elements appear.
						if (article._links.size() > 0) {
							xmlStats +="<links>";
							for (StatsLink link : article._links) {
								xmlStats +=
										"<link>" +
										"<url><![CDATA["+
										link.get_url() +
										"]]></url>" + 
										"<clicks>"+  
										link.get_clicks() +  
										"</clicks>"+ 
										"</link>";
							}
							xmlStats +="</links>";
						}


						if (article._videos.size() > 0) {
							xmlStats +="<videos>";
							for (StatsVideo video : article._videos) {

								// A video's click count is written as its plays value; audios
								// below follow the same pattern.
								xmlStats +=
										"<video>" +
										"<file>" +
										"<![CDATA[" + 
										video.get_url() +
										"]]>" +
										"</file>" +
										"<plays>"+
										video.get_clicks() +
										"</plays>" +
										"</video>";
							}
							xmlStats +="</videos>";
						}

						if (article._audios.size() > 0) {
							xmlStats +="<audios>";
							for (StatsAudio audio : article._audios) {

								xmlStats +="<audio>" +
										"<file>" +
										"<![CDATA[" + 
										audio.get_url() +
										"]]>" +
										"</file>" +
										"<plays>"+
										audio.get_clicks() +
										"</plays>" +

										"</audio>";
							}

							xmlStats +="</audios>";
						}
						xmlStats +="</article>";
					}
				}
				xmlStats +=
						"</articles>" +
								"</issue>";
			}

		}
		// Closes the issues and stats elements that getInitXMLStats opened.
		xmlStats +=
				"</issues>" +
						"</stats>";
		return xmlStats;
	}
	
	private static final String getInitXMLStats(Context context){
		String model = Utilidades.getModel();
		String osVersion = Utilidades.getVersion();
		String language = Utilidades.getLanguage();
		// If the package lookup fails, appVersion stays null and the header contains the text
		// null.
		String appVersion = null;
		String statsVersion = "2.0.0";
		String bundleID = context.getPackageName();
		
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} 
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The launch count is read from the MyPrefsFile preferences and is 0 when never stored;
		// this class only reads it.
		int numLaunches = prefs.getInt("numLaunch", 0);
		
		// The returned string is not yet well-formed: it ends inside an open issues element.
		String xmlStatsInit =
				"<?xml version='1.0' encoding='UTF-8'?>" +
						"<stats>" +
						"<platform>" +
						"Android" +
						"</platform>" +
						"<device>" +
						model +
						"</device>" +
						"<osversion>" +
						osVersion +
						"</osversion>" +
						"<lang>" +
						language +
						"</lang>" +
						"<version>" +
						appVersion +
						"</version>" +
						"<statsversion>" +
						statsVersion +
						"</statsversion>" +
						"<bundleid>" +
						bundleID +
						"</bundleid>" +
						"<starttimes>" +
						numLaunches +
						"</starttimes>" +
						"<issues>";
		return xmlStatsInit;
	}
	
}
