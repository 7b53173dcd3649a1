/*
 * Picks a drawable id for a file, a name, a media type or a category. Extension lookups share one
 * static map that the static initializer fills once through registerExtensions, using lower-cased
 * keys. iconForEntry, iconForFile and iconForName lower-case the extension before the lookup, so
 * the match ignores case. Directories get the folder icon, and any extension that was never
 * registered gets the unknown-contents icon.
 */
package app.file.util;

import app.common.FileUtils;
import app.res.color.DrawableIds;
import com.github.mjdev.libaums.fs.UsbFile;
import java.io.File;
import java.util.HashMap;

public class FileTypeIcons {
	/**
	 * Public and mutable, so a registerExtensions call made after class load changes later
	 * lookups. It must be declared above the static block, because static initializers run in
	 * source order and the block would otherwise find it null.
	 */
	public static HashMap<String, Integer> iconsByExtension = new HashMap<String, Integer>();

	/**
	 * Only the seven listed codes get specific icons; code 0 and every other value get the
	 * unknown-contents icon.
	 */
	public static int iconForMediaType(long mediaType) {
		int icon;
		if (mediaType == 0L)
			icon = DrawableIds.filemanager_ic_contents_unknown;
		else if (mediaType == 9L)
			icon = DrawableIds.filemanager_ic_picture;
		else if (mediaType == 5L)
			icon = DrawableIds.filemanager_ic_contents_music;
		else if (mediaType == 4L)
			icon = DrawableIds.filemanager_ic_video_unknown;
		else if (mediaType == 21L)
			icon = DrawableIds.filemanager_ic_contents_apk;
		else if (mediaType == 23L)
			icon = DrawableIds.filemanager_ic_contents_document;
		else if (mediaType == 22L)
			icon = DrawableIds.filemanager_ic_contents_zip;
		else
			icon = DrawableIds.filemanager_ic_contents_unknown;
		return icon;
	}

	public static int iconForEntry(UsbFile entry) {
		if (entry.isDirectory()) {
			return DrawableIds.filemanager_ic_dir;
		}
		// Lower-casing here matches the lower-cased keys that registerExtensions writes, so an
		// extension of MP3 finds the mp3 entry.
		String ext = FileUtils.getExtension(entry.getName()).toLowerCase();
		Integer icon = iconsByExtension.get(ext);
		if (icon != null) {
			return icon;
		}
		return DrawableIds.filemanager_ic_contents_unknown;
	}

	public static int iconForFile(File file) {
		if (file.isDirectory()) {
			return DrawableIds.filemanager_ic_dir;
		}
		String ext = FileUtils.getExtension(file.getName()).toLowerCase();
		Integer icon = iconsByExtension.get(ext);
		if (icon != null) {
			return icon;
		}
		return DrawableIds.filemanager_ic_contents_unknown;
	}

	public static int iconForName(String name) {
		String ext = FileUtils.getExtension(name).toLowerCase();
		Integer icon = iconsByExtension.get(ext);
		if (icon != null) {
			return icon;
		}
		return DrawableIds.filemanager_ic_contents_unknown;
	}

	/**
	 * A null array is ignored. A repeated extension, like wma in the audio list, rewrites the same
	 * entry, and a later call for an existing extension replaces its icon.
	 */
	public static void registerExtensions(String[] extensions, int icon) {
		if (extensions != null) {
			for (String ext : extensions) {
				iconsByExtension.put(ext.toLowerCase(), icon);
			}
		}
	}

	static {
		// mp3, mid, amr and ogg get format-specific audio icons; the other audio extensions,
		// including wav and m4a, share the generic music icon.
		registerExtensions(new String[] { "mp3" },
				DrawableIds.filemanager_ic_contents_music_mp3);
		registerExtensions(new String[] { "wma", "aac", "ape", "flac", "wma",
				"m4r", "mmf", "mp2", "wv" },
				DrawableIds.filemanager_ic_contents_music);
		registerExtensions(new String[] { "wav" },
				DrawableIds.filemanager_ic_contents_music);
		registerExtensions(new String[] { "mid" },
				DrawableIds.filemanager_ic_contents_music_mid);
		registerExtensions(new String[] { "amr" },
				DrawableIds.filemanager_ic_contents_music_amr);
		registerExtensions(new String[] { "ogg" },
				DrawableIds.filemanager_ic_contents_music_ogg);
		registerExtensions(new String[] { "m4a" },
				DrawableIds.filemanager_ic_contents_music);

		// All of these extensions share one video icon.
		registerExtensions(new String[] { "mp4", "wmv", "mpeg", "m4v", "3gp",
				"3gpp", "3g2", "3gpp2", "asf", "mov", "vob", "rmvb", "swf",
				"rm", "flv", "m3u8" },
				DrawableIds.filemanager_ic_video_unknown);

		registerExtensions(new String[] { "jpg", "jpeg", "gif", "png", "bmp",
                "wbmp", "webp" },
				DrawableIds.filemanager_ic_picture);
		// Text-like extensions with no icon of their own share the generic document icon, as do
		// the office and config extensions below; html, doc, pdf, txt and xml get dedicated icons.
		registerExtensions(new String[] { "log", "ini", "lrc" },
				DrawableIds.filemanager_ic_contents_document);

		//document office
		registerExtensions(new String[] { "ppt", "pptm", "docx", "pptx", "xls", "xlsx", "potx", "potm", "pot", "db",
				"conf", "cfg", "umd", "docm", "dotm", "dot", "dotx", "xlsb", "xlsm", "chm", "vbs" },
				DrawableIds.filemanager_ic_contents_document);
		//document html
		registerExtensions(new String[] { "html", "htm" },
				DrawableIds.filemanager_ic_contents_document_html);
		registerExtensions(new String[] { "doc" },
				DrawableIds.filemanager_ic_contents_document_doc);
		registerExtensions(new String[] { "pdf" },
				DrawableIds.filemanager_ic_contents_document_pdf);
		registerExtensions(new String[] { "txt" },
				DrawableIds.filemanager_ic_contents_document_txt);
		registerExtensions(new String[] { "xml" },
				DrawableIds.filemanager_ic_contents_document_xml);

		//COMPRESS
		registerExtensions(new String[] { "zip" },
				DrawableIds.filemanager_ic_contents_zip);
		// rar has its own icon, separate from zip; the remaining archive and disk-image formats
		// share a third one.
		registerExtensions(new String[] { "rar" },
				DrawableIds.filemanager_ic_contents_rar);
		registerExtensions(new String[] { "7z", "bz2", "gz", "tar", "xz", "dmg", "iso" },
                DrawableIds.filemanager_ic_contents_zip_others);

		//APK
		registerExtensions(new String[] { "apk" },
				DrawableIds.filemanager_ic_contents_apk);
	}

	/**
	 * Categories 0 and 9 and any unlisted value, including 8 and negatives, give the storage icon;
	 * 1 to 7 each map to their own icon.
	 */
	public static int iconForCategory(int category) {
		int icon;
		switch (category) {
		case 0:
		case 9:
			icon = DrawableIds.filemanager_ic_storage;
			break;
		case 1:
			icon = DrawableIds.filemanager_ic_video;
			break;
		case 2:
			icon = DrawableIds.filemanager_ic_music;
			break;
		case 3:
			icon = DrawableIds.filemanager_ic_picture;
			break;
		case 4:
			icon = DrawableIds.filemanager_ic_apk;
			break;
		case 5:
			icon = DrawableIds.filemanager_ic_document;
			break;
		case 6:
			icon = DrawableIds.filemanager_ic_zip;
			break;
		case 7:
			icon = DrawableIds.filemanager_ic_contents_document_html;
			break;
		default:
			icon = DrawableIds.filemanager_ic_storage;
		}
		return icon;

	}

}
