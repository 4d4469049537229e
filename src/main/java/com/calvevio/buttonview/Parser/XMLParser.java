/*
 * Reads one layout XML file from disk with a pull parser and builds model objects from it. Asset
 * elements become Asset instances, and overlay elements become typed Overlay subclasses such as
 * Video, Button or Animation. Parse handles events in document order: an opening asset or overlay
 * tag creates the current object, child tags fill its fields through casts to the type chosen when
 * it opened, and the matching closing tag appends the object to its list and clears it.
 * Article-wide values such as titles, size and paging go into instance and static fields instead.
 * Call parse once after construction, then read getParsedOverlays.
 */
package com.calvevio.buttonview.Parser;

import android.net.Uri;
import android.util.Xml;

import com.calvevio.buttonview.LayoutModels.Animation;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.Asset;
import com.calvevio.buttonview.LayoutModels.Audio;
import com.calvevio.buttonview.LayoutModels.Button;
import com.calvevio.buttonview.LayoutModels.ButtonAction;
import com.calvevio.buttonview.LayoutModels.Group;
import com.calvevio.buttonview.LayoutModels.Image;
import com.calvevio.buttonview.LayoutModels.InMap;
import com.calvevio.buttonview.LayoutModels.InWeb;
import com.calvevio.buttonview.LayoutModels.Overlay;
import com.calvevio.buttonview.LayoutModels.Rectangle;
import com.calvevio.buttonview.LayoutModels.Scroll;
import com.calvevio.buttonview.LayoutModels.Sequence;
import com.calvevio.buttonview.LayoutModels.Slideshow;
import com.calvevio.buttonview.LayoutModels.Video;
import com.calvevio.buttonview.LayoutModels.Zoom;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * State such as currentOverlay and currentAsset lives in fields between events, so each child tag
 * is applied to whichever asset or overlay was opened most recently.
 */
public class XMLParser {
	
	/**
	 * Filesystem path of the XML file; parse opens it with a FileInputStream.
	 */
	private String in;

	static Integer kCountForNotification = 10;

	/**
	 * Element text is compared against kValue_True for playInContext, playInLoop, autoStart and
	 * showControlsByDefault, and against kValue_Yes for startFull and the slideshow flags.
	 * Attribute branches compare to the literals "YES" and "NO" directly. All matching is
	 * case-sensitive, so "yes" or "True" counts as false.
	 */
	static String kValue_True = "true";
	static String kValue_False = "false";
	static String kValue_Yes = "YES";
	static String kValue_No = "NO";

	// opening tag
	static String kName_Metadata = "metadata";
	static String kName_Title = "title";
	static String kName_Description = "description";
	static String kName_ContentArticle = "contentArticle";
	static String kName_Content = "content";
	// attribute values
	static String kAttr_PagingEnabled = "pagingEnabled";
	/**
	 * Read from attributes of the content element into width, height, pageWidth and pageHeight.
	 */
	static String kAttr_ArticleWidth = "totalWidth";
	static String kAttr_ArticleHeight = "totalHeight";
	static String kAttr_ArticlePageWidth = "pageWidth";
	static String kAttr_ArticlePageHeight = "pageHeight";

	// opening tag
	static String kName_Asset = "asset";
	// attribute values
	static String kAttr_Orientation = "landscape";

	static String kName_ImageUrl = "imageUrl";

	// opening tag
	static String kName_Overlay = "overlay";
	// attribute values
	static String kAttr_Id = "id";
	/**
	 * parentId is read only when id is numeric; see the overlay branch of parse.
	 */
	static String kAttr_ParentId = "parentId";
	static String kAttr_Type = "type";
	static String kAttr_Type_Video = "video";
	static String kAttr_Type_Audio = "audio";
	static String kAttr_Type_Button = "button";
	static String kAttr_Type_Slideshow = "slideshow";
	static String kAttr_Type_Scroll = "scroll";
	static String kAttr_Type_Image = "image";
	static String kAttr_Type_Text = "text";
	static String kAttr_Type_Rectangle = "rect";
	static String kAttr_Type_Group = "group";
	static String kAttr_Type_InMap = "map";
	static String kAttr_Type_InWeb = "in_web";
	static String kAttr_Type_Sequence = "sequence";
	static String kAttr_Type_Zoom = "zoom";
	static String kAttr_Type_AnimInit = "animation_init";
	static String kAttr_Type_AnimVert = "animation_vertical";

	// opening tag
	static String kName_LandscapeBounds = "landscapeBounds";
	static String kName_Rectangle = "rectangle";
	static String kName_Keyframe = "keyframe";
	// attribute values
	static String kAttr_XCoord = "x";
	static String kAttr_YCoord = "y";
	static String kAttr_Width = "width";
	static String kAttr_Height = "height";
	static String kAttr_Alpha = "alpha";

	// opening tag
	static String kName_Data = "data";
	// attribute values
	static String kAttr_Red = "red";
	static String kAttr_Green = "green";
	static String kAttr_Blue = "blue";

	// video overlay keys
	static String kName_VideoUrl = "videoUrl";
	static String kName_PlayInContext = "playInContext";
	static String kName_ShowControlsByDefault = "showControlsByDefault";
	static String kName_AutostartDelay = "autoStartDelay";
	static String kName_SkinConfig = "skinConfig";
	static String kName_StartFull = "startFull";

	// audio overlay keys
	static String kName_PlayInLoop = "playInLoop";
	static String kName_Autostart = "autoStart";
	static String kName_AudioUrl = "audioUrl";

	// button overlay keys
	static String kName_TargetId = "targetID";
	static String kName_Action = "action";
	static String kName_InitEnabled = "initEnabled";

	// general overlay keys
	static String kName_Animated = "animated";
	static String kName_OverlayAsset = "overlayAsset";

	// slideshow overlay keys
	static String kName_SwipeEnabled = "swipeEnabled";
	/**
	 * Same text as kAttr_PagingEnabled, but this one is matched as an element name and sets a
	 * Slideshow flag, while the attribute of that name is read from the content element.
	 */
	static String kName_PagingEnabled = "pagingEnabled";
	static String kName_IsHorizontal = "isHorizontal";
	static String kName_IsInfinite = "isInfinite";

	// image overlay keys
	static String kName_Url = "url";

	// rectangle overlay keys
	static String kName_RectFillColor = "rectFillColor";
	/**
	 * Matched as an element name for the overlay's alpha; keyframe alpha is read through
	 * kAttr_Alpha as an attribute with the same text.
	 */
	static String kName_Alpha = "alpha";

	// general animation key
	static String kName_AnimationInit = "animationInit";
	// attribute values
	static String kAttr_AnimationTime = "time";
	static String kAttr_AnimationPage = "page";
	static String kAttr_AnimationLoop = "loop";
	static String kAttr_AnimationEasing = "easing";

	// vertical animation keys
	static String kName_AnimationVert = "animationVert";
	// attribute values
	static String kAttr_AnimationAutoRange = "autoRangeToPage";
	static String kAttr_AnimationMappingType = "mappingType";

	// keys for the path of animations
	static String kName_PathPoint = "pathPoint";
	// attribute values
	static String kAttr_PathPointAnchor0 = "anchor0";
	static String kAttr_PathPointAnchor1 = "anchor1";
	static String kAttr_PathPointLeftDir0 = "leftDir0";
	static String kAttr_PathPointLeftDir1 = "leftDir1";
	static String kAttr_PathPointRightDir0 = "rightDir0";
	static String kAttr_PathPointRightDir1 = "rightDir1";

	// key for inmap overlay
	static String kName_InMapConf = "mapConf";
	// attribute values
	static String kAttr_InMapLatitude = "lat";
	static String kAttr_InMapLongitude = "lon";

	// key for inWeb overlay
	static String kName_InWebConf = "inWebConf";
	// attribute values
	static String kAttr_InWebUrl = "url";
	/**
	 * "url" here is an attribute of inWebConf; an element named url is handled by the kName_Url
	 * branch, which writes to an Image overlay.
	 */
	static String kAttr_InWebScaleToFit = "scaleToFit";

	// key for Sequence overlay
	static String kName_SequenceConf = "sequenceConf";
	// attribute values
	static String kAttr_SequenceAutoPlay = "autoPlay";
	static String kAttr_SequenceLoop = "loop";
	static String kAttr_SequenceReverse = "reverse";
	static String kAttr_SequenceSwipeToChange = "swipeToChange";
	static String kAttr_SequenceTapToPlay = "tapToPlay";
	static String kAttr_SequenceTime = "time";

	// key for Zoom overlay
	static String kName_ZoomConf = "zoomConf";
	// attribute values
	static String kAttr_ZoomLevels = "levels";
	static String kAttr_ZoomImgWidth = "imgWidth";
	static String kAttr_ZoomImgHeight = "imgHeight";
	static String kAttr_ZoomImgExt = "ext";

	/**
	 * These are static, so the values decoded by any instance's parse overwrite those seen through
	 * every other instance in the process.
	 */
	public static String titleArticle;
	public static String titleContent;
	public static String titleDescription;
	/**
	 * Set from the content element, true only when its pagingEnabled attribute is exactly "YES";
	 * stays null until such an element is parsed.
	 */
	public Boolean pagingEnabled;
	public float width;
	public float height;
	/**
	 * pageWidth and pageHeight keep 0 when their attributes are missing, because failures there
	 * are only printed.
	 */
	public float pageWidth;
	public float pageHeight;

	private Article anArticle;
	private List<Overlay> parsedOverlays;
	private List<Asset> parsedAssets;
	/**
	 * Incremented on every closing asset or overlay tag, including overlays of unknown type that
	 * are not stored.
	 */
	private int countOfParsedItems;
	/**
	 * Overlay opened by the latest overlay tag. Child tags cast it to the subclass they expect, so
	 * a child tag under the wrong overlay type throws ClassCastException and ends the parse.
	 */
	private Overlay currentOverlay;
	/**
	 * Non-null only between an asset's opening and closing tags; the imageUrl branch uses this to
	 * decide whether a URL belongs to the asset or to a Scroll overlay.
	 */
	private Asset currentAsset;

	/**
	 * Last element text read with nextText; reset to "" by the title branches and printed in the
	 * unknown-type message.
	 */
	private String currentString;

	/**
	 * Only stores the arguments and creates empty result lists; no file access happens until parse
	 * is called.
	 */
	public XMLParser(String adecuateIn, Article anArticle) {

		this.in = adecuateIn;
		parsedOverlays = new ArrayList<Overlay>();
		parsedAssets = new ArrayList<Asset>();
		this.anArticle = anArticle;
	}

	/**
	 * Any exception that escapes the branches, such as a missing attribute passed to
	 * Float.parseFloat or a failing file open, is wrapped in a RuntimeException. Callers then see
	 * one unchecked exception, and the lists keep whatever was stored before it.
	 */
	public void parse() {

		XmlPullParser parser = Xml.newPullParser();

		try {
			File file = new File(in);
			FileInputStream fis = new FileInputStream(file);
			// InputStreamReader without a charset argument decodes the file with the platform
			// default charset.
			parser.setInput(new InputStreamReader( fis ));

			int evento;
			// The first event is START_DOCUMENT, which the switch ignores; each later event comes
			// from parser.next at the end of the loop.
			evento = parser.getEventType();
			while (evento != XmlPullParser.END_DOCUMENT) {
				switch (evento) {
				case XmlPullParser.START_TAG:
					String etiqueta = parser.getName();

					// Attributes are always looked up with a null namespace, by plain local name.
					if (etiqueta.equals(kName_Asset)) {
						currentAsset = new Asset();

						// Width height
						String stringInlineWidth = parser.getAttributeValue(
								null, kAttr_Width);
						String stringInlineHeight = parser.getAttributeValue(
								null, kAttr_Height);
						// Float.parseFloat throws on a missing width or height, which aborts the
						// whole parse; for example, width="768" height="1024" gives _size {768.0,
						// 1024.0}.
						float[] sizeAux = { Float.parseFloat(stringInlineWidth), Float.parseFloat(stringInlineHeight)};
						currentAsset._size = sizeAux;

						String landscapeAux = parser.getAttributeValue(
								null, kAttr_Orientation);
						// Boolean.parseBoolean gives true only for "true" in any letter case;
						// "YES", a missing attribute or any other text gives false.
						currentAsset._isLandscape = Boolean.parseBoolean(landscapeAux);

					} else if (etiqueta.equals(kName_Title)) {
						currentString = "";
						try {
							// nextText returns the element's text and leaves the parser on its
							// closing tag, so the END_TAG for title is never seen by the switch.
							// Decoding turns "%20" or "+" into a space; a decoding error is
							// printed and the previous title is kept.
							titleArticle = URLDecoder.decode(parser.nextText(), "ISO-8859-1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (etiqueta.equals(kName_Description)) {
						currentString = "";
						try {
							titleDescription = URLDecoder.decode(parser.nextText(), "ISO-8859-1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (etiqueta.equals(kName_ContentArticle)) {
						currentString = "";
						try {
							titleContent = URLDecoder.decode(parser.nextText(), "ISO-8859-1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (etiqueta.equals(kName_Overlay)) {
						// Despite its name, this holds the overlay's type attribute; a missing
						// attribute makes the equals call throw and ends the parse.
						String stringInlineWidth = parser.getAttributeValue(
								null, kAttr_Type);

						// Each recognised type creates a fresh subclass instance. Lists that later
						// child tags append to, such as targets, overlay assets and animation
						// frames, are created here because those branches add to them without a
						// null check.
						if (stringInlineWidth.equals(kAttr_Type_Video)) {
							currentOverlay = new Video(); // VIDEO OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_Audio)) {
							currentOverlay = new Audio(); // AUDIO OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_Button)) {
							currentOverlay = new Button(); // BUTTON OVERLAY
							((Button) currentOverlay)._targets = new ArrayList();
						} else if (stringInlineWidth
								.equals(kAttr_Type_Slideshow)) {
							currentOverlay = new Slideshow(); // SLIDESHOW
							// OVERLAY
							((Slideshow) currentOverlay)._overlayAssets = new ArrayList();
						} else if (stringInlineWidth.equals(kAttr_Type_Scroll)) {
							currentOverlay = new Scroll(); // SCROLL OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_Image)) {
							currentOverlay = new Image(); // IMAGE OVERLAY
						}

						else if (stringInlineWidth
								.equals(kAttr_Type_Rectangle)) {
							currentOverlay = new Rectangle(); // RECTANGLE
							// OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_Group)) {
							currentOverlay = new Group(); // GROUP OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_InMap)) {
							currentOverlay = new InMap(); // INMAP OVERLAY
						}

						else if (stringInlineWidth.equals(kAttr_Type_InWeb)) {
							currentOverlay = new InWeb(); // INWEB OVERLAY
						}

						else if (stringInlineWidth
								.equals(kAttr_Type_Sequence)) {
							currentOverlay = new Sequence(); // SEQUENCE OVERLAY
							((Sequence) currentOverlay)._targets = new ArrayList();
						}

						else if (stringInlineWidth.equals(kAttr_Type_Zoom)) {
							currentOverlay = new Zoom(); // ZOOM OVERLAY
						}

						else if (stringInlineWidth
								.equals(kAttr_Type_AnimInit)
								|| stringInlineWidth
										.equals(kAttr_Type_AnimVert)) { // ANIMATION
																		// OVERLAY

							currentOverlay = new Animation();
							((Animation) currentOverlay)._type = Animation.AnimationType.getType(Animation.AnimationType.AnimationInitial);

							// Vertical animations replace the initial type set just above and get
							// page -1; initial animations get their page later from the
							// animationInit element.
							if (stringInlineWidth
									.equals(kAttr_Type_AnimVert)) {
								((Animation) currentOverlay)._type = Animation.AnimationType.getType (Animation.AnimationType.AnimationVertical);
								((Animation) currentOverlay)._page = -1;
							}
							((Animation) currentOverlay)._autoRangeToPage = false;
							((Animation) currentOverlay)._valuesRelativeToParent = false;
							((Animation) currentOverlay)._frames = new ArrayList();
							((Animation) currentOverlay)._framesOriginal = new ArrayList();
							((Animation) currentOverlay)._alphas = new ArrayList();
							((Animation) currentOverlay)._targets = new ArrayList(); 
							
							((Animation) currentOverlay)._anchors = new ArrayList();
							((Animation) currentOverlay)._anchorsOriginal = new ArrayList();
							((Animation) currentOverlay)._rightDirs = new ArrayList();
							((Animation) currentOverlay)._rightDirsOriginal = new ArrayList();
							((Animation) currentOverlay)._leftDirs = new ArrayList();
							((Animation) currentOverlay)._leftDirsOriginal = new ArrayList();
							((Animation) currentOverlay)._curveLengthWeight = new ArrayList();
						} else {
							// No overlay is created for an unknown type, so currentOverlay keeps
							// its value, which is null after any earlier overlay closed. The id
							// assignments below then throw, the exception is only printed, and
							// finishedCurrentOverlay stores nothing.
							System.out.println("ERROR: Unknown overlay type: "
									+ stringInlineWidth + " in XML " + currentString);
						}

						// ids of the overlay; -1 when the id is not numeric
						try {
							// For example, id="12" parentId="3" gives 12 and 3, while id="abc" or
							// a missing id gives -1 for both without reading parentId. A numeric
							// id with a missing or non-numeric parentId throws inside this try,
							// which leaves _parentID unset and skips the alpha default below.
							String id = parser.getAttributeValue(null, kAttr_Id);
							if (isInteger(id)) {
								currentOverlay._overlayID = Integer.parseInt(id);
								int parentId = Integer.parseInt(parser.getAttributeValue(null, kAttr_ParentId));
								currentOverlay._parentID = parentId;
							} else {
								currentOverlay._overlayID = -1;
								currentOverlay._parentID = -1;
							}
							// Default opacity; an alpha child element read later replaces it.
							currentOverlay._alpha = 1.0F;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (etiqueta.equals(kName_Url)) {
						// Written to an Image overlay; the cast throws if any other overlay type
						// is open.
						currentString = parser.nextText();
						((Image) currentOverlay)._url = currentString;
					} else if (etiqueta.equals(kName_Rectangle)) {

						String xCoord = parser.getAttributeValue(null,
								kAttr_XCoord);
						String yCoord = parser.getAttributeValue(null,
								kAttr_YCoord);
						String width = parser.getAttributeValue(null,
								kAttr_Width);
						String height = parser.getAttributeValue(null,
								kAttr_Height);
						// Order is {x, y, width, height}; for example, x="10" y="20" width="300"
						// height="200" gives {10, 20, 300, 200}. Parsing happens outside the try,
						// so a missing coordinate aborts the parse.
						float[] rectangleAux = { Float.parseFloat(xCoord),
								Float.parseFloat(yCoord),
								Float.parseFloat(width),
								Float.parseFloat(height) };
					
						// Only the assignment is guarded, so when no overlay is open the
						// NullPointerException is caught and a message is printed.
						try{
							currentOverlay._landscapeBounds = rectangleAux;
						}catch (Exception e) {
							System.out.println("ERROR: Rectangle set bounds");
						}

					} else if (etiqueta.equals(kName_Keyframe)) {
						float xCoord = Float.parseFloat(parser.getAttributeValue(null, kAttr_XCoord));
						float yCoord = Float.parseFloat(parser.getAttributeValue(null, kAttr_YCoord));
						float width = Float.parseFloat(parser.getAttributeValue(null, kAttr_Width));
						float height = Float.parseFloat(parser.getAttributeValue(null, kAttr_Height));

						// The same array object goes into both _frames and _framesOriginal.
						// Changing its contents through one list also changes the other. The
						// anchor and direction Original lists get copies, so they stay as read.
						float[] rect = { xCoord, yCoord, width, height };
						((Animation) currentOverlay)._frames.add(rect);
						((Animation) currentOverlay)._framesOriginal.add(rect);

						// One alpha is appended per keyframe in the same order, so index i of
						// _alphas matches index i of _frames.
						float alpha = Float.parseFloat(parser.getAttributeValue(null, kAttr_Alpha));
						((Animation) currentOverlay)._alphas.add(alpha);
					} else if (etiqueta.equals(kName_RectFillColor)) {
						// Components are parsed as floats with no range check, so their scale is
						// whatever the XML holds.
						float red = Float.parseFloat(parser.getAttributeValue(
								null, kAttr_Red));
						float green = Float.parseFloat(parser
								.getAttributeValue(null, kAttr_Green));
						float blue = Float.parseFloat(parser.getAttributeValue(
								null, kAttr_Blue));
						((Rectangle) currentOverlay)._red = red;
						((Rectangle) currentOverlay)._green = green;
						((Rectangle) currentOverlay)._blue = blue;
					} else if (etiqueta.equals(kName_Content)) {
						String aux = null;
						// Width and height are required: a missing one makes Float.parseFloat
						// throw and aborts the parse. The page sizes below are optional.
						width = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticleWidth));
						height = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticleHeight));
						// A missing pagingEnabled attribute makes equals throw; any value other
						// than "YES", including "yes" or "true", gives false.
						aux = parser.getAttributeValue(null, kAttr_PagingEnabled);
						if (aux.equals("YES") ) {
							pagingEnabled = true;
						} else {
							pagingEnabled = false;
						}

						try {
							pageWidth = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticlePageWidth));
						} catch (Exception e) {
							System.out.println("ERROR: Not Exists pageWith on XML");
						}
						try {
							pageHeight = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticlePageHeight));
						} catch (Exception e) {
							System.out.println("ERROR: Not Exists pageHeight on XML");
						}
					} else if (etiqueta.equals(kName_AnimationInit)) {

						String aux = null;
						aux = parser.getAttributeValue(null,
								kAttr_AnimationTime);
						// All whitespace is removed before parsing, so " 1. 5 " becomes "1.5"; the
						// page attribute that follows must be an integer.
						aux = aux.replaceAll("\\s+", "");
						((Animation) currentOverlay)._time = Float.parseFloat(aux);
						((Animation) currentOverlay)._page = Integer.parseInt(parser.getAttributeValue(null, kAttr_AnimationPage));
						// Only exactly "YES" turns looping on; a missing loop attribute makes
						// equals throw.
						aux = parser.getAttributeValue(null, kAttr_AnimationLoop);

						if (aux.equals("YES")) {
							((Animation) currentOverlay)._loop = true;
						} else
							((Animation) currentOverlay)._loop = false;

						((Animation) currentOverlay)._easing = parser.getAttributeValue(null, kAttr_AnimationEasing);

					} else if (etiqueta.equals(kName_AnimationVert)) {
						String aux = null;
						aux = parser.getAttributeValue(null, kAttr_AnimationAutoRange);

						if (aux.equals("YES")) {
							((Animation) currentOverlay)._autoRangeToPage = true;
						} else
							((Animation) currentOverlay)._autoRangeToPage = false;

						((Animation) currentOverlay)._mappingType = Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToKeyframe);
						// Keyframe mapping is the default; only the literal "2" switches to length
						// mapping, so "1", "0" or other text keeps keyframe mapping. A missing
						// attribute throws.
						aux = parser.getAttributeValue(null, kAttr_AnimationMappingType);
						if (aux.equals("2")) {
							((Animation) currentOverlay)._mappingType = Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToLength);
						}

						((Animation) currentOverlay)._easing = parser.getAttributeValue(null, kAttr_AnimationEasing);

					} else if (etiqueta.equals(kName_PathPoint)) {
						// Each pathPoint appends one entry each to anchors, right directions and
						// left directions, so the three lists stay the same length and
						// index-aligned. When no overlay is open the point is skipped; under a
						// non-Animation overlay the cast throws.
						if (currentOverlay != null) {
							float anchor0 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointAnchor0));
							float anchor1 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointAnchor1));
							// Stored as a two-element pair; for example, anchor0="5" anchor1="7"
							// gives {5, 7}. The direction pairs below follow the same layout.
							float[] anchor = { anchor0, anchor1 };
							((Animation) currentOverlay)._anchors.add(anchor);
							((Animation) currentOverlay)._anchorsOriginal
									.add(anchor.clone());
						}

						if (currentOverlay != null) {
							float rightDir0 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointRightDir0));
							float rightDir1 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointRightDir1));
							float[] rightDir = { rightDir0, rightDir1 };
							((Animation) currentOverlay)._rightDirs
									.add(rightDir);
							((Animation) currentOverlay)._rightDirsOriginal
									.add(rightDir.clone());
						}

						if (currentOverlay != null) {
							float leftDir0 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointLeftDir0));
							float leftDir1 = Float.parseFloat(parser
									.getAttributeValue(null,
											kAttr_PathPointLeftDir1));
							float[] leftDir = { leftDir0, leftDir1 };
							((Animation) currentOverlay)._leftDirs.add(leftDir);
							((Animation) currentOverlay)._leftDirsOriginal
									.add(leftDir.clone());
						}
					}

					else if (etiqueta.equals(kName_InMapConf)) {
						((InMap) currentOverlay)._latitude = Float
								.parseFloat(parser.getAttributeValue(null,
										kAttr_InMapLatitude));
						((InMap) currentOverlay)._longitude = Float
								.parseFloat(parser.getAttributeValue(null,
										kAttr_InMapLongitude));
					}

					else if (etiqueta.equals(kName_InWebConf)) {
						// Only "YES" or "NO" changes _scaleToFit; any other value leaves it
						// unchanged, and a missing attribute throws. The url attribute is then
						// percent-decoded, so "%2F" becomes "/".
						String aux = null;
						aux = parser.getAttributeValue(null,
								kAttr_InWebScaleToFit);

						if (aux.equals("YES"))
							((InWeb) currentOverlay)._scaleToFit = true;
						else if (aux.equals("NO"))
							((InWeb) currentOverlay)._scaleToFit = false;

						((InWeb) currentOverlay)._url = URLDecoder.decode(
								(parser.getAttributeValue(null, kAttr_InWebUrl)), "ISO-8859-1");
					}

					else if (etiqueta.equals(kName_SequenceConf)) {

						// Every flag below follows the same rule: "YES" sets true, "NO" sets
						// false, other text leaves the field unchanged, and a missing attribute
						// makes equals throw and aborts the parse. The time attribute is required
						// as well.
						String aux = null;
						aux = parser.getAttributeValue(null,
								kAttr_SequenceAutoPlay);

						if (aux.equals("YES"))
							((Sequence) currentOverlay)._autoPlay = true;
						else if (aux.equals("NO"))
							((Sequence) currentOverlay)._autoPlay = false;

						aux = parser.getAttributeValue(null, kAttr_SequenceLoop);

						if (aux.equals("YES"))
							((Sequence) currentOverlay)._loop = true;
						else if (aux.equals("NO"))
							((Sequence) currentOverlay)._loop = false;

						aux = parser.getAttributeValue(null,
								kAttr_SequenceReverse);

						if (aux.equals("YES"))
							((Sequence) currentOverlay)._playReverse = true;
						else if (aux.equals("NO"))
							((Sequence) currentOverlay)._playReverse = false;

						aux = parser.getAttributeValue(null, kAttr_SequenceSwipeToChange);

						if (aux.equals("YES"))
							((Sequence) currentOverlay)._swipeToChange = true;
						else if (aux.equals("NO"))
							((Sequence) currentOverlay)._swipeToChange = false;

						aux = parser.getAttributeValue(null,
								kAttr_SequenceTapToPlay);

						if (aux.equals("YES"))
							((Sequence) currentOverlay)._tapToPlay = true;
						else if (aux.equals("NO"))
							((Sequence) currentOverlay)._tapToPlay = false;

						((Sequence) currentOverlay)._time = Float
								.parseFloat(parser.getAttributeValue(null,
										kAttr_SequenceTime));
					}

					else if (etiqueta.equals(kName_ZoomConf)) {
						((Zoom) currentOverlay)._levelsOfDetail = Integer
								.parseInt(parser.getAttributeValue(null,
										kAttr_ZoomLevels));

						// Stored as {imgWidth, imgHeight}; the levels attribute is parsed as an
						// integer, so "3.0" would throw.
						float[] sizeAux = {
								Float.parseFloat(parser.getAttributeValue(null,
										kAttr_ZoomImgWidth)),
								Float.parseFloat(parser.getAttributeValue(null,
										kAttr_ZoomImgHeight)) };
						((Zoom) currentOverlay)._origImageSize = sizeAux;

						((Zoom) currentOverlay)._imageExtension = parser.getAttributeValue(null, kAttr_ZoomImgExt);
					}

					else if (etiqueta.equals(kName_VideoUrl)) {

						currentString = parser.nextText();
						((Video) currentOverlay)._videoURL = currentString;

					} else if (etiqueta.equals(kName_SkinConfig)) {

						currentString = parser.nextText();
						((Video) currentOverlay)._skinConfig = currentString;

					} else if (etiqueta.equals(kName_StartFull)) {

						// True only for exactly "YES", while playInContext and the branches below
						// compare against "true".
						currentString = parser.nextText();
						((Video) currentOverlay)._startFull = (currentString
								.equals(kValue_Yes));

					} else if (etiqueta.equals(kName_AudioUrl)) {

						currentString = parser.nextText();
						((Audio) currentOverlay)._audioURL = currentString;

					} else if (etiqueta.equals(kName_PlayInContext)) {

						currentString = parser.nextText();
						((Video) currentOverlay)._playInContext = (currentString
								.equals(kValue_True));

					} else if (etiqueta.equals(kName_PlayInLoop)) {

						// Dispatch is by exact simple class name, so a subclass of Video or Audio
						// matches neither branch. When neither matches, nextText is not called,
						// and the element text is passed over by the following next calls.
						if (currentOverlay.getClass().getSimpleName()
								.equals("Video")) {
							currentString = parser.nextText();
							((Video) currentOverlay)._playInLoop = (currentString
									.equals(kValue_True));
						} else if (currentOverlay.getClass().getSimpleName()
								.equals("Audio")) {
							currentString = parser.nextText();
							((Audio) currentOverlay)._playInLoop = (currentString
									.equals(kValue_True));
						}

					} else if (etiqueta.equals(kName_ShowControlsByDefault)) {

						currentString = parser.nextText();
						// Only exact "true" selects the embedded control-style string; anything
						// else selects the other one.
						if (currentString.equals(kValue_True)) {
							((Video) currentOverlay)._controlStyle = "MPMovieControlStyleEmbedded";
						} else
							((Video) currentOverlay)._controlStyle = "MPMovieControlStyleNone";

					} else if (etiqueta.equals(kName_Autostart)) {

						if (currentOverlay.getClass().getSimpleName()
								.equals("Video")) {
							currentString = parser.nextText();
							((Video) currentOverlay)._shouldAutoplay = (currentString
									.equals(kValue_True));
						} else if (currentOverlay.getClass().getSimpleName()
								.equals("Audio")) {
							currentString = parser.nextText();
							((Audio) currentOverlay)._shouldAutoplay = (currentString
									.equals(kValue_True));
						}

					} else if (etiqueta.equals(kName_AutostartDelay)) {

						// Only Video reads a delay, and its text must be an integer, for example
						// "2".
						if (currentOverlay.getClass().getSimpleName()
								.equals("Video")) {
							currentString = parser.nextText();
							((Video) currentOverlay)._autostartDelay = Integer
									.parseInt(currentString);
						}

					} else if (etiqueta.equals(kName_TargetId)) {

						// The same element holds different target kinds: an integer overlay id for
						// Animation, a raw string for Sequence and a string for Button. Any other
						// overlay type reaches the Button cast and throws.
						if (currentOverlay.getClass().getSimpleName()
								.equals("Animation")) {
							currentString = parser.nextText();
							((Animation) currentOverlay)._targets.add(Integer
									.parseInt(currentString));
						} else if (currentOverlay.getClass().getSimpleName()
								.equals("Sequence")) {
							currentString = parser.nextText();
							((Sequence) currentOverlay)._targets
									.add(currentString);
						} else if (((Button) currentOverlay)._action == ButtonAction.ButtonActionLinkWeb) {
							// The Button's action must already be set, so the action element has
							// to come before targetID for the target to be percent-decoded; "%2F"
							// becomes "/".
							currentString = Uri.decode(parser.nextText()); // if
																			// Button
							((Button) currentOverlay)._targets
									.add(currentString);
						} else {
							currentString = parser.nextText(); // if Button
							String targetID = currentString;
							((Button) currentOverlay)._targets.add(targetID);

						}

					} else if (etiqueta.equals(kName_Action)) {

						// Maps the action text to a ButtonAction by exact match; unmatched text
						// leaves _action unchanged.
						currentString = parser.nextText();

						if (currentString.equals("nextSlide")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionNextSlide;
						} else if (currentString.equals("playVideo")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionPlayVideo;
						} else if (currentString.equals("pauseVideo")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionPauseVideo;
						} else if (currentString.equals("stopVideo")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionStopVideo;
						} else if (currentString.equals("toggle")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionToggle;
						} else if (currentString.equals("flip")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionFlip;
						} else if (currentString.equals("radio")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionRadio;
						} else if (currentString.equals("radioAllOff")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionRadioAllOff;
						} else if (currentString.equals("radioOff")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionRadioOff;
						} else if (currentString.equals("radioOn")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionRadioOn;
						} else if (currentString.equals("linkApp")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionLinkApp;
						} else if (currentString.equals("linkPage")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionLinkPage;
						} else if (currentString.equals("linkWeb")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionLinkWeb;
						} else if (currentString.equals("playAudio")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionPlayAudio;
						} else if (currentString.equals("pauseAudio")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionPauseAudio;
						} else if (currentString.equals("stopAudio")) {
							((Button) currentOverlay)._action = ButtonAction.ButtonActionStopAudio;
						}

					} else if (etiqueta.equals(kName_SwipeEnabled)) {
						// ignored

					} else if (etiqueta.equals(kName_PagingEnabled)) {
						// Slideshow flags are true only for exactly "YES".
						currentString = parser.nextText();
						((Slideshow) currentOverlay)._pagingEnabled = (currentString
								.equals(kValue_Yes));

					} else if (etiqueta.equals(kName_IsHorizontal)) {
						currentString = parser.nextText();
						((Slideshow) currentOverlay)._isHorizontal = (currentString
								.equals(kValue_Yes));

					} else if (etiqueta.equals(kName_IsInfinite)) {
						currentString = parser.nextText();
						((Slideshow) currentOverlay)._isInfinite = (currentString
								.equals(kValue_Yes));

					} else if (etiqueta.equals(kName_OverlayAsset)) {
						currentString = parser.nextText();
						// Each overlayAsset must be an integer id; ids are appended in document
						// order.
						int targetID = Integer.parseInt(currentString);
						((Slideshow) currentOverlay)._overlayAssets
								.add(targetID);

					} else if (etiqueta.equals(kName_ImageUrl)) {

						// Asset context wins: inside an open asset the URL goes to the asset,
						// otherwise to the open overlay, which must be a Scroll.
						if (currentAsset != null) {
							currentString = parser.nextText();
							currentAsset._assetURL = currentString;
						} else {
							currentString = parser.nextText();
							((Scroll) currentOverlay)._imageURL = currentString;
						}

					} else if (etiqueta.equals(kName_Url)) {
						currentString = parser.nextText();
						((Image) currentOverlay)._url = currentString;

					} else if (etiqueta.equals(kName_InitEnabled)) {
						// initEnabled and animated both write the same _parameter, "ON" giving 1
						// and anything else 0, so whichever appears later in the overlay wins.
						currentString = parser.nextText();

						((Button) currentOverlay)._parameter = currentString
								.equals("ON") ? 1 : 0;

					} else if (etiqueta.equals(kName_Animated)) {
						currentString = parser.nextText();

						((Button) currentOverlay)._parameter = currentString
								.equals("ON") ? 1 : 0;

					} else if (etiqueta.equals(kName_Alpha)) {
						// Replaces the 1.0 default set when the overlay opened; a non-numeric
						// value aborts the parse.
						currentString = parser.nextText();
						float alpha = Float.parseFloat(currentString);
						currentOverlay._alpha = alpha;
					}
					break;
				// Only asset and overlay closings matter here; closings of elements read with
				// nextText never arrive, because nextText already consumed them.
				case XmlPullParser.END_TAG:
					etiqueta = parser.getName();
					if (etiqueta.equals(kName_Asset)) {
						finishedCurrentAsset();
					} else if (etiqueta.equals(kName_Overlay)) {
						finishedCurrentOverlay();
					}

					break;
				}

				// After nextText the parser sits on that element's END_TAG, so this call moves
				// past it.
				evento = parser.next();
			} // End evento while
			
			// Reached only when END_DOCUMENT arrives without an exception; the stream is closed
			// only after this.
			parseEnded();
			fis.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}// End Parser

	private void parseEnded() {
	}

	private void finishedCurrentAsset() {
		parsedAsset(currentAsset);
		currentAsset = null;
		// Clearing currentAsset sends any later imageUrl tags outside an asset to the Scroll
		// overlay instead.
		countOfParsedItems++;
	}

	/**
	 * The overlay is stored only when its closing tag is reached, and only when its type was
	 * known. After this, a stray child tag sees a null currentOverlay.
	 */
	private void finishedCurrentOverlay() {
		if (currentOverlay != null)
			parsedOverlay(currentOverlay);
		currentOverlay = null;
		countOfParsedItems++;
	}

	private void parsedAsset(Asset anAsset) {
		parsedAssets.add(anAsset);
	}

	private void parsedOverlay(Overlay anOverlay) {
		parsedOverlays.add(anOverlay);
	}

	// Accesores:
	public List<Overlay> getParsedOverlays() {
		// Returns the list itself, so callers see and can modify the stored overlays; it is empty
		// until parse has stored at least one overlay.
		return parsedOverlays;
	}

	/**
	 * Relies on Integer.parseInt throwing NumberFormatException: "12" and "-4" give true, while
	 * "abc", "", "1.5", null and values beyond int range such as "3000000000" give false.
	 */
	public boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

}
