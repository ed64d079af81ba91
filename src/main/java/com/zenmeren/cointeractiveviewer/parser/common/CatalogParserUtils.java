/*
 * Converts the strings and SAX attribute sets read from catalog and library XML into model values:
 * Android gravity and typeface constants, enum constants, colors, truncated integer geometry,
 * dates, resource descriptors and absolute file paths. Every method is static and works only on
 * its arguments, so there is no shared state and no required call order. Many enum mappers compare
 * tokens exactly and case-sensitively, then fall back to a fixed default for null or unknown
 * input. The calculation, variable, property, operand and operator mappers return null instead.
 * The path helpers pass through strings starting with "http" and prefix any other path with a
 * local directory.
 */
package com.zenmeren.cointeractiveviewer.parser.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.zenmeren.cointeractiveviewer.model.AndroidBackButtonMode;
import com.zenmeren.cointeractiveviewer.model.ChangePageMode;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueType;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Point;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.ExternalDisplayModeType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogOrganizationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogPageAlignmentType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogZoomMode;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.TouchDirection;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.VideoControlsStyleType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionAnimationType;
import com.zenmeren.cointeractiveviewer.model.io.CalculationType;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalPropertyType;
import com.zenmeren.cointeractiveviewer.model.io.OperandType;
import com.zenmeren.cointeractiveviewer.model.io.OperatorType;
import com.zenmeren.cointeractiveviewer.model.io.VariableType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogVideoType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogWebType;
import com.zenmeren.cointeractiveviewer.model.library.HorizontalLibraryGridViewCellType;
import com.zenmeren.cointeractiveviewer.model.library.HorizontalLibrarySingleViewCellType;
import com.zenmeren.cointeractiveviewer.model.library.IndexSortType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscriptionDurationType;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscriptionValidCatalogsType;
import com.zenmeren.cointeractiveviewer.model.library.VerticalLibraryGridViewCellType;
import com.zenmeren.cointeractiveviewer.model.library.VerticalLibrarySingleViewCellType;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItemStartImage;
import com.zenmeren.cointeractiveviewer.utils.LibraryCrypto;
import com.zenmeren.cointeractiveviewer.utils.LibraryCryptoException;
import com.zenmeren.commons.utils.ISO8601DateFormat;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.utils.WebserviceUtils;

import java.util.Arrays;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Declares no fields and only static methods, so it is used without creating an instance.
 */
public class CatalogParserUtils {
    
    /**
     * Maps an alignment token to an android.view.Gravity constant. Only "CENTERED" and "RIGHT"
     * change the starting Gravity.LEFT, so null, "LEFT" and lowercase "right" all give LEFT.
     */
    public static Integer processTextAlignment(String string) {
        Integer result = Gravity.LEFT; // Default value
        if ("CENTERED".equals(string)) {
            result = Gravity.CENTER_HORIZONTAL;
        } else if ("RIGHT".equals(string)) {
            result = Gravity.RIGHT;
        }
        return result;
    }
    
    /**
     * Maps a variant token to a Typeface style int. Matching is exact, so null or unknown tokens
     * such as "Bold" stay Typeface.NORMAL.
     */
    public static Integer processTextVariant(String string) {
        Integer result = Typeface.NORMAL; // Default value
        if ("BOLD".equals(string)) {
            result = Typeface.BOLD;
        } else if ("ITALIC".equals(string)) {
            result = Typeface.ITALIC;
        } else if ("BOLD_ITALIC".equals(string)) {
            result = Typeface.BOLD_ITALIC;
        }
        return result;
    }
    
    /**
     * Each branch checks for null before equals, so a null value falls through to NONE, as does
     * any token other than the three listed.
     */
    public static ActionAnimationType parseAnimationType(String value) {
        return value != null && value.equals("EASE_OUT") ? ActionAnimationType.EASE_OUT :
            value != null && value.equals("FLIP_LEFT") ? ActionAnimationType.FLIP_LEFT :
                value != null && value.equals("FLIP_RIGHT") ? ActionAnimationType.FLIP_RIGHT :
                    ActionAnimationType.NONE;
    }
    
    /**
     * Reads each attribute as a float, then casts, which truncates toward zero: width "120.9" and
     * height "-4.5" give 120 and -4. A missing attribute reaches Float.parseFloat as null and
     * throws NullPointerException; non-numeric text throws NumberFormatException.
     */
    public static Size parseSize(Attributes att) {
        return new Size((int) Float.parseFloat(att.getValue("width")), (int) Float.parseFloat(att.getValue("height")));
    }
    
    /**
     * Reads x and y with the same float-then-truncate rule as parseSize, so "10.99" becomes 10.
     */
    public static Point parsePoint(Attributes att) {
        return new Point(Integer.valueOf((int) Float.parseFloat(att.getValue("x"))), Integer.valueOf((int) Float.parseFloat(att.getValue("y"))));
    }
    
    /**
     * All four attributes must be present and numeric; otherwise the parse throws rather than
     * returning a partial rectangle.
     */
    public static Rectangle parseRect(Attributes att) {
        return new Rectangle(Integer.valueOf((int) Float.parseFloat(att.getValue("x"))), Integer.valueOf((int) Float.parseFloat(att.getValue("y"))),
                Integer.valueOf((int) Float.parseFloat(att.getValue("width"))), Integer.valueOf((int) Float.parseFloat(att.getValue("height"))));
    }
    
    /**
     * Calls equals on the literal, so null is accepted and maps to NORMAL like any unknown token.
     */
    public static InteractiveCatalogIndexType parseIndexType(String value) {
        return "CATALOG_PAGE".equals(value) ? InteractiveCatalogIndexType.CATALOG_PAGE :
            "CUSTOM_PAGES".equals(value) ? InteractiveCatalogIndexType.CUSTOM_PAGES :
                InteractiveCatalogIndexType.NORMAL;
    }
    
    /**
     * The input tokens spell "2X1" with a capital X, but the constants are named with "2x1", so
     * Enum.valueOf on the raw token would not find them. Anything unmatched, null included,
     * becomes ONLY_VERTICAL.
     */
    public static InteractiveCatalogNavigationType parseNavigationType(String value) {
        return value != null && value.equals("MAGAZINE_2X1_ADAPTABLE") ? InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE :
            value != null && value.equals("MAGAZINE_2X1_INDEPENDENT_ORIENTATIONS") ? InteractiveCatalogNavigationType.MAGAZINE_2x1_INDEPENDENT_ORIENTATIONS :
                value != null && value.equals("INDEPENDENT_ORIENTATIONS") ? InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS :
                    value != null && value.equals("ONLY_HORIZONTAL") ? InteractiveCatalogNavigationType.ONLY_HORIZONTAL :
                        InteractiveCatalogNavigationType.ONLY_VERTICAL;
    }
    
    /**
     * Any value other than the two tokens, null included, gives NONE.
     */
    public static InteractiveCatalogZoomMode parseZoomMode(String value) {
        return "STANDARD".equals(value) ? InteractiveCatalogZoomMode.STANDARD : 
            "HIGH_QUALITY".equals(value) ? InteractiveCatalogZoomMode.HIGH_QUALITY :
                InteractiveCatalogZoomMode.NONE;
    }
    
    /**
     * The token "BORDER_CENTERED_ALIGNED" maps to the constant named BORDER_CENTER_ALIGNED. Null
     * or unknown input gives CENTERED.
     */
    public static InteractiveCatalogPageAlignmentType parseAlignmentType(String value) {
        return value != null && value.equals("BORDER_CENTERED_ALIGNED") ? InteractiveCatalogPageAlignmentType.BORDER_CENTER_ALIGNED :
            value != null && value.equals("BORDER_LEFT_ALIGNED") ? InteractiveCatalogPageAlignmentType.BORDER_LEFT_ALIGNED :
                value != null && value.equals("BORDER_RIGHT_ALIGNED") ? InteractiveCatalogPageAlignmentType.BORDER_RIGHT_ALIGNED :
                    InteractiveCatalogPageAlignmentType.CENTERED;
    }
    
    /**
     * Only the exact token "ARTICLES" selects ARTICLES; everything else, including a missing
     * attribute, gives PAGES.
     */
    public static InteractiveCatalogOrganizationType parseCatalogOrganizationType(String value) {
        return value != null && value.equals("ARTICLES") ? InteractiveCatalogOrganizationType.ARTICLES : InteractiveCatalogOrganizationType.PAGES;
    }
    
    /**
     * The default is FULL: only the exact token "NONE" gives NONE, so a missing attribute keeps
     * full controls.
     */
    public static VideoControlsStyleType parseVideoControlsStyleType(String value) {
        return value != null && value.equals("NONE") ? VideoControlsStyleType.NONE : VideoControlsStyleType.FULL;
    }

    /**
     * Returns null when StringUtils.isEmpty reports the string as empty. Otherwise it uses
     * Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB": "#FF0000" gives
     * 0xFFFF0000. Unrecognised text makes Color.parseColor throw IllegalArgumentException, which
     * is not caught here.
     */
    public static Integer parseColor(String string) {
		return StringUtils.isEmpty(string) ? null : Integer.valueOf(Color.parseColor(string));
    }

    /**
     * Copies checksum, relativePath and path as given, so each is null when absent. Size, required
     * and pages are set only when present, so otherwise the resource keeps its own initial values.
     */
    public static DownloadableResource processDownloadableResourceElement(Attributes atts) {
        DownloadableResource resource = new DownloadableResource();
        resource.setChecksum(atts.getValue("checksum"));
        resource.setRelativePath(atts.getValue("relativePath"));
        resource.setAbsolutePath(atts.getValue("path"));
        String sizeAttr = atts.getValue("size");
        if (sizeAttr != null) {
            // Must be integer text: "2048" works, but "2048.0" throws NumberFormatException,
            // unlike the geometry attributes, which accept decimals.
            resource.setSize(Long.parseLong(sizeAttr));
        }
        String requiredAttr = atts.getValue("required");
        if (requiredAttr != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // quietly gives false rather than an error.
            resource.setRequired(Boolean.parseBoolean(requiredAttr));
        }
        String pagesAttr = atts.getValue("pages");
        if (pagesAttr != null) {
            // "1,2,5" gives ["1","2","5"]. Entries are not trimmed, so "1, 2" keeps " 2", and
            // split drops trailing empty entries. The list comes from Arrays.asList and is
            // fixed-size, so adding to it later throws UnsupportedOperationException.
            resource.setPages(Arrays.asList(pagesAttr.split(",")));
        }
        return resource;
    }
    
    /**
     * A path starting with "http" (which also covers https) is returned unchanged. Any other path
     * is joined to the catalog's local base directory: base "/data/cat" and "img/p1.jpg" give
     * "/data/cat/img/p1.jpg". A null path returns null; currentCatalog is used only for local
     * paths.
     */
    public static String processPathInCatalog(String path, InteractiveCatalog currentCatalog) {
        String result = null;
        if (path != null) {
            if (path.startsWith("http")) {
                result = path;
            } else {
                result = String.format("%s/%s", currentCatalog.getLibraryCatalog().getLocalBaseDir().getAbsolutePath(), path);
            }
        }
        return result;
    }
    
    /**
     * Unlike the mappers with defaults, this returns null for null or unknown tokens, so callers
     * must handle a null result.
     */
    public static CalculationType processCalculationType(String string) {
        CalculationType result = null;
        if (string != null) {
            if (string.equals("ABSOLUTE")) {
                result = CalculationType.ABSOLUTE;
            } else if (string.equals("PAGE_SUMMATORY")) {
                result = CalculationType.PAGE_SUMMATORY;
            }
        }
        return result;
    }
    
    /**
     * Follows the same null-for-unknown rule as processCalculationType.
     */
    public static VariableType processVariableType(String string) {
        VariableType result = null;
        if (string != null) {
            if (string.equals("NUMERIC")) {
                result = VariableType.NUMERIC;
            } else if (string.equals("STRING")) {
                result = VariableType.STRING;
            }
        }
        return result;
    }

    /**
     * Only the exact token "TWO_SCREENS_WITH_CROP_HEIGHT" selects CROP_HEIGHT; everything else,
     * null included, gives MIRROR.
     */
    public static ExternalDisplayModeType parseExternalDisplayMode(String value) {
        return value != null && value.equals("TWO_SCREENS_WITH_CROP_HEIGHT") ? ExternalDisplayModeType.CROP_HEIGHT : ExternalDisplayModeType.MIRROR;
    }

    /**
     * value "33.3" with type "PERCENTAGE" gives value 33 and type PERCENTAGE. A missing value
     * attribute throws, while a missing type falls back to ABSOLUTE through
     * parseLayoutNumericValueType.
     */
    public static LayoutNumericValueWrapper parseLayoutNumericValue(Attributes atts) {
        LayoutNumericValueWrapper result = new LayoutNumericValueWrapper();
        result.setValue((int) Float.parseFloat(atts.getValue("value")));
        result.setType(parseLayoutNumericValueType(atts.getValue("type")));
        return result;
    }

    /**
     * Only "PERCENTAGE" gives PERCENTAGE; null or any other text gives ABSOLUTE.
     */
    public static LayoutNumericValueType parseLayoutNumericValueType(String value) {
        return value != null && value.equals("PERCENTAGE") ? LayoutNumericValueType.PERCENTAGE : LayoutNumericValueType.ABSOLUTE;
    }

    /**
     * Recognises only "VISIBILITY"; every other input, null included, gives null.
     */
    public static ConditionalPropertyType processPropertyType(String string) {
        ConditionalPropertyType result = null;
        if ("VISIBILITY".equals(string)) {
            result = ConditionalPropertyType.VISIBILITY;
        }
        return result;
    }

    /**
     * Comparisons are exact, so the order of the tests does not change the result: "GREAT_EQUALS"
     * never matches "GREAT". Unknown or null tokens give null.
     */
    public static OperandType processOperandType(String string) {
        OperandType result = null;
        if ("GREAT_EQUALS".equals(string)) {
            result = OperandType.GREAT_EQUALS;
        } else if ("GREAT".equals(string)) {
            result = OperandType.GREAT;
        } else if ("LESS_EQUALS".equals(string)) {
            result = OperandType.LESS_EQUALS;
        } else if ("LESS".equals(string)) {
            result = OperandType.LESS;
        } else if ("EQUALS".equals(string)) {
            result = OperandType.EQUALS;
        } else if ("DISTINCT".equals(string)) {
            result = OperandType.DISTINCT;
        } else if ("BETWEEN".equals(string)) {
            result = OperandType.BETWEEN;
        } else if ("IN".equals(string)) {
            result = OperandType.IN;
        } else if ("NOT_BETWEEN".equals(string)) {
            result = OperandType.NOT_BETWEEN;
        } else if ("NOT_IN".equals(string)) {
            result = OperandType.NOT_IN;
        }
        return result;
    }

    /**
     * Only "AND" and "OR" are recognised; anything else gives null.
     */
    public static OperatorType processOperatorType(String string) {
        OperatorType result = null;
        if ("AND".equals(string)) {
            result = OperatorType.AND;
        } else if ("OR".equals(string)) {
            result = OperatorType.OR;
        }
        return result;
    }

    /**
     * Six face tokens are mapped; null or any other text gives NONE.
     */
    public static PagePanoramaItemStartImage parsePanoramaStartImageValue(String value) {
        return value != null && value.equals("FRONT") ? PagePanoramaItemStartImage.FRONT :
                value != null && value.equals("RIGHT") ? PagePanoramaItemStartImage.RIGHT :
                        value != null && value.equals("BACK") ? PagePanoramaItemStartImage.BACK :
                                value != null && value.equals("LEFT") ? PagePanoramaItemStartImage.LEFT :
                                        value != null && value.equals("TOP") ? PagePanoramaItemStartImage.TOP :
                                                value != null && value.equals("BOTTOM") ? PagePanoramaItemStartImage.BOTTOM :
                                                        PagePanoramaItemStartImage.NONE;
    }

    /**
     * A null path returns null without calling loadInfo. Otherwise the result depends entirely on
     * LibraryLoadInfo.processCatalogPath.
     */
    public static String processCatalogPathWithLibraryLoadInfo(String currentPath, LibraryLoadInfo loadInfo) {
        String result = null;
        if (currentPath != null) {
            result = loadInfo.processCatalogPath(currentPath);
        }
        return result;
    }

    /**
     * Delegates with AUTOMATIC as the fallback.
     */
    public static ChangePageMode processChangePageMode(String string) {
        return processChangePageMode(string, ChangePageMode.AUTOMATIC);
    }
    
    /**
     * Returns the given defaultValue for null or unrecognised text. Matching is exact, so
     * "disabled" also yields the default.
     */
    public static ChangePageMode processChangePageMode(String string, ChangePageMode defaultValue) {
        ChangePageMode result = defaultValue; // Defaults to the specified [defaultValue] if parse fails
        if (string != null) {
            if (string.equals("AUTOMATIC")) {
                result = ChangePageMode.AUTOMATIC;
            } else if (string.equals("DISABLED")) {
                result = ChangePageMode.DISABLED;
            }
        }
        return result;
    }

    /**
     * Delegates with STANDARD as the fallback.
     */
    public static AndroidBackButtonMode processAndroidBackButtonMode(String string) {
        return processAndroidBackButtonMode(string, AndroidBackButtonMode.STANDARD);
    }

    /**
     * As with processChangePageMode, null or any token other than the two exact ones returns
     * defaultValue.
     */
    public static AndroidBackButtonMode processAndroidBackButtonMode(String string, AndroidBackButtonMode defaultValue) {
        AndroidBackButtonMode result = defaultValue; // Defaults to the specified [defaultValue] if parse fails
        if (string != null) {
            if (string.equals("STANDARD")) {
                result = AndroidBackButtonMode.STANDARD;
            } else if (string.equals("PREVIOUS_PAGE")) {
                result = AndroidBackButtonMode.PREVIOUS_PAGE;
            }
        }
        return result;
    }

    /**
     * Applies the same "http" pass-through and null rule as processPathInCatalog, but joins local
     * paths to the library's local directory.
     */
    public static String processResourcePathInLibrary(String path, Library library) {
        String result = null;
        if (path != null) {
            if (path.startsWith("http")) {
                result = path;
            } else {
                result = String.format("%s/%s", library.getLocalDir().getAbsolutePath(), path);
            }
        }
        return result;
    }

    /**
     * Calls equals on the argument, so a null string throws NullPointerException and callers must
     * pass a non-null token. Any other unknown text gives MANUAL.
     */
    public static IndexSortType processIndexSortType(String string) {
        return string.equals("PUBLISH_DATE_NEWEST_FIRST") ? IndexSortType.PUBLISH_DATE_NEWEST_FIRST :
                string.equals("PUBLISH_DATE_OLDEST_FIRST") ? IndexSortType.PUBLISH_DATE_OLDEST_FIRST :
                        IndexSortType.MANUAL;
    }
    
    /**
     * Like the three cell-type mappers that follow, only the exact "ELEGANT" gives ELEGANT;
     * everything else, null included, gives NORMAL.
     */
    public static HorizontalLibraryGridViewCellType processHorizontalLibraryGridViewCellType(String value) {
        return value != null && value.equals("ELEGANT") ? HorizontalLibraryGridViewCellType.ELEGANT : HorizontalLibraryGridViewCellType.NORMAL;
    }

    public static VerticalLibraryGridViewCellType processVerticalLibraryGridViewCellType(String value) {
        return value != null && value.equals("ELEGANT") ? VerticalLibraryGridViewCellType.ELEGANT : VerticalLibraryGridViewCellType.NORMAL;
    }

    public static HorizontalLibrarySingleViewCellType processHorizontalLibrarySingleViewCellType(String value) {
        return value != null && value.equals("ELEGANT") ? HorizontalLibrarySingleViewCellType.ELEGANT : HorizontalLibrarySingleViewCellType.NORMAL;
    }

    public static VerticalLibrarySingleViewCellType processVerticalLibrarySingleViewCellType(String value) {
        return value != null && value.equals("ELEGANT") ? VerticalLibrarySingleViewCellType.ELEGANT : VerticalLibrarySingleViewCellType.NORMAL;
    }

    /**
     * Returns a view controller name as a string rather than an enum: "ELEGANT" gives
     * "COIndexViewController", and anything else gives "CatalogIndexViewController".
     */
    public static String processCatalogIndexType(String value) {
        return value != null && value.equals("ELEGANT") ? "COIndexViewController": "CatalogIndexViewController";
    }

    /**
     * Gives the same names as processCatalogIndexType for the same input.
     */
    public static String processCatalogIndexSearchType(String value) {
        return value != null && value.equals("ELEGANT") ? "COIndexViewController": "CatalogIndexViewController";
    }

    /**
     * Follows the same ELEGANT rule, choosing between the two bookmarks controller names.
     */
    public static String processCatalogBookmarksType(String value) {
        return value != null && value.equals("ELEGANT") ? "COCatalogBookmarksViewController": "CatalogBookmarksViewController";
    }

    /**
     * Seven tokens are mapped explicitly; null or anything else gives OTHER.
     */
    public static CatalogType processCatalogType(String value) {
        return value != null && value.equals("PDF") ? CatalogType.PDF :
                value != null && value.equals("INTERACTIVE") ? CatalogType.INTERACTIVE :
                        value != null && value.equals("INTERACTIVE_PACKAGE") ? CatalogType.INTERACTIVE_PACKAGE :
                                value != null && value.equals("FOLDER") ? CatalogType.FOLDER :
                                        value != null && value.equals("INTELLIGENT_FOLDER") ? CatalogType.INTELLIGENT_FOLDER :
                                                value != null && value.equals("VIDEO") ? CatalogType.VIDEO :
                                                        value != null && value.equals("WEB") ? CatalogType.WEB :
                                                                CatalogType.OTHER;
    }

    /**
     * Null or unlisted tokens give UNKNOWN.
     */
    public static CatalogVideoType processCatalogVideoType(String value) {
        return value != null && value.equals("VIMEO") ? CatalogVideoType.VIMEO :
                value != null && value.equals("YOUTUBE") ? CatalogVideoType.YOUTUBE :
                        value != null && value.equals("YOUTUBE_LIST") ? CatalogVideoType.YOUTUBE_LIST :
                                value != null && value.equals("LOCAL_VIDEO") ? CatalogVideoType.LOCAL_VIDEO :
                                        CatalogVideoType.UNKNOWN;
    }

    /**
     * The explicit "WEB" token and the final fallback both give WEB, so an unknown token cannot be
     * told apart from "WEB" in the result.
     */
    public static CatalogWebType processCatalogWebType(String value) {
        return value != null && value.equals("TYPEFORM") ? CatalogWebType.TYPEFORM :
                value != null && value.equals("HTML") ? CatalogWebType.HTML :
                        value != null && value.equals("WEB") ? CatalogWebType.WEB :
                                value != null && value.equals("WEBZIP") ? CatalogWebType.WEBZIP :
                                        value != null && value.equals("FACEBOOK") ? CatalogWebType.FACEBOOK :
                                                value != null && value.equals("TWITTER") ? CatalogWebType.TWITTER :
                                                        value != null && value.equals("LINKEDIN") ? CatalogWebType.LINKEDIN :
                                                                value != null && value.equals("RSS") ? CatalogWebType.RSS :
                                                                        value != null && value.equals("FLICKR") ? CatalogWebType.FLICKR :
                                                                                value != null && value.equals("GOOGLE_MAPS") ? CatalogWebType.GOOGLE_MAPS :
                                                                                        CatalogWebType.WEB;
    }

    /**
     * Empty input returns null without calling WebserviceUtils.parseWSDate. Any exception from the
     * parse is swallowed, so malformed text also gives null, and callers cannot tell a missing
     * date from a bad one.
     */
    public static Date parseDate(String string) {
        Date result = null;
        try {
            if (!StringUtils.isEmpty(string)) {
                result = WebserviceUtils.parseWSDate(string);
            }
        } catch (Exception e) {}

        return result;
    }

    /**
     * Follows the same empty and exception rules as parseDate, but parses with a new
     * ISO8601DateFormat created on each call.
     */
    public static Date parseDateTime(String string) {
        Date result = null;
        try {
            if (!StringUtils.isEmpty(string)) {
                result = new ISO8601DateFormat().parse(string);
            }
        } catch (Exception e) {}

        return result;
    }
    
    /**
     * Returns the value unchanged, null included.
     */
    public static String processSharer(String value) {
        return value;
    }
    
    /**
     * Null or unlisted tokens give ONE_YEAR, so "ONE_YEAR" itself needs no branch.
     */
    public static LibrarySubscriptionDurationType processSubscriptionDuration(String value) {
        return value != null && value.equals("ONE_WEEK") ? LibrarySubscriptionDurationType.ONE_WEEK :
            value != null && value.equals("ONE_MONTH") ? LibrarySubscriptionDurationType.ONE_MONTH :
                value != null && value.equals("TWO_MONTHS") ? LibrarySubscriptionDurationType.TWO_MONTHS :
                    value != null && value.equals("THREE_MONTHS") ? LibrarySubscriptionDurationType.THREE_MONTHS :
                        value != null && value.equals("SIX_MONTHS") ? LibrarySubscriptionDurationType.SIX_MONTHS : LibrarySubscriptionDurationType.ONE_YEAR;
    }
    
    /**
     * Null or unknown tokens give ALL.
     */
    public static LibrarySubscriptionValidCatalogsType processValidCatalogsType(String value) {
        return value != null && value.equals("FROM_SUBSCRIPTION") ? LibrarySubscriptionValidCatalogsType.FROM_SUBSCRIPTION :
            value != null && value.equals("CUSTOM") ? LibrarySubscriptionValidCatalogsType.CUSTOM : LibrarySubscriptionValidCatalogsType.ALL;
    }
    
    /**
     * Unlike processPathInCatalog, there is no null or "http" check, so every path is joined to
     * the base directory. String.format renders null as "null", so base "/data/cat" and a null
     * path give "/data/cat/null".
     */
    public static String processLocalPathInCatalog(String path, LibraryCatalog currentCatalog) {
        return String.format("%s/%s", currentCatalog.getLocalBaseDir().getAbsolutePath(), path);
    }

    /**
     * Builds a LibraryCrypto from the library id on each call and decrypts with it. A
     * LibraryCryptoException is printed and null is returned, so null means decoding failed. Other
     * exceptions, such as from a null library, are not caught.
     */
    public static String decodeStringForLibrary(Library currentLibrary, String stringToDecode) {
        String result = null;
        try {
            LibraryCrypto crypto = new LibraryCrypto(currentLibrary.getLibraryId());
            result = crypto.decrypt(stringToDecode);
        } catch (LibraryCryptoException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both the explicit "LEFT_TO_RIGHT" branch and the fallback give LEFT_TO_RIGHT, so only the
     * exact "RIGHT_TO_LEFT" changes the result.
     */
    public static TouchDirection parseTouchDirection(String value) {
        return value != null && value.equals("LEFT_TO_RIGHT") ? TouchDirection.LEFT_TO_RIGHT :
                value != null && value.equals("RIGHT_TO_LEFT") ? TouchDirection.RIGHT_TO_LEFT :
                        TouchDirection.LEFT_TO_RIGHT;
    }
}
