/*
 * String constants naming the keys, fixed values and file names for a library description read as
 * nested dictionaries: library, then catalogs, then bookmarks and pages, then page layers and
 * their items and actions. Many constants at different levels share one string, such as "ID",
 * "TITLE", "PATH" and "TYPE". A lookup finds the right entry only because it is made in the
 * dictionary of the right level. The class holds only static final fields and is never
 * instantiated by the code shown.
 */
package com.zenmeren.cointeractiveviewer.model;

/**
 * Each field is a compile-time constant String, so uses elsewhere are inlined, and changing a
 * value changes every match made against it.
 */
public class LibraryModelConstants {

	/**
	 * Its value equals its own name, unlike most keys here, whose values drop the KEY_ prefix.
	 */
	public static final String DATA_LIBRARY_KEY = "DATA_LIBRARY_KEY";

	/**
	 * A file name with its extension, not a dictionary key, so it is used as given rather than
	 * looked up.
	 */
	public static final String FILE_INFO_LIBRARY = "InfoLibrary.plist";

	/**
	 * The only key with the INFO_PLIST prefix outside the last group, and its value carries no
	 * LIBRARY prefix.
	 */
	public static final String KEY_INFO_PLIST_MODO_DEMO = "MODO_DEMO";

	/**
	 * Library-level keys. "ID", "TITLE", "VERSION", "BASE_URL" and "ALLOW_ARCHIVE" reappear with
	 * the same strings among the catalog keys below, so only the dictionary being read tells them
	 * apart.
	 */
	public static final String KEY_LIBRARY_ID = "ID";
	public static final String KEY_LIBRARY_TITLE = "TITLE";
	public static final String KEY_LIBRARY_VERSION = "VERSION";
	public static final String KEY_LIBRARY_BASE_URL = "BASE_URL";
	public static final String KEY_LIBRARY_ALLOW_ARCHIVE = "ALLOW_ARCHIVE";
	public static final String KEY_LIBRARY_COMPRESSED_RESOURCES = "COMPRESSED_RESOURCES";
	public static final String KEY_LIBRARY_VIEW_TYPES = "VIEW_TYPES";
	public static final String KEY_LIBRARY_DEFAULT_VIEW_TYPE = "DEFAULT_VIEW_TYPE";
	public static final String KEY_LIBRARY_CATALOGS = "CATALOGS";
	public static final String KEY_LIBRARY_VERTICAL_INDEX = "VERTICAL_INDEX";
	public static final String KEY_LIBRARY_HORIZONTAL_INDEX = "HORIZONTAL_INDEX";


	/**
	 * Catalog-level keys. Each catalog's dictionary is reached under KEY_LIBRARY_CATALOGS
	 * ("CATALOGS") above.
	 */
	public static final String KEY_LIBRARY_CATALOG_TITLE = "TITLE";
	public static final String KEY_LIBRARY_CATALOG_DESCRIPTION = "DESCRIPTION";
	public static final String KEY_LIBRARY_CATALOG_ID = "ID";
	public static final String KEY_LIBRARY_CATALOG_TYPE = "TYPE";
	/**
	 * From here to CATALOG_LIBRARY the strings do not repeat the "TYPE" key string. They are kind
	 * names compared against what is stored under "TYPE", not keys in their own right.
	 */
	public static final String KEY_LIBRARY_CATALOG_TYPE_CONTENT = "CONTENT";
	public static final String KEY_LIBRARY_CATALOG_TYPE_PDF = "CATALOG_PDF";
	public static final String KEY_LIBRARY_CATALOG_TYPE_BASIC = "CATALOG_BASIC";
	public static final String KEY_LIBRARY_CATALOG_TYPE_VIDEO = "CATALOG_VIDEO";
	public static final String KEY_LIBRARY_CATALOG_TYPE_LIBRARY = "CATALOG_LIBRARY";
	public static final String KEY_LIBRARY_CATALOG_BASE_URL = "BASE_URL";
	public static final String KEY_LIBRARY_CATALOG_PATH = "PATH";
	public static final String KEY_LIBRARY_CATALOG_VERSION = "VERSION";
	public static final String KEY_LIBRARY_CATALOG_FULL_SCREEN = "FULL_SCREEN";
	public static final String KEY_LIBRARY_CATALOG_ALLOW_ARCHIVE = "ALLOW_ARCHIVE";
	public static final String KEY_LIBRARY_CATALOG_HORIZONTAL_WIDTH = "HORIZONTAL_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_HORIZONTAL_HEIGHT = "HORIZONTAL_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_HORIZONTAL_IMAGE = "HORIZONTAL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_HORIZONTAL_INDEX_IMAGE = "HORIZONTAL_INDEX_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_VERTICAL_WIDTH = "VERTICAL_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_VERTICAL_IMAGE = "VERTICAL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_VERTICAL_INDEX_IMAGE = "VERTICAL_INDEX_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_UNIVERSAL_WIDTH = "UNIVERSAL_WIDTH";

	/**
	 * Bookmark keys, nested under "BOOKMARKS". "TITLE", "HORIZONTAL_IMAGE" and "VERTICAL_IMAGE"
	 * repeat the catalog strings of the same names.
	 */
	public static final String KEY_LIBRARY_CATALOG_BOOKMARKS = "BOOKMARKS";
	public static final String KEY_LIBRARY_CATALOG_BOOKMARK_NUM_PAGE = "NUM_PAGE";
	public static final String KEY_LIBRARY_CATALOG_BOOKMARK_TITLE = "TITLE";
	public static final String KEY_LIBRARY_CATALOG_BOOKMARK_HORIZONTAL_IMAGE = "HORIZONTAL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_BOOKMARK_VERTICAL_IMAGE = "VERTICAL_IMAGE";

	/**
	 * Page keys, nested under "PAGES". Each orientation (horizontal, vertical, universal) has its
	 * own width, height and layers keys, so a page can carry one layout per orientation.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGES = "PAGES";
	public static final String KEY_LIBRARY_CATALOG_PAGE_DESCRIPTION = "DESCRIPTION";
	public static final String KEY_LIBRARY_CATALOG_PAGE_ID = "ID";
	public static final String KEY_LIBRARY_CATALOG_PAGE_TITLE = "TITLE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_HORIZONTAL_WIDTH = "HORIZONTAL_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_HORIZONTAL_HEIGHT = "HORIZONTAL_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_HORIZONTAL_LAYERS = "HORIZONTAL_LAYERS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_HORIZONTAL_IMAGE = "HORIZONTAL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_HORIZONTAL_INDEX_IMAGE = "HORIZONTAL_INDEX_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_VERTICAL_WIDTH = "VERTICAL_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_VERTICAL_HEIGHT = "VERTICAL_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_VERTICAL_LAYERS = "VERTICAL_LAYERS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_VERTICAL_IMAGE = "VERTICAL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_VERTICAL_INDEX_IMAGE = "VERTICAL_INDEX_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_UNIVERSAL_WIDTH = "UNIVERSAL_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_UNIVERSAL_HEIGHT = "UNIVERSAL_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_UNIVERSAL_LAYERS = "UNIVERSAL_LAYERS";
	/**
	 * "OPENPAGE_ACTIONS" and "OPENPAGE" differ only by the suffix. The two must stay distinct
	 * strings or one key would shadow the other.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_OPENPAGE_ACTIONS = "OPENPAGE_ACTIONS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_OPEN_PAGE = "OPENPAGE";


	/**
	 * Layer-item keys, nested under "ITEMS". Here "TYPE" again names the item-kind key, and the
	 * next six constants are the kind strings it is compared against.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEMS = "ITEMS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ID = "ID";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE = "TYPE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_IMAGE = "IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_VIDEO = "VIDEO";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_SCROLL_IMAGE = "SCROLL_IMAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_BUTTON = "BUTTON";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_AUDIO_BUTTON = "AUDIO_BUTTON";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TYPE_IMAGE_BUTTON = "IMAGE_BUTTON";
	/**
	 * LEFT, TOP, RIGHT, BOTTOM, WIDTH and HEIGHT are all present, so a position can be stated
	 * through more than one combination of edges and sizes.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_LEFT = "LEFT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_TOP = "TOP";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_RIGHT = "RIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_BOTTOM = "BOTTOM";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_WIDTH = "WIDTH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_HEIGHT = "HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VISIBLE = "VISIBLE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_BUTTON_EVENT_TOUCH = "EVENT_TOUCH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTIONS = "ACTIONS";
	/**
	 * Despite the ITEM-free name it sits among item keys. It is a layer key and is the only "NAME"
	 * string in the class.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_NAME = "NAME";
	public static final String KEY_LIBRARY_CATALOG_PRICE = "PRICE";
	public static final String KEY_LIBRARY_CATALOG_UNIVERSAL_HEIGHT = "UNIVERSAL_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_VERTICAL_HEIGHT = "VERTICAL_HEIGHT";
	/**
	 * "NAVIGATION_TYPE" is the key. The five constants after it are its allowed strings.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE = "NAVIGATION_TYPE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE_INDEPENDENT_ORIENTATIONS = "INDEPENDENT_ORIENTATIONS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE_ONLY_HORIZONTAL = "ONLY_HORIZONTAL";
	/**
	 * Java strings are case-sensitive, so the lowercase x in "2x1" must match exactly:
	 * "MAGAZINE_2X1_ADAPTABLE" would not equal this value.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE_MAGAZINE_2x1_INDEPENDENT_ORIENTATIONS = "MAGAZINE_2x1_INDEPENDENT_ORIENTATIONS";
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE_MAGAZINE_2x1_ADAPTABLE = "MAGAZINE_2x1_ADAPTABLE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_NAVIGATION_TYPE_ONLY_VERTICAL = "ONLY_VERTICAL";
	/**
	 * "EXTERNAL_DISPLAY_MODE" is the key, with a single listed value on the next line.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_EXTERNAL_DISPLAY_MODE_TYPE = "EXTERNAL_DISPLAY_MODE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_EXTERNAL_DISPLAY_MODE_TYPE_TWO_SCREENS_WITH_CROP_HEIGHT = "TWO_SCREENS_WITH_CROP_HEIGHT";

	/**
	 * The video, image and audio path keys all hold "PATH", the same string as the catalog path
	 * key. They differ only by the item kind whose dictionary is read.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VIDEO_PATH = "PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VIDEO_AUTOPLAY = "AUTOPLAY";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VIDEO_FULL_SCREEN = "FULL_SCREEN";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VIDEO_LOOP = "LOOP";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_VIDEO_THUMB_PATH = "THUMB_PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_IMAGE_PATH = "PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_CONTENT_HEIGHT = "CONTENT_HEIGHT";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_CONTENT_WIDTH = "CONTENT_WIDTH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_AUDIO_PATH = "PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_AUDIO_PLAY_BUTTON_PATH = "PLAY_IMAGE_PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_AUDIO_STOP_BUTTON_PATH = "STOP_IMAGE_PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_IMAGE_BUTTON_NORMAL_PATH = "NORMAL_PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_IMAGE_BUTTON_SELECTED_PATH = "SELECTED_PATH";

	/**
	 * Action keys. "TYPE" here again selects the action kind. SHOW_ITEM, HIDE_ITEM and OPEN_VIDEO
	 * each carry an "ITEM_ID" key, so one string refers to the target item in all three.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE = "TYPE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_WEB = "OPEN_WEB";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_WEB_TITLE = "TITLE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_WEB_URL = "URL";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_VIDEO = "OPEN_VIDEO";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_VIDEO_AUTOPLAY = "AUTOPLAY";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_VIDEO_FULL_SCREEN = "FULL_SCREEN";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_VIDEO_PATH = "PATH";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_OPEN_VIDEO_ITEM_ID = "ITEM_ID";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_SHOW_ITEM = "SHOW_ITEM";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_SHOW_ITEM_ITEM_ID = "ITEM_ID";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_HIDE_ITEM = "HIDE_ITEM";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_HIDE_ITEM_ITEM_ID = "ITEM_ID";
	/**
	 * GOTO_PAGE reuses "NUM_PAGE", the same string as the bookmark page-number key.
	 */
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_GOTO_PAGE = "GOTO_PAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_TYPE_GOTO_PAGE_NUM_PAGE = "NUM_PAGE";
	public static final String KEY_LIBRARY_CATALOG_PAGE_LAYER_ITEM_ACTION_ANIMATION_TYPE = "ANIMATION_TYPE";

	/**
	 * Two catalog keys placed after the action keys. They belong with the catalog group earlier in
	 * the class.
	 */
	public static final String KEY_LIBRARY_CATALOG_VALID_ORIENTATIONS = "VALID_ORIENTATIONS";
	public static final String KEY_LIBRARY_CATALOG_INDEX_PAGE = "INDEX_PAGE";


	/**
	 * Device-type strings. "ALL" is also the value of KEY_LANGUAGE_TYPE_ALL, so the two constants
	 * compare equal.
	 */
	public static final String KEY_DEVICE_TYPE_ALL = "ALL";
	public static final String KEY_DEVICE_TYPE_ALL_ANDROID = "ALL_ANDROID";
	public static final String KEY_DEVICE_TYPE_ANDROID_MOBILE = "ANDROID_MOBILE";
	public static final String KEY_DEVICE_TYPE_ANDROID_TABLET = "ANDROID_TABLET";

	/**
	 * Language codes are lowercase two-letter strings, unlike the uppercase keys above. The three
	 * display names below pair with them by name only.
	 */
	public static final String KEY_LANGUAGE_TYPE_ALL = "ALL";
	public static final String KEY_LANGUAGE_ES = "es";
	public static final String KEY_LANGUAGE_EN = "en";
	public static final String KEY_LANGUAGE_ZH ="zh";

	/**
	 * Same string as KEY_LANGUAGE_ES, so the default resolves to the Spanish code and name.
	 */
	public static final String KEY_DEFAULT_LANGUAGE = "es";
	public static final String KEY_LANGUAGE_ES_NAME = "Español";
	public static final String KEY_LANGUAGE_EN_NAME = "English";
	public static final String KEY_LANGUAGE_ZH_NAME = "Traditional Chinese";


	// SHARED PREFERENCES
	public static final String KEY_USER_DEFAULTS_LIBRARY_ID = "USER_DEFAULT_LIBRARY_ID";
	/**
	 * The stored preference keys carry a USER_DEFAULT_ prefix in their values. The two INFO_PLIST
	 * keys that follow use shorter strings, so preference entries and plist entries do not share a
	 * key.
	 */
	public static final String KEY_USER_DEFAULTS_LIBRARY_BASE_URL = "USER_DEFAULT_LIBRARY_BASE_URL";
	public static final String KEY_INFO_PLIST_DEFAULT_LIBRARY_ID = "LIBRARY_ID";
	public static final String KEY_INFO_PLIST_DEFAULT_LIBRARY_BASE_URL =  "LIBRARY_BASE_URL";
}
